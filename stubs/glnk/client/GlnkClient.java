// Stand-in for the P2P SDK's client: keeps the GIDs the app watches and reports whether the door device stand-in behind each is online.
package glnk.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import doordevice.DoorDevices;
import glnk.io.OnDeviceStatusChangedListener;

import java.util.LinkedHashSet;
import java.util.Set;

public class GlnkClient {
	/** Status values reported to OnDeviceStatusChangedListener.onChanged. */
	public static final int STATUS_OFFLINE = 0;
	public static final int STATUS_ONLINE = 1;

	private static GlnkClient instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<String> gids = new LinkedHashSet<String>();
	private OnDeviceStatusChangedListener listener;

	public static synchronized GlnkClient getInstance() {
		if (instance == null) {
			instance = new GlnkClient();
		}
		return instance;
	}

	public int init(Context context) {
		// the devices of this stand-in live in this process: they come up with the SDK
		DoorDevices.serveLanSearch();
		return 0;
	}

	public int start() {
		return 0;
	}

	public synchronized void release() {
		gids.clear();
		listener = null;
	}

	/** Watches a device; its status is reported to the listener. */
	public synchronized int addGID(String gid) {
		if (gids.add(gid) && listener != null) {
			report(listener, gid);
		}
		return 0;
	}

	/** Setting a listener reports the status of every watched device to it. */
	public synchronized void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener l) {
		listener = l;
		if (l != null) {
			for (String gid : gids) {
				report(l, gid);
			}
		}
	}

	private void report(final OnDeviceStatusChangedListener l, final String gid) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onChanged(gid, DoorDevices.find(gid) != null ? STATUS_ONLINE : STATUS_OFFLINE);
			}
		});
	}
}
