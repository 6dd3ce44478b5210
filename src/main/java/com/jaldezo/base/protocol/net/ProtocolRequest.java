/*
 * Runs device requests one connection at a time. ProtocolSendData queues a ProtocolTask and starts
 * a pool worker if none is running; the worker waits until the current task has disconnected, then
 * connects the next one. Channel events reach DataSourcListener, which posts them to myHandler.
 * The handler sends the payload after login, keeps the link alive, and delivers replies or
 * failures to the task's callback. It then disconnects the task, which lets the worker move on. A
 * separate 60-second watchdog per request reports a timeout if that request is still queued or
 * still running.
 */
package com.jaldezo.base.protocol.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaldezo.base.protocol.utils.DataUtil;
import com.jaldezo.base.protocol.utils.ProtocolThreadPool;
import com.jaldezo.base.video.bean.DeviceInfo;

import glnk.client.DataSourceListener2;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ProtocolRequest {
	/**
	 * Handler message codes, set by DataSourcListener or the watchdog and dispatched in myHandler.
	 */
	private static final int RETURN_DATA = 1;
	private static final int AUTHORIZED_SUCCEED = 0;
	private static final int AUTHORIZED_FAILED = -1;
	private static final int CONNECTED_FAILED = -10;
	private static final int TIME_OUT = 3;
	private static final int RETURN_MANU_DATA = 2;
	private static final int CONNECT_KEEPALIEV = 5566;		//启动定时保活任务
	
	/**
	 * Each request's watchdog sleeps this many milliseconds (60 s) before checking whether the
	 * request still waits or runs.
	 */
	private static final int time_out_value = 60000;
	/**
	 * Keepalive interval in milliseconds; keepalives run from login until stopCurrentTask removes
	 * them.
	 */
	private static final int time_keepalive_value = 20000;
	private static final String TAG = "ProtocolRequest";
	// Read and changed by the worker thread and the main-thread handler.
	private volatile ProtocolTask currentTask;
	/**
	 * True while no worker is draining mTasks; executeTask starts a worker only when this is true.
	 */
	private volatile boolean taskCompleted = true;

    public static final int TYPE_BARE_DATA = -987;//自定义协议则填入此值
	private boolean PWD_ENCRY_DOOR = true;//协议加密开关,true为开启加密，false为关闭加密
	
	private static Queue<ProtocolTask> mTasks;
	private static volatile ProtocolRequest singleton;
	
	public static ProtocolRequest getInstanse(){
		if(singleton == null){
			synchronized(ProtocolRequest.class){
				if(singleton == null){
					singleton = new ProtocolRequest();
				}
				// The queue is created only here, inside the lock, on the first call.
				if(mTasks == null){
					mTasks =new ConcurrentLinkedQueue<ProtocolTask>();
				}
			}
		}
		return singleton;
	}
	
	public synchronized void ProtocolSendData(int executeType,DeviceInfo deviceInfo,byte[] arr,IProtocolResponse callBack){
		Log.v(TAG, "src data length = " + (arr == null ? 0 : arr.length));
		final ProtocolTask task = new ProtocolTask();
		task.taskId = System.currentTimeMillis();
		task.taskType = executeType;
		task.taskDevice = deviceInfo;
		task.dataArr = arr;
		task.callBack = callBack;
		task.dataSoureListener = new DataSourcListener();
		// Each task copies the encryption switch as it stands when the request is queued.
		task.setEncryDoor(PWD_ENCRY_DOOR);
		mTasks.add(task);
		executeTask();
				
		// Watchdog: after 60 s, a request still in the queue is removed and failed with
		// TLV_T_TIME_OUT. A request still running gets a TIME_OUT message, whose handler fails and
		// stops it. A request that has already finished triggers nothing.
		ProtocolThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time_out_value);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (hasTask(task.taskId)) {
					Log.v(TAG, "还未执行");
					Message msg = new Message();
					msg.what = TIME_OUT;
					msg.obj = callBack;
					myHandler.sendMessage(msg);
					mTasks.remove(task);
				}
				if(ProtocolRequest.this.currentTask != null && ProtocolRequest.this.currentTask.taskId == task.taskId){
					Message msg = new Message();
					msg.what = TIME_OUT;
					msg.obj = callBack;
					myHandler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Linear scan by taskId; the ConcurrentLinkedQueue iterator tolerates adds and polls made at
	 * the same time.
	 */
	private boolean hasTask(long taskId) {
		boolean result = false;
		for (ProtocolTask task : mTasks) {
			if (task.taskId == taskId) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RETURN_DATA:
				// Type 0x31 is dropped without finishing the task, so the task keeps waiting for
				// another reply or for the timeout.
				if (msg.arg1 == 0x31) {
					// nothing to do;
				} else {
					byte[] arr = (byte[]) msg.obj;
					Log.v(TAG, "return data = " + DataUtil.getHexString(arr));  //打印响应数据
					// The reply's TLV type is passed as resultType; the interface classes compare
					// it with their response constants.
					currentTask.callBack.onSuccessed(msg.arg1, arr);
					// Disconnecting makes complete() true, which lets the worker start the next
					// queued request.
					stopCurrentTask();

				}
				break;
			case RETURN_MANU_DATA:
				byte[] arr = (byte[]) msg.obj;
				Log.v(TAG, "return manu data = " + DataUtil.getHexString(arr));  //打印响应数据
				// onIOCtrlByManu never sets arg1, so resultType is 0 here.
				currentTask.callBack.onSuccessed(msg.arg1, arr);
				stopCurrentTask();
				break;
			case AUTHORIZED_SUCCEED:
				Log.v(TAG, "authorized succeed");
				if (currentTask != null) {
					// The payload is sent only after the device accepts the login; the first
					// keepalive follows 20 s later.
					currentTask.sendData();
					Message keepMsg = new Message();
					keepMsg.what = CONNECT_KEEPALIEV;
					myHandler.sendMessageDelayed(keepMsg,
							time_keepalive_value);
				}
				break;
			case CONNECTED_FAILED:
				Log.w(TAG, "connected fail");
				// Any disconnect, whatever its errcode, is reported as TLV_T_CONNECT_FAILED.
				currentTask.callBack.onFailed(IProtocolResponse.TLV_T_CONNECT_FAILED);
				stopCurrentTask();
				break;
			case AUTHORIZED_FAILED:
				Log.w(TAG, "login fail");
				// arg1 holds the authorization result, which is any value other than 1.
				currentTask.callBack.onFailed(msg.arg1);
				stopCurrentTask();
				break;
			case TIME_OUT:
				Log.w(TAG, "time out");
				IProtocolResponse callBack = (IProtocolResponse) msg.obj;
				callBack.onFailed(IProtocolResponse.TLV_T_TIME_OUT);
				// A request that timed out in the queue leaves the running one alone.
				if (currentTask != null && currentTask.callBack == callBack) {
					stopCurrentTask();
				}
				break;
			case CONNECT_KEEPALIEV:
				Log.v(TAG, "keep alive");
				// Reschedules itself every 20 s until stopCurrentTask removes the pending
				// keepalive message.
				currentTask.keepalive();
				Message keepMsg = new Message();
				keepMsg.what = CONNECT_KEEPALIEV;
				myHandler.sendMessageDelayed(keepMsg,time_keepalive_value);  //启动定时保活任务
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
		
	};
		
	/**
	 * Attached to each task's channel. It turns reply, authorization and disconnect events into
	 * myHandler messages, so requester callbacks run on the handler's thread.
	 */
	public class DataSourcListener extends DataSourceListener2{

		public DataSourcListener() {
		}

		public void onRecvDevRecVersion(int localRecVersion, int devRecVersion) {
		}

		@Override
		public void onIOCtrl(int type, byte[] arr) {
			super.onIOCtrl(type, arr);
			Log.v(TAG, "onIOCtrl type = "+type);
			Message msg = new Message();
			msg.what = RETURN_DATA;
			msg.arg1 = type;
			msg.obj = arr;
			myHandler.sendMessage(msg);
		}

		@Override
		public void onAuthorized(int result) {
			super.onAuthorized(result);
			Log.v(TAG, "onAuthorized");
			// A result of 1 means the login was accepted; any other result is forwarded as the
			// failure code.
			if (result == 1) {
				Message msg = new Message();
				msg.what = AUTHORIZED_SUCCEED;
				myHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = AUTHORIZED_FAILED;
				msg.arg1 = result;
				myHandler.sendMessage(msg);
			}
		}

		@Override
		public void onPermision(int permision) {
		}

		@Override
		public void onDisconnected(int errcode) {
			super.onDisconnected(errcode);
			Log.v(TAG, "onDisconnected errcode = "+errcode);
			Message msg = new Message();
			msg.what = CONNECTED_FAILED;
			msg.arg1 = errcode;
			myHandler.sendMessage(msg);
		}

		@Override
		public void onConnected(int mode, String host, int port) {		//连接设备成功后会回调此方法
			Log.v(TAG, "connect device succeed");
			super.onConnected(mode, host, port);
		}

		@Override
		public void onIOCtrlByManu(byte[] arr) {
			Log.v(TAG, "onIOCtrlByManu");
			Message msg = new Message();
			msg.what = RETURN_MANU_DATA;
			msg.obj = arr;
			myHandler.sendMessage(msg);
			super.onIOCtrlByManu(arr);
		}
	}

	/**
	 * Starts at most one worker, and only when the queue has items and taskCompleted shows no
	 * worker is active; with an empty queue it just resets the flag.
	 */
	private synchronized void executeTask(){
		if(mTasks.isEmpty() ){
			taskCompleted = true;
		}else if(taskCompleted){
			taskCompleted = false;
			ProtocolThreadPool.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					while(!mTasks.isEmpty()){
						// Waits in 50 ms steps until the current task has disconnected, because
						// complete() is true only then. The handler may clear currentTask meanwhile.
						ProtocolTask running;
						while((running = currentTask) != null && !running.complete()){
							try {
								Thread.sleep(50);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						synchronized (ProtocolRequest.this) {
							if(!mTasks.isEmpty()){
								// Releases any channel still held, such as one left by a failed
								// connect that kept currentTask set, before the next task takes
								// its place.
								stopCurrentTask();
								currentTask = mTasks.poll();
								// If start fails, connectToDev reports TLV_T_CONNECT_FAILED and
								// disconnects, so complete() is true and the loop moves on.
								currentTask.connectToDev();
								taskCompleted = false;
							}
						}
					}
					// Under the lock of ProtocolSendData, so a request queued after the check above
					// is still seen here or starts a worker of its own.
					synchronized (ProtocolRequest.this) {
						taskCompleted = true;
						executeTask();
					}
				}
			});
		}
	}

	/**
	 * Removes pending keepalives so none fires after the channel is gone, then disconnects and
	 * clears the current task, which ends the worker's wait.
	 */
	private synchronized void stopCurrentTask(){
		myHandler.removeMessages(CONNECT_KEEPALIEV);
		if(currentTask != null){
			currentTask.disconnectDev();
			currentTask = null;
		}
	}

}
