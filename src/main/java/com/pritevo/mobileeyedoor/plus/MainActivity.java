/*
 * Runs the main screen: an upper pager shows either the device and channel list with camera
 * controls or a press-to-talk page, a lower AllViewSet plays the chosen channels, and a tab strip
 * drives lock, capture, record, listen and talk. Tab, camera-control and channel clicks go to
 * mPadView, which reports back through the viewCallBack methods; these update tab icons, the pager
 * page and the shared GlobalUtil.PTT flag. EyeDeviceManager holds the device list that
 * refreshFrameShowPTZ and its variants redraw, matching it against the channels mPadView is
 * playing. onCreate builds the views and registers a network receiver. The first window focus
 * loads devices and starts pre-connection, and when the activity was opened for an alarm it plays
 * that channel. Once that device reports a connection, a delayed message opens listening and talk.
 */
package com.pritevo.mobileeyedoor.plus;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AppApplication;
import com.pritevo.BaseActivity;
import com.pritevo.mobileeyedoor.humovi.R;
import com.dorberio.adapter.SoftSettingDB;
import com.dorberio.adapter.ToastUtil;
import com.sydefen.comm.EyeRemoteCommand;
import com.jaldezo.base.video.LTVideoBasic;
import com.jaldezo.base.video.playstate.PlayArguments;
import com.mediatek.elian.SmartLinkPromtActivity;
import com.scott.crash.CrashHandler;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.setting.Setting;
import common.setting.SoftInfo;
import common.util.ToastUtils;

import glnk.io.OnDeviceStatusChangedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

import view.ui.allview.AllViewSet;
import view.ui.maintab.MainTab_scrolTab;
import view.ui.ptz.frameshow_ptz.FrameShowPTZ;
import view.ui.ptz.frameshow_ptz.OnFrameShowPTZListener;

/**
 * @describe: 主界面 分两块  上面用 {@link FrameShowPTZ} 自定义view 显示可以上下滚动的通道列表 界面的下部分是  {@link AllViewSet} 自定义view 显示 选中的视频通道
 */
public class MainActivity extends BaseActivity implements AllViewSet.viewCallBack, AlarmListener.AlarmCallBack, CrashHandler.ERRORCallBack, EyeDeviceManager.DeviceManagerCallBack, View.OnClickListener {
    /**
     * Log tag used for the selected device name and the parsed alarm channel.
     */
    private static final String TAG = "HUMOVI";
    /**
     * button 对应的功能标识
     */
    public class ButtonId {
        /**
         * Ids passed to onPadViewButtonClick; ids without a case there do nothing.
         */
        public final static int ButtonHelp = 1;
        public final static int ButtonSetting2 = 2;
        public final static int ButtonSetting = 3;
        public final static int ButtonSetting3 = 4;
    }

    /**
     * {@link Handler} 消息处理 加入了弱引用 防止内存泄漏
     * 1,延时开启对讲
     * 2,第一次进入该界面 直接播放报警视频  这里是延时播放该报警视频
     * 3,  10秒 停视图中正在播放视屏
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() gives null once the activity is collected, and the message is then dropped
            // without effect.
            MainActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case HANDLER_START_TALK:
                        // Page 1 of the pager is the press-to-talk view, because initLayout adds
                        // it second.
                        activity.mViewPager.setCurrentItem(1);
                        activity.mainTab_scrollTab.setTalked(true);
                        break;
                    // Finishing goes through the handler so it runs after the exit dialog's click
                    // handler has returned.
                    case HANDLER_FINISH_APP:
                        activity.finish();
                        break;
                    case HANDLER_PUSH_TALK_NO_SET:
                        activity.mPadView.setPressToTalk(true);
                        break;
                    // Queued ten seconds after the HOME key; onResume removes it, so playback
                    // stops only if the screen stays away that long.
                    case HANDLER_CLOSE_PLAY:
                        if (activity.mPadView != null) {
                            activity.mPadView.stopPlay();
                        }
                        break;
                    // Queued three seconds after the alarm device reports a connection in
                    // onConnectedStatus.
                    case HANDLER_PLAY_ALARM_VIDEO:
                        activity.playAlarmTrackAndTalk();
                        break;
                }
            }
        }
    }

    /**
     * 后台服务播放消息处理handler
     */
    private final static int HANDLER_START_TALK = 101;//开启对讲
    private final static int HANDLER_FINISH_APP = 102;//-结束app
    private final static int HANDLER_PUSH_TALK_NO_SET = 103;//禁止自动开启对讲
    private final static int HANDLER_CLOSE_PLAY = 104;//停止所有播放
    private final static int HANDLER_PLAY_ALARM_VIDEO = 105;//播放报警视频
    /**
     * Values of the "addMode" extra; the add-type dialogs map item 0 to QR code and item 1 to
     * manual entry.
     */
    private final static int ADD_MODE_MANUAL = 2;
    private final static int ADD_MODE_QRCODE = 1;
    /**
     * Created with the activity itself; the handler holds it only weakly.
     */
    private final MyHandler mHandler = new MyHandler(this);

    /**
     * showLockDialog uses the lock title when its action equals this value and the unlock title
     * for any other value.
     */
    private static final int VIEW_LOCK = 0;//锁屏

    /**
     * Also used as the unlock action: ptz_unlock_release passes it, and the tab-strip unlock
     * passes the same value 1 directly.
     */
    private static final int VIEW_PPT = 1;//按压对讲界面

    /**
     * Wraps mViewLists, so the page order follows the order of the add calls in initLayout.
     */
    private ViewPagerAdapter mAdapter;

    private MyViewPager mViewPager;
    /**
     * Set by addLanSearchDialog; alarmMessagePlay calls notifyDataSetChanged on it each time the
     * window regains focus.
     */
    AddDeviceDialog addDialog;

    private AllViewSet mPadView;
    private MainTab_scrolTab mainTab_scrollTab;
    private Button mLeftIcon;
    private Button mRightIcon;

    private FrameShowPTZ frameShowPTZ;

    private RelativeLayout mPtzView;
    private RelativeLayout mPressTalkView;


    /**
     * Read by the callback below; nothing in this class sets it.
     */
    boolean hasGetFirstIFrame = false;

