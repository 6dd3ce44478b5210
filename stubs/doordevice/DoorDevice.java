// Stand-in for one door device (reached through the P2P SDK stand-in): keeps its own state and answers the app's TLV requests from it.
package doordevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * Wire layouts (all little-endian; "result" is 1 for done, 2 for a wrong password):
 * <pre>
 * login          account compared ignoring case with "admin"; the password plain or as the app's
 *                Encrypt.getEncryPwdByte gives it. Wrong: onAuthorized(2).
 * 425 -> 426     unlock: int deviceId, byte[32] password (plain or encrypted), 6 bytes more
 *                -> short result, short reserve. A right password counts an unlock.
 * 427 -> 428     listen on (track), 429 -> 430 listen off: no body -> short result, short reserve
 * 431 -> 432     stream mode: short channel, short reserve, int mode (7 = HD, else SD)
 *                -> int deviceId, short channel, short reserve, then the 16-byte
 *                OWSP_VideoDataFormat (int codec, int bitrate, short width, short height,
 *                byte framerate, byte colorDepth, byte frameInterval, byte reserve)
 * 449 -> 450     login password: byte[32] user, byte[16] old, byte[16] new (both encrypted as
 *                DeviceRemoteSettingActivity does) -> short result, short reserve
 * 465 -> 466     reboot: any body -> short result, short reserve
 * 467 -> 468     server settings get: any body -> short result, byte push, byte md, byte email,
 *                byte delaytime, short reserve
 * 469 -> 470     server settings set: byte push, byte md, byte email, byte delaytime
 *                -> short result, short reserve
 * 471 -> 472     users get: any body -> 8 x _TLV_V_UserPWD (byte[32] name, byte[16] pwd, 4 reserve),
 *                8 reserve bytes (the layout of _TLV_V_SetUserListRequest)
 * 473 -> 474     users set: the same 424 bytes -> short result, short reserve
 * 475 -> 476     video on/off: byte bvideo (0 off), 3 reserve -> short result, short reserve
 * 477 -> 478     unlock password: byte[16] old, byte[16] new, 8 reserve (40 bytes) or byte[32] old,
 *                byte[32] new, 2 reserve (66 bytes), plain text -> short result, short reserve
 * 1007 -> 1008   clock: 40 bytes = byte istwelve, 3 reserve, int timezone (s), int dst (s),
 *                int sec (UTC epoch), int usec (ms), 20 reserve;
 *                otherwise (16 bytes, _TLV_V_TIMESYNREQ_NEW) int zone (min), short year, byte month,
 *                day, hour, minute, second, 1 reserve, int microsecond (ms)
 *                -> short result, byte[2] reserve
 * 0x1B1 -> 0x1B2 Wi-Fi list: any body -> int count, count x (byte[32] name, byte[32] ssid
 *                (the network's BSSID text), int level 0..100)
 * 0x1B3 -> 0x1B4 Wi-Fi config: byte[32] name, byte[128] ssid, byte[32] password
 *                -> int result (1 joined, 0 no such network)
 * other -> 1006  short the unknown type, short reserve
 * </pre>
 */
public class DoorDevice {
	public static final int RESULT_OK = 1;
	public static final int RESULT_PASSWORD_WRONG = 2;
	/** Record types: bits, as searchRemoteFile's type mask takes them. */
	public static final int RECORD_MOTION = 2;
	public static final int RECORD_ALARM = 4;
	/** Each recording lasts this long. */
	public static final int RECORD_SECONDS = 20;
	private static final int[] CHANNEL_COLOURS = {0xFF2E7D32, 0xFF1565C0, 0xFFEF6C00, 0xFF6A1B9A};

	public final String gid;
	/** Its in-process data port on 127.0.0.1, for the app's add-by-IP mode. */
	public final int port;
	public final int channels;
	private final String account = "admin";
	private String loginPwd;
	private String unlockPwd;
	private final byte[][] users = new byte[8][52];
	private int push = 1, md = 1, email = 0, delaytime = 5;
	private long clockOffset;
	private int zoneMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	private final List<String[]> visibleWifi;
	private String wifi;
	private String wifiPassword;
	private int unlocks;
	private int boots;
	private int lastPtz = -1;

	DoorDevice(String gid, String password, int channels, int port, String wifi, List<String[]> visibleWifi) {
		this.gid = gid;
		this.loginPwd = password;
		this.channels = channels;
		this.port = port;
		this.wifi = wifi;
		this.visibleWifi = visibleWifi;
	}

	public synchronized String loginPassword() { return loginPwd; }
	/** Its own unlock password once one is set (477), else the login password. */
	public synchronized String unlockPassword() { return unlockPwd != null ? unlockPwd : loginPwd; }
	public synchronized int unlocks() { return unlocks; }
	public synchronized int boots() { return boots; }
	public synchronized String wifi() { return wifi; }
	public synchronized String wifiPassword() { return wifiPassword; }
	public synchronized int lastPtz() { return lastPtz; }
	/** The device's own clock, as UTC milliseconds. */
	public synchronized long clock() { return System.currentTimeMillis() + clockOffset; }

	synchronized void joinWifi(String ssid, String password) {
		wifi = ssid;
		wifiPassword = password;
	}

	/** 1 for a right account and password, 2 otherwise. */
	public synchronized int login(byte[] user, byte[] pwd) {
		return account.equalsIgnoreCase(text(user)) && matches(pwd, loginPwd) ? RESULT_OK : RESULT_PASSWORD_WRONG;
	}

	public Session open(int channel, int streamMode) {
		return new Session(channel, streamMode);
	}

	public synchronized void ptz(int action) {
		lastPtz = action;
	}

	/** Answers one TLV request; returns {type} and the reply body through {@link Reply}. */
	public synchronized Reply handle(Session s, int type, byte[] in) {
		if (in == null) in = new byte[0];
		switch (type) {
			case 425: {
				boolean ok = matches(Arrays.copyOfRange(pad(in, 36), 4, 36), unlockPassword());
				if (ok) unlocks++;
				return result(426, ok);
			}
			case 427:
				s.listening = true;
				return result(428, true);
			case 429:
				s.listening = false;
				return result(430, true);
			case 431: {
				ByteBuffer b = le(pad(in, 8));
				short channel = b.getShort();
				b.getShort();
				s.hd = b.getInt() == 7;
				ByteBuffer r = le(ByteBuffer.allocate(24));
				r.putInt(0).putShort(channel).putShort((short) 0);
				r.putInt(0x34363248).putInt(s.hd ? 1024 : 512).putShort((short) s.width()).putShort((short) s.height());
				r.put((byte) 5).put((byte) 24).put((byte) 25).put((byte) 0);
				return new Reply(432, r.array());
			}
			case 449: {
				byte[] b = pad(in, 64);
				boolean ok = account.equalsIgnoreCase(text(Arrays.copyOfRange(b, 0, 32)))
						&& matches(Arrays.copyOfRange(b, 32, 48), loginPwd);
				if (ok) loginPwd = text(encode(trim(Arrays.copyOfRange(b, 48, 64))));
				return result(450, ok);
			}
			case 465:
				boots++;
				return result(466, true);
			case 467: {
				ByteBuffer r = le(ByteBuffer.allocate(8));
				r.putShort((short) RESULT_OK).put((byte) push).put((byte) md).put((byte) email).put((byte) delaytime);
				return new Reply(468, r.array());
			}
			case 469: {
				byte[] b = pad(in, 4);
				push = b[0];
				md = b[1];
				email = b[2];
				delaytime = b[3] & 0xFF;
				return result(470, true);
			}
			case 471: {
				ByteBuffer r = ByteBuffer.allocate(8 * 52 + 8);
				for (byte[] u : users) r.put(u);
				return new Reply(472, r.array());
			}
			case 473: {
				byte[] b = pad(in, 8 * 52);
				for (int i = 0; i < 8; i++) users[i] = Arrays.copyOfRange(b, i * 52, i * 52 + 52);
				return result(474, true);
			}
			case 475:
				s.videoOn = pad(in, 1)[0] != 0;
				return result(476, true);
			case 477: {
				int field = in.length >= 64 ? 32 : 16;
				byte[] b = pad(in, field * 2);
				boolean ok = matches(Arrays.copyOfRange(b, 0, field), unlockPassword());
				if (ok) unlockPwd = text(Arrays.copyOfRange(b, field, field * 2));
				return result(478, ok);
			}
			case 1007: {
				ByteBuffer b = le(pad(in, 16));
				try {
					if (in.length >= 40) {
						b.position(4);
						int timezone = b.getInt(), dst = b.getInt();
						long sec = b.getInt() & 0xFFFFFFFFL;
						int ms = b.getInt();
						zoneMinutes = (timezone + dst) / 60;
						clockOffset = sec * 1000 + ms - System.currentTimeMillis();
					} else {
						int zone = b.getInt();
						LocalDateTime t = LocalDateTime.of(b.getShort(), b.get(), b.get(), b.get(), b.get(), b.get());
						b.get();
						int ms = b.getInt();
						clockOffset = t.toInstant(ZoneOffset.ofTotalSeconds(zone * 60)).toEpochMilli() + ms - System.currentTimeMillis();
						zoneMinutes = zone;
					}
				} catch (RuntimeException e) {
					return result(1008, false);
				}
				return result(1008, true);
			}
			case 0x1B1: {
				ByteBuffer r = le(ByteBuffer.allocate(4 + visibleWifi.size() * 68));
				r.putInt(visibleWifi.size());
				for (int i = 0; i < visibleWifi.size(); i++) {
					String[] w = visibleWifi.get(i);
					r.put(Arrays.copyOf(w[0].getBytes(), 32));
					r.put(Arrays.copyOf(String.format("02:00:00:00:00:%02x", i + 1).getBytes(), 32));
					r.putInt(Integer.parseInt(w[1]));
				}
				return new Reply(0x1B2, r.array());
			}
			case 0x1B3: {
				byte[] b = pad(in, 192);
				String name = text(Arrays.copyOfRange(b, 0, 32));
				boolean seen = false;
				for (String[] w : visibleWifi) seen |= w[0].equals(name);
				if (seen) joinWifi(name, text(Arrays.copyOfRange(b, 160, 192)));
				ByteBuffer r = le(ByteBuffer.allocate(4));
				r.putInt(seen ? RESULT_OK : 0);
				return new Reply(0x1B4, r.array());
			}
			default: {
				ByteBuffer r = le(ByteBuffer.allocate(4));
				r.putShort((short) type);
				return new Reply(1006, r.array());
			}
		}
	}

	/** One recording on the card. */
	public static class Recording {
		public final String name;
		public final int channel;
		public final int type;
		public final LocalDateTime start;
		public final LocalDateTime end;

		Recording(String name, int channel, int type, LocalDateTime start) {
			this.name = name;
			this.channel = channel;
			this.type = type;
			this.start = start;
			this.end = start.plusSeconds(RECORD_SECONDS);
		}
	}

	/**
	 * The card holds, per channel, one recording at each full hour of the last two days of its
	 * clock: motion at even hours, alarm at odd ones.
	 */
	synchronized List<Recording> recordings() {
		LocalDateTime now = LocalDateTime.ofEpochSecond(clock() / 1000, 0, ZoneOffset.ofTotalSeconds(zoneMinutes * 60));
		LocalDateTime hour = now.withMinute(0).withSecond(0);
		List<Recording> list = new ArrayList<Recording>();
		for (int h = 47; h >= 0; h--) {
			LocalDateTime start = hour.minusHours(h);
			if (start.plusSeconds(RECORD_SECONDS).isAfter(now)) continue;
			int type = start.getHour() % 2 == 0 ? RECORD_MOTION : RECORD_ALARM;
			for (int c = 0; c < channels; c++) {
				String name = String.format("/mnt/sd/record/ch%d_%04d%02d%02d_%02d%02d%02d_%s.h264", c + 1,
						start.getYear(), start.getMonthValue(), start.getDayOfMonth(), start.getHour(), 0, 0,
						type == RECORD_MOTION ? "md" : "al");
				list.add(new Recording(name, c, type, start));
			}
		}
		return list;
	}

	/** Recordings of the masked channels (bit c = channel c) and types starting in the hours given. */
	public List<Recording> search(long channelMask, int typeMask, int sy, int sm, int sd, int sh, int ey, int em, int ed, int eh) {
		List<Recording> found = new ArrayList<Recording>();
		LocalDateTime from, to;
		try {
			from = LocalDateTime.of(sy, sm, sd, sh, 0, 0);
			to = LocalDateTime.of(ey, em, ed, eh, 59, 59);
		} catch (RuntimeException e) {
			return found;
		}
		for (Recording r : recordings()) {
			if ((channelMask >> r.channel & 1) != 0 && (typeMask & r.type) != 0
					&& !r.start.isBefore(from) && !r.start.isAfter(to)) {
				found.add(r);
			}
		}
		return found;
	}

	public Recording recording(String name) {
		for (Recording r : recordings()) {
			if (r.name.equals(name)) return r;
		}
		return null;
	}

	/** One connection's state: its channel, stream mode, video and audio switches, playback. */
	public class Session {
		public final int channel;
		/** 2 is the playback stream: no live video, only a requested recording. */
		public final int streamMode;
		volatile boolean hd;
		volatile boolean videoOn = true;
		volatile boolean listening;
		private Recording playing;
		private long playStart;

		Session(int channel, int streamMode) {
			this.channel = channel;
			this.streamMode = streamMode;
		}

		public DoorDevice device() { return DoorDevice.this; }
		public boolean listening() { return listening; }
		public int width() { return hd ? 640 : 320; }
		public int height() { return hd ? 480 : 240; }

		/** Starts playing a recording; null when the card has no such file. */
		public synchronized Recording play(String name) {
			playing = recording(name);
			playStart = System.currentTimeMillis();
			return playing;
		}

		/** True once a played recording has run its length. */
		public synchronized boolean playEnded() {
			return playing != null && System.currentTimeMillis() - playStart >= RECORD_SECONDS * 1000L;
		}

		/** The colour of the current frame, or 0 when nothing is sent. */
		public synchronized int frameColour() {
			if (!videoOn) return 0;
			if (streamMode == 2) {
				return playing != null && !playEnded() ? CHANNEL_COLOURS[playing.channel % CHANNEL_COLOURS.length] : 0;
			}
			return CHANNEL_COLOURS[channel % CHANNEL_COLOURS.length];
		}
	}

	/** A reply: its TLV type and body. */
	public static class Reply {
		public final int type;
		public final byte[] body;

		Reply(int type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	private static Reply result(int type, boolean ok) {
		ByteBuffer r = le(ByteBuffer.allocate(4));
		r.putShort((short) (ok ? RESULT_OK : RESULT_PASSWORD_WRONG));
		return new Reply(type, r.array());
	}

	/** The app's password encoding (Encrypt.EncrypKey with the key "lbtech"); applying it twice gives the text back. */
	static byte[] encode(byte[] src) {
		byte[] key = "lbtech".getBytes();
		byte[] out = new byte[src.length];
		for (int i = 0; i < src.length; i++) out[i] = (byte) (src[i] ^ (key[i % key.length] + 25));
		return out;
	}

	/** A password field matches as plain text or as the app's encoding of it. */
	static boolean matches(byte[] field, String pwd) {
		byte[] f = trim(field);
		return Arrays.equals(f, pwd.getBytes()) || Arrays.equals(f, trim(encode(pwd.getBytes())));
	}

	static byte[] trim(byte[] b) {
		int n = b.length;
		while (n > 0 && b[n - 1] == 0) n--;
		return Arrays.copyOf(b, n);
	}

	static String text(byte[] b) {
		String s = new String(b);
		int n = s.indexOf(0);
		return n < 0 ? s : s.substring(0, n);
	}

	private static byte[] pad(byte[] b, int n) {
		return b.length >= n ? b : Arrays.copyOf(b, n);
	}

	private static ByteBuffer le(byte[] b) {
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static ByteBuffer le(ByteBuffer b) {
		return b.order(ByteOrder.LITTLE_ENDIAN);
	}
}
