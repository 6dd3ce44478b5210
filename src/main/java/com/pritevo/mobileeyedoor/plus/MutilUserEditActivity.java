/*
 * Lets the user view, add, edit and delete the login accounts of one device, then send the whole
 * list to it. onCreate takes the device name and a serialized user list from the launching Intent.
 * The users list is the single working copy: the edit dialog and the adapter's delete button both
 * change it. MultiUserAdapter shows a filtered copy of users, which setAdapterData rebuilds after
 * each edit. Nothing is sent until the commit button is pressed; it shows a non-cancelable
 * progress dialog and calls commitUsersData, whose protocol callback closes that dialog and
 * reports the result in a toast.
 */
package com.pritevo.mobileeyedoor.plus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;
import com.dorberio.adapter.ToastUtil;
import com.jaldezo.base.protocol.net.IProtocolResponse;
import com.jaldezo.base.protocol.net.ProtocolRequest;
import com.jaldezo.base.video.bean.DeviceInfo;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.util.Log;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutilUserEditActivity extends BaseActivity {

	private final String TAG = MutilUserEditActivity.class.getSimpleName();
	private EyeDeviceInfo mDevice;

	/**
	 * Working list of accounts, replaced in onCreate by the Intent's list. Edits and deletes
	 * change it in place, and commitUsersData sends its entries in order.
	 */
	private ArrayList<_TLV_V_UserPWD> users = new ArrayList<>();
	private Context mContext = this;
	/**
	 * Most recently built dialog, shared by the edit dialog and the delete confirmation, so each
	 * button handler dismisses whichever dialog was built last.
	 */
	private Dialog mDialog;
	/**
	 * Whether the open edit dialog's password was changed; each dialog starts with false.
	 */
	private boolean hasChangePwd = false;
	/**
	 * Kept so the protocol callback can close it; it is null when no progress dialog is showing.
	 */
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getAppInstance().addActivity(this);

		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		String recordName = getIntent().getStringExtra("deviceName");
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		// mDevice supplies the title text and the credentials that commitUsersData puts into the
		// request.
		mDevice = deviceMgr.getDeviceInfo(recordName);
		users = (ArrayList<_TLV_V_UserPWD>) getIntent().getSerializableExtra("users");
		for(_TLV_V_UserPWD user : users){
			Log.i("user","user:" + user.getUserName());
		}
		setContentView(R.layout.activity_multiuser_edit_layout);
		initUI();
	}

	private void initUI() {
		((TextView) findViewById(R.id.id_txt_title)).setText(mDevice.getDeviceName());
		mlsvUsers = (ListView) findViewById(R.id.id_multiuser_listview);
		// The adapter copies only users with a non-empty name, so its positions can differ from
		// the indices in users.
		adapter = new MultiUserAdapter(users);
		mlsvUsers.setAdapter(adapter);
		mlsvUsers.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns the same object that is held in users, so the dialog can later
				// remove it by identity.
				showAlenativeDailog(R.string.str_edit_user_title, (_TLV_V_UserPWD)adapter.getItem(position));

			}
		});
		findViewById(R.id.id_btn_add).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count includes entries the list hides for having empty names. For example, 7
				// entries with one empty name show 6 rows but still block adding.
				if(users.size()>= 7){
					Toast.makeText(mContext, R.string.str_over_users_count,Toast.LENGTH_LONG).show();
				}else {
					showAlenativeDailog(R.string.str_add_user_title, null);
				}
			}
		});

		findViewById(R.id.id_btn_commit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog(R.string.str_setting_users);
				commitUsersData();
			}
		});
	}

	private void commitUsersData(){

		// Request target: an empty did, channel 0, and the account, password and gid taken from
		// mDevice.
		DeviceInfo device = new DeviceInfo();
		device.did = "";
		device.devChannel = 0;
		device.devPassword = mDevice.getPassword();
		device.devAccount = mDevice.getUser();
		device.devGid = mDevice.getUID();
		_TLV_V_SetUserListRequest mSetRequest = new _TLV_V_SetUserListRequest();
		// The request has a fixed number of slots. Users beyond that count are not sent, and slots
		// past users.size() are filled with new empty entries.
		int sendUserSize = mSetRequest.users.length;
		// Fill the fixed-size request slots; unused slots get empty entries
		for(int i = 0; i < sendUserSize ; i ++){
			_TLV_V_UserPWD up= null;
			int realUserSize = users.size();
			if( i < realUserSize )
				up = users.get(i);
			if( up != null){
				mSetRequest.users[i] = up;
			}else{
				mSetRequest.users[i] = new _TLV_V_UserPWD();
			}
			Log.i(TAG,"username =  " + new String(mSetRequest.users[i].username).trim());
		}
		for(_TLV_V_UserPWD up : mSetRequest.users){
			Log.i(TAG,"---- username =  " + new String(up.username).trim());
			Log.i(TAG,"-----strusername =  " +up.strusername);
		}
		// The reply arrives through IProtocolResponse, and both branches close the progress dialog
		// that the commit button opened.
		ProtocolRequest.getInstanse().ProtocolSendData(Command.TLV_T_SET_USERLIST_REQ, device, mSetRequest.serialize(), new IProtocolResponse() {
			@Override
			public void onFailed(int code) {
				closeProgressDialog();
				ToastUtil.showToast(mContext, R.string.IDS_LoginErr);
			}

			@Override
			public void onSuccessed(int type, Object object) {
				closeProgressDialog();
				// A successful callback of any other type only closes the progress dialog and
				// shows no toast.
				if (type == Command.TLV_T_SET_USERLIST_RSP) {
					// The payload bytes are parsed from offset 0.
					_TLV_V_SetUserListResponse resp = _TLV_V_SetUserListResponse.deserialize((byte[]) object, 0);
					if(resp != null ){
						// A parsed response with a result other than 1 shows the failure toast, as
						// an unparsable one does.
						if(resp.result == 1 ){
							ToastUtils.showToastLong(mContext, R.string.str_set_users_suc);
						} else {
							ToastUtils.showToastLong(mContext, R.string.str_set_users_fail);
						}
					} else {
						ToastUtils.showToastLong(mContext, R.string.str_set_users_fail);
					}
				}

			}
		});
	}

	/**
	 * Builds and shows the add/edit dialog. user is null when adding and is the edited entry
	 * otherwise. On OK the input is checked, the old entry is removed, and a new entry is
	 * appended, so an edited account moves to the end of users.
	 */
	private void showAlenativeDailog(int strId, final _TLV_V_UserPWD user){
		// Reset for each dialog so that typing in an earlier dialog does not mark this password as
		// changed.
		hasChangePwd = false;

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogview = inflater.inflate(R.layout.layout_dialog_multiuser, null);
		final EditText edtUser = (EditText)dialogview.findViewById(R.id.id_dialog_edit_username);
		final EditText edtPwd = (EditText)dialogview.findViewById(R.id.id_dialog_edit_pwd);

		InputFilter[] pwdFilterArray = new InputFilter[1];
		// These filters cap input at 15 characters for the password and 31 for the name.
		pwdFilterArray[0] = new InputFilter.LengthFilter(15);

		InputFilter[] nameFilterArray = new InputFilter[1];
		nameFilterArray[0] = new InputFilter.LengthFilter(31);

		edtPwd.setFilters(pwdFilterArray);
		edtUser.setFilters(nameFilterArray);

		if(user != null) {
			// The name is filled in before its TextWatcher is attached, so the prefilled name is
			// not colour-checked. The password field always starts empty.
			edtUser.setText(user.strusername);
		}
		edtPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any password edit on an existing user marks it as changed, even typing and then
				// deleting. After that, an empty password is refused on OK.
				if(user != null)
					hasChangePwd = true;
				String pwd = s.toString().trim();
				// The colour is only updated for non-empty text, so clearing the field keeps the
				// last colour.
				if(s.length() >= 1) {
					if(hasIlligelChar(pwd))
						edtPwd.setTextColor(Color.RED);
					else
						edtPwd.setTextColor(Color.BLACK);
				}
			}
		});
		edtPwd.setHint(R.string.str_new_pwd_hint);
		edtUser.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String username = s.toString().trim();
				if(username.length() >= 1){
					// Red marks a name that matches another entry. The edited user's own name is
					// exempt; for example, editing bob and keeping bob stays black.
					if(hasIlligelChar(username) || isAlreadyHaveUserName(username, user)){
						edtUser.setTextColor(Color.RED);
					}else{
						edtUser.setTextColor(Color.BLACK);
					}
				}
			}
		});

		mDialog = new AlertDialog.Builder(mContext)
				.setView(dialogview)
				.setTitle(strId)
				.setPositiveButton(R.string.IDS_Sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newUsername = edtUser.getText().toString().trim();
						String newpwd = edtPwd.getText().toString().trim();
						// Each early return below leaves users and the adapter unchanged.
						if(newUsername.length() < 1 || newUsername.equals("")) {
							return;
						}
						if(hasIlligelChar(newUsername)){
							ToastUtils.showToastShort(mContext, R.string.has_illegal_char_text);
							return;
						}
						if(newUsername.length() > 32){
							ToastUtils.showToastShort(mContext, R.string.error_name_too_long);
							return;
						}
						if(hasIlligelChar(newpwd)){
							ToastUtils.showToastShort(mContext, R.string.has_illegal_char_text);
							return;
						}
						if(newpwd == null || newpwd.length() < 1 || newpwd.equals("")){
							// An empty password is only accepted when editing a user whose password is kept
							if(hasChangePwd){
								return;
							}else{
								if(user != null){
									byte[] oldpwd = user.pwd;
								}else
									return;
							}
						}else{
							if( newpwd.length() > 16){
								ToastUtils.showToastShort(mContext, R.string.pwd_length_err);
								return;
							}
						}
						// The duplicate check is repeated here because the watcher only colours
						// the field and does not block OK.
						if(isAlreadyHaveUserName(newUsername, user)){
							edtUser.setTextColor(Color.RED);
							return;
						}
						if(user != null){
							users.remove(user);
						}
						_TLV_V_UserPWD newuser = null;
						// Example: editing bob, renaming him to rob and never touching the
						// password gives a new entry rob with bob's stored pwd bytes. Otherwise
						// the typed password is used.
						if(!hasChangePwd && user != null){
							newuser = new _TLV_V_UserPWD(newUsername,user.pwd);
						}else{
							newuser = new _TLV_V_UserPWD(newUsername,newpwd);
						}
						// The adapter's copy is then rebuilt from users, which applies the
						// empty-name filter again.
						users.add(newuser);
						((MultiUserAdapter)mlsvUsers.getAdapter()).setAdapterData(users);
						((MultiUserAdapter)mlsvUsers.getAdapter()).notifyDataSetChanged();
						mDialog.dismiss();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialog.dismiss();
					}
				})
				.create();
		mDialog.show();
	}

	// Character validation is currently disabled: every input is accepted
	private boolean hasIlligelChar(String s){
		String p = "[^A-Za-z0-9]";
		Pattern pattern = Pattern.compile(p);
		Matcher matcher = pattern.matcher(s.toString().toLowerCase());
		return false;
	}

	private void showProgressDialog(int resId){
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(resId);
		// Not cancelable, so it stays on screen until closeProgressDialog runs from the protocol
		// callback.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	private void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			// Setting it to null makes a second close call do nothing.
			mProgressDialog = null;
		}
	}
	private boolean isAlreadyHaveUserName(String username){
		boolean existed = false;
		for(_TLV_V_UserPWD u : users){
			if(u.strusername.trim().equals(username)){
				existed = true;
				break;
			}
		}
		return existed;
	}
	/**
	 * Returns true when any entry's trimmed name equals username. If user is given and its
	 * untrimmed name equals username, it returns false at once.
	 */
	private boolean isAlreadyHaveUserName(String username , _TLV_V_UserPWD user) {
		boolean existed = false;
		// Keeping the edited user's own name is not a duplicate
		if(user != null &&  user.strusername.equals(username))
			return false;
		for (_TLV_V_UserPWD u : users) {
			if (u.strusername.trim().equals(username)) {
				existed = true;
				break;
			}
		}
		return existed;
	}

	MultiUserAdapter adapter;
	private ListView mlsvUsers;

	/**
	 * Shows a copy of the users that have a non-empty strusername. The copy holds the same objects
	 * as users, so removal by identity works on both lists.
	 */
	class MultiUserAdapter extends BaseAdapter {

		ArrayList<_TLV_V_UserPWD> userslist = new ArrayList<>();

		public MultiUserAdapter(ArrayList<_TLV_V_UserPWD> users){
			for (_TLV_V_UserPWD user : users) {
				if (user.strusername != null && !user.strusername.equals("")) {
					userslist.add(user);
				}
			}
		}
		public void setAdapterData(ArrayList<_TLV_V_UserPWD> users){
			userslist.clear();
			for (_TLV_V_UserPWD user : users) {
				if (user.strusername != null && !user.strusername.equals("")) {
					userslist.add(user);
				}
			}
		}
		@Override
		public int getCount() {
			return userslist.size();
		}

		@Override
		public Object getItem(int position) {
			return userslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserViewHolder holder;
			// A recycled row reuses the holder stored in its tag instead of looking up its child
			// views again.
			if(convertView == null){
				holder = new UserViewHolder();
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_multi_user_layout, null);
				holder.txtUserLabel = (TextView)convertView.findViewById(R.id.id_item_multi_userlabel);
				holder.txtUserName = (TextView)convertView.findViewById(R.id.id_item_multi_username);
				holder.txtPwdLabel = (TextView)convertView.findViewById(R.id.id_item_multi_pwdlabel);
				holder.txtPwd = (TextView)convertView.findViewById(R.id.id_item_multi_pwd);
				holder.btnDelete = (Button)convertView.findViewById(R.id.id_item_multiuser_delete);
				convertView.setTag(holder);
			}else{
				holder = (UserViewHolder)convertView.getTag();
			}
			final _TLV_V_UserPWD user = userslist.get(position);
			holder.txtUserName.setText(user.strusername);
			// The password is shown as plain text, built from the pwd bytes and trimmed.
			holder.txtPwd.setText(new String(user.pwd).trim());
			String strDialogTitle = mContext.getResources().getString(R.string.str_sure_delete_user)  + user.strusername;
			holder.btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog = new AlertDialog.Builder(mContext)
							.setTitle(strDialogTitle)
							.setPositiveButton(R.string.IDS_Sure, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The entry is removed from both lists because the adapter
									// does not rebuild its copy here.
									users.remove(user);
									userslist.remove(user);
									((MultiUserAdapter)mlsvUsers.getAdapter()).notifyDataSetChanged();
									mDialog.dismiss();
								}
							}).setNegativeButton(R.string.IDS_Btn_Quit, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mDialog.dismiss();
								}
							}).create();
					mDialog.show();
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds a row's child views, kept in the row's tag so getView can reuse them.
	 */
	class UserViewHolder{
		TextView txtUserLabel;
		TextView txtUserName;
		TextView txtPwdLabel;
		TextView txtPwd;
		Button btnDelete;
	}
}
