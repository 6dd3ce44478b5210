// Stand-in for the P2P SDK's video data source: a GlnkChannel to the door device stand-in whose video is one solid colour per channel; records frames as JPEGs one after another.
package glnk.media;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import doordevice.DoorDevice;
import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class GlnkDataSource extends BaseDataSource {
	private final GlnkChannel channel;
	private final Handler handler;
	private volatile GlnkDataSourceListener listener;
	private volatile boolean started;
	private volatile boolean authorized;
	private volatile boolean talking;
	private volatile boolean tracking;
	private boolean talkFlag;
	private boolean trackFlag;
	private double talkVolume;
	private double trackVolume;
	private FileOutputStream record;
	private boolean eofSent;
	private Bitmap frame;

	public GlnkDataSource(GlnkClient client) {
		handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
		channel = new GlnkChannel(new DataSourceListener2() {
			@Override
			public void onConnected(int mode, String ip, int port) {
				if (listener != null) listener.onConnected(mode, ip, port);
			}

			@Override
			public void onAuthorized(int result) {
				authorized = result == 1;
				if (listener != null) listener.onAuthorized(result);
			}

			@Override
			public void onPermision(int permision) {
				if (listener != null) listener.onPermision(permision);
			}

			@Override
			public void onDisconnected(int errcode) {
				authorized = false;
				if (listener != null) listener.onDisconnected(errcode);
			}

			@Override
			public void onIOCtrl(int type, byte[] data) {
				if (listener != null) listener.onIOCtrl(type, data);
			}

			@Override
			public void onIOCtrlByManu(byte[] data) {
				if (listener != null) listener.onIOCtrlByManu(data);
			}
		});
	}

	public GlnkChannel getGlnkChannel() {
		return channel;
	}

	public int setMetaData(String gid, String user, String pwd, int ch, int streamMode, int dataType) {
		return channel.setMetaData(gid.getBytes(), user.getBytes(), pwd.getBytes(), ch, streamMode, dataType);
	}

	public int setMetaData2(String ip, int port, byte[] user, byte[] pwd, int ch, int streamMode, int dataType) {
		return channel.setMetaData2(ip, port, user, pwd, ch, streamMode, dataType);
	}

	public int setMetaData2(String ip, int port, String user, String pwd, int ch, int streamMode, int dataType) {
		return channel.setMetaData2(ip, port, user.getBytes(), pwd.getBytes(), ch, streamMode, dataType);
	}

	public void setGlnkDataSourceListener(GlnkDataSourceListener l) {
		listener = l;
	}

	public void setTalkVolue(double volume) {
		talkVolume = volume;
	}

	public void setTrackVole(double volume) {
		trackVolume = volume;
	}

	@Override
	public int start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started && listener != null) listener.onConnecting();
			}
		});
		return channel.start();
	}

	@Override
	public void stop() {
		started = false;
		authorized = false;
		talking = false;
		tracking = false;
		stopRecordVideo();
		channel.stop();
	}

	@Override
	public void release() {
		stop();
	}

	@Override
	int getStreamingType() {
		return 1;
	}

	/** "channelNum": the device's channel count, once logged in. */
	public HashMap<String, Object> getDeviceInfo() {
		HashMap<String, Object> info = new HashMap<String, Object>();
		DoorDevice.Session s = channel.session();
		if (s != null) info.put("channelNum", s.device().channels);
		return info;
	}

	/** Plays a recording of the device's card; the answer comes through onRemoteFileResp. */
	public int remoteFileRequest(String file) {
		DoorDevice.Session s = channel.session();
		if (s == null) return -1;
		final DoorDevice.Recording r = s.play(file);
		synchronized (this) {
			eofSent = false;
		}
		channel.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onRemoteFileResp(1, r != null ? 1 : 0, r != null ? DoorDevice.RECORD_SECONDS : 0);
			}
		});
		return 0;
	}

	public int startTalking() {
		if (channel.session() == null) return -1;
		channel.post(new Runnable() {
			@Override
			public void run() {
				talking = true;
				if (listener != null) listener.onTalkingResp(1);
			}
		});
		return 0;
	}

	public void stopTalking() {
		talking = false;
	}

	public boolean isTalking() {
		return talking;
	}

	public int setTalkFlag(boolean flag) {
		if (channel.session() == null) return -1;
		talkFlag = flag;
		return 0;
	}

	public int startTracking() {
		if (channel.session() == null) return -1;
		tracking = true;
		return 0;
	}

	public void stopTracking() {
		tracking = false;
	}

	public boolean isTracking() {
		return tracking;
	}

	public int setTrackFlag(boolean flag) {
		if (channel.session() == null) return -1;
		trackFlag = flag;
		return 0;
	}

	public synchronized int startRecordVideo(int type, String path) {
		try {
			record = new FileOutputStream(path);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public synchronized void stopRecordVideo() {
		if (record != null) {
			try {
				record.close();
			} catch (IOException e) {
			}
			record = null;
		}
	}

	public synchronized boolean isRecordingVideo() {
		return record != null;
	}

	@Override
	synchronized Bitmap nextFrame() {
		DoorDevice.Session s = channel.session();
		if (!authorized || s == null) return null;
		if (s.playEnded() && !eofSent) {
			eofSent = true;
			channel.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) listener.onRemoteFileEOF();
				}
			});
		}
		int colour = s.frameColour();
		if (colour == 0) return null;
		if (frame == null || frame.getWidth() != s.width() || frame.getHeight() != s.height()) {
			frame = Bitmap.createBitmap(s.width(), s.height(), Bitmap.Config.ARGB_8888);
		}
		frame.eraseColor(colour);
		if (record != null) {
			frame.compress(Bitmap.CompressFormat.JPEG, 80, record);
		}
		return frame;
	}
}
