/*
 * Lets the user manage one stored device remotely: sync its clock, reboot it, change its push,
 * motion-detect and email switches and lock delay, change its login or unlock password, and open
 * its user list for editing. onCreate builds the views and wires the radio groups and seek bar. It
 * then loads the device named by the "current" extra, binds a DeviceConfig to the shared callBack,
 * and seeds the switch values and their "old" copies from intent extras. Each network action opens
 * a progress dialog and sends a request through DeviceConfig or ProtocolRequest. Responses close
 * that dialog and toast the result, and leaving returns result code 2 with the password-change
 * outcome.
 */
package com.pritevo.mobileeyedoor.plus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;
import com.dorberio.adapter.OWSP_DateTime;
import com.sydefen.comm.DeviceConfig;
import com.jaldezo.base.protocol.net.IProtocolResponse;
import com.jaldezo.base.protocol.net.ProtocolRequest;
import com.jaldezo.base.video.bean.DeviceInfo;
import com.dorsania.encryp.Encrypt;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceRemoteSettingActivity extends BaseActivity implements
        View.OnClickListener {
    
    private static final String TAG = DeviceRemoteSettingActivity.class.getSimpleName();
    /**
     * Same object as this; the callbacks cast it back to Activity so they can call runOnUiThread.
     */
    private final Context mContext = this;
    /**
     * Modes for showLockDialog; any value of 3 or more is treated as a password change that needs
     * the confirmation field.
     */
    private static final int SHOW_EDIT_PROMT_DIALOG = 1;
    private static final int SHOW_RE_ENTER_DIALOG = 2;
    private static final int SHOW_CHANGE_PWD_DIALOG = 3;
    private static final int SHOW_CHANGE_UNLOCKPWD_DIALOG = 4;
    private EyeDeviceInfo mDevice = null;
    /**
     * Current switch states, 1 for on and 0 for off; these are the values sent by
     * configDeviceServerSet.
     */
    private int pushswitch = 0;
    private int MDswitch = 0;
    private int emailSwitch = 0;
    /**
     * Lock delay as shown to the user; the seek bar keeps it in 1..10.
     */
    private int lockDelayTime = 0;
    private RadioGroup pushSwitchGroup,mdSwitchGroup,emailSwitchGroup;
    private SeekBar locktimeDelayBar;
    private TextView textViewlockTime;
    /**
     * Snapshot of the four values taken in initData; changeSwitchAndSet compares against it to
     * decide whether anything needs sending.
     */
    private int oldPush,oldMd,oldEm,oldLt;
    
    /**
     * One listener serves all three radio groups; because every button id is distinct, the checked
     * id alone tells which field to set.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.pso:
                    pushswitch = 1;
                    break;
                case R.id.psc:
                    pushswitch = 0;
                    break;
                case R.id.mdso:
                    MDswitch = 1;
                    break;
                case R.id.mdsc:
                    MDswitch = 0;
                    break;
                case R.id.eso:
                    emailSwitch = 1;
                    break;
                case R.id.esc:
                    emailSwitch = 0;
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Stays null when no device matches the "current" extra, so every config method checks it
     * before sending.
     */
    private DeviceConfig mDeviceConfig;
    /**
     * Set only after the change dialog validates; saved to the device record on success and
     * returned to the caller in backToSydefenAdd.
     */
    private String newpwd = "";
    private boolean changePwdResult = false;
    /**
     * At most one progress dialog; null means none is open, and showRunningDialog creates one only
     * then.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Receives DeviceConfig results and also the failures of the direct ProtocolRequest calls
     * below; a result of 1 is treated as success.
     */
    private DeviceConfig.DeviceConfigCallBack callBack = new DeviceConfig.DeviceConfigCallBack() {

        @Override
        public void onErrorBack(int linenum) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    closeRunningDialog();
                }
            });
        }

        // An unrecognised response type only closes the progress dialog, with no toast.
        @Override
        public void onNoRecognize(short tlvtye) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    closeRunningDialog();
                }
            });
        }

        @Override
        public void onTimeSync(final short result) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    closeRunningDialog();
                    Log.i(TAG, "onTimeSync " + result);
                    if (result == 0x01) {
                        Toast.makeText(mContext, R.string.time_sync_succ,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, R.string.time_sync_err,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        public void onDeviceReboot(final int result) {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    closeRunningDialog();
                    Log.i(TAG, "onDeviceReboot " + result);
                    if (result == 0x01) {
                        Toast.makeText(mContext, R.string.reboot_prompt,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, R.string.setdeviceserver_failed,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            
        }

        @Override
        public void onDeviceChangePwd(final int result) {
            ((Activity)mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    closeRunningDialog();
                    Log.i(TAG, "onDeviceChangePwd " + result);
                    
                    if (result == 1) {
                        Toast.makeText(mContext, R.string.change_pwd_suc,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, R.string.change_pwd_err,
                                Toast.LENGTH_LONG).show();
                    }
                    // On success the new password is written into the device record, saved under
                    // the device name and the list refreshed, so later requests authenticate with
                    // it.
                    if (result == 1) {
                        changePwdResult = true;
                        //刷新密码, update password to database,保存什么密码显示什么密码
                        EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
                        // Only checked when Java assertions are enabled; otherwise execution
                        // continues regardless.
                        assert deviceMgr.isLoaded();

                        mDevice.setPassword(newpwd);
                        deviceMgr.saveStore(mDevice.getDeviceName());
                        deviceMgr.updataDeviceList();
                    }
                }
            });
        }

        @Override
        public void onDeviceSetRequest(final int result) {

            ((Activity)mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    closeRunningDialog();
                    Log.i(TAG, "server set  " + result);
                    if (result == 0x01) {
                        Toast.makeText(mContext, R.string.setdeviceserver_succ,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, R.string.setdeviceserver_failed,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        public void onPermissionDeny() {
            // Called on the callback's own thread; only the toast is posted to the UI thread here.
            closeRunningDialog();
            ((Activity)mContext).runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.permission_deny,
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    } ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.getAppInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_deviceremote_setting);
        // Order matters: initSwitchView assigns the seek bar and lock-time text that
        // freshSwitchView, called from initData, writes to.
        initView();
        initSwitchView();
    	initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the activity result and finishes before the key reaches the default handling.
            backToSydefenAdd();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化界面相关
     */
    private void initView() {
    	findViewById(R.id.time_sync).setOnClickListener(this);
    	findViewById(R.id.settings_reboot_btn).setOnClickListener(this);
    	findViewById(R.id.btn_deviceset_set).setOnClickListener(this);
        findViewById(R.id.btn_chg_pwd_action).setOnClickListener(this);
        findViewById(R.id.btn_cancle).setOnClickListener(this);
        
        // Both buttons are forced visible whatever the layout declares, then wired to onClick.
        findViewById(R.id.btn_edit_multi_user).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_change_unlock_pwd).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_edit_multi_user).setOnClickListener(this);
        findViewById(R.id.btn_change_unlock_pwd).setOnClickListener(this);
    }

    /**
     * Builds the phone's current local time and zone and sends them to the device; the answer
     * arrives in callBack.onTimeSync.
     */
    private void configTimeSync() {
        int zone, mYear, mMonth, mDay, mHour, mMin, mSec, mUSec;
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
        // ZONE_OFFSET is in milliseconds and excludes daylight saving, so UTC+8 gives 28800000 /
        // 60 / 1000 = 480 minutes.
        zone = zoneOffset / 60 / 1000;
        // Milliseconds past the current second (0..999), read from the system clock rather than
        // from cal.
        mUSec = (int) (System.currentTimeMillis() % 1000);
        mYear = cal.get(java.util.Calendar.YEAR);
        mMonth = cal.get(java.util.Calendar.MONTH);
        mDay = cal.get(java.util.Calendar.DAY_OF_MONTH);
        mHour = cal.get(java.util.Calendar.HOUR_OF_DAY);
        mMin = cal.get(java.util.Calendar.MINUTE);
        mSec = cal.get(java.util.Calendar.SECOND);
        cal.get(java.util.Calendar.MILLISECOND);
        
        OWSP_DateTime dateTime = new OWSP_DateTime();
        dateTime.m_year = mYear;
        // Calendar months start at 0, so March (2) is sent as 3.
        dateTime.m_month = mMonth + 1;
        dateTime.m_day = mDay;
        dateTime.m_hour = mHour;
        dateTime.m_minute = mMin;
        dateTime.m_second = mSec;
        dateTime.m_microsecond = mUSec;

        if(GlobalUtil.DEBUG)
        {
            Log.e(TAG, "zone = " + zone);
            Log.e(TAG, "mYear = " + mYear);
            Log.e(TAG, "mMonth = " + dateTime.m_month);
            Log.e(TAG, "mDay  = " + mDay);
            Log.e(TAG, "mHour  = " + mHour);
            Log.e(TAG, "mMin  = " + mMin);
            Log.e(TAG, "mSec  = " + mSec);
            Log.e(TAG, "mUSec  = " + mUSec);
        }
        if (mDeviceConfig != null) {
            mDeviceConfig.configTimeSync(zone, dateTime);
        }
    }

    private void configDeviceReboot() {
        if (mDeviceConfig != null) {
            mDeviceConfig.configReboot();
        }
    }

    private void configDeviceServerSet() {
        if (mDeviceConfig != null) {
            mDeviceConfig.configDeviceServerSet(pushswitch, MDswitch, emailSwitch,
                    lockDelayTime);
        }
    }

    @Override
    public void onClick(View v) {
        // Each network action shows the progress dialog first; the matching callback closes it.
        switch (v.getId()) {
            case R.id.time_sync: {
                showRunningDialog(R.string.running_time_async);
                configTimeSync();
                break;
            }
            case R.id.settings_reboot_btn: {
                showRunningDialog(R.string.device_rebooting);
                configDeviceReboot();
                break;
            }
            case R.id.btn_chg_pwd_action: {
                showLockDialog(SHOW_CHANGE_PWD_DIALOG);
                break;
            }
            case R.id.btn_cancle: {
                backToSydefenAdd();
                break;
            }
            case R.id.btn_deviceset_set:
                // When no switch or the delay has changed, nothing is sent and the screen simply
                // closes.
                if (changeSwitchAndSet()) {
                    showRunningDialog(R.string.device_server_request);
                    configDeviceServerSet();
                } else {
                    backToSydefenAdd();
                }
                break;
            case R.id.btn_edit_multi_user:
                showRunningDialog(R.string.str_geting_users);
                configMultiUser();
                break;
            case R.id.btn_change_unlock_pwd:
                showLockDialog(SHOW_CHANGE_UNLOCKPWD_DIALOG);
                break;
            default:
                break;
        }
    }

    /**
     * Returns result code 2; "changeResult" is true only after a confirmed password change, and
     * "newpwd" is empty if none was made.
     */
    private void backToSydefenAdd() {
        closeRunningDialog();
        Intent intent = new Intent();
        intent.putExtra("changeResult", changePwdResult);
        intent.putExtra("newpwd", newpwd);
        setResult(2, intent);
        finish();
    }
    /**
     * 初始化推送开关的界面状态
     */
    private void initSwitchView() {
        locktimeDelayBar = (SeekBar) findViewById(R.id.seekBar1);
        pushSwitchGroup = (RadioGroup) findViewById(R.id.pwg);
        mdSwitchGroup = (RadioGroup) findViewById(R.id.mdsg);
        emailSwitchGroup = (RadioGroup) findViewById(R.id.esg);
        textViewlockTime = (TextView) findViewById(R.id.textViewlockTime);
        pushSwitchGroup.setOnCheckedChangeListener(checkedChangeListener);
        mdSwitchGroup.setOnCheckedChangeListener(checkedChangeListener);
        emailSwitchGroup.setOnCheckedChangeListener(checkedChangeListener);
        // Progress runs 0..9 and is shown and stored one higher, giving delays 1..10.
        locktimeDelayBar.setMax(9);
        locktimeDelayBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (textViewlockTime != null) {
                    textViewlockTime.setText(String.valueOf(progress+1));
                }
                // Reads the value back from the text just set, so progress 4 gives "5" and
                // lockDelayTime 5.
                lockDelayTime = Integer.valueOf(textViewlockTime.getText().toString());
            }
        });
    }
    /**
     * Pushes the current field values into the widgets; any value other than 1 checks the "off"
     * button, and checking a button fires checkedChangeListener again.
     */
    private void freshSwitchView() {
    	if (pushswitch == 1) {
    		((RadioGroup)findViewById(R.id.pwg)).check(R.id.pso);
    	} else {
    		((RadioGroup)findViewById(R.id.pwg)).check(R.id.psc);
    	}

    	if (MDswitch == 1) {
    		((RadioGroup)findViewById(R.id.mdsg)).check(R.id.mdso);
    	} else {
    		((RadioGroup)findViewById(R.id.mdsg)).check(R.id.mdsc);
    	}

    	if (emailSwitch == 1) {
    		((RadioGroup)findViewById(R.id.esg)).check(R.id.eso);
    	} else {
    		((RadioGroup)findViewById(R.id.esg)).check(R.id.esc);
    	}
    	// A delay of 0 is displayed as 1, the lowest value the seek bar offers.
    	if (lockDelayTime == 0) {
    	    textViewlockTime.setText("1");
        }else {
            textViewlockTime.setText(String.valueOf(lockDelayTime));
        }
        // Delay 3 becomes progress 2; a progress change fires onProgressChanged, which rewrites
        // the text and lockDelayTime.
        locktimeDelayBar.setProgress(lockDelayTime-1);
    }

    private void initData() {
    	// The "current" extra names the device record; the other extras carry the device's present
    	// switch settings.
    	String recordName = getIntent().getStringExtra("current");

    	EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
        mDevice = deviceMgr.getDeviceInfo(recordName);
        if(mDevice != null) {
            mDeviceConfig = new DeviceConfig(callBack, mDevice);
        }
    	((TextView) findViewById(R.id.device_name)).setText(recordName);
    	pushswitch = getIntent().getIntExtra("pushswitch", 0);
    	MDswitch = getIntent().getIntExtra("mdswitch", 0);
    	emailSwitch = getIntent().getIntExtra("emailswitch", 0);
    	// Missing extras default to off for the switches and 1 for the lock delay.
    	lockDelayTime = getIntent().getIntExtra("lockdelay", 1);
    	
    	// The snapshot is taken before freshSwitchView runs.
    	oldEm = emailSwitch;
    	oldLt = lockDelayTime;
    	oldMd = MDswitch;
    	oldPush = pushswitch;
    	freshSwitchView();
    }
    private boolean changeSwitchAndSet() {
        // Compares values, not edits, so toggling push on and back off again yields false and
        // sends nothing.
        return (oldPush != pushswitch || oldMd != MDswitch || oldEm != emailSwitch ||oldLt!= lockDelayTime);
    }

    /**
     * Builds a password dialog whose confirmation field, live checks and positive-button handling
     * depend on the action code.
     */
    private void showLockDialog(int action) {
        LayoutInflater m = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = m.inflate(R.layout.dialog_password, null);
        final EditText passWordText = (EditText) dialoglayout.findViewById(R.id.editText3);
        final EditText pwdConfirm = (EditText) dialoglayout.findViewById(R.id.editText3_confirm);
        InputFilter[] pwdFilterArray = new InputFilter[1];
        // Both fields accept at most 15 characters.
        pwdFilterArray[0] = new InputFilter.LengthFilter(15);
        passWordText.setFilters(pwdFilterArray);
        pwdConfirm.setFilters(pwdFilterArray);
        // Codes 3 and 4 show the confirmation field and flag disallowed characters in red as the
        // user types.
        if (action >= SHOW_CHANGE_PWD_DIALOG) {
            dialoglayout.findViewById(R.id.editText3_confirm).setVisibility(View.VISIBLE);
            passWordText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (hasIllegalChar(s.toString())) {
                        Toast.makeText(DeviceRemoteSettingActivity.this, R.string.has_illegal_char_text, Toast.LENGTH_SHORT).show();

                        passWordText.setTextColor(Color.RED);
                    } else {
                        passWordText.setTextColor(Color.BLACK);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                        int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }

            });
        } else if (action == SHOW_EDIT_PROMT_DIALOG) {
            dialoglayout.findViewById(R.id.editText3_confirm).setVisibility(View.GONE);
        }
        // After every edit of the confirmation field both fields turn red until their texts match
        // exactly.
        pwdConfirm.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

                String bfPwd = passWordText.getText().toString();
                String cfmPwd = pwdConfirm.getText().toString();
                if (sameAsPwd(bfPwd, cfmPwd)) {
                    pwdConfirm.setTextColor(Color.BLACK);
                    passWordText.setTextColor(Color.BLACK);
                } else {
                    pwdConfirm.setTextColor(Color.RED);
                    passWordText.setTextColor(Color.RED);
                }

            }
        });
        passWordText.setSingleLine(true);
        passWordText
        .setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The title defaults to the plain password hint and is overridden for codes 2, 3 and 4.
        int resId = R.string.edit_pwd_hint;
        switch (action) {
            case SHOW_CHANGE_PWD_DIALOG:
                resId = R.string.edit_new_pwd_hint;
                break;
            case SHOW_RE_ENTER_DIALOG:
                resId = R.string.err_password_hint;
                break;
            case SHOW_CHANGE_UNLOCKPWD_DIALOG:
                resId = R.string.str_dialog_change_unlockpwd;
                break;
            default:
                break;
        }
        new AlertDialog.Builder(this, R.style.Theme_Sphinx_Dialog_Alert)
        .setView(dialoglayout)
        .setTitle(resId)
        .setPositiveButton(R.string.IDS_Sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only password-change modes act on the positive button; other modes just
                        // close the dialog.
                        if (action >= SHOW_CHANGE_PWD_DIALOG) {
                            String pwd1 = passWordText.getText().toString();
                            String pwd2 = pwdConfirm.getText().toString();
                            // Checks run in order: disallowed characters, then length, then match.
                            // Each failure toasts and opens a fresh dialog with the same action
                            // code.
                            if (hasIllegalChar(pwd1)) {
                                Toast.makeText(DeviceRemoteSettingActivity.this, R.string.has_illegal_char_text, Toast.LENGTH_SHORT).show();
                                showLockDialog(action);
                            }else if (pwd1.length() > 16) {
                                Toast.makeText(DeviceRemoteSettingActivity.this, R.string.pwd_length_err, Toast.LENGTH_SHORT).show();
                                showLockDialog(action);
                            } else if( sameAsPwd(pwd1, pwd2))
                            {//dismiss text
                                dialog.dismiss();
                                showRunningDialog(R.string.running_change_pwd);
                                // The new value is stored in a field before sending because the
                                // response handlers read it from there.
                                if (action == SHOW_CHANGE_PWD_DIALOG) {
                                    newpwd = pwd1;
                                    changeUserPassword();
                                }else if(action == SHOW_CHANGE_UNLOCKPWD_DIALOG){
                                    newLockPwd = pwd1;
                                    changeUnLockPassword();
                                }
                            } else {
                                Toast.makeText(DeviceRemoteSettingActivity.this,
                                        R.string.password_match_error,
                                        Toast.LENGTH_SHORT).show();
                                showLockDialog(action);
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true).create().show();
    }

    /**
     * True when any character is not an ASCII letter or digit, for example "ab_1"; an empty string
     * returns false.
     */
    private boolean hasIllegalChar(String s) {
        String p = "[^A-Za-z0-9]";
        Pattern pattern = Pattern.compile(p);
        Matcher matcher = pattern.matcher(s.toString().toLowerCase());
        return matcher.find();
    }
    /**
     * Null on either side counts as a mismatch; two empty strings count as a match.
     */
    private boolean sameAsPwd(String bfPwd, String newPwd) {
        return (bfPwd != null && newPwd != null && bfPwd.equals(newPwd));
    }

    /**
     * While a dialog is already open, later calls leave it and its title unchanged.
     */
    private void showRunningDialog(int resId) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle(resId);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * The field is cleared only when a showing dialog is dismissed without throwing; a failure is
     * only printed.
     */
    private void closeRunningDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                try {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills a password-renew request: each string is copied into its fixed-size array with a
     * trailing zero when there is room. Both password arrays are then passed through
     * Encrypt.EncrypKey with a fixed key, full buffer length and text length. Returns the
     * serialized bytes, or null if serialization throws.
     */
    private byte[] writeChangeDevicePwd(String name, String oldpwd, String newPwd) {
        TLV_V_RenewUserPwdRequest pwdReq = new TLV_V_RenewUserPwdRequest();
        // name
        byte[] temp = name.getBytes();
        int length = name.length();
        for (int i = 0; i < length; i++) {
            pwdReq.name[i] = temp[i];
        }
        if (length < pwdReq.name.length) {
            pwdReq.name[length] = 0;
        }

        // oldpass
        temp = oldpwd.getBytes();
        length = oldpwd.length();
        for (int i = 0; i < length; i++) {
            pwdReq.oldpwd[i] = temp[i];
        }
        if (length < pwdReq.oldpwd.length) {
            pwdReq.oldpwd[length] = 0;
        }

        // Encryption runs after the copy and terminator so the whole padded buffer is passed in.
        pwdReq.oldpwd = Encrypt.EncrypKey(pwdReq.oldpwd, pwdReq.oldpwd.length, length,"lbtech".getBytes());

        // newpass
        temp = newPwd.getBytes();
        length = newPwd.length();
        for (int i = 0; i < length; i++) {
            pwdReq.newpwd[i] = temp[i];
        }
        if (length < pwdReq.newpwd.length) {
            pwdReq.newpwd[length] = 0;
        }
        pwdReq.newpwd = Encrypt.EncrypKey(pwdReq.newpwd, pwdReq.newpwd.length, length,"lbtech".getBytes());

        byte[] bs = null;
        try {
            bs = pwdReq.serialize();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bs;
    }

    private void changeUserPassword() {
        // The request is addressed and authenticated with the currently stored account and
        // password; the payload carries the old and new passwords.
        DeviceInfo device = new DeviceInfo();
        device.did = "";
        device.devChannel = 0;
        device.devPassword = mDevice.getPassword();
        device.devAccount = mDevice.getUser();
        device.devGid = mDevice.getUID();

        byte[] mSendBuffer = writeChangeDevicePwd(mDevice.getUser(), mDevice.getPassword(), newpwd);
        ProtocolRequest.getInstanse().ProtocolSendData(Command.TLV_T_RENEW_PASSWORD_REQ, 
                device, mSendBuffer, new IProtocolResponse() {
            @Override
            public void onFailed(int code) {
                callBack.onErrorBack(code);
            }

            @Override
            public void onSuccessed(int type, Object object) {
                // Only the renew-password response is handled; its result goes to
                // callBack.onDeviceChangePwd, which closes the dialog and saves the password on
                // success.
                if (type == Command.TLV_T_RENEW_PASSWORD_RSP) {
                    byte[] resultByte = (byte[]) object;
                    try {
                        TLV_V_RenewUserPwdResponse pwdresponse = TLV_V_RenewUserPwdResponse.deserialize(resultByte, 0);
                        callBack.onDeviceChangePwd(pwdresponse.result);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /***[sendCmd]:发送锁屏密码请求*/
    private String newLockPwd = null;
    /**
     * Sends the old and new unlock passwords; the old one comes from local preferences, falling
     * back to the login password.
     */
    private void changeUnLockPassword() {

        DeviceInfo device = new DeviceInfo();
        device.did = "";
        device.devChannel = 0;
        device.devPassword = mDevice.getPassword();
        device.devAccount = mDevice.getUser();
        device.devGid = mDevice.getUID();

        _TLV_V_RenewUnlockPWDRequest request = new _TLV_V_RenewUnlockPWDRequest(getDeviceLockPwd(),newLockPwd);
        ProtocolRequest.getInstanse().ProtocolSendData(Command.TLV_T_RENEW_UNLOCKPWD_REQ, 
                device, request.serialize(), new IProtocolResponse() {
            @Override
            public void onFailed(int code) {
                callBack.onErrorBack(code);
            }

            @Override
            public void onSuccessed(int type, Object object) {
                if (type == Command.TLV_T_RENEW_UNLOCKPWD_RSP) {
                    byte[] resultByte = (byte[]) object;
                    TLV_V_RenewUnlockPWDResponse reLockresponse = TLV_V_RenewUnlockPWDResponse.deserialize(resultByte, 0);
                    if (reLockresponse != null) {
                        // A result of 1 saves the new unlock password locally; both outcomes close
                        // the progress dialog through showToast.
                        if (reLockresponse.result == 1) {
                            saveDeviceLockPwd(newLockPwd);
                            showToast(getResources().getString(R.string.str_modify_lockpwd_suc));
                        }else {
                            showToast(getResources().getString(R.string.str_modify_lockpwd_fail));
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Requests the device's user list, keeps only users with non-empty names and opens
     * MutilUserEditActivity with that list and the device name.
     */
    private void configMultiUser() {
        DeviceInfo device = new DeviceInfo();
        device.did = "";
        device.devChannel = 0;
        device.devPassword = mDevice.getPassword();
        device.devAccount = mDevice.getUser();
        device.devGid = mDevice.getUID();

        _TLV_V_GetUserListRequest getUserlistRequest = new _TLV_V_GetUserListRequest();
        ProtocolRequest.getInstanse().ProtocolSendData(Command.TLV_T_GET_USERLIST_REQ, 
                device, getUserlistRequest.serialize(), new IProtocolResponse() {
            @Override
            public void onFailed(int code) {
                callBack.onErrorBack(code);
            }

            @Override
            public void onSuccessed(int type, Object object) {
                // Responses of any other type are ignored.
                if (type == Command.TLV_T_GET_USERLIST_RSP) {
                    byte[] resultByte = (byte[]) object;
                    TLV_V_GetUserListResponse getUserListReponse = TLV_V_GetUserListResponse.deserialize(resultByte, 0);
                    ArrayList<_TLV_V_UserPWD> usersArray = new ArrayList<_TLV_V_UserPWD>();
                    for (_TLV_V_UserPWD user : getUserListReponse.users) {
                        Log.d(TAG, "name = " + user.strusername);
                        if(!user.strusername.equals("") && user.strusername.length() != 0)
                            usersArray.add(user);
                    }
                    closeRunningDialog();
                    Intent intent = new Intent(DeviceRemoteSettingActivity.this,MutilUserEditActivity.class);
                    intent.putExtra("deviceName", mDevice.getDeviceName());
                    intent.putExtra("users", usersArray);
                    startActivity(intent);
                }
            }
        });
    }
    
    private String getDeviceLockPwd(){
        // Unlock passwords are kept per device name in a private preferences file.
        SharedPreferences prefs = getSharedPreferences("sharefile_lock", Context.MODE_PRIVATE);
        String lockPwd = prefs.getString(mDevice.getDeviceName(), null);
        if (lockPwd == null) {
            // With nothing saved yet, the device's login password is used as the current unlock
            // password.
            lockPwd = mDevice.getPassword();
        }
        return lockPwd;
    }

    private void saveDeviceLockPwd(String lockPwd) {
        SharedPreferences.Editor editor = getSharedPreferences("sharefile_lock", Context.MODE_PRIVATE).edit();
        editor.putString(mDevice.getDeviceName(), lockPwd);
        // commit writes synchronously, so the value is stored before showToast is reached.
        editor.commit();
    }
    
    private void showToast(final String msg) {
        // Posted to the UI thread because it is called from network response handlers; it also
        // closes the progress dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeRunningDialog();
                Toast.makeText(DeviceRemoteSettingActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