    @Override
    public void hasGetFirstIFrame(boolean hasGet) {
        if (hasGetFirstIFrame) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.getAppInstance().addActivity(this);
        CrashHandler.getInstance().setErrorCallBack(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LTVideoBasic.init(getApplication());
        mContext = this;
        setContentView(R.layout.activity_main);

        // Keeps the soft keyboard hidden, forces full screen and keeps the display on while this
        // window is visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();

        // Every connectivity change goes to myNetReceiver, which either pre-connects all devices
        // or resets their status.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myNetReceiver, mFilter);
    }

    /**
     * initButton must run before initLayout, because initLayout sets the visibility of
     * mainTab_scrollTab, which would still be null otherwise.
     */
    private void initView() {
        initButton();
        initLayout();
        // Found only after initLayout, so initPressTalkView sees a null mPadView and leaves the
        // close-video box unchecked.
        mPadView = (AllViewSet) findViewById(R.id.view_set);
        mPadView.init(this);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // getOrientation returns the rotation. When the display is upside down, only the video
        // area is shown and the list, pager and tabs are removed.
        if (display.getOrientation() == Surface.ROTATION_180) {
            frameShowPTZ.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            mainTab_scrollTab.setVisibility(View.GONE);
            mPadView.setVisibility(View.VISIBLE);
        }
    }

    private void initButton() {
        mainTab_scrollTab = (MainTab_scrolTab) findViewById(R.id.maintab_fliptab_padui_style2);
        mainTab_scrollTab.setOnMainTab_FlipTabTabClickListener(onMainTab_FlipTabTabClickListener);
    }

    /**
     * Attached to the tab row inside frameShowPTZ. Indices: 0 opens the device list with running
     * names, 1 the file manager, 2 the device list in mode 5, 3 software settings, and 4 help.
     */
    private MainTab_scrolTab.OnMainTab_FlipTabTabClickListener onMainTab_FlipTabTabClickListener2 = new MainTab_scrolTab.OnMainTab_FlipTabTabClickListener() {
        @Override
        public void onTabClick(int index) {
            switch (index) {
                case 0:
                    Settings();
                    break;
                case 1:
                    goToDefineActivity(FileManagerActivity.class);
                    break;
                case 2:
                    onPadViewButtonClick(ButtonId.ButtonSetting3);
                    break;
                case 3:
                    goToDefineActivity(SoftSettingActivity.class);
                    break;
                case 4:
                    onPadViewButtonClick(ButtonId.ButtonHelp);
                    break;
            }
        }
    };

    /**
     * Handles the main tab strip by index: 0 settings, 1 unlock, 2 files, 3 snapshot, 4 record, 5
     * listen, 6 talk, 7 device list, 8 software settings, 9 help, 10 more tabs.
     */
    private MainTab_scrolTab.OnMainTab_FlipTabTabClickListener onMainTab_FlipTabTabClickListener = new MainTab_scrolTab.OnMainTab_FlipTabTabClickListener() {
        @Override
        public void onTabClick(int index) {
            switch (index) {
                case 0:
                    Settings();
                    break;
                case 1:
                    // 开锁: 无需输入密码的设备直接使用保存的密码
                    if (mPadView.isRunningFC()) {
                        // The stored password is looked up under the trimmed device name in
                        // "sharefile_lock". If no entry exists, the device's own password is used.
                        String deviceName = mPadView.getFocusePlayIndet().name;
                        EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
                        // A Java assert runs only when assertions are enabled, so in a normal run
                        // this line does not stop execution.
                        assert (deviceMgr.isLoaded());
                        EyeDeviceInfo device = deviceMgr.getDeviceInfo(deviceName);
                        // An unknown device name leaves the tab without effect.
                        if (device != null) {
                            // When getLockable is not 0, the user is asked for the password with
                            // action 1, the unlock title.
                            if (device.getLockable() == 0) {
                                SharedPreferences prefs = getSharedPreferences("sharefile_lock", Context.MODE_PRIVATE);
                                String lockPwd = prefs.getString(deviceName.trim(), null);
                                if (lockPwd == null) {
                                    lockPwd = device.getPassword();
                                }
                                mPadView.remoteLock(lockPwd, 1);
                            } else {
                                showLockDialog(1);
                            }
                        }
                    }
                    break;
                case 2:
                    goToDefineActivity(FileManagerActivity.class);
                    break;
                case 3:
                    // Captures a still image of the focused view.
                    mPadView.saveFocusImage();
                    break;
                case 4:
                    // saveFocusRecord returns the new recording state, and the record icon mirrors
                    // it.
                    boolean isRecord = mPadView.saveFocusRecord();
                    mainTab_scrollTab.setRecorded(isRecord);
                    break;
                case 5:
                    // 监听开关
                    GlobalUtil.PTT = false;
                    // Listening needs a running focused view that is logged in; otherwise the
                    // listen icon is simply turned off.
                    if (mPadView.isRunningFC() && mPadView.getFocusLoginStatus()) {
                        if (mPadView.getTalkFlag()) {
                            mainTab_scrollTab.setSounded(true);
                            mPadView.setFocusTrack(true);
                        } else {
                            // The listen tab toggles audio. For example, with audio off the
                            // request is on. If setFocusTrack returns false, the tab shows the
                            // unchanged state. While talking, audio is forced on instead of
                            // toggled.
                            boolean isAudio = !mPadView.getFocusAudio();
                            boolean result = mPadView.setFocusTrack(isAudio);
                            if (result) {
                                mainTab_scrollTab.setSounded(isAudio);
                            } else {
                                mainTab_scrollTab.setSounded(!isAudio);
                            }
                        }
                    } else {
                        mainTab_scrollTab.setSounded(false);
                    }
                    break;
                case 6:
                    // 对讲开关, 切换到对讲界面或返回通道列表
                    if (mPadView.isRunningFC() && mPadView.getFocusLoginStatus()) {
                        EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
                        assert (deviceMgr.isLoaded());
                        EyeDeviceInfo device = deviceMgr.getDeviceInfo(mPadView.getFocusePlayIndet().name);
                        if (device != null) {
                            // Bit 1 of the device type chooses the talk mode. For type 2 (binary
                            // 10) the bit is 1 and PTT is cleared; for type 1 the bit is 0 and PTT
                            // is set.
                            if (((device.getDeviceType() >> 1) & 0x01) == 1) {
                                GlobalUtil.PTT = false;
                            } else {
                                GlobalUtil.PTT = true;
                            }
                        }
                        // When the focused video is not open, the press-to-talk controls are
                        // hidden and a hint is shown while talk and audio start. openTalkResult
                        // shows the controls again when the result is 1.
                        if (!mPadView.getFocusOpenStatus()) {
                            mCbCloseVideo.setVisibility(View.INVISIBLE);
                            mPPTButton.setVisibility(View.INVISIBLE);
                            holdTotalk.setVisibility(View.INVISIBLE);
                            textViewTishi.setVisibility(View.VISIBLE);
                            mPadView.startTalkAndTrack();
                        } else {
                            mCbCloseVideo.setVisibility(View.VISIBLE);
                            mPPTButton.setVisibility(View.VISIBLE);
                            holdTotalk.setVisibility(View.VISIBLE);
                            textViewTishi.setVisibility(View.GONE);
                        }
                        // The close-video box is reset each time the talk tab is used.
                        mCbCloseVideo.setChecked(false);
                        // Page 0 means talk is being entered: track and talk flag are turned on if
                        // needed, the talk page is shown and both icons light. From page 1
                        // everything is reversed and talk is closed.
                        if (mViewPager.getCurrentItem() == 0) {
                            if (!mPadView.getTalkFlag()) {
                                mPadView.setFocusTrack(true);
                                mPadView.setTalkFlag(true);
                            }
                            mViewPager.setCurrentItem(1);
                            updateAudioAndTalkButtonStatus(true, true);
                        } else {
                            GlobalUtil.PTT = true;
                            mPadView.setFocusTrack(false);
                            mPadView.setTalkFlag(false);
                            mViewPager.setCurrentItem(0);
                            updateAudioAndTalkButtonStatus(false, false);
                            mPadView.closeTalkAndTrack();
                        }
                    } else {
                        // Without a running, logged-in focus, the tab only returns to the list
                        // page and clears both icons.
                        if (mViewPager.getCurrentItem() == 1) {
                            mViewPager.setCurrentItem(0);
                        }
                        updateAudioAndTalkButtonStatus(false, false);
                    }
                    break;
                case 7:
                    onPadViewButtonClick(ButtonId.ButtonSetting3);
                    break;
                case 8:
                    goToDefineActivity(SoftSettingActivity.class);
                    break;
                case 9:
                    onPadViewButtonClick(ButtonId.ButtonHelp);
                    break;
                case 10:
                    // Toggles the extra tab row; tab 1 is hidden before the row is shown.
                    boolean isMore = frameShowPTZ.isMoreTabShow();
                    if (!isMore) {
                        mainTab_scrollTab.goneView(1);
                    }
                    frameShowPTZ.showMoreTab(!isMore);
                    break;
                default:
                    break;
            }
        }
    };

    private void initLayout() {
        // Inflates both pager pages. They are not attached here, so their children are looked up
        // through the inflated roots.
        mPtzView = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.layout_framelayout_main, null);
        frameShowPTZ = (FrameShowPTZ) mPtzView.findViewById(R.id.frame_show_ptz);
        mRightIcon = (Button) mPtzView.findViewById(R.id.right_icon);
        mRightIcon.setOnClickListener(this);
        frameShowPTZ.setOnFrameShowCtrlListener(onPTZListener);
        frameShowPTZ.setOnMainTab_FlipTabTabClickListener(onMainTab_FlipTabTabClickListener2);
        // Portrait shows the tab strip and the list; landscape hides both so the video area fills
        // the screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mainTab_scrollTab.setVisibility((View.VISIBLE));
            frameShowPTZ.setVisibility(View.VISIBLE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mainTab_scrollTab.setVisibility((View.GONE));
            frameShowPTZ.setVisibility(View.GONE);
        }
        // Added first, so it becomes page 0 of the pager.
        mViewLists.add(frameShowPTZ);
        mPressTalkView = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.press_view, null);
        // Needs mPressTalkView already inflated, because it looks up that view's children.
        initPressTalkView();
        // Added second, so it becomes page 1, the press-to-talk page.
        mViewLists.add(mPressTalkView);
        mViewPager = (MyViewPager) findViewById(R.id.midle);
        mAdapter = new ViewPagerAdapter(mViewLists);
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * Field initialisers run before onCreate, so this list exists when initLayout adds to it, even
     * though it is declared later.
     */
    private List<View> mViewLists = new ArrayList<View>();
    private CheckBox mPPTButton;
    private CheckBox mCbCloseVideo;

