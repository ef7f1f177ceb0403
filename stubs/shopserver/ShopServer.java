// Replacement of the shop's server, which can't be had here: a small HTTP server on 127.0.0.1 that
// answers the app's front/<name>.xhtml requests from state loaded out of seed.json, and changes that
// state as the requests ask. Tests and the start run it in-process on a free port.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Predicate;

public class ShopServer {

	/** One front/<name>.xhtml request: its parameters in, a JSON tree (or an Html page) out. */
	public interface Endpoint {
		Object answer(Map<String, String> params);
	}

	/** A reply sent as an HTML page instead of JSON. */
	public static class Html {
		final String text;

		public Html(String text) {
			this.text = text;
		}
	}

	final Gson gson = new Gson();
	/** The whole state: one array per table, as seed.json lays them out. */
	final JsonObject state;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final byte[] placeholder;
	private final ServerSocket socket;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public ShopServer() throws IOException {
		state = JsonParser.parseString(new String(resource("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		placeholder = resource("placeholder.png");
		AccountEndpoints.register(this);
		HomeEndpoints.register(this);
		GoodsEndpoints.register(this);
		PurchaseEndpoints.register(this);
		OrderEndpoints.register(this);
		MemberEndpoints.register(this);
		RewardEndpoints.register(this);
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	public ShopServer start() {
		executor.execute(() -> {
			while (!socket.isClosed()) {
				try {
					Socket connection = socket.accept();
					try {
						executor.execute(() -> serve(connection));
					} catch (RejectedExecutionException e) {
						connection.close(); // stop() came first
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		return this;
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		executor.shutdownNow();
	}

	/** What Contains.baseUrl is set to. */
	public String baseUrl() {
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	void on(String name, Endpoint endpoint) {
		endpoints.put(name, endpoint);
	}

	/** One HTTP/1.1 request on the connection, answered and closed. */
	private void serve(Socket connection) {
		try (Socket c = connection) {
			InputStream in = c.getInputStream();
			String[] requestLine = readLine(in).split(" ");
			int length = 0;
			for (String header; !(header = readLine(in)).isEmpty();) {
				if (header.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(header.substring("content-length:".length()).trim());
				}
			}
			byte[] body = in.readNBytes(length);
			String target = requestLine.length > 1 ? requestLine[1] : "/";
			int query = target.indexOf('?');
			String path = (query < 0 ? target : target.substring(0, query)).replaceAll("^/+", "");
			Map<String, String> params = new HashMap<String, String>();
			parseForm(query < 0 ? null : target.substring(query + 1), params);
			parseForm(new String(body, StandardCharsets.UTF_8), params);
			answer(c.getOutputStream(), path, params);
		} catch (IOException e) {
			// the client went away
		}
	}

	private void answer(OutputStream out, String path, Map<String, String> params) throws IOException {
		if (path.startsWith("images/")) {
			send(out, 200, "image/png", placeholder);
			return;
		}
		Endpoint endpoint = null;
		if (path.startsWith("front/") && path.endsWith(".xhtml")) {
			endpoint = endpoints.get(path.substring("front/".length(), path.length() - ".xhtml".length()));
		}
		if (endpoint == null) {
			send(out, 404, "text/plain;charset=UTF-8", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Object answer;
		try {
			synchronized (state) {
				answer = endpoint.answer(params);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(out, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (answer instanceof Html) {
			send(out, 200, "text/html;charset=UTF-8", ((Html) answer).text.getBytes(StandardCharsets.UTF_8));
		} else {
			send(out, 200, "application/json;charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != '\n';) {
			if (b < 0) {
				throw new IOException("connection closed");
			}
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] resource(String name) throws IOException {
		InputStream in = ShopServer.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("missing " + name);
		}
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	// ---- state helpers for the endpoint groups ----

	/** A table of the state. */
	JsonArray table(String name) {
		if (!state.has(name)) {
			state.add(name, new JsonArray());
		}
		return state.getAsJsonArray(name);
	}

	/** The rows of a table that match. */
	List<JsonObject> rows(String table, Predicate<JsonObject> match) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement row : table(table)) {
			if (match.test(row.getAsJsonObject())) {
				found.add(row.getAsJsonObject());
			}
		}
		return found;
	}

	/** The first row whose field equals the value as text, or null. */
	JsonObject find(String table, String field, Object value) {
		for (JsonObject row : rows(table, r -> text(r, field) != null && text(r, field).equals(String.valueOf(value)))) {
			return row;
		}
		return null;
	}

	/** A field as text, or null when missing or null. */
	static String text(JsonObject row, String field) {
		JsonElement value = row.get(field);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	/** One more than the largest id in the table. */
	int nextId(String table, String idField) {
		int max = 0;
		for (JsonElement row : table(table)) {
			String id = text(row.getAsJsonObject(), idField);
			if (id != null) {
				max = Math.max(max, Integer.parseInt(id));
			}
		}
		return max + 1;
	}

	/** {"success": value} */
	static JsonObject result(String success) {
		JsonObject result = new JsonObject();
		result.addProperty("success", success);
		return result;
	}

	/** A copy of the row with only the named fields. */
	static JsonObject pick(JsonObject row, String... fields) {
		JsonObject copy = new JsonObject();
		for (String field : fields) {
			if (row.has(field)) {
				copy.add(field, row.get(field).deepCopy());
			}
		}
		return copy;
	}

	/** The rows of one page: currentPage counts from 1. */
	static <T> List<T> page(List<T> rows, Map<String, String> params) {
		int size = Integer.parseInt(params.get("pageSize"));
		int from = (Integer.parseInt(params.get("currentPage")) - 1) * size;
		return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
	}
}
