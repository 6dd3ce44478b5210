/*
 * Shows one live stream from a networked camera inside a RelativeLayout and lets the user steer,
 * zoom and talk to it. play() builds a GlnkDataSource by GID or by IP, binds an AViewRenderer on
 * the inner AView to a new GlnkPlayer and starts it; stopPlaying() tears all of that down, and
 * most control methods do nothing until play() has run. Touch handling only records a gesture
 * state and offsets, then calls invalidate(); onDraw applies that state to the renderer's Matrix.
 * The data source listener updates the status overlay and forwards device replies, while
 * EventHandler runs the talk, unlock and verification timers on the looper of the constructing
 * thread.
 */
package com.jaldezo.base.video.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.mobileeyedoor.humovi.R;
import com.jaldezo.base.video.listener.IGetChannels;
import com.jaldezo.base.video.listener.IOnGetDeviceResponse;
import com.jaldezo.base.video.playstate.PlayArguments;
import com.jaldezo.base.video.playstate.StatusCollections;
import com.jaldezo.base.video.protocol.Lock;
import com.jaldezo.base.video.protocol.OWSP_StreamType;
import com.jaldezo.base.video.protocol._TLV_V_VideoModeRequest;
import com.jaldezo.base.video.protocol._TLV_V_VideoModeResponse;
import com.jaldezo.base.video.utils.Encrypt;
import com.jaldezo.base.video.utils.SaveBitmapToPng;

import glnk.client.GlnkClient;
import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.util.HashMap;

/***
 * 单个视频窗口view
 */
public class SingleVideoView extends RelativeLayout {
    private static final String TAG = SingleVideoView.class.getSimpleName();

    private final int CODE_MODE_FULL = 0;
    private final int CODE_MODE_NORMAL = 1;

    /**
     * Gesture states. onTouchEvent sets them and onDraw dispatches on them; after a release the
     * state is set to -1, which onDraw ignores.
     */
    private final int STATUS_MODE_INIT = 0;
    private final int STATUS_MODE_PTZ = 1;
    private final int STATUS_MODE_MOVE = 2;
    private final int STATUS_MODE_ZOOM = 3;
    private final int STATUS_DOUBLE_CLICK = 4;

    /**
     * A one-finger drag must move at least this many raw pixels on one axis before a pan/tilt
     * command is sent.
     */
    private static final int MIN_MOVE = 100;

    /**
     * scaleVideo clamps totalRatio to the range between MIN_ZOOM_RATIO and this value. A double
     * tap at the fitted scale jumps straight to this maximum.
     */
    private static final float MAX_ZOOM_RATIO = 4.0f;// 最大放大倍数
    private static final float MIN_ZOOM_RATIO = 1.0f;// 最大缩小倍数
    /**
     * Speed argument sent with every drag-driven pan/tilt command and with the stop command.
     */
    private static final int DEFAULT_PTZ_ARG = 4; // 默认的

    /**
     * Message codes handled by EventHandler. The talk timeout, unlock timeout and verification
     * codes are delayed messages that stopPlaying removes.
     */
    private static final int HANDLER_TALK_OPEN = 0;
    private static final int HANDLER_TALK_OPEN_SUCCEED = 1;
    private static final int HANDLER_TALK_OPEN_TIMEOUT = 2;
    private static final int HANDLER_TALK_OPEN_FAILED = 3;
    private static final int HANDLER_UNLUCK_TIMEOUT = 4;
    private static final int HANDLER_TRACK_OPEN = 5;
    private static final int HANDLER_SET_VERFY = 6;


    public int mIndex = -1; // 窗口index

    /**
     * Current absolute scale from video pixels to view pixels. initMatrix sets it to the fitted
     * scale, each pinch step multiplies it, and scaleVideo clamps it.
     */
    private float totalRatio = 1;

    /**
     * Fitted scale from the last initMatrix call. A touch-down compares against it to choose
     * camera steering or panning, and a double tap compares against it for equality to choose
     * zoom-in or refit.
     */
    private float orgRatio = 1;

    private Context mContext = null;

    private String mVodFile = null;
    private AView mVideoView = null;
    private GlnkPlayer player = null;
    private TextView mTxtDebug = null;
    private TextView mTxtStatus = null;
    private TextView mTxtRec = null;
    private int LEFT_MARGIN = 10;
    private int BOTTOM_MARGIN = 2;
    private float mDensity = 1.0f;

    private long lastClickTime = 0;
    private int streamType = OWSP_StreamType.OWSP_VIEWMODE_SD;
    private int view_mode = 1;
    private int lastCMD = -1;
    private boolean hasSendCmd = false;
    private boolean isFocusView = false;
    private boolean talkFlag = false;
    /** 是否关闭视频流 */
    private boolean isCloseVideoStream = false;
    /**
     * Finger distance at the previous pinch step. The ratio of the new distance to this one gives
     * the step's scale factor.
     */
    private double lastDistance = 0;
    private int currentStatus = STATUS_MODE_INIT;
    /**
     * Frame size reported by the renderer's size callback. scaleVideo multiplies it by totalRatio
     * to get the displayed frame size.
     */
    private int renderHeight = 0;
    private int renderWidth = 0;
    /**
     * Displayed frame size in view pixels. The pan and zoom code use it to keep the frame's edges
     * outside the view.
     */
    private float curBitmapWidth = 0;
    private float curBitmapHeight = 0;
    /**
     * Pivot of the zoom: the midpoint of two fingers, or the raw position of a double tap.
     */
    private float[] centerPoint = new float[2];// 双指中心
    /**
     * Offset of the displayed frame's top-left corner inside the view. It is zero or negative on
     * an axis where the frame overflows the view.
     */
    private float[] totalTranslate = new float[2];// 总共的位移
    /**
     * Drag delta that the next moveVideo adds to totalTranslate, already zeroed on an axis that
     * would expose an edge.
     */
    private float[] movedDistance = new float[2];
    private GlnkDataSource source = null;
    private VideoRenderer mRender;
    /**
     * When true, initMatrix stretches each axis to fill the view and ignores the aspect ratio.
     */
    private boolean mFlattenMode = false;

    private boolean isTalkOpen = false;
    /**
     * Becomes true one second after a successful authorization through HANDLER_SET_VERFY. ptz and
     * stopPTZ only send commands while it is true; play() and onDisconnected clear it.
     */
    private boolean isVerification = false;
    private boolean isTalking = false;
    private boolean isTracking = false;

    public boolean getTalkFlag() {
        return talkFlag;
    }

    public void setTalkFlag(boolean talkFlag) {
        this.talkFlag = talkFlag;
    }

    private IOnGetDeviceResponse onGetDeviceResponse;
    private PlayArguments playArguments;
    private VideoDataSourceListener sourceListener;
    private IGetChannels channelListener;
    private VideoSizeChangedCallBack videoChangeListener;

