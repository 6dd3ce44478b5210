/*
 * Hosts four video views in one layout and routes playback, capture, talk, tracking and remote
 * control to whichever view has focus. Each view carries a slot index: onMeasure and onLayout map
 * slots to positions, with slot 0 as the large view, and dragging a small view onto another view
 * swaps their slots. play gives a new stream to the focused view or to the first idle view by
 * slot, and changeView switches between the four-view grid and one full view, stopping the hidden
 * views. Per-view listeners turn device replies into viewCallBack calls. init must run before the
 * layout is measured or any other method is used, since it builds the views, sets focus and needs
 * the listener.
 */
package view.ui.allview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pritevo.mobileeyedoor.humovi.R;
import com.sydefen.comm.EyeRemoteCommand;
import com.jaldezo.base.video.LTVideoProtocol;
import com.jaldezo.base.video.listener.IGetChannels;
import com.jaldezo.base.video.listener.IOnGetDeviceResponse;
import com.jaldezo.base.video.playstate.PlayArguments;
import com.jaldezo.base.video.protocol.Lock;
import com.jaldezo.base.video.protocol._TLV_V_SendVideoResponse;
import com.jaldezo.base.video.view.SingleVideoView;
import com.video.h264.GlobalUtil;

import common.device.EyeDeviceInfo;
import common.device.EyeDeviceManager;
import common.file.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class AllViewSet extends RelativeLayout {
	
	/**
	 * Number of video views created; the array and most loops use it, but stopPlay and the
	 * slot-mapping loops hard-code 4.
	 */
	private int viewTotal = 4;
	/**
	 * Display mode: 4 for the grid, 1 for a single full view; measure and layout place views only
	 * for these two values.
	 */
	private int nowViewNumber = 4;
	/**
	 * Array position (not slot) of the view shown when nowViewNumber is 1; changeView sets it.
	 */
	private int singleIndex = 0;
	private int sizeWidth, sizeHeight;
	
	private SingleVideoView mVideoViewSet[] = null;
	/**
	 * Target of every focus-based call (talk, track, capture, PTZ, unlock); it is null until init
	 * has run setFocusView.
	 */
	private SingleVideoView mFocusVideoView = null;
	private Button mBtnRotateWindow;

	/**
	 * Set by closeVideoStream before the request is sent, so the 476 reply handler can tell
	 * whether a close was asked for.
	 */
	private boolean isCloseVideostream = false;
	private viewCallBack mListener;
	private Context mContext;
	
	public AllViewSet(Context context) {
		super(context);
		mContext = context;
	}
	
	public AllViewSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Stops all four views whether or not they are playing, unlike closeAllPlayView, which stops
	 * only the playing ones.
	 */
	public void stopPlay(){
		for(int i=0;i<4;i++){
			mVideoViewSet[i].stopPlaying();
		}
	}

	/**
	 * Order matters: the listener is stored first because setFocusView reports to it, the views
	 * must exist before focus goes to view 0, and setBackground calls winSizeReset on the focused
	 * view.
	 */
	public void init(viewCallBack listener){
		mListener = listener;
		addWindowView();
		setFocusView(mVideoViewSet[0]);
		addRotateView();
		setBackground(getResources().getConfiguration());
	}
	
	/**
	 * Each view gets its own touch, status and channel listeners, so a reply can be tied to the
	 * view it came from; the view id equals its array position.
	 */
	private void addWindowView(){
		mVideoViewSet = new SingleVideoView[viewTotal];
		for(int i=0;i<viewTotal;i++){
			mVideoViewSet[i] = new SingleVideoView(mContext,i);		
			if(i == 0){
				mVideoViewSet[i].setBackgroundResource(R.drawable.bg_dragview);
			}else{
				mVideoViewSet[i].setBackgroundResource(R.drawable.bg_dragview);
			}
			mVideoViewSet[i].setId(i);
			LayoutParams viewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			addView(mVideoViewSet[i], viewParams);
			
			// A new listener per view keeps drag state (touch mode, start rect) apart for each
			// view.
			viewTouchListener viewTouchListener = new viewTouchListener();
			DataStatusListener dataStatusListener = new DataStatusListener();
			dataStatusListener.mView = mVideoViewSet[i];
			ChannelGetListener channelgetListener = new ChannelGetListener();
			mVideoViewSet[i].setOnTouchListener(viewTouchListener);
			mVideoViewSet[i].setOnGetDeviceResponse(dataStatusListener);
			mVideoViewSet[i].setChannelUpdateListener(channelgetListener);
		}
	}
	
	/**
	 * Adds the button only when GlobalUtil.SHOW_ROTATE_WINDOW is set, so mBtnRotateWindow stays
	 * null otherwise. The icon is chosen from the current orientation, and a click is passed to
	 * viewCallBack.rotateWindows.
	 */
	private void addRotateView(){
		if(GlobalUtil.SHOW_ROTATE_WINDOW){
			mBtnRotateWindow = new Button(mContext);
			
			if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				mBtnRotateWindow.setBackgroundResource(R.drawable.rotate_por_bg);
			}else {
				mBtnRotateWindow.setBackgroundResource(R.drawable.rotate_screen_lans_bg);
			}
			mBtnRotateWindow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener != null)mListener.rotateWindows();
				}
			});
			addView(mBtnRotateWindow);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The spec sizes are taken as the layout's own size whatever the spec mode;
		// setMeasuredDimension below reports the same values.
		sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		setViewParams(sizeWidth, sizeHeight);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(sizeWidth, sizeHeight);
	}
	
	/**
	 * Builds layout params from each view's slot, so a view's size follows its slot after a drag
	 * swap rather than its array position.
	 */
	private void setViewParams(int winWidth,int winHeight){
		
		if(4 == nowViewNumber){
			// Maps slot to array position: ViewNumber[slot] = j where view j has that index. A
			// slot no view holds keeps the default 0.
			int ViewNumber[] = new int[4];
			for(int i=0;i<4;i++){
				for(int j=0;j<4;j++){
					if(mVideoViewSet[j].getIndex() == i){
						ViewNumber[i] = j;
						break;
					}
				}
			}
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			    LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			    // For example, 1080x1600 in portrait gives the slot 0 view 1080x1200 and each
			    // small view 360x400.
			    params1.height = winHeight * 3/4; 
			    mVideoViewSet[ViewNumber[0]].setLayoutParams(params1);
			    
			    LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			    params2.width = winWidth/3; 
			    params2.height = winHeight/4; 
			    mVideoViewSet[ViewNumber[1]].setLayoutParams(params2);
			    mVideoViewSet[ViewNumber[2]].setLayoutParams(params2);
			    mVideoViewSet[ViewNumber[3]].setLayoutParams(params2);
			    
			}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			    mVideoViewSet[ViewNumber[0]].setLayoutParams(params1);
			    
				LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			    // Landscape params collapse the small views; onLayout then sets the real
			    // rectangles, which in the no-rotate-button case are a right-hand column.
			    params2.width = 0; 
			    params2.height = 0;
		
				mVideoViewSet[ViewNumber[1]].setLayoutParams(params2);
				mVideoViewSet[ViewNumber[2]].setLayoutParams(params2);
				mVideoViewSet[ViewNumber[3]].setLayoutParams(params2);
			}
		}
		else if(1 == nowViewNumber){
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		    mVideoViewSet[singleIndex].setLayoutParams(params);
		}
	}

	/**
	 * Positions the children directly from the slot mapping, overriding RelativeLayout's placement
	 * done by the super call.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		if(nowViewNumber == 4){
			int ViewNumber[] = new int[4];
			for(int i=0;i<4;i++){
				for(int j=0;j<4;j++){
					if(mVideoViewSet[j].getIndex() == i){
						ViewNumber[i] = j;
						break;
					}
				}
			}
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				// Portrait with right 1080 and bottom 1600: main (0,0,1080,1200), then small views
				// (0,1200,360,1600), (360,1200,720,1600) and (720,1200,1080,1600).
				mVideoViewSet[ViewNumber[0]].layout(left, top, right, bottom*3/4);
				mVideoViewSet[ViewNumber[1]].layout(left, bottom*3/4, right/3, bottom);
				mVideoViewSet[ViewNumber[2]].layout(right/3, bottom*3/4, right*2/3, bottom);
				mVideoViewSet[ViewNumber[3]].layout(right*2/3, bottom*3/4, right*3/3, bottom);
				// With right 1080 and bottom 1600 the button gets (1015,1125,1070,1190), a 55x65
				// box at the lower right of the main view.
				if(GlobalUtil.SHOW_ROTATE_WINDOW)mBtnRotateWindow.layout(right-65, bottom*3/4-75, right-10, bottom*3/4-10);	
			}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				if(GlobalUtil.SHOW_ROTATE_WINDOW){
					// With the rotate button shown, landscape shows only the main view and lays
					// the other three out as empty rectangles.
					mVideoViewSet[ViewNumber[0]].layout(left, top, right, bottom);
					mVideoViewSet[ViewNumber[1]].layout(0, 0, 0, 0);
					mVideoViewSet[ViewNumber[2]].layout(0, 0, 0, 0);
					mVideoViewSet[ViewNumber[3]].layout(0, 0, 0, 0);
					mBtnRotateWindow.layout(right-65, bottom-75, right-10, bottom-10);
				}else{
					// Landscape with right 1920 and bottom 1080: main (0,0,1440,1080), and a right
					// column of (1440,0,1920,360), (1440,360,1920,720) and (1440,720,1920,1080).
					mVideoViewSet[ViewNumber[0]].layout(left, top, right*3/4, bottom);
					mVideoViewSet[ViewNumber[1]].layout(right*3/4, top, right, bottom*1/3);
					mVideoViewSet[ViewNumber[2]].layout(right*3/4, bottom*1/3, right, bottom*2/3);
					mVideoViewSet[ViewNumber[3]].layout(right*3/4, bottom*2/3, right, bottom);
				}
				
			}
		}
		else if(nowViewNumber == 1){
			// singleIndex is an array position here, not a slot; the other views were set GONE by
			// changeView.
			mVideoViewSet[singleIndex].layout(left, top, right, bottom);
			if(GlobalUtil.SHOW_ROTATE_WINDOW)mBtnRotateWindow.layout(right-65, bottom-75, right-10, bottom-10);
		}
		
	}
	/**
	 * The rotate icon is switched only in grid mode, and the icon shows the orientation the device
	 * would change to.
	 */
	public void setBackground(Configuration newConfig){
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ){
			this.setBackgroundResource(R.drawable.soft_view_bg);
			if(nowViewNumber == 4 && mBtnRotateWindow != null){
				mBtnRotateWindow.setBackgroundResource(R.drawable.rotate_screen_lans_bg);
			}
		}else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			this.setBackgroundResource(R.drawable.soft_view_bg_land);
			if(nowViewNumber == 4 && mBtnRotateWindow != null){
				mBtnRotateWindow.setBackgroundResource(R.drawable.rotate_por_bg);
			}
		}
		// Needs init to have set the focused view; it is called on every orientation change as
		// well as from init.
		mFocusVideoView.winSizeReset();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);		
	}
	public boolean getTalkFlag(){
		return mFocusVideoView.getTalkFlag();
	}
	public void setTalkFlag(boolean isTalk){
		mFocusVideoView.setTalkFlag(isTalk);
	}
	/**
	 * Shows a toast when external storage is not mounted, so a caller that gets false has already
	 * told the user.
	 */
	private boolean isSDCardExist(){
		boolean exe=false;
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(getContext(), R.string.nosdcard, Toast.LENGTH_SHORT).show();
		}else{
			exe=true;
		}
		return exe;
	}
	public boolean getFocusOpenStatus(){
		return mFocusVideoView.getOpenTalkStatus();
	}
	public boolean getFocusLoginStatus(){
		return mFocusVideoView.getVerificationStatus();
	}
	/**
	 * Returns true only once savePhoto has been called. Not playing, or no storage, returns false,
	 * with a toast only for missing storage or a null frame.
	 */
	public boolean saveFocusImage() {
		boolean successful = false;
		if(isSDCardExist()){
			if (mFocusVideoView.isPlaying()) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Bitmap bitmap = mFocusVideoView.getFrame();
					if (bitmap == null) {
						Toast.makeText(mContext,R.string.basic_screenshot_fail, Toast.LENGTH_SHORT).show();
					} else {
						// Channels are stored 0-based in PlayArguments, so channel 0 is saved as
						// 1.
						FileManager.savePhoto(mContext, bitmap,mFocusVideoView.getPlayInfo().name, mFocusVideoView.getPlayInfo().channel + 1);
						successful = true;
					}
				}
			}
		}
		return successful;
	}
	/**
	 * Toggles recording on the focused view: it starts when idle and a frame is available, and
	 * stops when recording. The recording file is created from the current frame before
	 * startRecordVideo is called.
	 */
	public boolean saveFocusRecord() {
		boolean successful = false;
		if(isSDCardExist()){
			try {
				if (mFocusVideoView.isPlaying()) {
					if (!mFocusVideoView.isRecording()) {
						if (mFocusVideoView.getFrame() != null) {
							File videoFile = FileManager.createVideoFile(mFocusVideoView.getFrame(),mFocusVideoView.getPlayInfo().name, mFocusVideoView.getPlayInfo().channel + 1,0, mContext);
							if (videoFile == null) {
								return successful;
							}
							successful = mFocusVideoView.startRecordVideo(videoFile.getPath());
						}
					} else {

						// Stopping also leaves the result false, so onRecordFail below is called
						// after a stop as well.
						mFocusVideoView.stopRecordVideo();
						successful = false;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				successful = false;
			}
		}
		// mListener is used without a null check, so init must have had a non-null listener.
		if(!successful){

			mListener.onRecordFail();
		}
		return successful;
	}
	public boolean getFocusAudio(){	
		return mFocusVideoView.isTracking();
	}
	public SingleVideoView getFocusView(){
		return mFocusVideoView;
	}

	// Closes talk and track on every other view, then starts talking on the focused one.
	public void startTalkAndTrack(){
		for(int i=0;i<viewTotal;i++){
			if(mVideoViewSet[i] != mFocusVideoView)
			{
				mVideoViewSet[i].closeTalkAndTrack();
				mVideoViewSet[i].setTalkFlag(false);
			}
		}
		mFocusVideoView.startSendTalkCmd();
	}
	public void closeTalkAndTrack(){
		mFocusVideoView.closeTalkAndTrack();
	}
	
	/**
	 * Marks the given view as selected and every other view as plain, makes it the focus target,
	 * and pushes its play info and track/talk/record state to the listener so the buttons match
	 * it.
	 */
	private void setFocusView(View view){
		for (int j = 0; j < viewTotal; j++) {
			if (view != mVideoViewSet[j]) {
				if (mVideoViewSet[j].getIndex() == 0){
					mVideoViewSet[j].setBackgroundResource(R.drawable.bg_dragview);
				}else{
					mVideoViewSet[j].setBackgroundResource(R.drawable.bg_dragview);
				}
			} else {
				if (mVideoViewSet[j].getIndex() == 0){
					mVideoViewSet[j].setBackgroundResource(R.drawable.bg_dragview_select);
				}else{
					mVideoViewSet[j].setBackgroundResource(R.drawable.bg_dragview_select);
				}
			}
		}
		// The cast requires view to be a SingleVideoView.
		mFocusVideoView = (SingleVideoView) view;
		PlayArguments indet = mFocusVideoView.getPlayInfo();
		mListener.onFocusViewInfo(indet);
		mListener.onButtonStatus(mFocusVideoView.isTracking(), mFocusVideoView.getTalkFlag(),mFocusVideoView.isRecording());
		// Keeps the rotate button above any video view that a drag brought to front.
		if(mBtnRotateWindow != null)mBtnRotateWindow.bringToFront();
	}
	
	/**
	 * Returns the result of the enable or disable call on the focused view.
	 */
	public boolean setFocusTalk(boolean state){
		boolean ret=true;
		if (state == true) {
			ret=  mFocusVideoView.startTalkEnable();
		} else {
			ret=mFocusVideoView.stopTalkEnable();
		}	
		return ret;
	}
	public boolean setFocusTrack(boolean state){
		boolean ret = true;
		if (state == true) {
			// Order: the command is sent, then the track is opened, then enabled. Only the result
			// of the enable is returned. A view already tracking gets no 429: its openTrack sends
			// no 427 after it, so the device would stop listening.
			if (!mFocusVideoView.isTracking())
				mFocusVideoView.sendDataToDevice(429, new byte[0]);
			mFocusVideoView.openTrack();
			ret=mFocusVideoView.startTrackEnable();
		}  
		else
		{
			mFocusVideoView.closeTrack();
		}  
		return ret;
	}
	public boolean getFocusTalk(){
		return mFocusVideoView.isTalking();
	}
	public void remoteControlStop(){
		mFocusVideoView.stopPTZ();
	}

	/**
	 * PTZ commands are sent only while the focused view is playing and has a frame; the second
	 * argument is a fixed 4.
	 */
	public void remoteControlStart(EyeRemoteCommand command){
		if(mFocusVideoView.isPlaying() && mFocusVideoView.getFrame() != null){
			mFocusVideoView.ptz(command.action, 4);
		}
	}
	/**
	 * Only type 1 sends an unlock; the reply comes back as tlv 426 in DataStatusListener.
	 */
	public void remoteLock(String pwd, int type){
		if(type == 1){
			LTVideoProtocol.unLock(mFocusVideoView, pwd);
		}
	}
	
	public void closeAllPlayView(){
		for(int i = 0;i < viewTotal;i++){
			if(mVideoViewSet[i].isPlaying()){
				mVideoViewSet[i].stopPlaying();
			}
		}
	}
	
	public boolean isRunningFC(){
		return mFocusVideoView.isPlaying();
	}
	
	/**
	 * Returns the array position of the first playing view whose device name and channel match, or
	 * -1; deviceName must not be null.
	 */
	private int getPlayIndex(String deviceName,int channelNum){
		for (int i = 0; i < viewTotal; i++) {
			PlayArguments ident = mVideoViewSet[i].getPlayInfo();
			if (ident != null && deviceName.equals(ident.name) && channelNum == ident.channel && mVideoViewSet[i].isPlaying()) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Scans slots from 0 upward and returns the array position of the first idle view, so the idle
	 * view in the lowest slot is chosen; -1 when all four are playing.
	 */
	private int getNeedPlayIndex(){
		for(int i=0;i < viewTotal;i++){
			for(int j=0;j<viewTotal;j++){
				if(mVideoViewSet[j].getIndex() == i && !mVideoViewSet[j].isPlaying()){
					return j;
				}
			}
		}
		return -1;
	}
	/**
	 * The focus change is posted to the UI thread, which requires mContext to be an Activity.
	 */
	private void play(final int index,PlayArguments arguments,boolean isSet) {
		mVideoViewSet[index].play(arguments,true);
		if(isSet){
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setFocusView(mVideoViewSet[index]);
				}
			});
		}
	}
	/**
	 * The focus refresh is posted before play starts, so it runs on the UI thread after play has
	 * been called when this is called off that thread.
	 */
	private void focusPlay(PlayArguments arguments,boolean isSet) {
		if(isSet)((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setFocusView(mFocusVideoView);
			}
		});
		mFocusVideoView.play(arguments,true);
	}
	private void stop(int index) {
		mVideoViewSet[index].stopPlaying();
	}
	
	/**
	 * Returns whether each view is currently playing.
	 */
	public boolean[] getAllRun(){
		boolean state[] = new boolean[viewTotal];
		for(int i=0;i< viewTotal;i++){
			state[i] = mVideoViewSet[i].isPlaying();
		}
		return state;
	}
	/**
	 * Returns the play info of every view.
	 */
	public PlayArguments[] getAllIdent(){
		PlayArguments Idents[] = new PlayArguments[viewTotal];
		for(int i=0;i<viewTotal;i++){
			Idents[i] = mVideoViewSet[i].getPlayInfo();
		}
		return Idents;
	}
	
	public void stop(String name,int channel){
		int index = getPlayIndex(name, channel);
		if (index != -1) {
			stop(index);
		}
	}
	
	/**
	 * Returns false only when the device is unknown or has neither a UID nor a usable host and
	 * port; otherwise a stream is always started on some view.
	 */
	public boolean play(String deviceName, int channel, int steamMode,
			boolean isPush) {
		// Java checks this only when assertions are enabled.
		assert (EyeDeviceManager.getInstance().isLoaded());
		EyeDeviceInfo device = EyeDeviceManager.getInstance().getDeviceInfo(
				deviceName);
		PlayArguments arguments;
		if (device != null) {
			// A non-empty UID selects connectType 0; otherwise connectType 1 with host and port is
			// used, and an empty host or port 0 gives false.
			if (device.getUID() != null && !device.getUID().equals("")) {
				arguments = new PlayArguments(device.getUID(),
						device.getUser(), device.getPassword());
				arguments.connectType = 0;
			} else if (device.getHost().equals("") || device.getPort() == 0) {
				return false;
			} else {
				arguments = new PlayArguments(device.getHost(),
						device.getPort(), device.getUser(), device
								.getPassword());
				arguments.connectType = 1;
			}
			arguments.name = deviceName;
			arguments.channel = channel;
			arguments.steamMode = steamMode;
			arguments.dataType = 2;
			
			mFocusVideoView.requestFocus();
			// In single mode, or when the focused view is idle, the focused view takes the stream
			// and any stream it had is replaced.
			if (!mFocusVideoView.isPlaying() || nowViewNumber == 1) {
				focusPlay(arguments, isPush);
				return true;
			} else {
				// When every view is playing, the focused view's stream is replaced instead.
				int index = getNeedPlayIndex();
				if (index == -1) {
					focusPlay(arguments, isPush);
					return true;
				} else {
					play(index, arguments, isPush);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * getPlayIndex already requires the view to be playing, so any index found here gives true.
	 */
	public boolean isRunning(String deviceName,int channelNum){
		int index = getPlayIndex(deviceName, channelNum);
		if(index == -1){
			return false;
		}else{
			return mVideoViewSet[index].isPlaying();
		}
	}
	public PlayArguments getFocusePlayIndet(){
		return mFocusVideoView.getPlayInfo();
	}
	/**
	 * Holds only playing views, in array order, so the list may have fewer than four entries.
	 */
	public ArrayList<PlayArguments> getAllPlayIdent(){
		ArrayList<PlayArguments> temps = new ArrayList<PlayArguments>();
		for (int i = 0; i < viewTotal; i++) {
			if(mVideoViewSet[i].isPlaying()){
				PlayArguments ident = mVideoViewSet[i].getPlayInfo();
				temps.add(ident);
			}
		}
		return temps;
	}
	/**
	 * Does nothing when the mode is unchanged; any number other than 1 or 4 is stored as given.
	 */
	public void changeView(int number){
		if(number != nowViewNumber){
			if(number == 1){
				// Picks the first playing view that has a frame; if none has one, the last playing
				// view in the loop wins, and 0 is used when none is playing. For example, with
				// views 1 and 3 playing and only view 3 having a frame, singleIndex is 3.
				singleIndex = -1;
				for(int i=0;i<viewTotal;i++){
					if(mVideoViewSet[i].isPlaying()){
						singleIndex = i;
						if(mVideoViewSet[i].getFrame() != null){
							break;
						}
					}
				}
				singleIndex = singleIndex == -1 ? 0:singleIndex;
				// Hidden views are also stopped, so going back to four views shows them idle.
				for(int i=0;i<viewTotal;i++){
					if(i != singleIndex){
						mVideoViewSet[i].setVisibility(View.GONE);
						mVideoViewSet[i].stopPlaying();
					}
				}
				setFocusView(mVideoViewSet[singleIndex]);
			}
			else if(number == 4){
				for(int i=0;i<viewTotal;i++){
					mVideoViewSet[i].setVisibility(View.VISIBLE);
				}
			}
			nowViewNumber = number;
		}
	}
	public void setVideoStyle(boolean isOriginal){
		for(int i=0;i<viewTotal;i++){
			mVideoViewSet[i].setMatrixStyle(isOriginal);
		}
	}
	public void setHF(boolean isHF){}
	/**
	 * Pressed: tracking is disabled before talk is enabled; released: tracking is enabled again
	 * before talk is disabled.
	 */
	public void setPressToTalk(Boolean pressed) {
			if(pressed){
				mFocusVideoView.stopTrackEnalbe();
				mFocusVideoView.startTalkEnable();
			}else{
				mFocusVideoView.startTrackEnable();
				mFocusVideoView.stopTalkEnable();
			}
	}
	
	/**
	 * Only the focused view's stream is stopped or started; the 476 reply then updates that view's
	 * close state.
	 */
	public void closeVideoStream(boolean isClose){
		if(isClose){
			isCloseVideostream = true;
			LTVideoProtocol.stoptVideoStream(mFocusVideoView);
		}else{
			isCloseVideostream = false;
			LTVideoProtocol.startVideoStream(mFocusVideoView);
		}
	}
	/**
	 * Reflects the state set by the 476 reply handler, not the request, so it stays false if the
	 * device refuses.
	 */
	public boolean getFocusViewHasCloseVideoStream(){
		return	mFocusVideoView.getCloseVideoStreamState();
	}

	/**
	 * touchMode 2 passes gestures on to a slot 0 view, and touchMode 1 drags a small view. Every
	 * event is consumed by returning true.
	 */
	private class viewTouchListener implements OnTouchListener {
		private int touchMode;
		private float touchPoint[] = new float[2];
		/**
		 * The rectangle the dragged view snaps back to when released: its starting slot, or after
		 * a swap the slot of the view it swapped with.
		 */
		private int lastRect[] = new int[4];
		private SingleVideoView touchView;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The mode is fixed at ACTION_DOWN from the view's slot then, and later events
				// follow that mode even if a swap changes the slot.
				touchView = (SingleVideoView) v;
				if (touchView.getIndex() == 0) {
					touchMode = 2;
					touchView.onTouchEvent(event);
				} else {
					// small views are dragged; the main view handles the gesture itself
					touchMode = 1;
					touchPoint[0] = event.getRawX();
					touchPoint[1] = event.getRawY();
					lastRect[0] = touchView.getLeft();
					lastRect[1] = touchView.getTop();
					lastRect[2] = touchView.getRight();
					lastRect[3] = touchView.getBottom();
					// Brings the dragged view to front so it is drawn over the views it passes.
					touchView.bringToFront();
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				touchView = (SingleVideoView) v;
				// Pointer events are passed on only for the main view; a second finger on a
				// dragged small view is ignored.
				if (touchMode == 2 || touchView.getIndex() == 0) {
					touchView.onTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Offsets are taken from the previous raw point, not the start: a down at x 100,
				// then moves to 130 and 135, move the view by 30 and then 5.
				if (touchMode == 1) {
					float nowpoint[] = new float[2];
					nowpoint[0] = event.getRawX();
					nowpoint[1] = event.getRawY();
					moveTouchView((int) (nowpoint[0] - touchPoint[0]),
							(int) (nowpoint[1] - touchPoint[1]));
					touchPoint[0] = nowpoint[0];
					touchPoint[1] = nowpoint[1];
				} else {
					touchView.onTouchEvent(event);
				}

				break;
			case MotionEvent.ACTION_CANCEL:
				if (touchMode == 2) {
					touchView.onTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				// Whether or not a swap happened, the dragged view snaps to lastRect; the next
				// layout pass resizes views from their new slots.
				if (touchMode == 1) {
					touchView.setLayout(lastRect[0], lastRect[1], lastRect[2],
							lastRect[3]);
				} else if (touchMode == 2) {
					touchView.onTouchEvent(event);
				}
				// Any tap or drag release on a view, including the release of a second finger,
				// gives that view focus.
				setFocusView(touchView);
				if(mBtnRotateWindow != null)mBtnRotateWindow.bringToFront();
				break;
			}

			return true;
		}

		// Moves the dragged view; when its center enters another view, the two swap slots.
		private void moveTouchView(int offsetX, int offsetY) {
			// Uses the view's current bounds plus the offset; setLayout moves it without a layout
			// pass.
			int moveRect[] = new int[4];
			moveRect[0] = touchView.getLeft() + offsetX;
			moveRect[1] = touchView.getTop() + offsetY;
			moveRect[2] = touchView.getRight() + offsetX;
			moveRect[3] = touchView.getBottom() + offsetY;
			touchView.setLayout(moveRect[0], moveRect[1], moveRect[2],
					moveRect[3]);

			// The center of the moved view decides a swap; the edges of the other view are
			// excluded, so the center must be strictly inside.
			int pointX = (moveRect[0] + moveRect[2]) / 2;
			int pointY = (moveRect[1] + moveRect[3]) / 2;

			for (int i = 0; i < viewTotal; i++) {
				if (mVideoViewSet[i] != touchView) {
					int left = mVideoViewSet[i].getLeft();
					int right = mVideoViewSet[i].getRight();
					int top = mVideoViewSet[i].getTop();
					int bottom = mVideoViewSet[i].getBottom();

					if (pointX > left && pointX < right && pointY > top
							&& pointY < bottom) {
						// The view that was hit moves into the dragged view's previous slot, and
						// lastRect takes the hit view's rectangle so releasing snaps the dragged
						// view there.
						mVideoViewSet[i].setLayout(lastRect[0], lastRect[1],
								lastRect[2], lastRect[3]);
						lastRect[0] = left;
						lastRect[1] = top;
						lastRect[2] = right;
						lastRect[3] = bottom;

						// Swapping slot indexes keeps measure and layout in line with the swap;
						// only the first view hit on each move is swapped.
						int temp = touchView.getIndex();
						touchView.setIndex(mVideoViewSet[i].getIndex());
						mVideoViewSet[i].setIndex(temp);

						return;
					}
				}
			}
		}
	}

	/**
	 * One instance per video view; tlv 476 replies update that view's state.
	 */
	private class DataStatusListener implements IOnGetDeviceResponse {
		/** The view this listener is set on, which the replies it gets belong to. */
		private SingleVideoView mView;

		@Override
		public void onConnectedStatus(String gid, boolean status) {
			if (mListener != null) {
				assert EyeDeviceManager.getInstance().isLoaded();

				LinkedList<EyeDeviceInfo> devices = EyeDeviceManager
						.getInstance().findAllAtList();
				// Only the first device whose UID equals gid is marked found by WLAN search and
				// reported with status 1 or 0; onConnectedStatus below is called even when no
				// device matches.
				for (EyeDeviceInfo indet : devices) {
					if (indet.getUID() != null && indet.getUID().equals(gid)) {
						indet.setWlanSearch(true);
						if (status) {
							mListener
									.onStatus(
											indet,
											1);
						} else {
							mListener.onStatus(indet,
									0);
						}
						break;
					}
				}
				mListener.onConnectedStatus(gid, status);

			}
		}

		@Override
		public void onVideoIOCtrlByManu(byte[] dataraw) {
		}

		@Override
		public void onVideoIoCtrl(final int tlv, final byte[] data) {
			switch (tlv) {
			// Runs on the UI thread; a null reply or any result other than 1 reports the unlock as
			// failed.
			case 426:
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(data != null && Lock.getUnLockResult(data) == 1){
							mListener.unlockResult(true);
						}else{
							mListener.unlockResult(false);
						}
						Log.i("", "switch response = " + tlv);
					}
				});
				break;
			// Handled on the calling thread. The view is marked closed only when a close was
			// requested and the device answered result 1; any other reply clears the mark.
			case 476:
				boolean dataResult = false;
				if (data != null) {
					_TLV_V_SendVideoResponse ret = new _TLV_V_SendVideoResponse(
							data);
					if (ret.result == 1) {
						dataResult = true;
					} else {
						dataResult = false;
					}
				}
				if (isCloseVideostream && dataResult) {
					mView.setCloseVideoStreamState(true);
				} else {
					mView.setCloseVideoStreamState(false);
				}
				break;

			default:
				break;
			}

		}

		@Override
		public void onVideoRemoteFileEOF() {
		}

		@Override
		public void onVideoRemoteFileResp(int result, int duration,
				int video_resulution_count) {
		}

		@Override
		public void onVideoTalkResponse(int status) {
			if (mListener != null)
				mListener.openTalkResult(status);
		}

		/**
		 * The result is not checked, and the play info sent is the focused view's, whichever
		 * view's listener got the reply.
		 */
		@Override
		public void onVideoAuthed(int result) {
			mListener.onReConnect(mFocusVideoView.getPlayInfo());
		}
	}

	/**
	 * Maps a channel count reply back to its device: by UID when gid is set, else by IP and port;
	 * with neither, no callback is made.
	 */
	private class ChannelGetListener implements IGetChannels {

		@Override
		public void onUpdateChannels(PlayArguments indet, int number) {
			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			if (indet.gid != null && !indet.gid.equals("")) {
				EyeDeviceInfo device = deviceMgr.findDeviceByUID(indet.gid);
				mListener.onUpdateChannel(device, number);
			} else {
				if (indet.ip != null && !indet.ip.equals("")) {
					EyeDeviceInfo device = deviceMgr.findDeviceByIP(indet.ip,
							indet.port);
					mListener.onUpdateChannel(device, number);
				}
			}

		}

		/**
		 * A failure is reported as zero channels for the device with that UID.
		 */
		@Override
		public void onFailed(String gid, int errorCause) {
			EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
			EyeDeviceInfo device = deviceMgr.findDeviceByUID(gid);
			mListener.onUpdateChannel(device, 0);
		}
	}
	
	/**
	 * Receives focus, status, channel, record, unlock and talk events from this layout. Several
	 * call sites use it without a null check, so init needs a non-null listener.
	 */
	public interface viewCallBack{
		void onRecordFail();
		void rotateWindows();
		void onFocusViewInfo(PlayArguments Indet);
		void onUpdateChannel(EyeDeviceInfo device,int number);
		void onStatus(EyeDeviceInfo device,int status);
		void hasGetFirstIFrame(boolean gotit);
		void notifyUpChannelNum(PlayArguments Indet);
		void onStopSource(PlayArguments Indet);
		void onButtonStatus(boolean isTrack,boolean isTalk, boolean isRecord);
		void onReConnect(PlayArguments indet);
		void openTalkResult(int status);
		void onTalkResponse(boolean success,PlayArguments indet);
		void onAudioResponse(boolean success,PlayArguments indet);
		void onConnectedStatus(String gid,boolean status);
		void unlockResult(boolean result);
	}
}
