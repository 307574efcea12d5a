/*
 * A stand-in for FCM's legacy HTTP send endpoint (POST /fcm/send), which can't be reached from here.
 * It serves on 127.0.0.1 with the JDK's com.sun.net.httpserver, takes {"registration_ids":[...],"data":{...}},
 * keeps and prints each message that it takes, and answers with one result per token, computed from the request.
 * Run it on its own with `java stubs/fcm/FcmServer.java PORT`, or from a test with FcmServer.start(0).
 */
package fcm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class FcmServer {

	public static class Message {
		public final String token;
		public final Object data;

		Message(String token, Object data) {
			this.token = token;
			this.data = data;
		}
	}

	private final HttpServer server;
	private final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
	private final AtomicLong nextId = new AtomicLong(1);

	private FcmServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/fcm/send", this::handle);
		server.start();
	}

	// Port 0 takes a free one; getPort tells which.
	public static FcmServer start(int port) throws IOException {
		return new FcmServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public List<Message> getMessages() {
		return messages;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Unlike FCM's legacy endpoint, which answers 401 when the Authorization header lacks a valid
	 * server key, this handler never reads any request header.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer(exchange, 405, "{\"error\":\"POST only\"}");
			return;
		}
		Object body;
		try {
			body = new JsonReader(readAll(exchange.getRequestBody())).document();
		} catch (RuntimeException e) {
			body = null;
		}
		Object ids = body instanceof Map ? ((Map<?, ?>) body).get("registration_ids") : null;
		// Only registration_ids is read, so a request naming its single target with "to", which
		// FCM's legacy API accepts, gets 400 here.
		if (!(ids instanceof List)) {
			answer(exchange, 400, "{\"error\":\"registration_ids missing\"}");
			return;
		}
		Object data = ((Map<?, ?>) body).get("data");
		long multicastId = nextId.getAndIncrement();
		int success = 0;
		StringBuilder results = new StringBuilder();
		for (Object token : (List<?>) ids) {
			results.append(results.length() > 0 ? "," : "");
			// Any non-empty string token counts as delivered, unlike FCM, which reports
			// NotRegistered or InvalidRegistration for tokens it does not know.
			if (token instanceof String && ((String) token).length() > 0) {
				success++;
				messages.add(new Message((String) token, data));
				System.out.println("FCM stand-in took a message for " + token + ": " + data);
				results.append("{\"message_id\":\"0:").append(multicastId).append('%').append(nextId.getAndIncrement()).append("\"}");
			} else {
				results.append("{\"error\":\"InvalidRegistration\"}");
			}
		}
		// canonical_ids is always 0 here, whereas FCM sets it when it hands back a newer token for
		// a device.
		answer(exchange, 200, "{\"multicast_id\":" + multicastId + ",\"success\":" + success + ",\"failure\":" + (((List<?>) ids).size() - success)
				+ ",\"canonical_ids\":0,\"results\":[" + results + "]}");
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// Reads JSON into Maps, Lists, Strings, Doubles, Booleans and nulls; malformed text throws.
	private static class JsonReader {
		private final String text;
		private int pos;

		JsonReader(String text) {
			this.text = text;
		}

		Object document() {
			Object value = value();
			skipSpace();
			if (pos != text.length()) {
				throw new IllegalArgumentException("text after the JSON value at " + pos);
			}
			return value;
		}

		private Object value() {
			skipSpace();
			char c = text.charAt(pos);
			if (c == '{' || c == '[') {
				boolean object = c == '{';
				Map<String, Object> map = new LinkedHashMap<>();
				List<Object> list = new ArrayList<>();
				pos++;
				skipSpace();
				if (text.charAt(pos) != (object ? '}' : ']')) {
					do {
						if (object) {
							skipSpace();
							expect('"');
							String key = string();
							skipSpace();
							expect(':');
							map.put(key, value());
						} else {
							list.add(value());
						}
						skipSpace();
					} while (text.charAt(pos) == ',' && ++pos > 0);
				}
				expect(object ? '}' : ']');
				return object ? map : list;
			} else if (c == '"') {
				pos++;
				return string();
			}
			for (String word : new String[]{"true", "false", "null"}) {
				if (text.startsWith(word, pos)) {
					pos += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = pos;
			while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
				pos++;
			}
			return Double.valueOf(text.substring(start, pos));
		}

		// Reads the rest of a string whose opening quote is already read.
		private String string() {
			StringBuilder out = new StringBuilder();
			for (char c = text.charAt(pos++); c != '"'; c = text.charAt(pos++)) {
				if (c == '\\') {
					c = text.charAt(pos++);
					int escape = "bfnrt".indexOf(c);
					if (c == 'u') {
						c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
						pos += 4;
					} else if (escape >= 0) {
						c = "\b\f\n\r\t".charAt(escape);
					}
				}
				out.append(c);
			}
			return out.toString();
		}

		private void expect(char c) {
			if (text.charAt(pos++) != c) {
				throw new IllegalArgumentException("expected " + c + " at " + (pos - 1));
			}
		}

		private void skipSpace() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}
	}

	public static void main(String[] args) throws IOException {
		FcmServer server = start(Integer.parseInt(args[0]));
		System.out.println("FCM stand-in listening on http://127.0.0.1:" + server.getPort() + "/fcm/send");
	}
}