    private TextView holdTotalk;
    private TextView textViewTishi;

    /**
     * Set to the activity in onCreate and used for intents and toasts.
     */
    private Context mContext;


    /**
     * Changes only the two tab icons; the streams themselves are not touched.
     */
    private void updateAudioAndTalkButtonStatus(boolean isAudio, boolean isTalk) {
        mainTab_scrollTab.setSounded(isAudio);
        mainTab_scrollTab.setTalked(isTalk);
    }

    /**
     * Asks for a lock or unlock password and sends it with the same action to remoteLock. The
     * titles and empty-password messages are chosen from the focused device's selected type.
     */
    private void showLockDialog(final int action) {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.dialog_password,
                null);
        final EditText passWordText = (EditText) dialoglayout
                .findViewById(R.id.editText3);
        passWordText.setSingleLine(true);
        passWordText.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        // Without a focused play or a device name, no dialog is shown.
        if (mPadView != null && mPadView.getFocusePlayIndet() != null) {
            String devName = mPadView.getFocusePlayIndet().name;
            if (devName != null) {
                EyeDeviceInfo eyeDevice = EyeDeviceManager.getInstance()
                        .getDeviceInfo(devName);
                int lockTitle = R.string.lock_password;
                int unlockTitle = R.string.unlock_password;
                int nullpwdToast = R.string.unlock_password_null;
                int nullPwdlock = R.string.lock_password_null;
                // Types 0 and 1 use the unlock title for both actions, and types 2 and 3 use their
                // own strings. Any other type keeps the defaults, with separate lock and unlock
                // titles.
                switch (eyeDevice.getSelectDeviceType()) {
                    case 0:
                        lockTitle = R.string.unlock_password;
                        unlockTitle = R.string.unlock_password;
                        nullpwdToast = R.string.unlock_password_null;
                        nullPwdlock = R.string.lock_password_null;
                        break;
                    case 1:
                        lockTitle = R.string.unlock_password;
                        unlockTitle = R.string.unlock_password;
                        nullpwdToast = R.string.unlock_password_null;
                        nullPwdlock = R.string.lock_password_null;
                        break;
                    case 2:
                        lockTitle = R.string.pet_unlock_password;
                        unlockTitle = R.string.pet_unlock_password;
                        nullpwdToast = R.string.pet_unlock_password_null;
                        nullPwdlock = R.string.pwd_empty_hint;
                        break;
                    case 3:
                        lockTitle = R.string.box_unlock_password;
                        unlockTitle = R.string.box_unlock_password;
                        nullpwdToast = R.string.box_unlock_password_null;
                        nullPwdlock = R.string.pwd_empty_hint;
                        break;
                }
                // Final copies, so the click listener can capture the chosen message ids.
                final int null_lock_pwd = nullPwdlock;
                final int null_unlock_pwd = nullpwdToast;
                new AlertDialog.Builder(MainActivity.this, R.style.Theme_Sphinx_Dialog_Alert)
                        .setView(dialoglayout)
                        .setTitle(action == VIEW_LOCK ? lockTitle : unlockTitle)
                        .setPositiveButton(R.string.IDS_Sure,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        String passWord = passWordText.getText()
                                                .toString();
                                        // An empty entry shows the matching empty-password toast
                                        // and opens a new dialog, because this one closes after
                                        // the button click.
                                        if (passWord.equals("")) {
                                            Toast.makeText(
                                                    MainActivity.this,
                                                    action == VIEW_LOCK ? null_lock_pwd : null_unlock_pwd,
                                                    Toast.LENGTH_SHORT).show();
                                            showLockDialog(action);
                                        } else {
                                            dialog.dismiss();
                                            // The outcome arrives later through unlockResult.
                                            mPadView.remoteLock(passWord, action);
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(true).create().show();
            }
        }
    }

    /**
     * Opens the device list with the running channel names (ButtonSetting).
     */
    private void Settings() {
        onPadViewButtonClick(ButtonId.ButtonSetting);
    }

    /**
     * @param id : 通道界面传入的点击事件id 根据id 进行相应的跳转
     */
    public void onPadViewButtonClick(int id) {
        switch (id) {
            case ButtonId.ButtonHelp:
                goToDefineActivity(HelpAndFeedbackActivity.class);
                break;
            // Builds an array parallel to the view slots that holds a name only for slots that are
            // set and running. Slots [A running, empty, B stopped, C running] give [A, null, null,
            // C].
            case ButtonId.ButtonSetting:
                Intent intent = new Intent(this, DeviceListActivity.class);
                intent.putExtra("comefrom", 3);
                // getAllRun must be at least as long as getAllIdent, because both are indexed by
                // the same i.
                boolean[] isRuns = mPadView.getAllRun();
                PlayArguments sourceIntent[] = mPadView.getAllIdent();
                String[] deviceNames = new String[sourceIntent.length];
                for (int i = 0; i < sourceIntent.length; i++) {
                    if (sourceIntent[i] != null && isRuns[i]) {
                        deviceNames[i] = sourceIntent[i].name;
                    }
                }
                intent.putExtra("isRuns", deviceNames);
                // Request code 1; the chosen device comes back through onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case ButtonId.ButtonSetting3:
                Intent intent2 = new Intent(this, DeviceListActivity.class);
                // Mode 5 opens the device list without the running names.
                intent2.putExtra("comefrom", 5);
                startActivityForResult(intent2, 1);
                break;
            default:
                break;
        }
    }

    /**
     * When GlobalUtil.AddDeviceNormal is set, a single dialog offers QR, manual or LAN search.
     * Otherwise a first dialog asks for the mode: item 0 leads to that same choice, and item 1
     * starts Wi-Fi setup, using SmartLink when GlobalUtil.HAS_SMARTLINK is set.
     */
    private void addDevice() {
        if (GlobalUtil.AddDeviceNormal) {
            new AlertDialog.Builder(MainActivity.this, R.style.Theme_Sphinx_Dialog_Alert).setTitle(R.string.add_type)
                    .setItems(R.array.add_type_arr,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    switch (which) {
                                        case 0:
                                            goToDeviceAddActivity(ADD_MODE_QRCODE);

                                            break;
                                        case 1:
                                            goToDeviceAddActivity(ADD_MODE_MANUAL);

                                            break;

                                        case 2:
                                            addLanSearchDialog();
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            })
                    .setNegativeButton(R.string.IDS_Btn_Quit,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
            // Returning here keeps the Wi-Fi mode dialog below from also opening.
            return;
        }

        //wifi 的配置方式选择
        final ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<String>(
                getApplicationContext(), R.layout.layout_item_addtype,
                getResources().getStringArray(R.array.add_mode_arr));
        new AlertDialog.Builder(MainActivity.this, R.style.Theme_Sphinx_Dialog_Alert)
                .setTitle(R.string.add_mode)
                .setAdapter(arrayAdapter1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                        R.layout.layout_item_addtype, getResources().getStringArray(R.array.add_type_arr));
                                new AlertDialog.Builder(MainActivity.this, R.style.Theme_Sphinx_Dialog_Alert)
                                        .setTitle(R.string.add_type)
                                        .setAdapter(arrayAdapter,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        arrayAdapter.getItem(which);
                                                        switch (which) {
                                                            case 0:
                                                                goToDeviceAddActivity(ADD_MODE_QRCODE);
                                                                break;
                                                            case 1:
                                                                goToDeviceAddActivity(ADD_MODE_MANUAL);
                                                                break;
                                                            case 2:
                                                                addLanSearchDialog();
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                }).setNegativeButton(R.string.IDS_Btn_Quit, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                break;
                            case 1:
                                // HAS_SMARTLINK picks the SmartLink prompt; otherwise the
                                // step-by-step Wi-Fi screen opens.
                                if (GlobalUtil.HAS_SMARTLINK) {
                                    goToDefineActivity(SmartLinkPromtActivity.class);
                                } else {
                                    goToDefineActivity(WifiStep1Activity.class);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                }).setNegativeButton(R.string.IDS_Btn_Quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                new AlertDialog.Builder(MainActivity.this, R.style.Theme_Sphinx_Dialog_Alert)
                        .setTitle(R.string.IDS_Out)
                        .setPositiveButton(R.string.IDS_Btn_OK,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Playback is stopped and the alarm listener removed
                                        // first. All pending messages are then cleared, so a
                                        // queued alarm play or delayed stop cannot run after exit.
                                        exitApp();
                                        mHandler.removeCallbacksAndMessages(null);
                                        mHandler.sendEmptyMessage(HANDLER_FINISH_APP);
                                    }
                                })
                        .setNegativeButton(R.string.IDS_Btn_Quit,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                    }
                                }).show();
                return true;

