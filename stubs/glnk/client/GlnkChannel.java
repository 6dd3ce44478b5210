// Stand-in for the P2P SDK's channel to a device: connects in-process to the door device stand-in (doordevice.DoorDevices) and reports on the creating thread's looper, else the main one.
package glnk.client;

import android.os.Handler;
import android.os.Looper;

import doordevice.DoorDevice;
import doordevice.DoorDevices;

import java.util.List;

public class GlnkChannel {
	/** onDisconnected codes. */
	public static final int ERR_DISCONNECTED = 0;
	public static final int ERR_OFFLINE = 1;
	public static final int ERR_USER_PWD = 2;
	public static final int ERR_CHANNEL = 4;

	private final DataSourceListener2 listener;
	private final Handler handler;
	private String gid;
	private String ip;
	private int port;
	private byte[] user;
	private byte[] pwd;
	private int channel;
	private int streamMode;
	private volatile boolean running;
	private volatile DoorDevice.Session session;

	public GlnkChannel(DataSourceListener2 listener) {
		this.listener = listener;
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		handler = new Handler(looper);
	}

	public int setMetaData(byte[] gid, byte[] user, byte[] pwd, int channel, int streamMode, int dataType) {
		this.gid = new String(gid);
		this.ip = null;
		return setLogin(user, pwd, channel, streamMode);
	}

	public int setMetaData2(String ip, int port, byte[] user, byte[] pwd, int channel, int streamMode, int dataType) {
		this.gid = null;
		this.ip = ip;
		this.port = port;
		return setLogin(user, pwd, channel, streamMode);
	}

	private int setLogin(byte[] user, byte[] pwd, int channel, int streamMode) {
		this.user = user;
		this.pwd = pwd;
		this.channel = channel;
		this.streamMode = streamMode;
		return 0;
	}

	public void setModeChangeable(boolean changeable) {
	}

	/** Connects and logs in; the outcome comes through the listener. */
	public int start() {
		if (running) return -1;
		running = true;
		final DoorDevice device = gid != null ? DoorDevices.find(gid) : DoorDevices.findByAddress(ip, port);
		post(new Runnable() {
			@Override
			public void run() {
				if (device == null) {
					running = false;
					listener.onDisconnected(ERR_OFFLINE);
					return;
				}
				listener.onConnected(2, "127.0.0.1", device.port);
				if (!running) return;
				int result = device.login(user, pwd);
				if (result != DoorDevice.RESULT_OK) {
					listener.onAuthorized(result);
					// the device then closes the link; a channel stopped by then hears no more
					post(new Runnable() {
						@Override
						public void run() {
							running = false;
							listener.onDisconnected(ERR_USER_PWD);
						}
					});
				} else if (channel < 0 || channel >= device.channels) {
					running = false;
					listener.onDisconnected(ERR_CHANNEL);
				} else {
					session = device.open(channel, streamMode);
					listener.onAuthorized(result);
				}
			}
		});
		return 0;
	}

	public void stop() {
		running = false;
		session = null;
	}

	public void release() {
		stop();
	}

	public int keepliveReq() {
		return session != null ? 0 : -1;
	}

	public int sendData(int type, byte[] data) {
		DoorDevice.Session s = session;
		if (s == null) return -1;
		final DoorDevice.Reply reply = s.device().handle(s, type, data);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIOCtrl(reply.type, reply.body);
			}
		});
		return 0;
	}

	/** The device has no maker-specific commands. */
	public int sendManuData(byte[] data) {
		return -1;
	}

	public int sendPTZCmd(int action, int arg) {
		DoorDevice.Session s = session;
		if (s == null) return -1;
		s.device().ptz(action);
		return 0;
	}

	/** Lists the recordings of the masked channels (bit n-1 = channel n) and types in the hours given. */
	public int searchRemoteFile(long channelMask, int type, int startYear, int startMonth, int startDay, int startHour,
			int endYear, int endMonth, int endDay, int endHour) {
		DoorDevice.Session s = session;
		if (s == null) return -1;
		final List<DoorDevice.Recording> found = s.device().search(channelMask, type, startYear, startMonth, startDay,
				startHour, endYear, endMonth, endDay, endHour);
		post(new Runnable() {
			@Override
			public void run() {
				for (DoorDevice.Recording r : found) {
					listener.onRemoteFileSearchItem(r.name, r.type, r.start.getYear(), r.start.getMonthValue(),
							r.start.getDayOfMonth(), r.start.getHour(), r.start.getMinute(), r.start.getSecond(), 0,
							r.end.getYear(), r.end.getMonthValue(), r.end.getDayOfMonth(), r.end.getHour(),
							r.end.getMinute(), r.end.getSecond(), 0);
				}
				listener.onRemoteFileSearchResp(1, found.size());
			}
		});
		return 0;
	}

	/** The logged-in connection on the device, or null (for the SDK's data source). */
	public DoorDevice.Session session() {
		return session;
	}

	/** Runs on the channel's looper while the channel runs. */
	public void post(final Runnable r) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (running) r.run();
			}
		});
	}
}
