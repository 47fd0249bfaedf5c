// Stand-in for the app's backend: an in-memory HTTP server on this machine.
package com.solvira.onlbam.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend: an in-memory HTTP server on 127.0.0.1:18091 (Constants.SERVER_URL).
 * POST /api/<method> (form-urlencoded or multipart) answers {"result_cd": int, "result_msg": "", "data": ...};
 * the handlers are registered per module in register(). GET serves the static pages the app opens
 * and the uploaded files (Db.files).
 * One instance per class loader; a later one (e.g. another Robolectric sandbox) takes the port over.
 */
public class StubServer {

	public static final int PORT = 18091;
	public static final String URL = "http://127.0.0.1:" + PORT;
	private static final String STOP_PATH = "/stub/stop";
	private static final Gson GSON = new Gson();

	/** One backend method. */
	public interface Api {
		Res call(Req req);
	}

	/** A page computed per request (GET or POST): its HTML, or "redirect:" + the address to send the browser to. */
	public interface Page {
		String call(Req req);
	}

	public static class Req {
		public final Map<String, String> fields = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();

		public String s(String name) {
			String v = fields.get(name);
			return v == null ? "" : v;
		}

		public int i(String name) {
			try {
				return Integer.parseInt(s(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	public static class Res {
		final int cd;
		final String msg;
		final JsonElement data;

		Res(int cd, String msg, Object data) {
			this.cd = cd;
			this.msg = msg;
			this.data = data == null ? null : GSON.toJsonTree(data);
		}
	}

	static Res ok(Object data) {
		return new Res(0, "", data);
	}

	static Res err(int cd, String msg) {
		return new Res(cd, msg, null);
	}

	private static StubServer _instance;

	public Db db;
	private final Map<String, Api> _apis = new HashMap<>();
	private final Map<String, String> _pages = new HashMap<>();
	private final Map<String, Page> _dynamicPages = new HashMap<>();
	private final List<String> _calls = new ArrayList<>();
	private final Map<String, Res> _next = new HashMap<>();
	private final Map<String, String> _config = new LinkedHashMap<>();
	private String _latestVersion = "";
	private boolean _mustUpdate = false;
	private HttpServer _http;

	public static synchronized StubServer start() {
		if (_instance == null || _instance._http == null) {
			_instance = new StubServer();
			_instance.listen();
		}
		return _instance;
	}

	public synchronized void stop() {
		if (_http != null) _http.stop(0);
		_http = null;
	}

	private StubServer() {
		reset();
		page("/agree/agree_use.html", "이용약관", "서비스 이용약관 본문입니다.");
		page("/agree/agree_policy.html", "개인정보 처리방침", "개인정보 처리방침 본문입니다.");
		register();
	}

	// ===================================================================================
	// handlers, one line per backend method
	// ===================================================================================
	private void register() {
		api("common_check_app_version", this::common_check_app_version);
		AccountApi.register(this);
		MatchApi.register(this);
		ZzimApi.register(this);
		ChatApi.register(this);
		BoardApi.register(this);
		AlarmApi.register(this);
		MoreApi.register(this);
		StoreApi.register(this);
	}

	void api(String method, Api api) {
		_apis.put(method, api);
	}

	// ===================================================================================
	// test controls
	// ===================================================================================
	/** Back to the initial state: no data, no calls, default config, no newer version. */
	public synchronized void reset() {
		db = new Db();
		_calls.clear();
		_next.clear();
		_config.put("login_naver_yn", "Y");
		_config.put("login_kakao_yn", "Y");
		_config.put("match_yn", "Y");
		_config.put("match_add_yn", "Y");
		_config.put("ad_profile_yn", "N");
		_latestVersion = "";
		_mustUpdate = false;
	}

	/** The version the server offers; "" = none. */
	public synchronized void setLatestVersion(String version, boolean mustUpdate) {
		_latestVersion = version;
		_mustUpdate = mustUpdate;
	}

	/** A config_info flag (login_naver_yn, login_kakao_yn, match_yn, match_add_yn, ad_profile_yn). */
	public synchronized void config(String key, String yn) {
		_config.put(key, yn);
	}

	/** The method's next call gets this answer instead (data null: none); a negative code fails it with HTTP 500. */
	public synchronized void answerNext(String method, int cd, String msg, Object data) {
		_next.put(method, new Res(cd, msg, data));
	}

	/** Method names received on /api/, in order. */
	public synchronized List<String> calls() {
		return new ArrayList<>(_calls);
	}

	// ===================================================================================
	// common
	// ===================================================================================
	private Res common_check_app_version(Req req) {
		boolean newer = !_latestVersion.isEmpty() && compareVersion(_latestVersion, req.s("app_version")) > 0;
		JsonObject data = new JsonObject();
		data.addProperty("new_app_version", newer ? _latestVersion : "");
		data.addProperty("new_must_update", newer ? (_mustUpdate ? "Y" : "N") : "");
		data.add("config_info", configInfo());
		return ok(data);
	}

	JsonObject configInfo() {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, String> e : _config.entrySet()) o.addProperty(e.getKey(), e.getValue());
		return o;
	}

	// ===================================================================================
	// HTTP
	// ===================================================================================
	private void listen() {
		for (int attempt = 0; ; attempt++) {
			try {
				_http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
				break;
			} catch (BindException e) {
				// Held by an instance of another class loader: ask it to stop, then retry.
				if (attempt == 0) askToStop();
				if (attempt > 50) throw new IllegalStateException("port " + PORT + " is busy", e);
				sleep(100);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		_http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		_http.createContext("/", this::handle);
		_http.start();
	}

	private static void askToStop() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + STOP_PATH).openConnection();
			c.getResponseCode();
			c.disconnect();
		} catch (IOException ignored) {
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals(STOP_PATH)) {
				send(ex, 200, "text/plain", "bye");
				new Thread(this::stop).start();
			} else if (path.startsWith("/api/")) {
				String method = path.substring("/api/".length());
				Req req = parse(ex);
				Res res;
				synchronized (this) {
					_calls.add(method);
					Api api = _apis.get(method);
					res = _next.containsKey(method) ? _next.remove(method) : api == null ? err(404, "알 수 없는 요청입니다: " + method) : api.call(req);
				}
				if (res.cd < 0) {
					send(ex, 500, "text/plain; charset=utf-8", "server fault");
					return;
				}
				JsonObject body = new JsonObject();
				body.addProperty("result_cd", res.cd);
				body.addProperty("result_msg", res.msg);
				if (res.data != null) body.add("data", res.data);
				send(ex, 200, "application/json; charset=utf-8", body.toString());
			} else if (_dynamicPages.containsKey(path)) {
				Req req = parse(ex);
				String out;
				synchronized (this) {
					out = _dynamicPages.get(path).call(req);
				}
				boolean redirect = out.startsWith("redirect:");
				if (redirect) ex.getResponseHeaders().set("Location", out.substring("redirect:".length()));
				send(ex, redirect ? 302 : 200, "text/html; charset=utf-8", redirect ? "" : out);
			} else if (db.files.containsKey(path)) {
				send(ex, 200, "application/octet-stream", db.files.get(path));
			} else if (_pages.containsKey(path)) {
				send(ex, 200, "text/html; charset=utf-8", _pages.get(path));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	void page(String path, String title, String text) {
		_pages.put(path, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
				+ "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>");
	}

	void page(String path, Page page) {
		_dynamicPages.put(path, page);
	}

	// ===================================================================================
	// request bodies
	// ===================================================================================
	static Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) parseMultipart(body, m.group(1), req);
		} else {
			// The query's fields too (GET pages).
			String query = ex.getRequestURI().getRawQuery();
			for (String pair : (new String(body, StandardCharsets.UTF_8) + "&" + (query == null ? "" : query)).split("&")) {
				if (pair.isEmpty()) continue;
				String[] kv = pair.split("=", 2);
				req.fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return req;
	}

	private static void parseMultipart(byte[] body, String boundary, Req req) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int head = indexOf(body, headEnd, start);
			if (next < 0 || head < 0 || head > next) break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
			String name = attr(headers, "name");
			String filename = attr(headers, "filename");
			if (name != null && filename != null) req.files.put(name, content);
			else if (name != null) req.fields.put(name, new String(content, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ===================================================================================
	// misc
	// ===================================================================================
	static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Long.compare(versionPart(x, i), versionPart(y, i));
			if (d != 0) return d;
		}
		return 0;
	}

	private static long versionPart(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() || digits.length() > 18 ? 0 : Long.parseLong(digits);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