            case KeyEvent.KEYCODE_HOME:
                Log.e("isBackground", "isBackground");
                // onResume removes this message, so returning within ten seconds keeps the video
                // running.
                mHandler.sendEmptyMessageDelayed(HANDLER_CLOSE_PLAY, 10000);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("padUiActivity", "onStart");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myNetReceiver != null) {
            unregisterReceiver(myNetReceiver);
        }
        LTVideoBasic.release();
    }

    /**
     * Stops every view and stops alarm callbacks from reaching this activity.
     */
    private void exitApp() {
        mPadView.stopPlay();
        AlarmListener.removeListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Log.e("", "hasWindowFocus:" + hasWindowFocus);
        if (hasWindowFocus) {
            alarmMessagePlay();
        }
    }

    /**
     * Set on the first window focus so device loading, pre-connection and alarm handling happen
     * only once.
     */
    private boolean hasInit;

    private void alarmMessagePlay() {
        // setting[0] picks a single view (1) or a four-view grid (4); setting[4] sets the video
        // style.
        boolean[] setting = SoftSettingDB.getParam_System(this);
        if (setting[0] == true) {
            mPadView.changeView(1);
        } else {
            mPadView.changeView(4);
        }
        mPadView.setVideoStyle(setting[4]);
        if (addDialog != null) {
            addDialog.notifyDataSetChanged();
        }
        // The talk flag is cleared on every focus gain.
        mPadView.setTalkFlag(false);
        if (!hasInit) {
            Setting.softInfo = new SoftInfo(this);
            hasInit = true;
            EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
            // Devices are loaded only if the manager has not loaded them yet; this activity then
            // becomes the manager's listener before the list is drawn.
            if (!deviceMgr.isLoaded())
                deviceMgr.loadStoreAll();
            deviceMgr.setListener(this);
            refreshFrameShowPTZ();

            // Errors from status reset or pre-connection are only printed, so the rest of start-up
            // still runs.
            try {
                deviceStatusInit();
                initPreConnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Registered here and removed in exitApp.
            AlarmListener.addListener(this);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String comeFrom = bundle.getString("comefrom");

                if (comeFrom != null && comeFrom.equals("alarm")) {

                    alarmRecordName = getIntent().getExtras().getString(
                            "recordName");
                    try {
                        // The channel arrives as a string extra. If it is missing or not a number,
                        // alarmChannel stays -1.
                        alarmChannel = Integer.parseInt(getIntent().getExtras().getString("channel"));
                        Log.w(TAG, "alarmChannel : " + alarmChannel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    EyeDeviceInfo info = deviceMgr.getDeviceInfo(alarmRecordName);
                    if (info != null) {
                        int type = info.getDeviceType();
                        int style = (type >> 1) & 0x01;
                        // Bit 0 of the device type serves as the stream type when getOwsp_type is
                        // -1. For example, type 3 gives 1.
                        type = type & 0x01;
                        // 获取码流类型
                        int owsp_type = info.getOwsp_type();
                        // 如果码流类型不存在，用设备类型替代码流类型
                        owsp_type = owsp_type == -1 ? type : owsp_type;
                        // 播放视频
                        mPadView.play(alarmRecordName, alarmChannel, owsp_type, false);
                        //刷新设备列表 选中当前播放的 设备名
                        selectRefreshFrameShowPTZ(alarmRecordName, alarmChannel);
                        // Marks a pending alarm, so the next successful connection report
                        // schedules listening and talk.
                        isReceiveAlarm = true;
                    }
                }
            }
        }
    }

    /**
     * 报警进入后 打开监听和对讲界面
     */
    private void playAlarmTrackAndTalk() {
        // Does what entering the talk tab does: hides the press controls, starts talk and audio,
        // and shows page 1. It then clears the pending alarm so it fires only once.
        Log.i("Talk", "on playAlarmTrackAndTalk ");
        mCbCloseVideo.setVisibility(View.INVISIBLE);
        mPPTButton.setVisibility(View.INVISIBLE);
        holdTotalk.setVisibility(View.INVISIBLE);
        textViewTishi.setVisibility(View.VISIBLE);
        mPadView.startTalkAndTrack();
        mPadView.setFocusTrack(true);
        mPadView.setTalkFlag(true);
        mViewPager.setCurrentItem(1);// 显示第二页对讲界面
        updateAudioAndTalkButtonStatus(true, true);
        isReceiveAlarm = false;
    }

    /**
     * Set only when the activity was opened for an alarm.
     */
    private boolean isReceiveAlarm = false;
    /**
     * Starts as an empty string, so the equals check in channel_click works before any alarm.
     */
    private String alarmRecordName = "";
    private int alarmChannel = -1;

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("MainActivity", "onStop");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeWindowState(newConfig);
    }

    /**
     * The device list hands back the device opened there ("current", and "channel" from a channel
     * row): it is played and selected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code and result code are accepted. Missing data, a missing "current" name or
        // an unknown device leaves playback unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        String name = data == null ? null : data.getStringExtra("current");
        EyeDeviceInfo info = name == null ? null : EyeDeviceManager.getInstance().getDeviceInfo(name);
        if (info != null) {
            // "channel" defaults to 0. For device type 2 with owsp -1, the stream type is 2 & 1 =
            // 0.
            int channel = data.getIntExtra("channel", 0);
            int owsp_type = info.getOwsp_type() == -1 ? info.getDeviceType() & 0x01 : info.getOwsp_type();
            new PlayRecord(name, channel, owsp_type, false).play();
            selectRefreshFrameShowPTZ(name, channel);
        }
    }

    /**
     * Like refreshFrameShowPTZ, but selects the given device by name instead of the list's current
     * selection. Only setDevices is posted to the UI thread; the rest runs on the caller's thread.
     */
    public void selectRefreshFrameShowPTZ(final String alarmRecordName, final int alarmChannel) {
        if (isFinishing())
            return;

        EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
        assert (deviceMgr.isLoaded());

        final LinkedList<EyeDeviceInfo> allDevices = deviceMgr.findAllAtList();
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frameShowPTZ
                        .setDevices(allDevices);
            }
        });
        // An empty device list ends the refresh after the empty list is posted.
        if (allDevices == null || allDevices.isEmpty()) {
            return;
        }

        if (mPadView == null)
            return;

        EyeDeviceInfo eyeDeviceSL = null;
        // Takes the first device whose name matches; with no match the channel area is cleared.
        for (EyeDeviceInfo e : allDevices) {
            if (e.getDeviceName().equals(alarmRecordName)) {
                eyeDeviceSL = e;
                break;
            }
        }
        if (eyeDeviceSL == null) {
            frameShowPTZ.clearChannels();
            return;
        }
        String recordNameSL = eyeDeviceSL.getDeviceName();
        Log.w(TAG, "eyeDeviceSL : " + recordNameSL);

        ArrayList<PlayArguments> playInfos = mPadView.getAllPlayIdent();
        ArrayList<Integer> channelsIndexNM = new ArrayList<Integer>();

        // Collects the channels playing for the named device and stops any slot whose device is no
        // longer in the manager. Playing (A,0),(B,1),(A,2) with A named gives [0, 2].
        for (int i = 0; i < playInfos.size(); i++) {
            String recordNameNM = playInfos.get(i).name;
            if (recordNameNM != null && recordNameNM.equals(recordNameSL)) {
                channelsIndexNM.add(playInfos.get(i).channel);
            }
            EyeDeviceInfo eyeDeviceNM = deviceMgr.getDeviceInfo(recordNameNM);

            if (eyeDeviceNM == null) {
                mPadView.stop(recordNameNM, playInfos.get(i).channel);
            }
        }
        frameShowPTZ.refreshFrameShowPTZ(eyeDeviceSL, channelsIndexNM);
    }

    @Override
    public void onStatus(EyeDeviceInfo eyedevices, int status) {
        updataStatus(eyedevices, status);
    }

    @Override
    public void unlockResult(final boolean result) {
        // The dialog is posted to the UI thread, so the result can arrive from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String result_str = getResources().getString(R.string.unlock_fail);
                if (result)
                    result_str = getResources().getString(R.string.unlock_succ);

                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getResources().getString(R.string.tishi))
                        .setItems(new String[]{result_str}, null)
                        .setNegativeButton(getResources().getString(R.string.IDS_Btn_OK), null);
                builder.show();
            }
        });
    }

    @Override
    public void onConnectedStatus(String gid, boolean hasResult) {
        // Acts only while an alarm is pending and the connection succeeded; the talk page opens
        // three seconds later.
        if (isReceiveAlarm && hasResult) {
            mHandler.sendEmptyMessageDelayed(HANDLER_PLAY_ALARM_VIDEO, 3000);
        }
    }

    /**
     * Portrait shows the list, pager, tab strip and layout_copy; landscape hides them so only
     * video remains. Both keep the full-screen flags, and the video area adjusts its background to
     * the new configuration.
     */
    private void changeWindowState(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mViewPager.setVisibility(View.VISIBLE);
            frameShowPTZ.setVisibility((View.VISIBLE));
            mainTab_scrollTab.setVisibility((View.VISIBLE));
            findViewById(R.id.layout_copy).setVisibility(View.VISIBLE);
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            frameShowPTZ.setVisibility((View.GONE));
            mViewPager.setVisibility(View.GONE);
            mainTab_scrollTab.setVisibility((View.GONE));
            findViewById(R.id.layout_copy).setVisibility(View.GONE);
        }
        mPadView.setBackground(config);
    }

    private void updataStatus(final EyeDeviceInfo eyedevices, final int status) {
        // Status updates from callbacks are ignored until the list view exists.
        if (frameShowPTZ != null) {
            frameShowPTZ.updateStatus(eyedevices, status);
        }
    }


    @Override
    public void onFocusViewInfo(PlayArguments indet) {
        PlayArguments focuseIndet = mPadView.getFocusePlayIndet();
        if (focuseIndet == null) {
            mainTab_scrollTab.updateFunctionIcon(0);

        } else {
            EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
            assert (deviceMgr.isLoaded());
            // 重新显示设备列表 并选中当前播放设备

            final LinkedList<EyeDeviceInfo> allDevices = deviceMgr.findAllAtList();
            EyeDeviceInfo eyeDevice = deviceMgr.getDeviceInfo(indet.name);
            // indexOf gives -1 when the device is not in the list, and then the selection is left
            // unchanged.
            int alldevicesi = allDevices.indexOf(eyeDevice);
            if (alldevicesi != -1) {
                frameShowPTZ.selectDevice(alldevicesi);
            }
            refreshFrameShowPTZ();
            mainTab_scrollTab.updateFunctionIcon(eyeDevice.getSelectDeviceType());

        }
    }

    @Override
    public void onStopSource(PlayArguments ident) {
        refreshFrameShowPTZ();
        PlayArguments focuseIndet = mPadView.getFocusePlayIndet();

        if (focuseIndet != null && ident != null) {
            if (focuseIndet.name.equals(ident.name)
                    && focuseIndet.channel == ident.channel) {
                onButtonStatus(false, false, false);
            }
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        refreshFrameShowPTZ();

    }

    @Override
    public void onButtonStatus(boolean isAudio, boolean isTalk, boolean isRecord) {
        mainTab_scrollTab.setSounded(isAudio);
        mainTab_scrollTab.setTalked(isTalk);
        mainTab_scrollTab.setRecorded(isRecord);
        GlobalUtil.PTT = isTalk;
        if (isTalk) {
            mViewPager.setCurrentItem(1);
        } else {
            mViewPager.setCurrentItem(0);
        }

    }

    @Override
    public void OnViewAlarm() {
        mPadView.closeAllPlayView();
        exitApp();
        finish();
    }

    @Override
    public void onRecordFail() {
        mainTab_scrollTab.setRecorded(false);
    }

    @Override
    public void onReConnect(PlayArguments ident) {
        PlayArguments focuseIndet = mPadView.getFocusePlayIndet();
        if (focuseIndet != null && ident != null) {
            if (focuseIndet.name.equals(ident.name)
                    && focuseIndet.channel == ident.channel) {
                mViewPager.setCurrentItem(0);
                onButtonStatus(false, false, false);

            }
        }
    }

    @Override
    public void onTalkResponse(boolean result, PlayArguments ident) {
        if (!result) {
            PlayArguments focuseIndet = mPadView.getFocusePlayIndet();
            if (focuseIndet != null && ident != null) {
                if (focuseIndet.name.equals(ident.name)
                        && focuseIndet.channel == ident.channel) {
                    mainTab_scrollTab.setTalked(false);
                }
            }
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mainTab_scrollTab.setTalked(true);
                }
            });

        }
    }

    @Override
    public void onAudioResponse(boolean result, PlayArguments ident) {
        if (!result) {
            PlayArguments focuseIndet = mPadView.getFocusePlayIndet();
            if (focuseIndet != null && ident != null) {
                if (focuseIndet.name.equals(ident.name)
                        && focuseIndet.channel == ident.channel) {
                    mainTab_scrollTab.setSounded(false);
                }
            }
        }
    }

    @Override
    public void notifyUpChannelNum(PlayArguments indet) {
        EyeDeviceInfo selectDevice = frameShowPTZ.getSelectDevice();
        if (selectDevice != null && indet != null) {
            if (selectDevice.getDeviceName().equals(indet.name)) {
                refreshFrameShowPTZ();
            }

        }
        EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
        assert (deviceMgr.isLoaded());
        EyeDeviceInfo device = deviceMgr.getDeviceInfo(indet.name);
        updataStatus(device, 1);
    }

    @Override
    public void error() {
        Log.e("", "application error");
        mPadView.stopPlay();
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.putExtra("comefrom", GlobalUtil.fromError);
        startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    @Override
    public void updataDeviceList() {
        EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
        assert (deviceMgr.isLoaded());

        final LinkedList<EyeDeviceInfo> allDevices = deviceMgr.findAllAtList();
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                frameShowPTZ
                        .setDevices(allDevices);

            }
        });

        if (allDevices == null || allDevices.isEmpty()) {
            return;
        }
        if (mPadView == null)
            return;
        EyeDeviceInfo eyeDeviceSL = frameShowPTZ.getSelectDevice();
        if (eyeDeviceSL == null) {
            frameShowPTZ.clearChannels();
            return;
        }
        String recordNameSL = eyeDeviceSL.getDeviceName();

        PlayArguments focuseIndet = mPadView.getFocusePlayIndet();
        // Set to the focused channel when the focus belongs to the selected device; otherwise it
        // stays -1.
        int selectChannel = -1;
        if (focuseIndet != null) {
            if (eyeDeviceSL.getDeviceName().equals(focuseIndet.name)) {
                selectChannel = focuseIndet.channel;
            }
        }

        ArrayList<PlayArguments> playInfos = mPadView.getAllPlayIdent();
        ArrayList<Integer> channelsIndexNM = new ArrayList<Integer>();

        for (int i = 0; i < playInfos.size(); i++) {
            String recordNameNM = playInfos.get(i).name;
            if (recordNameNM != null && recordNameNM.equals(recordNameSL)) {
                channelsIndexNM.add(playInfos.get(i).channel);
            }
        }
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                frameShowPTZ.refreshFrameShowPTZ(eyeDeviceSL, channelsIndexNM);
            }
        });
        initPreConnect();
    }

    /**
     * Each press starts a continuous remote command only while the focused view is running. Each
     * release sends a stop whether or not a command was started.
     */
    private OnFrameShowPTZListener onPTZListener = new OnFrameShowPTZListener() {

        @Override
        public void ptz_up_release() {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_up_press() {
            if (mPadView.isRunningFC()) {
                mPadView.remoteControlStart(EyeRemoteCommand.DirectUp);
            }
        }

        @Override
        public void ptz_smaller_release() {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_smaller_press() {
            if (mPadView.isRunningFC()) {
                mPadView.remoteControlStart(EyeRemoteCommand.ZoomOut);
            }
        }

        @Override
        public void ptz_right_release() {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_right_press() {
            if (mPadView.isRunningFC()) {
                mPadView.remoteControlStart(EyeRemoteCommand.DirectRight);
            }
        }

        @Override
        public void ptz_lighten_release() {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_lighten_press() {
            if (mPadView.isRunningFC()) {
                mPadView.remoteControlStart(EyeRemoteCommand.FocusInc);
            }
        }

        @Override
        public void ptz_left_release() {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_left_press() {
            if (mPadView.isRunningFC()) {
                mPadView.remoteControlStart(EyeRemoteCommand.DirectLeft);
            }
        }

        @Override
        public void ptz_irisSmaller_release() {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_irisSmaller_press() {
            if (mPadView.isRunningFC()) {
                mPadView.remoteControlStart(EyeRemoteCommand.ApertureInc);
            }
        }

        @Override
        public void ptz_irisBigger_release() {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_irisBigger_press() {
            if (mPadView.isRunningFC()) {
                mPadView.remoteControlStart(EyeRemoteCommand.ApertureDec);
            }
        }

        @Override
        public void ptz_down_release() {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_down_press() {
            if (mPadView.isRunningFC()) {
                mPadView.remoteControlStart(EyeRemoteCommand.DirectDown);
            }
        }

        @Override
        public void ptz_darken_release() {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_darken_press() {
            if (mPadView.isRunningFC()) {
                mPadView.remoteControlStart(EyeRemoteCommand.FocusDec);
            }
        }

        @Override
        public void ptz_bigger_release() {
            mPadView.remoteControlStop();
        }

        @Override
        public void ptz_bigger_press() {
            if (mPadView.isRunningFC()) {
                mPadView.remoteControlStart(EyeRemoteCommand.ZoomIn);
            }
        }

        @Override
        public void add_device_click() {
            addDevice();
        }

        @Override
        public void device_click(int index, boolean isChange) {
            mainTab_scrollTab.goneView(1);
            mainTab_scrollTab.goneView(10);
            frameShowPTZ.showPTZ();
            EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();

            assert (deviceMgr.isLoaded());
            final LinkedList<EyeDeviceInfo> allDevices = deviceMgr.findAllAtList();
            if (allDevices == null || index >= allDevices.size()) {
                return;
            }
            frameShowPTZ.selectDevice(index);
            mainTab_scrollTab.updateFunctionIcon(allDevices.get(index).getSelectDeviceType());

            refreshFrameShowPTZ();
        }

        @Override
        public void channel_click(String logicalId, int channel, int streamMode, boolean isStop) {
            Log.i("------", "点击了通道:" + (isStop ? "停止" : "播放"));
            if (isStop) {
                GlobalUtil.PTT = true;
                mPadView.stop(logicalId, channel);
                onButtonStatus(false, false, false);
                mViewPager.setCurrentItem(0);
                mPadView.setTalkFlag(false);
                if (alarmRecordName.equals(logicalId) && alarmChannel == channel) {
                    mHandler.removeMessages(HANDLER_PLAY_ALARM_VIDEO);
                }
            } else {
                mPadView.play(logicalId, channel, streamMode, false);
                if (mCbCloseVideo != null) {
                    mCbCloseVideo.setChecked(false);
                }
            }
            refreshFrameShowPTZ();
        }

        @Override
        public void ptz_lock_release() {
            // Lock and unlock ask for a password only when the focused view is running.
            if (mPadView.isRunningFC()) {
                showLockDialog(VIEW_LOCK);
            }
        }

        @Override
        public void ptz_unlock_release() {
            if (mPadView.isRunningFC()) {
                showLockDialog(VIEW_PPT);
            }
        }

    };

    /**
     * Stores the arguments for one playback request. play() always passes false for the last
     * argument, whatever isStop holds.
     */
    private class PlayRecord {
        public String deviceName;
        public int channelIndex;
        public int streamMode;
        public boolean isStop;

        public PlayRecord(String deviceName, int channelIndex, int streamMode, boolean isStop) {
            this.deviceName = deviceName;
            this.channelIndex = channelIndex;
            this.streamMode = streamMode;
            this.isStop = isStop;
        }

        public void play() {
            System.out.print("回调播放：" + deviceName + "\n");
            mPadView.play(deviceName, channelIndex, streamMode, false);
        }
    }

    /**
     * Redraws the device list and the selected device's channel state. The list is posted to the
     * UI thread, the playing channels of the selected device are collected, and slots whose device
     * has left the manager are stopped. A finishing activity returns at once.
     */
    public void refreshFrameShowPTZ() {
        if (isFinishing())
            return;
        {
            EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
            assert (deviceMgr.isLoaded());

            final LinkedList<EyeDeviceInfo> allDevices = deviceMgr.findAllAtList();
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    frameShowPTZ
                            .setDevices(allDevices);

                }
            });

            if (allDevices == null || allDevices.isEmpty()) {
                return;
            }
            if (mPadView == null)
                return;
            EyeDeviceInfo eyeDeviceSL = frameShowPTZ.getSelectDevice();
            if (eyeDeviceSL == null) {
                frameShowPTZ.clearChannels();
                return;
            }
            String recordNameSL = eyeDeviceSL.getDeviceName();
            Log.w(TAG, "eyeDeviceSL : " + recordNameSL);

            // Playing (A,1),(C,0),(A,3) with A selected gives [1, 3]. A slot whose name the
            // manager no longer knows is stopped.
            ArrayList<PlayArguments> playInfos = mPadView.getAllPlayIdent();
            ArrayList<Integer> channelsIndexNM = new ArrayList<Integer>();

            for (int i = 0; i < playInfos.size(); i++) {
                String recordNameNM = playInfos.get(i).name;
                if (recordNameNM != null && recordNameNM.equals(recordNameSL)) {
                    channelsIndexNM.add(playInfos.get(i).channel);
                }
                EyeDeviceInfo eyeDeviceNM = deviceMgr.getDeviceInfo(recordNameNM);

                if (eyeDeviceNM == null) {
                    mPadView.stop(recordNameNM, playInfos.get(i).channel);
                }
            }
            frameShowPTZ.refreshFrameShowPTZ(eyeDeviceSL, channelsIndexNM);
        }
    }

    /**
     * Wires the talk page. Its press button works in one of two modes, chosen by bit 1 of the
     * focused device's type: bit set means each release toggles talk on or off; otherwise talk
     * lasts only while the button is held.
     */
    private void initPressTalkView() {

        mPPTButton = (CheckBox) mPressTalkView
                .findViewById(R.id.btn_press_talk);

        textViewTishi = (TextView) mPressTalkView
                .findViewById(R.id.textView_tishi);
        holdTotalk = (TextView) mPressTalkView
                .findViewById(R.id.text_press_talk);
        mPPTButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean processedEvent = false;
                // Stays -1 when no focused view is running, so the button then acts in hold mode.
                int type = -1;
                if (mPadView != null) {
                    if (mPadView.isRunningFC()) {
                        EyeDeviceManager deviceMan = EyeDeviceManager.getInstance();
                        EyeDeviceInfo device = deviceMan.
                                getDeviceInfo(mPadView.getFocusePlayIndet().name);
                        type = (device.getDeviceType() >> 1) & 0x01;
                    }

                    // ACTION_DOWN is taken only while the focused video is open. When it returns
                    // false, Android sends no further events of that gesture to this button.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 视频打开状态才进行处理
                            if (mPadView.getFocusOpenStatus()) {
                                // 视频流是否被关闭
                                if (mPadView.getFocusViewHasCloseVideoStream()) {
                                    mPadView.closeVideoStream(false);
                                }
                                CheckBox cb_close_video = (CheckBox) findViewById(R.id.btn_close_video);
                                cb_close_video.setChecked(false);

                                // Toggle mode on press only clears PTT and talk; the release below
                                // decides the new state.
                                if (type == 1) {
                                    GlobalUtil.PTT = false;
                                    mPadView.setPressToTalk(false);
                                } else {

                                    prepareTalk();
                                    GlobalUtil.PTT = true;
                                    mPadView.setPressToTalk(true);
                                    // Hold mode locks the screen to portrait when the press
                                    // starts; the release does not undo it.
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    mPPTButton.setBackgroundResource(R.drawable.btn_talk_press);
                                }
                                processedEvent = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                            // In toggle mode each release flips the selected state. A first
                            // release turns talk on, and the next turns it off.
                            if (type == 1) {
                                if (mPPTButton.isSelected()) {
                                    mPPTButton.setSelected(false);
                                    mPadView.setPressToTalk(false);
                                    mPPTButton.setBackgroundResource(R.drawable.btn_talk_normal);
                                } else {
                                    mPPTButton.setSelected(true);
                                    mPadView.setPressToTalk(true);
                                    mPPTButton.setBackgroundResource(R.drawable.btn_talk_press);
                                }
                            } else {
                                mPadView.setPressToTalk(false);
                                GlobalUtil.PTT = true;
                                mPPTButton.setBackgroundResource(R.drawable.btn_talk_normal);
                            }
                            processedEvent = true;
                            break;
                        default:
                            break;
                    }
                }
                return processedEvent;
            }
        });
        mCbCloseVideo = (CheckBox) mPressTalkView
                .findViewById(R.id.btn_close_video);
        mCbCloseVideo.setOnClickListener(this);

        // During onCreate mPadView is still null here, so the box starts unchecked.
        if (mPadView != null) {
            boolean isClose = mPadView.getFocusViewHasCloseVideoStream();
            mCbCloseVideo.setChecked(isClose);
        } else {
            mCbCloseVideo.setChecked(false);
        }

        // The volume buttons only show a short toast.
        mPressTalkView.findViewById(R.id.btn_device_voice_add).setOnClickListener(this);
        mPressTalkView.findViewById(R.id.btn_device_voice_des).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        refreshFrameShowPTZ();
        mHandler.removeMessages(HANDLER_CLOSE_PLAY);
        changeWindowState(getResources().getConfiguration());
        super.onResume();


    }

    /**
     * An available active network starts pre-connection of all devices. No network, or an
     * unavailable one, resets every device status instead.
     */
    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        private NetworkInfo netInfo;
        private ConnectivityManager mConnectivityManager;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    initPreConnect();
                    Log.i("myNetReceiver", "网络连接，添加预连接");
                } else {
                    deviceStatusInit();
                    Log.i("myNetReceiver", "网络断开,初始化设状态");
                }
            }
        }
    };


    /**
     * Returns true only when this package's process has background importance; if the process is
     * not in the list, it returns false.
     */
    private boolean isBackground(Context context) {
        ActivityManager acm = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningInfos = acm
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo i : runningInfos) {
            if (i.processName.equals(context.getPackageName())) {
                return i.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_icon:
                if (mPadView != null && mPadView.isRunningFC()) {
                    if (mPadView.getFocusTalk()) {
                        mViewPager.setCurrentItem(1);
                    }
                }
                break;
            case R.id.btn_close_video:
            {
                // Read before any change.
                boolean isAudio = mPadView.getFocusAudio();
                boolean isTalk = mPadView.getFocusTalk();
                // 视频流关闭 无效
                if (!mPadView.getFocusOpenStatus()) {
                    mCbCloseVideo.setChecked(false);
                    return;
                }
                // 正在对讲时, 停止按压对讲并将对讲按钮设置为非选中状态
                if (mPadView.isRunningFC() && mPadView.getFocusTalk()) {
                    EyeDeviceManager dvsMgr = EyeDeviceManager.getInstance();
                    EyeDeviceInfo device = dvsMgr
                            .getDeviceInfo(mPadView.getFocusePlayIndet().name);
                    // A device in toggle mode releases a latched talk before the video stream
                    // closes.
                    if (((device.getDeviceType() >> 1) & 0x01) == 1) {
                        if (mPPTButton.isSelected()) {
                            mPPTButton.setSelected(false);
                            mPadView.setPressToTalk(false);
                            mPPTButton.setBackgroundResource(R.drawable.btn_talk_normal);
                        }
                    }
                }
                // 关闭视频流
                if (mPadView != null && mPadView.isRunningFC()) {
                    mPadView.closeVideoStream(true);
                }
                // This path always closes the video, turns audio and talk on and leaves the box
                // checked. The video reopens only when the talk button is pressed again.
                GlobalUtil.PTT = false;
                mPadView.setFocusTrack(true);
                mPadView.setFocusTalk(true);
                if (mCbCloseVideo != null) {
                    mCbCloseVideo.setChecked(true);
                }
            }
            break;
            case R.id.btn_press_talk:
                if (mPadView.isRunningFC() && mPadView.getFocusTalk()) {
                    EyeDeviceManager dvsMgr = EyeDeviceManager.getInstance();
                    EyeDeviceInfo device = dvsMgr.getDeviceInfo(mPadView.getFocusePlayIndet().name);
                    // The device type is shifted but not masked here. Type 2 or 3 gives 1 and
                    // applies the check state; type 6 gives 3 and skips it.
                    if (((device.getDeviceType() >> 1)) == 1) {
                        mPadView.setPressToTalk(mPPTButton.isChecked());
                    }
                }
                break;
            case R.id.btn_device_voice_add:
                ToastUtils.showToastShort(mContext, "volume up ");
                break;
            case R.id.btn_device_voice_des:
                ToastUtils.showToastShort(mContext, "volume down ");
                break;

        }

    }

    /**
     * Flips the focused view between video closed and video open, only while it runs.
     */
    private void requestOnlyAudio() {
        // open||close video
        if (mPadView != null && mPadView.isRunningFC()) {
            mPadView.closeVideoStream(!mPadView.getFocusViewHasCloseVideoStream());
        }
    }

    /**
     * Puts talk into PTT mode and clears the focused talk state before press-to-talk starts.
     */
    private void prepareTalk() {
        GlobalUtil.PTT = true;
        mPadView.setFocusTalk(false);
    }

    private void goToDeviceAddActivity(int mode) {
        // addMode is ADD_MODE_QRCODE (1) or ADD_MODE_MANUAL (2).
        Intent intent = new Intent(mContext, SydeFenAddActivity.class);
        // Starts the add screen with "comefrom" 0 and "gengxin" false; no result is expected.
        intent.putExtra("comefrom", 0);
        intent.putExtra("gengxin", false);
        intent.putExtra("addMode", mode);
        startActivity(intent);
    }

    private void addLanSearchDialog() {
        WifiManager wifiManager;
        // The multicast lock is created once and kept in GlobalUtil.lock; this method does not
        // acquire it.
        if (GlobalUtil.lock == null) {
            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            GlobalUtil.lock = wifiManager.createMulticastLock("test wifi");
        }
        // Kept in addDialog so later focus gains can refresh its content.
        addDialog = new AddDeviceDialog();
        addDialog.WlanSearchDevices(mContext);
    }


    /**
     * Starts the given screen without extras or a result.
     */
    private void goToDefineActivity(Class dst) {
        Intent intent = new Intent(mContext, dst);
        startActivity(intent);
    }

    @Override
    @SuppressLint("InlinedApi")
    public void rotateWindows() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void onUpdateChannel(EyeDeviceInfo eye, int channel) {
        Log.i("--------", "通道返回，gid：" + eye.getUID() + " 通道数为：" + channel);
        // The count is narrowed to a byte, so only 0 to 127 keep their value; 200, for example,
        // would be stored as -56.
        eye.setChanTotal((byte) channel);
        EyeDeviceManager dvsMgr = EyeDeviceManager.getInstance();
        // Unlike the plain assert calls elsewhere, this JUnit assert always runs and throws when
        // the manager is not loaded.
        Assert.assertTrue(dvsMgr.isLoaded());
        dvsMgr.saveStore(eye.getDeviceName());
        refreshFrameShowPTZ();
    }


    @Override
    public void openTalkResult(int result) {
        Log.i("Talk", "on openTalkResult result = " + result);
        if (result == 1) {
            mCbCloseVideo.setVisibility(View.VISIBLE);
            mPPTButton.setVisibility(View.VISIBLE);
            holdTotalk.setVisibility(View.VISIBLE);
            textViewTishi.setVisibility(View.GONE);
        } else if (result == -1) {
            ToastUtil.showToast(this, R.string.device_time_out);
            mViewPager.setCurrentItem(0);
            mPadView.setFocusTrack(false);
            mPadView.setTalkFlag(false);
            updateAudioAndTalkButtonStatus(false, false);
        } else {
            ToastUtil.showToast(this, R.string.open_talk_fail);
            mViewPager.setCurrentItem(0);
            mPadView.setFocusTrack(false);
            mPadView.setTalkFlag(false);
            updateAudioAndTalkButtonStatus(false, false);
        }
    }

    /**
     * Asks LTVideoBasic to pre-connect every device with a non-empty UID, then registers a new
     * status listener on each call. Status reports mark the matching device as found and update
     * its list entry.
     */
    private void initPreConnect() {
        final EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
        assert deviceMgr.isLoaded();

        LinkedList<EyeDeviceInfo> pmlist = deviceMgr.findAllAtList();
        if (pmlist != null && !pmlist.isEmpty()) {
            for (EyeDeviceInfo d : pmlist) {
                String gid = d.getUID();
                if (gid != null && !gid.equals("")) {
                    Log.i("-------", "开始预连接设备：" + gid);
                    LTVideoBasic.preConnection(gid);
                }
            }
        }
        LTVideoBasic.setDeviceStatusListener(new OnDeviceStatusChangedListener() {
            public void onDevFunInfo(String uid, String param) {
            }

            @Override
            public void onPushSvrInfo(String uid, String param, int operType) {

            }

            public void onChanged(String gid, int status) {
                Log.i("-------", "预连接完成 gid: " + gid + ", status: " + status);
                // Reports for UIDs the manager does not know are ignored.
                EyeDeviceInfo info = deviceMgr.findDeviceByUID(gid);
                if (info != null) {
                    info.setWlanSearch(true);
                    updataStatus(info, status);
                }

            }
        });
    }

    /**
     * Devices with a UID get status 0 and are marked as not found until pre-connection reports
     * them. Devices with an empty UID are marked found with status 1.
     */
    private void deviceStatusInit() {
        EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
        LinkedList<EyeDeviceInfo> pmlist = deviceMgr.findAllAtList();

        if (pmlist == null || pmlist.isEmpty())
            return;
        for (EyeDeviceInfo d : pmlist) {
            if (!d.getUID().equals("")) {
                d.setStatus(0);
                d.setWlanSearch(false);
                updataStatus(d, 0);
            } else {
                d.setWlanSearch(true);
                updataStatus(d, 1);
            }
        }
    }
}
