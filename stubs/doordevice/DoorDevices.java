// Stand-in for the door devices on the network: made from the setting door.devices; answers the app's UDP LAN search on 127.0.0.1.
package doordevice;

import com.mediatek.elian.ElianNative;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings (system properties):
 * <pre>
 * door.devices        GID[:password[:channels]],... the devices that exist (password 888888 and
 *                     1 channel when left out); any other GID is offline. Device i has the data
 *                     port 7001+i on 127.0.0.1 (add-by-IP mode).
 * door.devices.nowifi GID,... devices not yet on a Wi-Fi network (they answer the LAN search
 *                     only after 0x1B3 or smart link); the others are on "HomeNet"
 * door.wifi.scan      name:level,... the networks the devices see (default HomeNet:90,Office:70)
 * door.search.port    the UDP port of the LAN search (default 1500), on 127.0.0.1 only
 * </pre>
 * LAN search datagrams (little-endian):
 * <pre>
 * request  short type 0xA007, short length 32, byte[32] deviceId ("0" = every device)
 * reply    short type 0xA008, short length 52, byte[32] deviceId, byte[16] addr (dotted IPv4 text,
 *          "127.0.0.1"), int bindport (the device's data port)
 * </pre>
 * Each device on a Wi-Fi network answers with one reply datagram to the sender.
 */
public final class DoorDevices {
	public static final short SEARCH_REQUEST = (short) 0xA007;
	public static final short SEARCH_REPLY = (short) 0xA008;

	private static String builtFrom;
	private static Map<String, DoorDevice> devices;
	private static DatagramSocket searchSocket;

	static {
		// the devices not yet on a network listen for the phone's smart link
		ElianNative.addSmartConnectionListener(new ElianNative.SmartConnectionListener() {
			@Override
			public void onSmartConnection(String ssid, String password, String custom, byte authMode) {
				smartLink(ssid, password);
			}
		});
	}

	private DoorDevices() {
	}

	/** The devices of the setting; made anew when the setting changed. */
	private static synchronized Map<String, DoorDevice> devices() {
		String setting = System.getProperty("door.devices", "") + "|" + System.getProperty("door.devices.nowifi", "")
				+ "|" + System.getProperty("door.wifi.scan", "");
		if (devices == null || !setting.equals(builtFrom)) {
			reset();
		}
		return devices;
	}

	/** Switches the devices on afresh, with the state the settings give. */
	public static synchronized void reset() {
		builtFrom = System.getProperty("door.devices", "") + "|" + System.getProperty("door.devices.nowifi", "")
				+ "|" + System.getProperty("door.wifi.scan", "");
		List<String[]> scan = new ArrayList<String[]>();
		for (String w : System.getProperty("door.wifi.scan", "HomeNet:90,Office:70").split(",")) {
			if (w.trim().length() > 0) scan.add(w.trim().split(":", 2));
		}
		List<String> noWifi = Arrays.asList(System.getProperty("door.devices.nowifi", "").toUpperCase().split(","));
		devices = new LinkedHashMap<String, DoorDevice>();
		int i = 0;
		for (String entry : System.getProperty("door.devices", "").split(",")) {
			String[] f = entry.trim().split(":");
			if (f[0].length() == 0) continue;
			String gid = f[0];
			String wifi = noWifi.contains(gid.toUpperCase()) ? null : scan.isEmpty() ? null : scan.get(0)[0];
			devices.put(gid.toUpperCase(), new DoorDevice(gid, f.length > 1 ? f[1] : "888888",
					f.length > 2 ? Integer.parseInt(f[2]) : 1, 7001 + i++, wifi, scan));
		}
	}

	/** The device with this GID, or null when it is offline. */
	public static DoorDevice find(String gid) {
		return gid == null ? null : devices().get(gid.trim().toUpperCase());
	}

	/** The device at this address (127.0.0.1 or localhost and its data port), or null. */
	public static synchronized DoorDevice findByAddress(String ip, int port) {
		if (!"127.0.0.1".equals(ip) && !"localhost".equals(ip)) return null;
		for (DoorDevice d : devices().values()) {
			if (d.port == port) return d;
		}
		return null;
	}

	/**
	 * Smart link: every device not yet on a network joins the one whose SSID and password the
	 * phone sent. Returns how many joined.
	 */
	public static synchronized int smartLink(String ssid, String password) {
		int joined = 0;
		for (DoorDevice d : devices().values()) {
			if (d.wifi() == null) {
				d.joinWifi(ssid, password);
				joined++;
			}
		}
		return joined;
	}

	/** Starts answering the LAN search on 127.0.0.1 at door.search.port, once. */
	public static synchronized void serveLanSearch() {
		if (searchSocket != null) return;
		try {
			searchSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(),
					Integer.getInteger("door.search.port", 1500)));
		} catch (SocketException e) {
			// another copy of the devices already answers on this port
			return;
		}
		final DatagramSocket socket = searchSocket;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[1024];
				while (true) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(p);
						ByteBuffer in = ByteBuffer.wrap(buf, 0, p.getLength()).order(ByteOrder.LITTLE_ENDIAN);
						if (p.getLength() < 36 || in.getShort() != SEARCH_REQUEST) continue;
						String wanted = DoorDevice.text(Arrays.copyOfRange(buf, 4, 36));
						for (DoorDevice d : new ArrayList<DoorDevice>(devices().values())) {
							if (d.wifi() == null || !(wanted.equals("0") || wanted.equalsIgnoreCase(d.gid))) continue;
							ByteBuffer out = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
							out.putShort(SEARCH_REPLY).putShort((short) 52);
							out.put(Arrays.copyOf(d.gid.getBytes(), 32)).put(Arrays.copyOf("127.0.0.1".getBytes(), 16));
							out.putInt(d.port);
							socket.send(new DatagramPacket(out.array(), 56, p.getSocketAddress()));
						}
					} catch (Exception e) {
						if (socket.isClosed()) return;
					}
				}
			}
		}, "door-lan-search");
		t.setDaemon(true);
		t.start();
	}
}