    /**
     * Set once the two-second unlock timer has fired. A lock reply that arrives after that is
     * dropped so the listener gets only one result.
     */
    private boolean unLockTimeOutFlag;

    private float startX;
    private float startY;
    private float endX;
    private float endY;

    private boolean DebugMode = false;

    /**
     * Messages run on the looper of the thread that builds the view, so the talk and unlock
     * results reach the listener on that thread.
     */
    private EventHandler mEventHandler = new EventHandler(Looper.myLooper());

    /**
     * Milliseconds to wait for a talk reply before reporting -1 as a timeout.
     */
    private int Time_Out = 20000;
    private ImageView TrackImageView;
    private ImageView talkImgView;

    /**
     * Each constructor ends in prepare(), which creates the inner AView; setLayoutParams depends
     * on that view already existing.
     */
    public SingleVideoView(Context context) {
        super(context);
        prepare(context);
    }

    public SingleVideoView(Context context, int index) {
        super(context);
        mIndex = index;
        prepare(context);
    }

    public SingleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare(context);
    }

    /**
     * Mirrors the new width and height onto the inner AView and gives it a 2-pixel margin on every
     * side, so the video keeps matching the container.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        Log.v(TAG, "on setLayoutParams:width= " + params.width + " height = " + params.height);
        super.setLayoutParams(params);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        params2.width = params.width;
        params2.height = params.height;
        params2.setMargins(2, 2, 2, 2);
        mVideoView.setLayoutParams(params2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG, "size " + "w = " + w + " h=" + h + " oldw=" + oldw + " oldH =" + oldh);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRender == null) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getRawX();
                startY = ev.getRawY();
                if (ev.getPointerCount() == 1) {
                    // A second down within 500 ms counts as a double tap. Resetting lastClickTime
                    // to 0 keeps a third quick tap from also counting as one.
                    if (System.currentTimeMillis() - lastClickTime < 500)// 双击事件
                    {
                        centerPoint[0] = startX;
                        centerPoint[1] = startY;
                        currentStatus = STATUS_DOUBLE_CLICK;
                        invalidate();
                        lastClickTime = 0;
                        return true;
                    }
                    lastClickTime = System.currentTimeMillis();
                    // At the fitted scale or below, a drag steers the camera; zoomed in, it pans
                    // the picture.
                    if (totalRatio <= orgRatio) {
                        currentStatus = STATUS_MODE_PTZ;
                    } else {
                        currentStatus = STATUS_MODE_MOVE;
                    }
                } else if (ev.getPointerCount() == 2) {
                    currentStatus = STATUS_MODE_ZOOM;
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ev.getPointerCount() == 2) {
                    // Records the starting distance so the first MOVE gives a step scale near 1.
                    lastDistance = distanceBetweenFingers(ev);
                    currentStatus = STATUS_MODE_ZOOM;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                Log.d("dispatch", "dispatch onTouchEvent  ACTION_MOVE video");
                if (ev.getPointerCount() == 1) {
                    endX = ev.getRawX();
                    endY = ev.getRawY();
                    if (currentStatus == STATUS_MODE_PTZ) {
                        int xChange = (int) Math.abs(endX - startX);
                        int yChange = (int) Math.abs(endY - startY);
                        // Small drags are ignored and no command is sent. For example, a drag of
                        // 80 px by 60 px stays below 100 on both axes.
                        if (xChange < MIN_MOVE && yChange < MIN_MOVE) {
                            return false;
                        }
                        // The larger axis wins. For example, dx 150 and dy 40 is horizontal, and
                        // with endX greater than startX it sends action 11. A mainly vertical drag
                        // sends 9 when moving down the screen and 10 when moving up.
                        if (xChange > yChange) {
                            if (endX > startX) {
                                hasSendCmd = true;
                                ptz(11, DEFAULT_PTZ_ARG);
                            } else if (endX < startX) {
                                ptz(12, DEFAULT_PTZ_ARG);
                            } else {
                                return false;
                            }
                        } else {
                            if (endY > startY) {
                                ptz(9, DEFAULT_PTZ_ARG);
                            } else if (endY < startY) {
                                ptz(10, DEFAULT_PTZ_ARG);
                            } else {
                                return false;
                            }
                        }
                    } else if (currentStatus == STATUS_MODE_MOVE) {
                        currentStatus = STATUS_MODE_MOVE;
                        // The delta is dropped on any axis where it would pull an edge inside the
                        // view. Example: view width 1000, frame 2000, offset -500. A dx of +600
                        // gives 100, which is above 0, so it becomes 0. A dx of -600 gives -1100,
                        // and 1000 + 1100 = 2100 exceeds 2000, so it also becomes 0.
                        movedDistance[0] = endX - startX;
                        movedDistance[1] = endY - startY;
                        if (totalTranslate[0] + movedDistance[0] > 0) {
                            movedDistance[0] = 0;
                        } else if (getWidth() - (totalTranslate[0] + movedDistance[0]) > curBitmapWidth) {
                            movedDistance[0] = 0;
                        }
                        if (totalTranslate[1] + movedDistance[1] > 0) {
                            movedDistance[1] = 0;
                        } else if (getHeight() - (totalTranslate[1] + movedDistance[1]) > curBitmapHeight) {
                            movedDistance[1] = 0;
                        }
                        invalidate();
                        // Moving the start point makes each MOVE event contribute only its own
                        // increment.
                        startX = endX;
                        startY = endY;
                    }
                } else if (ev.getPointerCount() == 2) {
                    // Pinch step example: the distance goes from 200 to 250, so scale is 1.25 and
                    // a totalRatio of 2.0 becomes 2.5. The zoom pivots on the current midpoint of
                    // the fingers.
                    centerPointBetweenFingers(ev);
                    double endDistance = distanceBetweenFingers(ev);
                    // 两次距离之比，大于1表示放大，小于1表示缩小
                    float scale = (float) (endDistance / lastDistance);
                    if (mRender != null && scale > 0) {
                        totalRatio *= scale;
                        invalidate();
                        lastDistance = endDistance;
                        currentStatus = STATUS_MODE_ZOOM;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Ending a steering drag restores the name-and-channel label (only once verified)
                // and sends the stop command.
                if (currentStatus == STATUS_MODE_PTZ) {
                    if (playArguments.name != null && isVerification) {
                        updateStatus(playArguments.name + " " + getResources().getString(R.string.basic_label_channel, playArguments.channel + 1));
                    } else if (playArguments.ip != null && isVerification) {
                        updateStatus(playArguments.ip + " " + getResources().getString(R.string.basic_label_channel, playArguments.channel + 1));
                    }
                    stopPTZ();
                }
                // 无操作状态
                currentStatus = -1;

                Log.d("dispatch", "dispatch onTouchEvent  ACTION_UP video");
                // A release that moved less than 10 px on both axes is consumed here rather than
                // passed to the default handler.
                endX = ev.getX();
                endY = ev.getY();
                if (Math.abs(endX - startX) < 10 && Math.abs(endY - startY) < 10) {
                    Log.d(TAG, "dispatch " + "select the focus video multi");
                    return true;
                }

                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (currentStatus) {
            case STATUS_DOUBLE_CLICK:
                doubleClick();
                break;
            case STATUS_MODE_ZOOM:
                scaleVideo();
                break;
            case STATUS_MODE_MOVE:
                moveVideo();
                break;
            case STATUS_MODE_INIT:
                if (mRender != null) {
                    Matrix matrix = ((AViewRenderer) mRender).getMatrix();
                    int width = mRender.getVideoWidth();
                    int height = mRender.getVideoHeight();
                    initMatrix(matrix, width, height);
                }
                break;
            default:
                break;
        }
    }

    /**
     * mDensity must be read before the overlay methods, because their margins are scaled by it.
     * The AView is added first so the text and icon overlays sit above it.
     */
    private void prepare(Context context) {
        mContext = context;
        // A layout skips onDraw unless told otherwise, and onDraw applies the zoom, pan and refit.
        setWillNotDraw(false);
        mDensity = getResources().getDisplayMetrics().density;
        videoChangeListener = new VideoSizeChangedCallBack();
        sourceListener = new VideoDataSourceListener();
        addVideoView();
        addConnectStatus();
        addRecordStatus();
        addDebugStatus();
        addFlagView();
    }

    /**
     * Created only when DebugMode is true. updateDebugStatus checks for null, so the debug log is
     * otherwise a no-op.
     */
    private void addDebugStatus() {
        if (DebugMode) {
            RelativeLayout.LayoutParams txtParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            txtParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            txtParams.bottomMargin = (int) (BOTTOM_MARGIN * mDensity);
            txtParams.leftMargin = (int) (LEFT_MARGIN * mDensity);
            mTxtDebug = new TextView(getContext());
            mTxtDebug.setLayoutParams(txtParams);
            mTxtDebug.setTextColor(getResources().getColor(R.color.background_white)); // background_white
            addView(mTxtDebug);
        }
    }

    /**
     * Bottom-left label for connection state and name. A density of 2.0 puts it 20 px from the
     * left and 4 px from the bottom.
     */
    private void addConnectStatus() {
        RelativeLayout.LayoutParams txtParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        txtParams.bottomMargin = (int) (BOTTOM_MARGIN * mDensity);
        txtParams.leftMargin = (int) (LEFT_MARGIN * mDensity);
        mTxtStatus = new TextView(getContext());
        mTxtStatus.setLayoutParams(txtParams);
        mTxtStatus.setTextColor(getResources().getColor(R.color.background_white)); // background_white
        addView(mTxtStatus);
    }

    /**
     * Top-right recording label, hidden at once and shown only by updateRecStatus(true).
     */
    private void addRecordStatus() {
        RelativeLayout.LayoutParams recParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        recParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        recParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        recParams.topMargin = (int) (BOTTOM_MARGIN * mDensity);
        recParams.rightMargin = (int) (LEFT_MARGIN * mDensity);

        mTxtRec = new TextView(getContext());
        mTxtRec.setTextColor(getResources().getColor(R.color.RED));
        mTxtRec.setText(getResources().getString(R.string.basic_status_recording));
        addView(mTxtRec, recParams);
        updateRecStatus(false);
    }

    /**
     * The video surface fills the whole container and starts black.
     */
    private void addVideoView() {
        mVideoView = new AView(getContext());
        setAViewBackground(Color.BLACK);

        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        viewParams.leftMargin = 0;
        viewParams.topMargin = 0;
        addView(mVideoView, viewParams);
    }

    /**
     * Two 60x60 pixel icons at the top left, the tracking icon at x 5 and the talk icon at x 70.
     * Both start hidden and are toggled by the track and talk methods.
     */
    private void addFlagView() {
        RelativeLayout.LayoutParams trackFlagParams = new LayoutParams(60, 60);
        trackFlagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        trackFlagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        trackFlagParams.leftMargin = (5);
        trackFlagParams.topMargin = (5);
        TrackImageView = new ImageView(getContext());
        TrackImageView.setImageResource(R.drawable.moveableview_sound);
        TrackImageView.setAdjustViewBounds(true);
        TrackImageView.setVisibility(View.GONE);
        addView(TrackImageView, trackFlagParams);


        RelativeLayout.LayoutParams flagParams = new LayoutParams(60, 60);
        flagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        flagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        flagParams.leftMargin = (70);
        flagParams.topMargin = (5);
        talkImgView = new ImageView(getContext());
        talkImgView.setImageResource(R.drawable.moveableview_speaker);
        talkImgView.setAdjustViewBounds(true);
        talkImgView.setVisibility(View.GONE);
        addView(talkImgView, flagParams);
    }

    /**
     * Takes effect at the next initMatrix, for example after winSizeReset or setLayout.
     */
    public void setMatrixStyle(boolean isOriginal) {
        mFlattenMode = !isOriginal;

    }

    /**
     * Rebuilds the matrix and all gesture bookkeeping from scratch. Example for a 1000x600 view: a
     * 640x480 frame fits inside it, ratioX 1.5625 exceeds ratioY 1.25, so the frame is scaled by
     * 1.25 to 800x600 with a 100 px border each side. A 1920x1080 frame overflows more in width
     * (920 against 480), so it is scaled by 1000/1920 to 1000x562.5, offset 18.75 down, and the
     * stored height is truncated to 562. In flatten mode the same 640x480 frame is stretched by
     * 1.5625 by 1.25 and totalRatio takes the larger of the two.
     */
    private void initMatrix(Matrix matrix, int videoWdith, int videoHeight) {
        Log.v(TAG, "init Matrix");
        matrix.reset();
        int winWidth = getWidth();
        int winHeight = getHeight();
        if (mFlattenMode) {
            float ratioX = winWidth / (videoWdith * 1.0f);
            float ratioY = winHeight / (videoHeight * 1.0f);
            matrix.postScale(ratioX, ratioY);
            totalRatio = ratioY > ratioX ? ratioY : ratioX;
            float translateX = (winWidth - videoWdith * ratioX) / 2;
            float translateY = (winHeight - videoHeight * ratioY) / 2;
            matrix.postTranslate(translateX, translateY);
            curBitmapHeight = (int) (videoHeight * ratioY);
            curBitmapWidth = (int) (videoWdith * ratioX);
            totalTranslate[0] = translateX;
            totalTranslate[1] = translateY;
        } else {
            if (videoWdith <= winWidth && videoHeight <= winHeight) {
                float ratio = winWidth / (videoWdith * 1.0f);
                float ratioY = winHeight / (videoHeight * 1.0f);
                if (ratio > ratioY) { // 填充屏幕高度，两边留黑
                    matrix.postScale(ratioY, ratioY);
                    totalRatio = ratioY;
                    float translateX = (winWidth - videoWdith * ratioY) / 2;
                    matrix.postTranslate(translateX, 0);
                    curBitmapHeight = (int) (videoHeight * ratioY);
                    curBitmapWidth = (int) (videoWdith * ratioY);
                    totalTranslate[0] = translateX;
                    totalTranslate[1] = 0;
                } else { // 填充屏幕宽度，上下有黑。
                    matrix.postScale(ratio, ratio);
                    totalRatio = ratio;
                    float translateY = (winHeight - videoHeight * ratio) / 2;
                    matrix.postTranslate(0, translateY);
                    curBitmapHeight = (int) (videoHeight * ratio);
                    curBitmapWidth = (int) (videoWdith * ratio);
                    totalTranslate[0] = 0;
                    totalTranslate[1] = translateY;
                }
            } else {
                if ((videoWdith - winWidth) > (videoHeight - winHeight)) {
                    float ratio = winWidth / (videoWdith * 1.0f);
                    matrix.postScale(ratio, ratio);
                    totalRatio = ratio;
                    float translateY = (winHeight - videoHeight * ratio) / 2;
                    matrix.postTranslate(0, translateY);
                    curBitmapHeight = (int) (videoHeight * ratio);
                    curBitmapWidth = (int) (videoWdith * ratio);
                    totalTranslate[0] = 0;
                    totalTranslate[1] = translateY;
                } else {
                    float ratio = winHeight / (videoHeight * 1.0f);
                    matrix.postScale(ratio, ratio);
                    totalRatio = ratio;
                    float translateX = (winWidth - videoWdith * ratio) / 2;
                    matrix.postTranslate(translateX, 0);
                    curBitmapHeight = (int) (videoHeight * ratio);
                    curBitmapWidth = (int) (videoWdith * ratio);
                    totalTranslate[0] = translateX;
                    totalTranslate[1] = 0;
                }
            }
        }
        // Records the fitted scale, so until the next zoom totalRatio equals orgRatio. doubleClick
        // and onTouchEvent rely on that equality.
        orgRatio = totalRatio;
    }

    /**
     * Only acts while zoomed past the fitted scale. It rebuilds a uniform-scale matrix at the new
     * offset and commits that offset as the base for the next delta.
     */
    private void moveVideo() {
        if (totalRatio > orgRatio) {
            Matrix matrix = ((AViewRenderer) mRender).getMatrix();
            matrix.reset();
            float translateX = totalTranslate[0] + movedDistance[0];
            float translateY = totalTranslate[1] + movedDistance[1];
            matrix.postScale(totalRatio, totalRatio);
            matrix.postTranslate(translateX, translateY);
            totalTranslate[0] = translateX;
            totalTranslate[1] = translateY;
        }
    }

    /**
     * Zooms about centerPoint. The new offset is offset × step + pivot × (1 − step), which keeps
     * the pixel under the pivot still. Example: the shown scale is 1.25, offset 0, pivot 500, and
     * totalRatio becomes 2.5, so step is 2 and the offset is -500; the video pixel at 400 moves
     * from screen 500 to 400 × 2.5 − 500 = 500. The result is then clamped so no edge shows. An
     * axis where the frame as last drawn was narrower than the view is centred instead.
     */
    private void scaleVideo() {
        if (totalRatio > MAX_ZOOM_RATIO) {
            totalRatio = MAX_ZOOM_RATIO;
        } else if (totalRatio < MIN_ZOOM_RATIO) {
            totalRatio = MIN_ZOOM_RATIO;
        }
        Matrix matrix = ((AViewRenderer) mRender).getMatrix();
        // The scale on screen until now: the offset grows by the step from it, not by totalRatio.
        float[] shown = new float[9];
        matrix.getValues(shown);
        float stepX = totalRatio / shown[Matrix.MSCALE_X];
        float stepY = totalRatio / shown[Matrix.MSCALE_Y];
        matrix.reset();
        matrix.postScale(totalRatio, totalRatio);
        float scaledWidth = renderWidth * totalRatio;
        float scaledHeight = renderHeight * totalRatio;
        float translateX = 0f;
        float translateY = 0f;
        int winWidth = getWidth();
        int winHeight = getHeight();
        if (curBitmapWidth < winWidth) {
            translateX = (winWidth - scaledWidth) / 2;
        } else {
            translateX = totalTranslate[0] * stepX + centerPoint[0] * (1 - stepX);
            if (translateX > 0) {
                translateX = 0;
            } else if (winWidth - translateX > scaledWidth) {
                translateX = winWidth - scaledWidth;
            }
        }
        if (curBitmapHeight < winHeight) {
            translateY = (winHeight - scaledHeight) / 2;
        } else {
            translateY = totalTranslate[1] * stepY + centerPoint[1] * (1 - stepY);
            if (translateY > 0) {
                translateY = 0;
            } else if (winHeight - translateY > scaledHeight) {
                translateY = winHeight - scaledHeight;
            }
        }
        matrix.postTranslate(translateX, translateY);
        totalTranslate[0] = translateX;
        totalTranslate[1] = translateY;
        // Stores the new displayed size for the next pan or zoom clamp.
        curBitmapWidth = scaledWidth;
        curBitmapHeight = scaledHeight;
    }

    /**
     * 计算两指之间的距离
     *
     * @param event
     * @return
     */
    private double distanceBetweenFingers(MotionEvent event) {
        float disX = Math.abs(event.getX(0) - event.getX(1));
        float disY = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * 取两指的中心点坐标
     *
     * @param event
     */
    private void centerPointBetweenFingers(MotionEvent event) {
        // Midpoint in view coordinates, used as the zoom pivot.
        float xPoint0 = event.getX(0);
        float yPoint0 = event.getY(0);
        float xPoint1 = event.getX(1);
        float yPoint1 = event.getY(1);
        centerPoint[0] = (xPoint0 + xPoint1) / 2;
        centerPoint[1] = (yPoint0 + yPoint1) / 2;
    }

    /**
     * At the fitted scale, a double tap zooms to the maximum about the tap point. Otherwise it
     * refits the frame and returns to the init state, so each later draw keeps it fitted.
     */
    private void doubleClick() {
        if (orgRatio == totalRatio) {
            totalRatio = MAX_ZOOM_RATIO;
            scaleVideo();
        } else {
            if (mRender != null) {
                Matrix matrix = ((AViewRenderer) mRender).getMatrix();
                int width = mRender.getVideoWidth();
                int height = mRender.getVideoHeight();
                initMatrix(matrix, width, height);
                currentStatus = STATUS_MODE_INIT;
            }
        }
    }

    /**
     * Stops and releases the player before its data source.
     */
    private void stop() {
        if (player != null) {
            player.stop();
            player.release();
        }
        if (source != null) {
            source.stop();
            source.release();
        }
    }

    /**
     * Takes a string resource id and also appends that text to the debug log. Negative ids, such
     * as the -1 default passed to the status lookups, are skipped.
     */
    private void updateStatus(int statusId) {
        if (statusId >= 0) {
            updateDebugStatus(getResources().getString(statusId));
            mTxtStatus.setText(statusId);
            mTxtStatus.bringToFront();
        }
    }

    /**
     * Null is ignored, while an empty string clears the label, which is how stopPlaying resets it.
     */
    private void updateStatus(String statusTxt) {
        if (statusTxt != null) {
            mTxtStatus.setText(statusTxt);
            mTxtStatus.bringToFront();
        }
    }

    /**
     * Appends to the debug log with an arrow separator. When both the old text and the new entry
     * mention "rate", everything from the first "rate" in the old text is cut, so the newest rate
     * replaces the old tail: "connected ---> rate:12.0kb/s" plus a new rate becomes "connected
     * ---> rate:…". Only the last 400 characters are kept.
     */
    private void updateDebugStatus(String statusTxt) {
        if (statusTxt != null && mTxtDebug != null) {
            String oldTxt = mTxtDebug.getText().toString();
            oldTxt += " ---> ";

            if (statusTxt != null && statusTxt.contains("rate") && oldTxt.contains("rate")) {
                int index = oldTxt.indexOf("rate");
                oldTxt = oldTxt.substring(0, index);
            }
            statusTxt = oldTxt + statusTxt;
            if (statusTxt.length() > 400) {
                statusTxt = statusTxt.substring(statusTxt.length() - 400, statusTxt.length());
            }
            mTxtDebug.setText(statusTxt);
            mTxtDebug.bringToFront();
        }
    }

    private void updateRecStatus(boolean flag) {
        mTxtRec.setVisibility(flag ? View.VISIBLE : View.GONE);
        if (flag) {
            mTxtRec.bringToFront();
        }
    }

    /***
     * 获取对讲状态
     */
    public boolean getOpenTalkStatus() {
        return isTalkOpen;
    }

    public boolean getVerificationStatus() {
        return isVerification;
    }

    /**
     * With encryption on, the password goes through Encrypt and the three identifiers are set as
     * bytes on the channel. Otherwise the plain strings go to the data source.
     */
    private GlnkDataSource getDataSourceByGid(String gid, String user, String pwd, int channel, int streammode, int datatype, boolean isEncry) {
        GlnkDataSource source = new GlnkDataSource(GlnkClient.getInstance());

        if (isEncry) {
            byte[] encryptedPwd = Encrypt.getEncryPwdByte(pwd);
            source.getGlnkChannel().setMetaData(gid.getBytes(), user.getBytes(), encryptedPwd, channel, streammode, datatype);
        } else {
            source.setMetaData(gid, user, pwd, channel, streammode, datatype);
        }
        return source;
    }

    /**
     * Same choice as the GID variant, but the IP and port go through setMetaData2 in both
     * branches.
     */
    private GlnkDataSource getDataSourceByIp(String ip, int port, String user, String pwd, int channel, int streammode, int datatype, boolean isEncry) {
        GlnkDataSource source = new GlnkDataSource(GlnkClient.getInstance());

        if (isEncry) {
            byte[] psw = Encrypt.getEncryPwdByte(pwd);
            source.setMetaData2(ip, port, user.getBytes(), psw, channel, streammode, datatype);
        } else {
            source.setMetaData2(ip, port, user, pwd, channel, streammode, datatype);
        }
        return source;
    }

    /**
     * 播放在线视频
     *
     * @param pa 视频设备信息
     * @return
     */
    public synchronized boolean play(final PlayArguments pa, boolean isEncrypt) {
        isVerification = false;
        stopPlaying();
        if (pa == null) {
            throw new IllegalArgumentException("device cannot be null");
        }
        if (pa.fileType == 0) {
            mVodFile = pa.playFile;
        }
        switch (pa.connectType) {
            case 0:
                if (pa.gid == null || pa.gid.trim().length() <= 1) {
                    throw new IllegalArgumentException("GID is NUll");
                } else {
                    source = getDataSourceByGid(pa.gid, pa.user, pa.pwd, pa.channel, pa.steamMode, pa.dataType, isEncrypt);
                }
                break;
            case 1:
                if (pa.ip == null || pa.ip.trim().length() <= 1) {
                    throw new IllegalArgumentException("IP is NUll");
                } else {
                    source = getDataSourceByIp(pa.ip, pa.port, pa.user, pa.pwd, pa.channel, pa.steamMode, pa.dataType, isEncrypt);
                }
                break;
            default:
                throw new IllegalArgumentException("Connect type must to be 0 / 1 ");
        }


        // Each session gets a new renderer. Its size listener is attached before start so the
        // first frame size triggers initMatrix.
        mRender = new AViewRenderer(getContext(), mVideoView); //AView

        mRender.setOnVideoSizeChangedListener(videoChangeListener);
        source.setGlnkDataSourceListener(sourceListener);
        source.setTalkVolue(0.5);
        source.setTrackVole(1.5);

        // The player is prepared, given its source and display, and only then started.
        player = new GlnkPlayer();
        player.prepare();
        player.setDataSource(source);
        player.setDisplay(mRender);
        player.start();
        playArguments = pa;
        return true;
    }

    /***
     * 停止在线播放
     */
    public synchronized void stopPlaying() {
        closeTalkAndTrack();
        stopRecordVideo();
        stopPTZ();
        stop();
        clearScreen();
        player = null;
        source = null;
        mRender = null;
        playArguments = null;
        updateStatus("");
        if (mTxtDebug != null) {
            mTxtDebug.setText("");
        }
        talkFlag = false;
        hasSendCmd = false;
        // Drops a pending talk timeout, unlock timeout and verification so they cannot act on the
        // next session: report -1 or a failed unlock, or enable camera commands before it logs in.
        mEventHandler.removeMessages(HANDLER_TALK_OPEN_TIMEOUT);
        mEventHandler.removeMessages(HANDLER_UNLUCK_TIMEOUT);
        mEventHandler.removeMessages(HANDLER_SET_VERFY);
    }

    /**
     * Refits the frame on the next draw.
     */
    public void winSizeReset() {
        currentStatus = STATUS_MODE_INIT;
        invalidate();
    }

    /**
     * A zero width or height refits to the view. Otherwise the frame is stretched exactly onto the
     * given box: for 640x480 into 800x450 the scales are 1.25 and 0.9375, and both offsets work
     * out to about 0. totalRatio and the other gesture bookkeeping are not updated here.
     */
    public void winSizeSet(int width, int height) {
        if (mRender != null) {
            Matrix matrix = ((AViewRenderer) mRender).getMatrix();
            int videoWdith = mRender.getVideoWidth();
            int videoHeight = mRender.getVideoHeight();
            if (width == 0 || height == 0) {
                initMatrix(matrix, videoWdith, videoHeight);
            } else {
                matrix.reset();
                float ratio = width / (videoWdith * 1.0f);
                float ratioY = height / (videoHeight * 1.0f);
                matrix.postScale(ratio, ratioY);
                float translateY = (height - videoHeight * ratioY) / 2;
                float translateX = (width - videoWdith * ratio) / 2;
                matrix.postTranslate(translateX, translateY);
            }
        }
    }

    /***
     * 获取播放视频信息
     *
     * @return
     */
    public PlayArguments getPlayInfo() {
        return playArguments == null ? null : playArguments;
    }

    /***
     * 获取视频数据源
     *
     * @return null if not playing on this surface view.
     */
    public GlnkDataSource getSource() {
        return source;
    }

    public GlnkPlayer getPlayer() {
        return player;
    }

    /***
     * 获取当前播放的index
     *
     * @return
     */
    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setAViewBackground(int bgColor) {
        mVideoView.setBackgroundColor(bgColor);
    }
    public void setLayoutBg(int res) {
        setBackgroundColor(getResources().getColor(res));
    }

    /**
     * Lays out the view and marks the next draw to refit the frame to the new size.
     */
    public void setLayout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        currentStatus = STATUS_MODE_INIT;
    }

    /**
     * A lock request starts the two-second unlock timer even when no source exists or the send
     * fails. The method returns true only when a source exists and sendData returns 0.
     */
    public boolean sendDataToDevice(int type, byte[] data) {
        // 解锁请求，启动超时计时
        if (type == Lock.TLV_T_LOCK_REQ) {
            unLockTimeOutFlag = false;
            mEventHandler.sendEmptyMessageDelayed(HANDLER_UNLUCK_TIMEOUT, 2 * 1000);
        }
        return source != null && source.getGlnkChannel().sendData(type, data) == 0;
    }

    /**
     * 云台控制 action: 云台控制的类型 arg: 速度
     */
    public void ptz(int action, int arg) {
        lastCMD = action;
        if (source != null && isVerification) {
            source.getGlnkChannel().sendPTZCmd(action, arg);
            updateStatus(StatusCollections.ptzStatus.get(action, -1));
        }
        hasSendCmd = true;
    }

    /**
     * Action 0 is the stop command; it is sent only when verified. The recorded command state is
     * reset either way.
     */
    public void stopPTZ() {
        if (source != null && isVerification) {
            source.getGlnkChannel().sendPTZCmd(0, DEFAULT_PTZ_ARG);
        }
        lastCMD = -1;
        hasSendCmd = false;
    }

    /**
     * The icons are hidden only when a renderer exists.
     */
    private void clearScreen() {
        if (mRender != null) {
            mRender.clearScreen();
            mRender.release();
            TrackImageView.setVisibility(View.GONE);
            talkImgView.setVisibility(View.GONE);
        }
    }

    /**
     * Null whenever no player or renderer exists.
     */
    public Bitmap getFrame() {
        if (player == null || mRender == null) {
            return null;
        } else {
            return mRender.getFrame();
        }
    }

    /**
     * Saves the frame under the stream's name and then recycles the bitmap. A missing frame shows
     * a failure toast instead.
     */
    public void saveImage() {
        Bitmap bitmap_capture = getFrame();
        if (bitmap_capture != null) {
            SaveBitmapToPng.save(mContext, bitmap_capture, playArguments.name, "lt");
            if (!bitmap_capture.isRecycled()) {
                bitmap_capture.recycle();
            }
        } else {
            Toast.makeText(mContext, R.string.basic_screenshot_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Throws on a null or blank path, but only while a source exists; otherwise it just returns
     * false. The recording label is shown only when the source returns 0.
     */
    public boolean startRecordVideo(String filePath) {
        if (source != null) {
            if (filePath == null) {
                throw new IllegalArgumentException("filename must be not null");
            }
            if (filePath.trim().length() < 1) {
                throw new IllegalArgumentException("filename length must > 1");
            }

            boolean flag = source.startRecordVideo(2, filePath) == 0;
            updateRecStatus(flag);
            return flag;
        } else {
            return false;
        }
    }

    /**
     * Only acts while recording, then hides the label.
     */
    public void stopRecordVideo() {
        if (isRecording()) {
            if (source != null && source.isRecordingVideo()) {
                source.stopRecordVideo();
            }
            updateRecStatus(false);
        }
    }

    /**
     * Returns 0 if talking is already on, the result of startTalking otherwise, and -1 without a
     * source.
     */
    public int openTalk() {
        int rs = -1;
        if (source != null) {
            if (!source.isTalking()) {
                rs = source.startTalking();
            } else {
                rs = 0;
            }
            Log.e(TAG, "++++++++++++++ open talk rs = " + rs);
        } else {
            Log.e(TAG, "++++++++++++++ open talk source = null");
        }
        return rs;
    }

    /**
     * Tracking starts at once with its flag off. A background thread sends message 427 to the
     * device after a one-second pause.
     */
    public void openTrack() {
        if (source != null && !source.isTracking()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendDataToDevice(427, new byte[0]);
                }
            }).start();

            TrackImageView.setVisibility(View.VISIBLE);
            source.startTracking();
            source.setTrackFlag(false);
            Log.i(TAG, "++++++++++++++ open track ");
        }
    }

    /**
     * Hides the icon, then sends message 429 before stopping tracking.
     */
    public void closeTrack() {
        if (source != null) {
            TrackImageView.setVisibility(View.GONE);
            if (source.isTracking()) {
                sendDataToDevice(429, new byte[0]);
                source.stopTracking();
                Log.e(TAG, "++++++++++++++ close track ");
            }
        }
    }

    /**
     * The icons are hidden even without a source, but isTalkOpen is reset only when a source
     * exists.
     */
    public void closeTalkAndTrack() {
        talkImgView.setVisibility(View.GONE);
        TrackImageView.setVisibility(View.GONE);
        if (source != null) {
            if (source.isTalking()) {
                source.stopTalking();
            }
            if (source.isTracking()) {
                source.stopTracking();
            }
            isTalkOpen = false;
        }
    }

    /**
     * Talk opening runs through the handler, so its timeout and result handling happen on the
     * handler's looper.
     */
    public void startSendTalkCmd() {
        mEventHandler.sendEmptyMessage(HANDLER_TALK_OPEN);
    }

    /**
     * Shows the tracking icon whatever the result. Only a return of 0 marks tracking as on.
     */
    public boolean startTrackEnable() {
        if (player != null && source != null) {
            int res = source.setTrackFlag(true);
            TrackImageView.setVisibility(View.VISIBLE);
            Log.e(TAG, "set track enable res = " + res);
            if (res == 0) {
                isTracking = true;
                return true;
            } else {
                return false;
            }
        } else {
            Log.e(TAG, "set track enable source == null ");
            return false;
        }

    }

    /**
     * Hides the icon whatever the result. Only a return of 0 clears the tracking flag.
     */
    public boolean stopTrackEnalbe() {
        if (player != null && source != null) {
            int res = source.setTrackFlag(false);
            TrackImageView.setVisibility(View.GONE);
            Log.e(TAG, "set track disable res = " + res);
            if (res == 0) {
                isTracking = false;
                return true;
            } else {
                return false;
            }
        } else {
            Log.e(TAG, "set track disable player == null || source == null");
            return false;
        }

    }

    /**
     * Shows the talk icon whatever the result. Only a return of 0 sets isTalking.
     */
    public boolean startTalkEnable() {
        if (player != null && source != null) {
            int res = source.setTalkFlag(true);
            talkImgView.setVisibility(View.VISIBLE);
            Log.e(TAG, "set talk enable res = " + res);
            if (res == 0) {
                isTalking = true;
                return true;
            } else {
                return false;
            }
        } else {
            Log.e(TAG, "set talk enable player == null || source == null");
            return false;
        }
    }

    /**
     * Hides the talk icon first, even when nothing is playing.
     */
    public boolean stopTalkEnable() {
        talkImgView.setVisibility(View.GONE);
        if (player != null && source != null) {
            int res = source.setTalkFlag(false);
            Log.e(TAG, "set talk disable res = " + res);
            if (res == 0) {
                isTalking = false;
                return true;
            } else {
                return false;
            }
        } else {
            Log.e(TAG, "set talk disable player == null || source == null");
            return false;
        }
    }

    public void setChannelUpdateListener(IGetChannels listener) {
        channelListener = listener;
    }

    public void setOnGetDeviceResponse(IOnGetDeviceResponse response) {
        onGetDeviceResponse = response;
    }

    public int getStreamType() {
        return streamType;
    }

    public boolean getCloseVideoStreamState() {
        return isCloseVideoStream;
    }

    public void setCloseVideoStreamState(boolean isSuppend) {
        isCloseVideoStream = isSuppend;
    }

    /**
     * 切换视频标清高清
     */
    public void actionSwitchStream() {
        if (source != null) {
            _TLV_V_VideoModeRequest switchStream = new _TLV_V_VideoModeRequest();
            switchStream.channel = (short) playArguments.channel;
            // 当前设置的视频质量
            switchStream.mode = streamType == OWSP_StreamType.OWSP_VIEWMODE_HD ? OWSP_StreamType.OWSP_VIEWMODE_SD : OWSP_StreamType.OWSP_VIEWMODE_HD;
            int res = source.getGlnkChannel().sendData(431, switchStream.serialize());
            if (res == 0) {
                streamType = switchStream.mode;
            }
        }
    }

    public boolean isTalking() {
        return isTalking;
    }

    /**
     * Asks the source directly, unlike isTalking, which returns the cached flag.
     */
    public boolean isTracking() {
        return source != null && source.isTracking();
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    public boolean isRecording() {
        return source != null ? source.isRecordingVideo() : false;
    }

    /**
     * Receives the data source's events. Most handlers return early once stopPlaying has nulled
     * the player or source, so late events from an old session do not touch the view.
     */
    class VideoDataSourceListener implements GlnkDataSourceListener {
        @Override
        public void onConnecting() {
            if (player == null || source == null) {
                return;
            }
            Log.v("", "连接视频中....");
            updateStatus(R.string.basic_connecting); // basic_connecting

        }

        @Override
        public void onAuthorized(int result) {
            // The listener hears of every result, but only result 1 continues. Then the stored
            // file is requested, the name or IP label is shown, a missing lock status for the GID
            // is stored as 2, the channel count is reported for channel 0, and verification is
            // scheduled one second later. That schedule depends on a channel listener being set.
            Log.v("", "验证结果 result = " + result);
            if (onGetDeviceResponse != null && playArguments != null) {
                onGetDeviceResponse.onVideoAuthed(result);
                onGetDeviceResponse.onConnectedStatus(playArguments.gid, true);
            }
            if (result == 1) // 已连接视频
            {
                // 请求远程回放文件
                if (mVodFile != null && player != null) {
                    GlnkDataSource source = (GlnkDataSource) player.getDataSource();
                    source.remoteFileRequest(mVodFile);
                }
                if (playArguments != null) {
                    if (playArguments.name != null) {
                        updateStatus(playArguments.name + " " + getResources().getString(R.string.basic_label_channel, playArguments.channel + 1));
                    } else if (playArguments.ip != null) {
                        updateStatus(playArguments.ip + " " + getResources().getString(R.string.basic_label_channel, playArguments.channel + 1));
                    }
                    SharedPreferences sp = getContext().getApplicationContext().getSharedPreferences("status", Context.MODE_APPEND);

                    if (playArguments.gid != null || playArguments.ip != null) {
                        int lockStatus = sp.getInt(playArguments.gid, -1);
                        if (lockStatus < 0) {
                            lockStatus = 2;
                            sp.edit().putInt(playArguments.gid, lockStatus).apply();
                        }
                        if (channelListener != null && !(player.getDataSource() == null)) {
                            if (playArguments.channel == 0) {
                                HashMap<String, Object> hashMap = ((GlnkDataSource) player.getDataSource()).getDeviceInfo();
                                if (hashMap.containsKey("channelNum")) {
                                    int channelTotal = (Integer) hashMap.get("channelNum");
                                    channelListener.onUpdateChannels(playArguments, channelTotal);
                                }
                            }
                            mEventHandler.sendEmptyMessageDelayed(HANDLER_SET_VERFY, 1 * 1000);
                        }
                    }
                }
            }
        }

        @Override
        public void onPermision(int i) {

        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            if (player == null || source == null) {
                return;
            }
            updateDebugStatus("onConnected mode:" + mode + ",ip:" + ip + ",port:" + port);
            Log.v("", "已连接视频");
            updateStatus(R.string.basic_connected);
        }

        @Override
        public void onModeChanged(int mode, String ip, int port) {
            updateDebugStatus("onConnected mode:" + mode + ",ip:" + ip + ",port:" + port);
        }

        @Override
        public void onReConnecting() {
            Log.v("", "视频重连中...");
            updateStatus(R.string.basic_re_connecting);
        }

        @Override
        public void onDataRate(int rate) {
            updateDebugStatus("rate:" + rate / (float) 1024 + "kb/s");
        }

        @Override
        public void onDisconnected(int errcode) {
            // Cleared before the guard, so PTZ stays blocked even for a disconnect that arrives
            // after stopPlaying.
            isVerification = false;
            if (player == null || source == null) {
                return;
            }
            Log.v("", "连接视频失败：error code = " + errcode);
            if (onGetDeviceResponse != null && playArguments != null) {
                // 这种情况认为设备离线
                onGetDeviceResponse.onConnectedStatus(playArguments.gid, false);
            }
            // Shows the text mapped to the error code; unmapped codes fall back to -1, which
            // updateStatus skips.
            updateStatus(StatusCollections.errcodeStatus.get(errcode, -1));
        }

        @Override
        public void onLocalFileOpenResp(final int retCode, int totalTime) {

        }

        @Override
        public void onLocalFilePlayingStamp(int timeStamp) {

        }

        @Override
        public void onLocalFileEOF() {
        }

        @Override
        public void onIOCtrl(int type, byte[] payload) {
            Log.i(TAG, "-----onIOCtrl tlv = " + type);
            switch (type) {
                case Lock.TLV_T_LOCK_RSP: // 解锁应答
                    if (!unLockTimeOutFlag) {
                        mEventHandler.removeMessages(HANDLER_UNLUCK_TIMEOUT);
                        if (onGetDeviceResponse != null) {
                            onGetDeviceResponse.onVideoIoCtrl(type, payload);
                        }
                    }
                    break;
                case 431:
                case 432:
                    _TLV_V_VideoModeResponse resp = new _TLV_V_VideoModeResponse(payload);
                    Log.d(TAG, "switch response = " + resp.toString());
                    break;
                default:
                    if (onGetDeviceResponse != null) {
                        onGetDeviceResponse.onVideoIoCtrl(type, payload);
                    }
                    break;
            }
        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
            if (onGetDeviceResponse != null) {
                onGetDeviceResponse.onVideoIOCtrlByManu(data);
            }
        }

        @Override
        public void onOpenVideoProcess(int process) {

        }

        @Override
        public void onVideoFrameRate(int fps) {

        }

        @Override
        public void onAppVideoFrameRate(int fps) {

        }

        @Override
        public void onRemoteFileResp(int version, int result, int fileDuration) {
            if (onGetDeviceResponse != null) {
                onGetDeviceResponse.onVideoRemoteFileResp(version, result, fileDuration);
            }
        }

        @Override
        public void onRemoteFileEOF() {
            if (onGetDeviceResponse != null) {
                onGetDeviceResponse.onVideoRemoteFileEOF();
            }
        }

        @Override
        public void onEndOfFileCtrl(int videoCacheLen) {
        }

        @Override
        public void onTalkingResp(int errcode) {
            Log.i("打开对讲返回：", "打开对讲返回 result = " + errcode);
            if (player == null || source == null) {
                return;
            }
            // A code of 0x01 is success and also switches the talk flag off. Any other code posts
            // the failure message.
            if (errcode == 0x01) {
                mEventHandler.sendEmptyMessage(HANDLER_TALK_OPEN_SUCCEED);
                source.setTalkFlag(false);
            } else {
                mEventHandler.sendEmptyMessage(HANDLER_TALK_OPEN_FAILED);
            }
        }
    }

    /**
     * Refits the frame whenever the stream's frame size changes and keeps that size for
     * scaleVideo.
     */
    class VideoSizeChangedCallBack implements VideoRenderer.OnVideoSizeChangedListener {

        @Override
        public void onVideoSizeChanged(VideoRenderer render, int width, int height) {
            initMatrix(((AViewRenderer) render).getMatrix(), width, height);
            renderHeight = height;
            renderWidth = width;
        }
    }
    private class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // All cases run on the handler's looper. stopPlaying removes pending timeouts and
            // verification, so they cannot affect the next session.
            switch (msg.what) {
                case HANDLER_TALK_OPEN: // 开启对讲
                    if (player == null || source == null) {
                        return;
                    }
                    if (!isTalkOpen) {
                        // openTalk returns 0 when talking is already on; in that case the source
                        // reports talking and no timeout is armed. A non-zero result reports code
                        // 23 at once.
                        int rs = openTalk();
                        Log.e(TAG, "rs = " + rs);
                        if (rs == 0) {
                            if (!source.isTalking()) {
                                this.sendEmptyMessageDelayed(HANDLER_TALK_OPEN_TIMEOUT, Time_Out);
                            }
                        } else {
                            if (onGetDeviceResponse != null) {
                                onGetDeviceResponse.onVideoTalkResponse(23);
                            }
                        }

                    }

                    break;
                // Cancels the pending timeout so a late timeout cannot override the success.
                case HANDLER_TALK_OPEN_SUCCEED:
                    mEventHandler.removeMessages(HANDLER_TALK_OPEN_TIMEOUT);
                    isTalkOpen = true;
                    if (onGetDeviceResponse != null) {
                        onGetDeviceResponse.onVideoTalkResponse(1);
                    }
                    break;
                case HANDLER_TALK_OPEN_TIMEOUT: // 超时
                    isTalkOpen = false;
                    if (onGetDeviceResponse != null) {
                        onGetDeviceResponse.onVideoTalkResponse(-1);
                    }
                    break;
                case HANDLER_TALK_OPEN_FAILED:
                    mEventHandler.removeMessages(HANDLER_TALK_OPEN_TIMEOUT);
                    isTalkOpen = false;
                    if (onGetDeviceResponse != null) {
                        onGetDeviceResponse.onVideoTalkResponse(23);
                    }
                    break;
                // The flag is set only when a listener exists. A null payload then tells the
                // listener the unlock failed.
                case HANDLER_UNLUCK_TIMEOUT: // 解锁超时
                    if (onGetDeviceResponse != null) {
                        unLockTimeOutFlag = true;
                        onGetDeviceResponse.onVideoIoCtrl(Lock.TLV_T_LOCK_RSP, null);
                    }
                    break;
                case HANDLER_TRACK_OPEN:
                    openTrack();
                    break;
                case HANDLER_SET_VERFY:
                    // From here on, ptz and stopPTZ send commands and a release of a steering drag
                    // restores the label.
                    isVerification = true;
                    break;
            }
        }
    }
}
