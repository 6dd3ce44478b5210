// Stands for the push company's servers (pda_mao_api.php, getIpAndCountryCode.php): a small JDK HTTP server on this machine.
package pushserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sydefen.net.INetResponse;
import com.sydefen.utils.RC4_Base64_encode_decode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The alarm server keeps, for each phone token, each device's alarm switch ("1" on, "0" off) as
 * the app's RC4+Base64 JSON requests set it, and answers with INetResponse's codes. The IP check
 * answers the caller's address and this machine's country. It listens on the port of the setting
 * door.push.alarm (host:port), the address the app sends to.
 */
public class PushServer {
	private static PushServer running;
	private final Map<String, Map<String, String>> alarms = new ConcurrentHashMap<String, Map<String, String>>();
	private final RC4_Base64_encode_decode codec = new RC4_Base64_encode_decode();
	private HttpServer server;

	/** Starts the server once in this JVM and returns it. */
	public static synchronized PushServer start() throws IOException {
		if (running == null) {
			String address = System.getProperty("door.push.alarm");
			int port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
			running = new PushServer();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/pda_mao_api.php", running::alarmSet);
			server.createContext("/getIpAndCountryCode.php", running::checkIp);
			server.start();
			running.server = server;
		}
		return running;
	}

	/** Stops the server, as when the push company's servers are down; start() starts a new one. */
	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
	}

	/** The switch of that device for that phone token: "1", "0", or null if never set. */
	public String alarmOf(String token, String devno) {
		Map<String, String> devices = alarms.get(token);
		return devices == null ? null : devices.get(devno);
	}

	private void alarmSet(HttpExchange exchange) throws IOException {
		int re = answer(codec.decode2(new String(read(exchange.getRequestBody()), "UTF-8")));
		send(exchange, codec.encode2("{\"re\":" + re + "}"));
	}

	/** acttype 1 adds the phone's switches, 2 changes those of a phone already added. */
	private int answer(String json) {
		JsonObject request;
		try {
			request = JsonParser.parseString(json).getAsJsonObject();
		} catch (RuntimeException e) {
			return INetResponse.PARAMETER_ERROR;
		}
		if (text(request, "authkey").isEmpty())
			return INetResponse.ILLEGAL_KEY;
		String token = text(request, "token");
		if (token.isEmpty())
			return INetResponse.TOKEN_ERROR;
		String acttype = text(request, "acttype");
		if (!(acttype.equals("1") || acttype.equals("2")) || text(request, "ptype").isEmpty())
			return INetResponse.PARAMETER_ERROR;
		JsonArray dlist = request.has("dlist") && request.get("dlist").isJsonArray()
				? request.getAsJsonArray("dlist") : new JsonArray();
		Map<String, String> changes = new HashMap<String, String>();
		for (JsonElement device : dlist) {
			if (!device.isJsonObject())
				return INetResponse.DEVICE_INFO_ERROR;
			String devno = text(device.getAsJsonObject(), "devno");
			String flag = text(device.getAsJsonObject(), "flag");
			if (devno.isEmpty() || !(flag.equals("0") || flag.equals("1")))
				return INetResponse.DEVICE_INFO_ERROR;
			changes.put(devno, flag);
		}
		if (changes.isEmpty())
			return INetResponse.DEVICE_INFO_ERROR;
		if (acttype.equals("2") && !alarms.containsKey(token))
			return INetResponse.FAILURE;
		alarms.computeIfAbsent(token, t -> new ConcurrentHashMap<String, String>()).putAll(changes);
		return INetResponse.SUCCESSFUL;
	}

	private void checkIp(HttpExchange exchange) throws IOException {
		read(exchange.getRequestBody());
		JsonObject answer = new JsonObject();
		answer.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
		answer.addProperty("country_code", Locale.getDefault().getCountry());
		send(exchange, answer.toString());
	}

	private static String text(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || !value.isJsonPrimitive() ? "" : value.getAsString().trim();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			data.write(buffer, 0, n);
		return data.toByteArray();
	}

	private static void send(HttpExchange exchange, String body) throws IOException {
		byte[] data = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
