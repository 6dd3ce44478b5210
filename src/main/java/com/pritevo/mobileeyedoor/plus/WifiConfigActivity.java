/*
 * Lets the user choose a Wi-Fi network reported by the door device and send that network's
 * password to the device. onCreate builds the device info, starts the list request and shows a
 * progress dialog. The request callbacks post SEACH_RESP or CONFIG_RESP messages to MyHandler,
 * which dismisses the progress dialog and either fills the list or reports the result. Tapping a
 * row opens the password dialog in showTip, whose Apply button sends the configuration through the
 * same handler path. When the activity is destroyed it reconnects the phone to networdId unless
 * that id is -1.
 */
package com.pritevo.mobileeyedoor.plus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;
import com.sydefen.comm.WifiConnect;
import com.video.h264.EyeDoorConfigManager;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class WifiConfigActivity extends BaseActivity{

	/**
	 * Message codes that MyHandler switches on; for both codes arg1 is 1 when the device answered
	 * and -1 when it did not.
	 */
	private static final int SEACH_RESP = 0x300;	
	private static final int CONFIG_RESP = 0x301;	
	
	/**
	 * The handler is created while the activity is being built, so it is bound to the UI thread's
	 * looper; the callbacks post to it rather than touching views themselves.
	 */
	MyHandler handler = new MyHandler(this);
   
    private Button back=null;
    private ListView listview=null;
    private ListViewDataAdapter adapter=null;
    /**
     * Rows of the network list, each read by the key "name"; the adapter holds this same list
     * object, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<HashMap<String,Object>>areas=new ArrayList<HashMap<String,Object>>();
    /**
     * Key of a stored device; null means a device that is not yet saved and is identified only by
     * GID.
     */
    private String mRecord = null;
    private String GID = null;
    /**
     * Id of the network the phone used before joining the device AP. -1 means there is nothing to
     * restore.
     */
    private int networdId = -1;
    /**
     * Replaced by every showProgressBar call; MyHandler dismisses whichever dialog is current when
     * a response arrives.
     */
    private Dialog progressBarDialog = null;
    @Override
    protected void onDestroy() {
    	// The network restore in this method also runs when the activity finishes after a
    	// successful configuration.
    	super.onDestroy();

    	// Reconnect to the network that was active before joining the device AP
    	WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
    	WifiConnect wifiCon = new WifiConnect(wifiManager);
		// An id of -1 means nothing to restore, so no reconnect is attempted.
		if (-1 != networdId){
			wifiCon.Connect(networdId);
		}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppApplication.getAppInstance().addActivity(this);
		// 去除title标题
      	requestWindowFeature(Window.FEATURE_NO_TITLE);
      	setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
      	// 去除状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        
        setContentView(R.layout.area);

	      // getExtras is dereferenced at once, so a launcher must put at least one extra; both
	      // wizard steps put GID.
	      Bundle extras = getIntent().getExtras();
	      mRecord = extras.getString("record");
		  GID = extras.getString("GID");
		// Defaults to -1 when the launcher does not pass it, as WifiStep3Activity does.
		networdId = extras.getInt("networdId",-1);

        listview=(ListView)this.findViewById(R.id.listview);
        listview.setOnItemClickListener(itemClickListener);
        
        back=(Button)findViewById(R.id.cancle_dele);
        back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				WifiConfigActivity.this.finish();
			}
		});
        EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
        assert deviceMgr.isLoaded();
        EyeDeviceInfo deviceInfo = null;
        // A new device gets a fresh info object with its UID and the default user name and
        // password; a saved device is looked up by its record key.
        if(mRecord == null){
            deviceInfo = new EyeDeviceInfo();
            deviceInfo.setUID(GID);
            deviceInfo.setUser("Admin");
            deviceInfo.setPassword("888888");
        }else{
            deviceInfo = deviceMgr.getDeviceInfo(mRecord);
        }

	  EyeDoorConfigManager     manager =   new EyeDoorConfigManager();
		// Both outcomes post SEACH_RESP; a failure carries no list, so the handler falls through
		// to its error toast.
		manager.testGetWifiList(deviceInfo,new EyeDoorConfigManager.WifiGetCallBack() {
			@Override
			public void onGetList(ArrayList<HashMap<String, Object>> list) {
				Message msg = handler.obtainMessage(SEACH_RESP);
				msg.arg1 = 1;
				msg.obj = list;
				handler.sendMessage(msg);
			}

			@Override
			public void onGetFailed() {
				Message msg = handler.obtainMessage(SEACH_RESP);
				msg.arg1 = -1;
				handler.sendMessage(msg);
			}
		});
	  // Shown after the request is started; only a SEACH_RESP message takes it down.
	  showProgressBar();
	}

	/**
	 * Builds the password dialog for the network name tapped in the list; the name is also
	 * captured by the Apply listener and sent as the SSID.
	 */
	private void showTip(final String name){
		  View dialogLayout = getLayoutInflater().inflate(R.layout.wificonfig, null);
		  final EditText txtName = (EditText) dialogLayout.findViewById(R.id.record_name);
		  final EditText txtPasswd = (EditText) dialogLayout.findViewById(R.id.set_passworld);

		  txtName.setText(name);

		  mDialog = new AlertDialog.Builder(this,R.style.Theme_Sphinx_Dialog_Alert)
		 		  .setTitle(R.string.wifi_passwd)
		  	  	  .setView(dialogLayout)
		  	  	  .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		  	  		public void onClick(DialogInterface dialog, int which) {
		  	  			// Clearing mDialog lets onTouchEvent stop swallowing touches.
		  	  			mDialog.dismiss();

		  	  			mDialog = null;
		  	  		}
		  	  	  })
		  	  	  .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
		  	  		public void onClick(DialogInterface dialog, int which) {
		  	  			String paswd = txtPasswd.getText().toString();

						// A password of 128 or more characters only shows a toast and nothing is
						// sent; the check counts the text before trimming.
						if(paswd.length()>127){
							Toast.makeText(WifiConfigActivity.this,R.string.pwd_length_err, Toast.LENGTH_SHORT).show();
						}else {

							EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
							assert deviceMgr.isLoaded();

							EyeDeviceInfo deviceInfo = null;
							// Resolves the device the same way as onCreate, from mRecord or from
							// GID with the default credentials.
							if (mRecord == null) {
								deviceInfo = new EyeDeviceInfo();
								deviceInfo.setUID(GID);
								deviceInfo.setUser("Admin");
								deviceInfo.setPassword("888888");
							} else {
								deviceInfo = deviceMgr.getDeviceInfo(mRecord);
							}

							EyeDoorConfigManager manager = new EyeDoorConfigManager();
							// The password is trimmed before sending, so "  abc " goes out as
							// "abc"; the device UID is passed along with the full info.
							manager.testConfigWifi(name, deviceInfo.getUID(), paswd.trim(), deviceInfo,
									new EyeDoorConfigManager.WifiConfigureCallBack() {
										@Override
										public void onResult(int resp_sta) {
											Message msg = handler.obtainMessage(CONFIG_RESP);
											// arg1 is 1 when the device answered and -1 when it
											// could not be reached; arg2 is the device's result.
											msg.arg1 = resp_sta == -1 ? -1 : 1;
											msg.arg2 = resp_sta;
											handler.sendMessage(msg);
										}
									}
							);

							// A second progress dialog replaces the field; the CONFIG_RESP message
							// dismisses it.
							showProgressBar();
						}
		  	  		}
		  	  	}).show();

		  // Keeps the password dialog from closing on a touch outside it.
		  mDialog.setCanceledOnTouchOutside(false);
	}
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {          
        	// The position indexes areas directly, which matches the row order because the adapter
        	// shows that same list.
        	String name=(String) areas.get(position).get("name");
        	showTip(name);
        }
    };
    
    /**
     * Builds a new adapter over areas itself; an empty list does nothing, so any earlier adapter
     * stays on screen.
     */
    private void loadData(){
    	if(areas!=null&&areas.size()>0){
        	adapter=new ListViewDataAdapter(WifiConfigActivity.this,areas);
        	listview.setAdapter(adapter);
        	adapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Shows the "name" of each row in the shared network list, reusing row views through
     * ListViewItem holders.
     */
    class ListViewDataAdapter extends BaseAdapter{

		 private Context mContext = null;
		 private LayoutInflater mLayoutInflater = null;
		 private ArrayList<HashMap<String, Object>> devices = null;


		public ListViewDataAdapter(Context context,ArrayList<HashMap<String, Object>> devicelist){
           mContext = context;          
           devices = devicelist;          
           mLayoutInflater = LayoutInflater.from(context);
		}
		
		
		@Override
		public int getCount() {
			// Counts a null list as empty, so the list view then shows no rows.
			return devices == null ?  0 : devices.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null for every position; clicks read the row from areas instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewItem item = null;
			// A fresh row view is inflated only when none is recycled; its holder is kept in the
			// view's tag so later uses skip findViewById.
			if(convertView == null){
				item = new ListViewItem();
				convertView=mLayoutInflater.inflate(R.layout.area_item, null);
				item.tv=(TextView)convertView.findViewById(R.id.ItemInformation);
	
				convertView.setTag(item);
			}else{
				item = (ListViewItem) convertView.getTag();
			}
			HashMap<String, Object>info=devices.get(position);
			
			item.tv.setText((String)info.get("name"));
			return convertView;
		}


	}
    
	class ListViewItem{
		TextView tv;
	}
	
	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive. Messages
	 * that arrive after it is finishing or collected are ignored.
	 */
	static class MyHandler extends Handler {
	    /**
	     * Weak reference, so pending messages do not keep a finished activity from being
	     * collected.
	     */
	    WeakReference<WifiConfigActivity> mActivity;
	 
	    MyHandler(WifiConfigActivity activity) {
	        mActivity = new WeakReference<WifiConfigActivity>(activity);
	    }
	 
	    @Override
	    public void handleMessage(final Message msg) {
	    	final WifiConfigActivity theActivity = mActivity.get();
	        if (theActivity != null && !theActivity.isFinishing()) {
	        	switch(msg.what){
				case SEACH_RESP:
					theActivity.progressBarDialog.dismiss();
					ArrayList<HashMap<String,Object>>list=(ArrayList<HashMap<String,Object>>)msg.obj;
					// A non-empty list replaces the rows; an empty or missing list keeps the old
					// rows and only shows a toast.
					if(list!=null && list.size()>0){
						theActivity.areas.clear();
						for(int i=0;i<list.size();i++){
							theActivity.areas.add(list.get(i));
						}
						theActivity.loadData();
						
					}else{

						String errStr = null;
	                    // arg1 of 1 with an empty list means the device answered but found no
	                    // networks; -1 means the device could not be reached.
	                    if(msg.arg1 == 1){
	                      errStr = theActivity.getResources().getString(R.string.wifi_search);
	                    }else{
	                    	errStr = theActivity.getResources().getString(R.string.device_connect_fail);
	                    }
						Toast.makeText(theActivity, errStr, Toast.LENGTH_SHORT).show(); 
					}
					break;
				case CONFIG_RESP:
					theActivity.progressBarDialog.dismiss();
					// arg2 is the device's result and 1 means success; otherwise arg1 tells a
					// device refusal (1) from an unreachable device (-1).
					if(msg.arg2 == 1){
						// A device with no stored record is new, so the user is offered the next
						// step of adding it; a saved device gets only a confirmation.
						if(theActivity.mRecord == null){		    		
							Dialog dialog=new AlertDialog.Builder(theActivity,R.style.Theme_Sphinx_Dialog_Alert)

									.setTitle(R.string.wifi_config_succ)
									.setMessage(R.string.wait_device_config)
									.setNegativeButton(R.string.IDS_Btn_Quit,new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											theActivity.finish();

										}
									})
									.setPositiveButton(R.string.nextstep, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// Opens the add-device screen in mode 3 with the GID,
											// then finishes this activity, which triggers the
											// network restore in onDestroy.
											Intent addanotherintent = new Intent(theActivity, SydeFenAddActivity.class);
											addanotherintent.putExtra("comefrom", 0);
											addanotherintent.putExtra("gengxin",false);
											addanotherintent.putExtra("addMode",3);
											addanotherintent.putExtra("uid",theActivity.GID);
											theActivity.startActivity(addanotherintent);
											theActivity.finish();

										}
									}).show();
							dialog.setCanceledOnTouchOutside(false);


						}else{
							Dialog dialog=new AlertDialog.Builder(theActivity,R.style.Theme_Sphinx_Dialog_Alert)
									.setTitle(R.string.wifi_config_succ)
									.setPositiveButton(R.string.IDS_Sure, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											theActivity.finish();

										}
									}).show();
							dialog.setCanceledOnTouchOutside(false);

						}
					}else if(msg.arg1 == 1){
						String errStr = theActivity.getResources().getString(R.string.wifi_config_fail);
						Toast.makeText(theActivity, errStr, Toast.LENGTH_SHORT).show();
					}else {
                        Toast.makeText(theActivity, theActivity.getResources().getString(R.string.device_connect_fail), Toast.LENGTH_SHORT).show();
                    }
					
					break;
	        	
	            }
	        }
	    }
	}
	   /**
	    * The password dialog, or null when none is open; onTouchEvent checks it.
	    */
	   private Dialog mDialog=null;
	 /**
	  * Creates a new untitled dialog holding only a spinner, as wide as the screen; it cannot be
	  * dismissed from here, only by MyHandler.
	  */
	 private void showProgressBar() {
	     progressBarDialog = new Dialog(this, R.style.dialog_no_title);
	     progressBarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	     Window window = progressBarDialog.getWindow();
	     window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	             WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	     window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	     progressBarDialog.setContentView(new ProgressBar(this));
	     progressBarDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
	     // A failure to show the dialog is printed and swallowed, so the request already started
	     // still goes on.
	     try {

	    	 progressBarDialog.show();
         } catch (Exception e) {
             e.printStackTrace();
         }
	 }
	 
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if(mDialog!=null&&mDialog.isShowing()){
				return true;
			}
			return super.onTouchEvent(event);
		}
}
