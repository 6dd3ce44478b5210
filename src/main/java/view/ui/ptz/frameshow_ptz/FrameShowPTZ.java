/*
 * Builds a strip of device rows and a strip of numbered channel rows from a shared list of
 * EyeDeviceInfo, plus a pan-tilt-zoom button pad, and turns touches on them into calls on
 * OnFrameShowPTZListener. setDevices stores the list and rebuilds the device rows; selectDevice or
 * refreshFrameShowPTZ then rebuilds the channel rows for one device, and the selectChannel methods
 * set which channels are checked. PTZ buttons send a press callback from their touch listener and
 * a release callback from their click listener. Row CheckBoxes report clicks through doRelease,
 * which finds the row index by scanning the layout. setDevices must run before the int
 * selectDevice or getSelectDevice, since both read the list without a null check.
 */
package view.ui.ptz.frameshow_ptz;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pritevo.mobileeyedoor.humovi.R;

import common.device.EyeDeviceInfo;

import java.util.ArrayList;
import java.util.LinkedList;

import view.ui.maintab.MainTab_scrolTab;

/**
 * Compound view with a device row and a bottom ViewFlipper. The bottom flipper's child 0 is the
 * default page: a channel row that is rebuilt per device, and the PTZ controller; child 1 is a
 * page that no caller shows and child 2 is the more-tab page. The controller's own two pages sit
 * in ptzViewFlipper and are switched by horizontal swipes.
 */
