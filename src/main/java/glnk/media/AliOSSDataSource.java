/*
 * Wraps a natively implemented stream source and turns native callbacks into listener calls on a
 * looper thread. The constructor binds an EventHandler to the calling thread's looper, or to the
 * main looper, and then hands native_setup a weak reference to itself. Most public and package
 * methods forward straight to their native counterparts. Native code reports events through the
 * static postEventFromNative, which posts them to the handler. The handler then delivers them on
 * its looper thread as onDataRate or onEnds. start and stop do nothing on the Java side.
 */
package glnk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AliOSSDataSource extends BaseDataSource{
	  
	// used by the native code
	private long mNativeContext  = 0;
	/**
	 * Stays null only when neither the current nor the main looper exists; native events are then
	 * dropped in postEventFromNative.
	 */
	private EventHandler mEventHandler =null;
	private AliOSSDataSourceListener mAliOSSDataSourceListener = null;
	
	/**
	 * Values native code passes as `what`; handleMessage reacts only to these two and silently
	 * ignores any other code.
	 */
	private static final int ALI_OSS_DATASOURCE_ONDATARATE     = 10;  
	private static final int ALI_OSS_DATASOURCE_ONENDS         = 20; 
	
	
	public AliOSSDataSource()
	{
        Looper looper;
        // The constructing thread's looper comes first, so listener callbacks run on that thread;
        // the main looper is the fallback.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        
    	// Native code keeps only a weak reference, so it never keeps this object alive;
    	// postEventFromNative resolves it on each event.
    	native_setup(new WeakReference(this));

	}
	
	/*package*/int setPlayerDataSource(long iPlayer)
	{
		return native_setPlayerDataSource(iPlayer);
	}
	
	public int setMetaData(String serverURL, String uuid, String alimountpoint)
	{
		return native_setMetaData(serverURL, uuid, alimountpoint);
	}
	
	
	public int start()
	{
		return 0;
	}
	
	public void stop()
	{
	}
	
	
	public void release()
	{
		native_release();
	}
	
	/*package*/int speed(int totalframes, int ndroppeframes)
	{
		// totalframes is not forwarded; only the dropped-frame count reaches native code.
		return native_speed(ndroppeframes);
	}
	
	public int startTracking()
	{
		return native_startTracking();
	}
	
	public void stopTracking()
	{
		native_stopTracking();
	}
	
	public void seekTo(int nHour, int nMin, int nSec)
	{
		native_seekTo(nHour, nMin, nSec);
	}
	
	public int setPlayDate(String strDate)
	{
		return native_setPlayDate(strDate);
	}
	
	private static void postEventFromNative(Object weakthiz, int what,
            int arg1, int arg2, Object obj) {
		// If the object has already been collected, get() yields null and the event is discarded.
		AliOSSDataSource d = (AliOSSDataSource)((WeakReference)weakthiz).get();
		if (d == null)
		{
		    return;
		}
		    
		if (d.mEventHandler != null) {
		    // arg1 carries the payload, the data rate or the end code, which handleMessage passes
		    // on to the listener.
		    Message m = d.mEventHandler.obtainMessage(what, arg1, arg2, obj);
		    d.mEventHandler.sendMessage(m);
		}
	}
	
	public void setAliOSSDataSourceListener(AliOSSDataSourceListener l)
	{
		mAliOSSDataSourceListener = l;
	}
	
	public interface AliOSSDataSourceListener
	{
		void onDataRate(int datarate);
		void onEnds(AliOSSDataSource s, int what);
	}
	private static class EventHandler extends Handler {
		/**
		 * A strong reference, unlike the weak one held on the native side, so queued messages keep
		 * the source reachable until they are handled.
		 */
		private AliOSSDataSource mDataSource;

		public EventHandler(AliOSSDataSource ds, Looper looper) {
		    super(looper);
		    mDataSource = ds;
		}

		public void handleMessage(Message msg) {
		    switch(msg.what) {
		    case ALI_OSS_DATASOURCE_ONDATARATE:
		    {
		        	// The listener is read at dispatch time, so one set or cleared after an event
		        	// was queued still takes effect.
		        	if (mDataSource.mAliOSSDataSourceListener != null)
		        	{
		        		mDataSource.mAliOSSDataSourceListener.onDataRate(msg.arg1);
		        	}
		    }
		    	break;
		    	
		    case ALI_OSS_DATASOURCE_ONENDS:
		    {
		        	if (mDataSource.mAliOSSDataSourceListener != null)
		        	{
		        		mDataSource.mAliOSSDataSourceListener.onEnds(mDataSource, msg.arg1);
		        	}
		    }
		    	break;
		    }
		}
	}
	
	
	private final native int native_setMetaData(String serverURL, String uuid, String alimountpoint);
	private final native int native_start();
	private final native void native_stop();
	private final native int native_speed(int ndrop_p_s);
	private final native void native_release();
	private final native void native_setup(Object mediaoss_this);
	private final native int native_setPlayerDataSource(long iPlayer);
	private final native int native_startTracking();
	private final native void native_stopTracking();
	private final native void native_seekTo(int nHour, int nMin, int nSec);
	private final native int native_setPlayDate(String strDate);
	
	@Override
	int getStreamingType()
	{
		// Constant for this source type, independent of any metadata set.
		return 2;
	}
	
}
