/*
 * Wraps a native LAN device search. The constructor stores the context and listener, then passes a
 * weak reference to itself to native_setup. start only launches the native search when the active
 * network is Wi-Fi. The private result and finish methods forward events to the listener when one
 * was given.
 */
package glnk.client.indep;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import glnk.client.OnLanSearchListener;

import java.lang.ref.WeakReference;

public final class LanSearchIndep {
	private Context mContext = null;
	
	public LanSearchIndep(Context context, OnLanSearchListener listener) {
		mContext = context;
		mListener = listener;
		native_setup(new WeakReference<LanSearchIndep>(this));
	} 
	
	/**
	 * Passes zero for both the search time and the interval.
	 */
	public int start() {
		return start(0, 0);
	}
	
	public int start(int searchingTime_ms, int interval_ms) {
		//添加网络检测
        ConnectivityManager conman =(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = conman.getActiveNetworkInfo();
        // Returns -3 without touching native code when there is no active network or when it is
        // not Wi-Fi, for example on mobile data.
        if (netinfo != null && netinfo.getType() == ConnectivityManager.TYPE_WIFI) 
			return native_start(searchingTime_ms, interval_ms);
		else 
			return -3;
	}
	 
	public void stop() {
		native_stop();
	}
	
	public void release() {
		native_release();
	}
	
	/**
	 * When the garbage collector finalizes the object, release runs here, so native_release also
	 * runs if release was already called explicitly.
	 */
	protected void finalize() throws Throwable {	
		release();
		super.finalize();
	}
	
    /**
     * Each callback below does nothing when the listener passed to the constructor was null.
     */
    private void onLanSearchResult(String gid, String ip) {
    	if (mListener != null)
    		mListener.onSearched(gid, ip);
    }
    
    private void onLanSearchResult2(String gid, String ip) {
    	if (mListener != null)
    		mListener.onSearched2(gid, ip);
    }
    
    private void onLanSearchFinish() {
    	if (mListener != null)
    		mListener.onSearchFinish();
    }
    
    private final native int native_start(int searchingTime_ms, int interval_ms);
    private final native int native_stop();
    private final native void native_release();
    private final native void native_setup(Object glnklanservref);
	
	private long mNativeContext = 0;
	private OnLanSearchListener mListener = null;
}