public class FrameShowPTZ extends LinearLayout implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	/**
	 * Every inflated device row and channel row holds a CheckBox with one of these ids, so all
	 * rows share an id. doRelease switches on the id and then scans the rows to find which index
	 * was clicked.
	 */
	static final int deviceId = R.id.frameshow_ptz_layout_device_ck;
	static final int channelId = R.id.frameshow_ptz_layout_channel_ck;
	static final int addButtonId = R.id.bt_frameshow_ptz_layout_add_device;
	static final int OWSP_STREAM_MAIN = 0;
	static final int OWSP_STREAM_SUB = 1;
    static final int OWSP_STREAM_VOD = 2;
    static final int OWSP_MODE_SETTING = 3;

	LinearLayout devicesLinearLayout, channelsLinearLayout;
	Context context;
	private ViewFlipper viewFlipper;
	private ViewFlipper ptzViewFlipper;
	float startX,startX2;
	OnFrameShowPTZListener onFrameShowCtrlListener;
	private MainTab_scrolTab.OnMainTab_FlipTabTabClickListener onMainTab_FlipTabTabClickListener;
	private Animation standWithoutMove, pullBottomIn, pullBottomOut;
	/**
	 * Must have the same length as tabIds, because selectIndex walks this array and indexes tabIds
	 * with the same position. With every entry Button, selectIndex never toggles a tab.
	 */
	private TabsStyle[] tabsStyles_vip = { TabsStyle.Button, TabsStyle.Button,
			TabsStyle.Button, TabsStyle.Button, TabsStyle.Button };
	private int[] tabIds = { R.id.cb_maintab_fliptab_tab0,
			R.id.cb_maintab_fliptab_tab2,
			R.id.cb_maintab_fliptab_tab7,
			R.id.cb_maintab_fliptab_tab8,
			R.id.cb_maintab_fliptab_tab9 };
	/**
	 * prepareAllMembers gives each of these pressListener for touches and releaseListener for
	 * clicks; PTZButtonIDs holds the same ids as switch labels.
	 */
	private int[] ctrlButtonIDs = { R.id.btn_frame_ptz_up,
			R.id.btn_frame_ptz_down, R.id.btn_frame_ptz_left,
			R.id.btn_frame_ptz_right, R.id.btn_frame_ptz_bigger,
			R.id.btn_frame_ptz_smaller, R.id.btn_frame_ptz_lighten,
			R.id.btn_frame_ptz_darken, R.id.btn_frame_ptz_irisbigger,
			R.id.btn_frame_ptz_irissmaller, R.id.btn_frame_ptz_lock,
			R.id.btn_frame_ptz_unlock };

	/**
	 * Holds the id of the view handled most recently by the tab touch listener; getTouchTabIndex
	 * turns it into a position in tabIds.
	 */
	private int touchViewId;
	LinkedList<EyeDeviceInfo> devices;
	int lastId, moveNumber;
	/**
	 * Index into devices. doRelease compares it with a clicked row to report a repeated click, and
	 * getSelectDevice returns null while it is at or past the end of the list.
	 */
	private int selectDeviceIndex = 0;

	public FrameShowPTZ(Context context) {
		super(context);
		this.context = context;
		prepare();
	}

	private TabsStyle[] getTabsStyles() {
		return tabsStyles_vip;
	}

	public FrameShowPTZ(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		prepare();
	}

	/**
	 * Order matters: prepareAllMembers must find channelsLinearLayout before clearChannels uses
	 * it. prepareTabs calls findViewById on this view, which only finds the tabs after addView has
	 * attached the inflated tree.
	 */
	private void prepare() {
		// Inflated with no parent, so the root's layout parameters are dropped and the
		// WRAP_CONTENT parameters below are used instead.
		View v = LayoutInflater.from(context).inflate(
				R.layout.frameshow_ptz_layout, null);
		LinearLayout.LayoutParams params_cal = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(v, params_cal);
		prepareAllMembers(v);
		prepareAnimation();
		clearChannels();
		prepareTabs();
	}

	public void setOnMainTab_FlipTabTabClickListener(
			MainTab_scrolTab.OnMainTab_FlipTabTabClickListener onMainTab_FlipTabTabClickListener) {
		this.onMainTab_FlipTabTabClickListener = onMainTab_FlipTabTabClickListener;
	}

	private void prepareTabs() {
		for (int i = 0; i < tabIds.length; i++) {
			findViewById(tabIds[i]).setOnTouchListener(onTouchListener);
		}
	}

	/**
	 * Linear search of tabIds. It returns -1 when the touched view is not a tab, which pressIndex
	 * and selectIndex treat as doing nothing.
	 */
	private int getTouchTabIndex() {
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == touchViewId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Consumes every event, so the tab CheckBoxes never toggle themselves. Pressed and checked
	 * state change only through pressIndex, releaseAll and selectIndex.
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {
		// X position at ACTION_DOWN. A move more than 20 px to either side drops the pressed look:
		// down at 100 and move to 125 releases, while a move to 115 keeps the tab pressed.
		float oldPressPointX = -1;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("*********8");
				touchViewId = v.getId();
				pressIndex(getTouchTabIndex());
				oldPressPointX = event.getX();
				break;
			// The tab click listener receives the index even when it is -1, because the id is only
			// looked up in tabIds.
			case MotionEvent.ACTION_UP:
				if (onMainTab_FlipTabTabClickListener != null) {
					touchViewId = v.getId();
					int index = getTouchTabIndex();
					onMainTab_FlipTabTabClickListener.onTabClick(index);
					selectIndex(index);
				} else {
					releaseAll();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getX() < oldPressPointX - 20
						|| event.getX() > oldPressPointX + 20) {

					releaseAll();
				}
				break;
			}
			// Returning true consumes the whole gesture, so the CheckBox never sees the click or
			// toggles on its own.
			touchViewId = v.getId();
			return true;
		}
	};

	/**
	 * For the chosen position a CheckBox-style tab flips its checked state. For every other
	 * position releaseAll runs, which clears the pressed state of all tabs, including the chosen
	 * one.
	 */
	private void selectIndex(int index) {
		if (index != -1) {
			for (int i = 0; i < getTabsStyles().length; i++) {
				if (i == index) {
					switch (getTabsStyles()[i]) {
					case CheckBox:
						CheckBox cb = (CheckBox) findViewById(tabIds[i]);
						boolean c = cb.isChecked();
						cb.setChecked(!c);
						break;
					case Button:
						break;
					case RadioButton:
						break;
					}
				} else {
					releaseAll();
				}
			}
		}
	}

	/**
	 * Presses only the touched tab and unpresses the rest; -1 leaves every tab unchanged.
	 */
	private void pressIndex(int index) {
		if (index != -1) {
			for (int i = 0; i < tabIds.length; i++) {
				((CheckBox) findViewById(tabIds[i])).setPressed(i == index);
			}
		}
	}

	private void releaseAll() {
		for (int i = 0; i < tabIds.length; i++) {
			((CheckBox) findViewById(tabIds[i])).setPressed(false);
		}
	}

	/**
	 * Control buttons get both listeners. The touch listener returns false, so the Button still
	 * handles the touch and fires its click, and through it doRelease, when the finger lifts. The
	 * add button only gets the click listener.
	 */
	private void prepareAllMembers(View parentView) {
		for (int i = 0; i < ctrlButtonIDs.length; i++) {
			((Button) parentView.findViewById(ctrlButtonIDs[i]))
					.setOnTouchListener(pressListener);
			((Button) parentView.findViewById(ctrlButtonIDs[i]))
					.setOnClickListener(releaseListener);
		}
		parentView.findViewById(addButtonId).setOnClickListener(releaseListener);
		viewFlipper = (ViewFlipper) parentView
				.findViewById(R.id.vf_frameshow_ptz_layout);
		ptzViewFlipper = (ViewFlipper) parentView
				.findViewById(R.id.vf_frameshow_ptz_viewfli);
		// Touches that land on the flipper itself, outside any button, go to this class's onTouch
		// for page swipes.
		ptzViewFlipper.setOnTouchListener(this);
		// With false, each flipper is sized from its displayed child only, not from its largest
		// page.
		viewFlipper.setMeasureAllChildren(false);
		ptzViewFlipper.setMeasureAllChildren(false);
		devicesLinearLayout = (LinearLayout) parentView
				.findViewById(R.id.frameshow_ptz_layout_devices);
		channelsLinearLayout = (LinearLayout) parentView
				.findViewById(R.id.frameshow_ptz_layout_channels);
	}

	/**
	 * These three animations are loaded once and reused by every bottom-flipper switch. Swipe
	 * animations are loaded again on each swipe instead.
	 */
	private void prepareAnimation() {
		standWithoutMove = AnimationUtils.loadAnimation(context,
				R.anim.stand_without_move);
		pullBottomIn = AnimationUtils.loadAnimation(context,
				R.anim.pull_bottom_in);
		pullBottomOut = AnimationUtils.loadAnimation(context,
				R.anim.pull_bottom_out);
	}

	public void setOnFrameShowCtrlListener(
			OnFrameShowPTZListener onFrameShowCtrlListener) {
		this.onFrameShowCtrlListener = onFrameShowCtrlListener;
	}

	/*-------------------------------- Controller --------------------------------*/

	private OnTouchListener pressListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Masking strips the pointer index bits. Multi-touch actions such as
			// ACTION_POINTER_DOWN match no case and only reach doPress.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				startX2 = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				startX = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// Horizontal distance from the down point. Down at 200 then move to 260 gives 60,
				// which shows page 0. A move to 140 gives -60, which shows page 1. Anything within
				// 50 px does nothing.
				float line = event.getX() - startX2;
				if (line > 50.0f) {
					if (ptzViewFlipper.getDisplayedChild() != 0) {
						Animation rInAnim = AnimationUtils.loadAnimation(context,
								R.anim.pull_left_in);
						Animation rOutAnim = AnimationUtils.loadAnimation(
								context, R.anim.pull_left_out);
						ptzViewFlipper.setInAnimation(rInAnim);
						ptzViewFlipper.setOutAnimation(rOutAnim);
						ptzViewFlipper.setDisplayedChild(0);
					}
				} else if ((line < -50.0f)) {
					if (ptzViewFlipper.getDisplayedChild() != 1) {
						Animation lInAnim = AnimationUtils.loadAnimation(context,
								R.anim.push_left_in);
						Animation lOutAnim = AnimationUtils.loadAnimation(
								context, R.anim.push_left_out);
						ptzViewFlipper.setInAnimation(lInAnim);
						ptzViewFlipper.setOutAnimation(lOutAnim);
						ptzViewFlipper.setDisplayedChild(1);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				startX = 0;
				break;
			}
			// Runs for every event type, so the matching press callback fires on down, on each
			// move and on up.
			doPress(v);
			// Returning false leaves the event to the Button, so a lift still produces a click and
			// a release callback.
			return false;
		}
	};
	private OnClickListener releaseListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			doRelease(v);
		}
	};

	/**
	 * Maps a control id to its press callback. The lock and unlock ids have no press case, so
	 * those buttons report only on release. Nothing happens while no listener is set.
	 */
	private void doPress(View v) {
		if (onFrameShowCtrlListener != null) {
			switch (v.getId()) {
			case PTZButtonIDs.upId:
				onFrameShowCtrlListener.ptz_up_press();
				break;
			case PTZButtonIDs.downId:
				onFrameShowCtrlListener.ptz_down_press();
				break;
			case PTZButtonIDs.leftId:
				onFrameShowCtrlListener.ptz_left_press();
				break;
			case PTZButtonIDs.rightId:
				onFrameShowCtrlListener.ptz_right_press();
				break;
			case PTZButtonIDs.biggerId:
				onFrameShowCtrlListener.ptz_bigger_press();
				break;
			case PTZButtonIDs.smallerId:
				onFrameShowCtrlListener.ptz_smaller_press();
				break;
			case PTZButtonIDs.lightenId:
				onFrameShowCtrlListener.ptz_lighten_press();
				break;
			case PTZButtonIDs.darkenId:
				onFrameShowCtrlListener.ptz_darken_press();
				break;
			case PTZButtonIDs.irisBiggerId:
				onFrameShowCtrlListener.ptz_irisBigger_press();
				break;
			case PTZButtonIDs.irisSmallerId:
				onFrameShowCtrlListener.ptz_irisSmaller_press();
				break;

			}
		}
	}

	/**
	 * Handles the add button, the control buttons and the row CheckBoxes alike. The row cases
	 * recover the index by comparing the clicked view with each row's CheckBox.
	 */
	private void doRelease(View v) {
		if (onFrameShowCtrlListener != null) {
			switch (v.getId()) {
			case addButtonId:
				onFrameShowCtrlListener.add_device_click();
				break;
			case PTZButtonIDs.upId:
				onFrameShowCtrlListener.ptz_up_release();
				break;
			case PTZButtonIDs.downId:
				onFrameShowCtrlListener.ptz_down_release();
				break;
			case PTZButtonIDs.leftId:
				onFrameShowCtrlListener.ptz_left_release();
				break;
			case PTZButtonIDs.rightId:
				onFrameShowCtrlListener.ptz_right_release();
				break;
			case PTZButtonIDs.biggerId:
				onFrameShowCtrlListener.ptz_bigger_release();
				break;
			case PTZButtonIDs.smallerId:
				onFrameShowCtrlListener.ptz_smaller_release();
				break;
			case PTZButtonIDs.lightenId:
				onFrameShowCtrlListener.ptz_lighten_release();
				break;
			case PTZButtonIDs.darkenId:
				onFrameShowCtrlListener.ptz_darken_release();
				break;
			case PTZButtonIDs.irisBiggerId:
				onFrameShowCtrlListener.ptz_irisBigger_release();
				break;
			case PTZButtonIDs.irisSmallerId:
				onFrameShowCtrlListener.ptz_irisSmaller_release();
				break;
			case PTZButtonIDs.lockId:
				onFrameShowCtrlListener.ptz_lock_release();
				break;
			case PTZButtonIDs.unLockId:
				onFrameShowCtrlListener.ptz_unlock_release();
				break;
			// If no row matches, deviceIndex ends at the child count. The second argument is true
			// when the row clicked is the one already selected: with selectDeviceIndex 2, clicking
			// row 2 sends device_click(2, true).
			case deviceId:
				int deviceIndex = 0;
				for (; deviceIndex < devicesLinearLayout.getChildCount(); deviceIndex++) {
					View devicecb = devicesLinearLayout.getChildAt(
							deviceIndex).findViewById(deviceId);
					if (devicecb != null && devicecb.equals(v)) {
						break;
					}
				}
				onFrameShowCtrlListener.device_click(deviceIndex,
						selectDeviceIndex == deviceIndex);
				selectDeviceIndex = deviceIndex;
				break;
			// A CheckBox toggles before its click listener runs, so isChecked() being false below
			// means this click unchecked the channel.
			case channelId:
				int channelIndex = 0;
				for (; channelIndex < channelsLinearLayout.getChildCount(); channelIndex++) {
					View channelcb = channelsLinearLayout.getChildAt(
							channelIndex).findViewById(channelId);
					if (channelcb != null && channelcb.equals(v)) {
						break;
					}
				}
				if (devices != null) {
					EyeDeviceInfo device;
					// When the selected index is past the end of the list, the channel click is
					// dropped without a callback.
					if (selectDeviceIndex < devices.size()) {
						device = devices.get(selectDeviceIndex);

						String deviceName = device.getDeviceName();
                        // A stream type of -1 falls back to the low bit of the device type: type 5
                        // gives 1, and type 4 gives 0.
                        int streamMode = device.getOwsp_type();
                        if(streamMode == -1)
                            streamMode = device.getDeviceType() & 0x01;
						onFrameShowCtrlListener.channel_click(deviceName,
                                                              channelIndex, streamMode,
                                ((CheckBox) v).isChecked() == false);
					}
				}
				break;
			}
		}
	}

	/**
	 * Same ids as ctrlButtonIDs, held as static final constants so doPress and doRelease can use
	 * them as case labels.
	 */
	private class PTZButtonIDs {
		static final int upId = R.id.btn_frame_ptz_up;
		static final int downId = R.id.btn_frame_ptz_down;
		static final int leftId = R.id.btn_frame_ptz_left;
		static final int rightId = R.id.btn_frame_ptz_right;
		static final int biggerId = R.id.btn_frame_ptz_bigger;
		static final int smallerId = R.id.btn_frame_ptz_smaller;
		static final int lightenId = R.id.btn_frame_ptz_lighten;
		static final int darkenId = R.id.btn_frame_ptz_darken;
		static final int irisBiggerId = R.id.btn_frame_ptz_irisbigger;
		static final int irisSmallerId = R.id.btn_frame_ptz_irissmaller;
        static final int lockId = R.id.btn_frame_ptz_lock;
        static final int unLockId = R.id.btn_frame_ptz_unlock;
	}

	public void showPTZ_Controller(boolean isShow) {
		if (isShow) {
			showPTZ_Controller();
		} else {
			hidePTZ_Controller();
		}
	}

	/**
	 * True only while the bottom flipper shows child 1; the default page and the more-tab page
	 * both give false.
	 */
	public boolean isPTZ_ControllerShow() {
		int displayedChild = viewFlipper.getDisplayedChild();
		return displayedChild == 1;
	}

	/**
	 * GONE removes the whole bottom flipper from layout, so it takes no space, unlike INVISIBLE.
	 */
	public void showController(boolean show) {
		if (show) {
			viewFlipper.setVisibility(VISIBLE);
		} else {
			viewFlipper.setVisibility(GONE);
		}
	}

	/**
	 * Goes back to child 0 from child 1 or 2, letting the leaving page slide out. It does nothing
	 * when child 0 already shows.
	 */
	public void showPTZ() {
		if (viewFlipper.getDisplayedChild() == 1) {
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(pullBottomOut);
			viewFlipper.setDisplayedChild(0);
		} else if (viewFlipper.getDisplayedChild() == 2) {
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(pullBottomOut);
			viewFlipper.setDisplayedChild(0);
		}
	}

	/**
	 * Keeps the caller's list itself, and refreshDevice may change entries in it.
	 */
	public void setDevices(LinkedList<EyeDeviceInfo> devices) {
		this.devices = devices;
		refreshDevice();
	}

	/**
	 * A count of 0 makes existing channel rows INVISIBLE, so they keep their space, rather than
	 * removing them.
	 */
	public void clearChannels() {
		refreshChannel(0);
	}

	/**
	 * Gives false for an index at or past the number of rows.
	 */
	public boolean isDeviceSelect(int deviceIndex) {
		if (deviceIndex < devicesLinearLayout.getChildCount()) {
			CheckBox cb = (CheckBox) devicesLinearLayout.getChildAt(
					deviceIndex).findViewById(R.id.frameshow_ptz_layout_device_ck);
			return cb.isChecked();
		}
		return false;
	}

	/**
	 * Runs only when channelIndex is below the row count. Each row's last write decides its state,
	 * so a row ends checked only if its index appears in channelsIndexNM: with 4 rows,
	 * channelIndex 1 and list [0,2], rows 0 and 2 end checked.
	 */
	public void selectChannel(int channelIndex, ArrayList<Integer> channelsIndexNM) {
		int count = channelsLinearLayout.getChildCount();
		if (channelIndex < count) {
            for(int i=0; i<count;i++) {
                ((CheckBox) channelsLinearLayout.getChildAt(i).findViewById(R.id.frameshow_ptz_layout_channel_ck)).setChecked((i==channelIndex));
                if (channelsIndexNM != null && !channelsIndexNM.isEmpty()) {
                    for (int j = 0; j < channelsIndexNM.size(); j++) {
                        if(channelsIndexNM.get(j) == i)
                        {
                            ((CheckBox) channelsLinearLayout.getChildAt(i).findViewById(R.id.frameshow_ptz_layout_channel_ck)).setChecked(true);
                        break;
                        }else
                        {
                            ((CheckBox) channelsLinearLayout.getChildAt(i).findViewById(R.id.frameshow_ptz_layout_channel_ck)).setChecked(false);
                        }
                    }
                } else {
                    ((CheckBox) channelsLinearLayout.getChildAt(i).findViewById(R.id.frameshow_ptz_layout_channel_ck)).setChecked(false);
                }
            }
		}
	}

	/**
	 * 多设备多选用
	 */
	public void selectChannel2(ArrayList<Integer> channelsIndexNM) {
		// Unchecks every row, then checks each listed index that is in range. Negative, too large
		// and repeated entries are harmless: with 3 rows, [2,5,-1] checks only row 2.
		int count = channelsLinearLayout.getChildCount();
		if (count == 0)
			return;
		for (int i = 0; i < count; i++) {
			((CheckBox) channelsLinearLayout.getChildAt(i).findViewById(R.id.frameshow_ptz_layout_channel_ck)).setChecked(false);
		}
		if (channelsIndexNM == null || channelsIndexNM.isEmpty())
			return;
		for (int j = 0; j < channelsIndexNM.size(); j++) {
			int focusIndex = channelsIndexNM.get(j).intValue();
			if (focusIndex >= 0 && focusIndex < count)
				((CheckBox) channelsLinearLayout.getChildAt(focusIndex)
						.findViewById(R.id.frameshow_ptz_layout_channel_ck)).setChecked(true);
		}
	}

	/**
	 * Unchecks every row, including rows hidden with GONE.
	 */
	public void cancelAllChannels() {
		int count = channelsLinearLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			((CheckBox) channelsLinearLayout.getChildAt(i).findViewById(R.id.frameshow_ptz_layout_channel_ck)).setChecked(false);
		}
	}

	/**
	 * Needs a non-null devices list and at least as many device rows as devices, which
	 * refreshDevice provides. A device reporting 0 channels still gets one channel row labelled
	 * "1".
	 */
	public void selectDevice(int deviceIndex) {
		int len = devices.size();
		if (deviceIndex < len && deviceIndex >= 0) {
			selectDeviceIndex = deviceIndex;
			EyeDeviceInfo eyeDevice = devices.get(deviceIndex);
			int channelCount = eyeDevice.getChanTotal();
			for (int i = 0; i < len; i++) {
				CheckBox checkBox = (CheckBox) devicesLinearLayout.getChildAt(i)
						.findViewById(R.id.frameshow_ptz_layout_device_ck);
				setDeviceBackground(checkBox, devices.get(i).getStatus(),
						devices.get(i).getSelectDeviceType(), false);
				checkBox.setChecked(i == deviceIndex);
			}
			if (channelCount == 0)
				channelCount = 1;
			refreshChannel(channelCount);
		}
	}

	 /**
	  * Status 1 picks an online drawable and 0 or -1 an offline one; device types above 1 use the
	  * DVR pair and others the IPC pair. Any other status leaves the background unchanged.
	  */
	 private void setDeviceBackground(View view, int status, int deviceType)
		{
			if (status == 1) {
				if (deviceType > 1)
					view.setBackgroundResource(R.drawable.frameshow_ptz_layout_device_bg_dvronline);
				else
					view.setBackgroundResource(R.drawable.frameshow_ptz_layout_device_bg_ipconline);
			} else if (status == 0 || status == -1) {
				if (deviceType > 1) {
					view.setBackgroundResource(R.drawable.frameshow_ptz_layout_device_bg_dvroffline);
				} else {
					view.setBackgroundResource(R.drawable.frameshow_ptz_layout_device_bg_ipcoffline);
				}
			}
		}
	/**
	 * Types 0 to 3 pick their own online/offline pair, and any other type keeps the dvr pair.
	 * Status 1, 2 or 3 counts as online and 0, -1 or -2 as offline; other values change nothing.
	 * isAuto is not read.
	 */
	private void setDeviceBackground(View view, int status, int deviceType, boolean isAuto)
	{
		int onlineRes = R.drawable.dvr_online;
		int offlineRes = R.drawable.dvr_offline;
		switch(deviceType)
		{
			case 0: onlineRes = R.drawable.frameshow_ptz_layout_device_houseonline; offlineRes = R.drawable.frameshow_ptz_layout_device_houseoffline; break;
			case 1: onlineRes = R.drawable.frameshow_ptz_layout_device_cameraonline; offlineRes = R.drawable.frameshow_ptz_layout_device_cameraoffline; break;
			case 2: onlineRes = R.drawable.frameshow_ptz_layout_device_petonline; offlineRes = R.drawable.frameshow_ptz_layout_device_petoffline; break;
			case 3: onlineRes = R.drawable.frameshow_ptz_layout_device_parcelonline; offlineRes = R.drawable.frameshow_ptz_layout_device_parceloffline; break;
		}
			if (status == 1 || status == 2 || status == 3) {
				view.setBackgroundResource(onlineRes);
			}
			else if (status == 0 || status == -1|| status == -2) {
				view.setBackgroundResource(offlineRes);
			}
		}


	/**
	 * Returns null when the index is past the end of the list. It needs devices to be non-null.
	 */
	public EyeDeviceInfo getSelectDevice()
	{
		return (selectDeviceIndex>=devices.size() ? 
				null : devices.get(selectDeviceIndex));
	}
	
	/**
	 * The status is written to the device even when it is not in the list. Only a device found by
	 * indexOf has its row repainted.
	 */
	public void updateStatus(EyeDeviceInfo device, int status)
	{
		if(device == null || devices == null)
			return ;
		
		int index = devices.indexOf(device);
		device.setStatus(status);
		if(index != -1)
		{
			device.getChanTotal();
			if (devicesLinearLayout!=null) {
				View c = devicesLinearLayout.getChildAt(index);
				if (c != null) {
					// Devices not found by WLAN search get the looping online/offline frame
					// animation whatever the new status. WLAN-searched ones get a fixed background
					// chosen from the status.
					if (device.getWlanSearch() == false) {
						setAnimation(
								c.findViewById(R.id.frameshow_ptz_layout_device_ck),
								device.getSelectDeviceType(), false);
					} else {
						setDeviceBackground((CheckBox) c
								.findViewById(R.id.frameshow_ptz_layout_device_ck),
								device.getStatus(), device.getSelectDeviceType(),false);
					}
					
				}
			}
		}
	}

	/**
	 * selectDevice must come first: refreshChannel unchecks every channel row, so in the other
	 * order the checks from selectChannel2 would be wiped.
	 */
	public void refreshFrameShowPTZ(EyeDeviceInfo deviceFC, ArrayList<Integer> channelsIndexNM) {
		selectDevice(deviceFC);
		selectChannel2(channelsIndexNM);
	}

	/**
	 * Unlike the int overload, this hides the channels for a null list or an unknown device
	 * instead of failing. It changes neither selectDeviceIndex nor the row backgrounds.
	 */
	private void selectDevice(EyeDeviceInfo device) {
		if (devices == null) {
			clearChannels();
			return;
		}
		int deviceIndex = devices.indexOf(device);
		int len = devices.size();
		if (deviceIndex < 0 || deviceIndex >= len) {
			clearChannels();
			return;
		} else {
			EyeDeviceInfo eyeDevice = devices.get(deviceIndex);
			int channelCount = eyeDevice.getChanTotal();
			eyeDevice.getStatus();
			for (int i = 0; i < len; i++) {
				CheckBox checkBox = (CheckBox) devicesLinearLayout.getChildAt(i).findViewById(R.id.frameshow_ptz_layout_device_ck);
				checkBox.setChecked(i == deviceIndex);
			}
			if (channelCount == 0)
				channelCount = 1;
			refreshChannel(channelCount);
		}
	}

	/**
	 * Reuses existing rows, relabels them from 1 and inflates more as needed. With 3 rows and a
	 * count of 5, rows 0 to 2 become "1" to "3" and two new rows "4" and "5" are added. A later
	 * count of 2 leaves rows 0 and 1 shown and sets rows 2 to 4 to GONE.
	 */
	private void refreshChannel(int channelCount) {
		int count = channelsLinearLayout.getChildCount();
		if (channelCount == 0) {
			for (int i = 0; i < count; i++) {
				channelsLinearLayout.getChildAt(i).setVisibility(View.INVISIBLE);
			}
			return;
		} else {
			LinearLayout.LayoutParams params_cal = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			for (int i = 0; i < channelCount; i++) {
				// 添加布局数量少了就添加
				if (i <= count - 1) {
					View c = channelsLinearLayout.getChildAt(i);
					((TextView) c
							.findViewById(R.id.frameshow_ptz_layout_channel_tv))
							.setText(i + 1 + "");
					((CheckBox) c
							.findViewById(R.id.frameshow_ptz_layout_channel_ck))
							.setOnClickListener(releaseListener);
					((CheckBox) c
							.findViewById(R.id.frameshow_ptz_layout_channel_ck))
							.setChecked(false);
					// Brings back rows that clearChannels made INVISIBLE or that an earlier,
					// smaller count set to GONE.
					c.setVisibility(View.VISIBLE);
				} else {
					View child = LayoutInflater.from(context).inflate(
							R.layout.frameshow_ptz_layout_channel, null);
					((TextView) child
							.findViewById(R.id.frameshow_ptz_layout_channel_tv))
							.setText(i + 1 + "");
					((CheckBox) child
							.findViewById(R.id.frameshow_ptz_layout_channel_ck))
							.setOnClickListener(releaseListener);
					((CheckBox) child
							.findViewById(R.id.frameshow_ptz_layout_channel_ck))
							.setChecked(false);
					channelsLinearLayout.addView(child, params_cal);
				}
			}
			// 布局多了就隐藏
			if (count > channelCount) {
				for (int i = channelCount; i < count; i++) {
					channelsLinearLayout.getChildAt(i).setVisibility(View.GONE);
				}
			}
		}
	}

	private void setAnimation(View view) {

		// Fades between 10% and full opacity every 200 ms, reversing direction and repeating
		// without end.
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation1.setDuration(200);
		alphaAnimation1.setRepeatCount(-1);
		alphaAnimation1.setRepeatMode(Animation.REVERSE);
		view.setAnimation(alphaAnimation1);
		alphaAnimation1.start();

	}
	/**
	 * Loops two frames, the online and offline drawables of the device type, for 300 ms each.
	 * clearAnimation first stops any view Animation, such as the alpha pulse, before the
	 * background takes over.
	 */
	private void setAnimation(View view, int deviceType, boolean isAuto) {
		int onlineRes = R.drawable.dvr_online;
		int offlineRes = R.drawable.dvr_offline;
		switch(deviceType)
		{
			case 0: onlineRes = R.drawable.frameshow_ptz_layout_device_houseonline; offlineRes = R.drawable.frameshow_ptz_layout_device_houseoffline; break;
			case 1: onlineRes = R.drawable.frameshow_ptz_layout_device_cameraonline; offlineRes = R.drawable.frameshow_ptz_layout_device_cameraoffline; break;
			case 2: onlineRes = R.drawable.frameshow_ptz_layout_device_petonline; offlineRes = R.drawable.frameshow_ptz_layout_device_petoffline; break;
			case 3: onlineRes = R.drawable.frameshow_ptz_layout_device_parcelonline; offlineRes = R.drawable.frameshow_ptz_layout_device_parceloffline; break;
		}
		AnimationDrawable frameAnimation = new AnimationDrawable();  
	    frameAnimation.addFrame(getResources().getDrawable(onlineRes), 300);  
	    frameAnimation.addFrame(getResources().getDrawable(offlineRes), 300);  
	    frameAnimation.setOneShot(false); 
	    view.clearAnimation();
	    view.setBackgroundDrawable(frameAnimation);   
	    frameAnimation.start();
	}
	/**
	 * More than one channel picks the DVR pair of drawables; one or none picks the IPC pair.
	 */
	private void setAnimation(View view, int chanTotal) {
		AnimationDrawable frameAnimation = new AnimationDrawable();  
		if (chanTotal>1){  
		    frameAnimation.addFrame(getResources().getDrawable(R.drawable.frameshow_ptz_layout_device_bg_dvronline), 300);  
		    frameAnimation.addFrame(getResources().getDrawable(R.drawable.frameshow_ptz_layout_device_bg_dvroffline), 300);  
		    
		}else {
		    frameAnimation.addFrame(getResources().getDrawable(R.drawable.frameshow_ptz_layout_device_bg_ipconline), 300);  
		    frameAnimation.addFrame(getResources().getDrawable(R.drawable.frameshow_ptz_layout_device_bg_ipcoffline), 300);  
		}
	    frameAnimation.setOneShot(false); 
	    view.clearAnimation();
	    view.setBackgroundDrawable(frameAnimation);   
	    frameAnimation.start();
	}
	/**
	 * Mirrors refreshChannel for device rows: rows are reused and relabelled, extra rows are
	 * inflated and surplus rows are set to GONE. A null or empty list makes every row INVISIBLE
	 * and clears the channels. Reused rows keep their checked state.
	 */
	private void refreshDevice() {
		int count = devicesLinearLayout.getChildCount();
		if (devices != null && !devices.isEmpty()) {

			LinearLayout.LayoutParams params_cal = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			int len = devices.size();
			for (int i = 0; i < len; i++) {
				EyeDeviceInfo eyedevice = devices.get(i);
				// A device with a null or empty UID is marked as WLAN-searched and online. This
				// changes the shared device objects, and updateStatus later reads that flag.
				if (eyedevice.getUID() == null || eyedevice.getUID().equals("")) {
					eyedevice.setWlanSearch(true);
					eyedevice.setStatus(1);
				}
				String deviceName = eyedevice.getDeviceName();
				// 添加布局数量少了就添加
				if (i <= count - 1) {
					View c = devicesLinearLayout.getChildAt(i);
					((TextView) c
							.findViewById(R.id.frameshow_ptz_layout_device_tv))
							.setText(deviceName);
					((CheckBox) c
							.findViewById(R.id.frameshow_ptz_layout_device_ck))
							.setOnClickListener(releaseListener);
					
					if (eyedevice.getWlanSearch() == false) {
						setAnimation(c.findViewById(R.id.frameshow_ptz_layout_device_ck), eyedevice.getSelectDeviceType(), false);
					} else {
						setDeviceBackground((CheckBox) c.findViewById(R.id.frameshow_ptz_layout_device_ck), eyedevice.getStatus(),eyedevice.getSelectDeviceType(),false);
					}
					
					c.setVisibility(View.VISIBLE);
				} else {
					View child = LayoutInflater.from(context).inflate(R.layout.frameshow_ptz_layout_device, null);
					((TextView) child.findViewById(R.id.frameshow_ptz_layout_device_tv)).setText(deviceName);
					((CheckBox) child.findViewById(R.id.frameshow_ptz_layout_device_ck)).setOnClickListener(releaseListener);
					child.setVisibility(View.VISIBLE);
					devicesLinearLayout.addView(child, params_cal);
					if (eyedevice.getWlanSearch() == false) {
						setAnimation(child.findViewById(R.id.frameshow_ptz_layout_device_ck), eyedevice.getSelectDeviceType(), false);
					} else {
						setDeviceBackground((CheckBox)child.findViewById(R.id.frameshow_ptz_layout_device_ck), eyedevice.getStatus(),eyedevice.getSelectDeviceType(),false);
					}
				}

			}

			// 布局多了就隐藏
			if (count > len) {
				for (int i = len; i < count; i++) {
					devicesLinearLayout.getChildAt(i).setVisibility(View.GONE);
				}
			}
		} else {
			for (int i = 0; i < count; i++) {
				devicesLinearLayout.getChildAt(i).setVisibility(View.INVISIBLE);
			}
			clearChannels();
		}
	}

	/**
	 * From the default page, the controller page slides in while the old page stands still. From
	 * any other page, the old page slides out instead.
	 */
	private void showPTZ_Controller() {
		if (viewFlipper.getDisplayedChild() == 0) {
			viewFlipper.setInAnimation(pullBottomIn);
			viewFlipper.setOutAnimation(standWithoutMove);
			viewFlipper.setDisplayedChild(1);
		} else {
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(pullBottomOut);
			viewFlipper.setDisplayedChild(1);
		}
	}

	/**
	 * Always returns to child 0, letting the leaving page slide out.
	 */
	private void hidePTZ_Controller() {
		viewFlipper.setInAnimation(null);
		viewFlipper.setOutAnimation(pullBottomOut);
		viewFlipper.setDisplayedChild(0);
	}

	public boolean isMoreTabShow() {
		return viewFlipper.getDisplayedChild() == 2;
	}

	/**
	 * Shows child 2 by sliding it in over the current page, or returns to child 0 by sliding the
	 * current page out.
	 */
	public void showMoreTab(boolean show) {
		if (show) {
			viewFlipper.setInAnimation(pullBottomIn);
			viewFlipper.setOutAnimation(standWithoutMove);
			viewFlipper.setDisplayedChild(2);
		} else {viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(pullBottomOut);
			viewFlipper.setDisplayedChild(0);
		}
	}

	/**
	 * Only CheckBox changes anything in selectIndex; RadioButton and Button leave the tab as it
	 * is.
	 */
	private enum TabsStyle {
		CheckBox, RadioButton, Button
	}

	/**
	 * Same 50 px rule as pressListener but measured from startX. Down at 300 then move to 240
	 * gives -60 and shows page 1. Returning true consumes the flipper's own events.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			startX = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float line = event.getX() - startX;
			if (line > 50.0f) {
				if (ptzViewFlipper.getDisplayedChild() != 0) {
					Animation rInAnim = AnimationUtils.loadAnimation(context,
							R.anim.pull_left_in);
					Animation rOutAnim = AnimationUtils.loadAnimation(
							context, R.anim.pull_left_out);
					ptzViewFlipper.setInAnimation(rInAnim);
					ptzViewFlipper.setOutAnimation(rOutAnim);
					ptzViewFlipper.setDisplayedChild(0);
				}
			} else if ((line < -50.0f)) {
				if (ptzViewFlipper.getDisplayedChild() != 1) {
					Animation lInAnim = AnimationUtils.loadAnimation(context,
							R.anim.push_left_in);
					Animation lOutAnim = AnimationUtils.loadAnimation(
							context, R.anim.push_left_out);
					ptzViewFlipper.setInAnimation(lInAnim);
					ptzViewFlipper.setOutAnimation(lOutAnim);
					ptzViewFlipper.setDisplayedChild(1);
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			startX = 0;
			break;
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false from these callbacks leaves the event unhandled here.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling more than 120 px to the right shows the previous page, and more than 120 px to
		// the left shows the next one. ViewFlipper wraps past either end, so with two pages either
		// direction switches pages.
		if (e2.getX() - e1.getX() > 120) {
			Animation rInAnim = AnimationUtils.loadAnimation(context,
					R.anim.pull_left_in);
			Animation rOutAnim = AnimationUtils.loadAnimation(context,
					R.anim.pull_left_out);
			ptzViewFlipper.setInAnimation(rInAnim);
			ptzViewFlipper.setOutAnimation(rOutAnim);
			ptzViewFlipper.showPrevious();
		} else if (e2.getX() - e1.getX() < -120) {
			Animation lInAnim = AnimationUtils.loadAnimation(context,
					R.anim.push_left_in);
			Animation lOutAnim = AnimationUtils.loadAnimation(context,
					R.anim.push_left_out);
			ptzViewFlipper.setInAnimation(lInAnim);
			ptzViewFlipper.setOutAnimation(lOutAnim);
			ptzViewFlipper.showNext();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}

}
