package com.scott.crash;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The app's handler of uncaught exceptions. With a callback registered (the main screen) a crash
 * goes to it on the main thread (it stops the screen's views), which restarts the app; otherwise to
 * the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private ERRORCallBack mCallBack;

	public interface ERRORCallBack {
		public void error();
	}

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init() {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public void setErrorCallBack(ERRORCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		final ERRORCallBack callBack = mCallBack;
		if (callBack != null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				callBack.error();
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callBack.error();
					}
				});
			}
		} else if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
