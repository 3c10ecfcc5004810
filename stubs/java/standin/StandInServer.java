// Stand-in for the company's server, for tests and local runs: a small HTTP server on loopback that
// answers the app's calls from state loaded from stubs/data.json and kept in memory, plus an https
// port for the stand-in identity server. The feature areas add their routes in their own files.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
	/** Answers one call: returns the payload of the success envelope, a Raw reply, or throws Fail. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A reply sent as it is (pages, XML, identity-server JSON). */
	public static final class Raw {
		final int status;
		final String type, body;

		public Raw(int status, String type, String body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** An error reply: {"d":{"_r":code,"_m":[{"Value":message}]}}. */
	public static final class Fail extends RuntimeException {
		final int code;

		public Fail(String message) {
			this(-1, message);
		}

		public Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One call: the request as read, the signed-in employee, and the exchange for extra headers. */
	public static final class Req {
		public final HttpExchange ex;
		public final String company;
		public final JSONObject body;
		public final Map<String, String> form = new HashMap<>();
		public JSONObject employee;
		/** The session cookie sent, live or not. */
		public String session;

		Req(HttpExchange ex, String company, String text) throws JSONException {
			this.ex = ex;
			this.company = company;
			String t = text.trim();
			body = t.startsWith("{") ? new JSONObject(t) : new JSONObject();
			parseForm(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("x-www-form-urlencoded"))
				parseForm(t);
		}

		private void parseForm(String s) {
			if (s == null || s.isEmpty())
				return;
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
				form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}

		/** A body value, taken out of the {"_p": x} wrapper when it has one. */
		public Object arg(String key) {
			Object v = body.opt(key);
			if (v instanceof JSONObject && ((JSONObject) v).length() == 1 && ((JSONObject) v).has("_p"))
				return ((JSONObject) v).opt("_p");
			return v;
		}

		public String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}
	}

	public static final String SESSION_COOKIE = "StandInSession";
	public static final String KEYSTORE = "stubs/standin.p12", KEYSTORE_PASSWORD = "standin";
	static final String DATA = "stubs/data.json";
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
	private static final Pattern RELATIVE = Pattern.compile("@([+-]?\\d+)(?: (\\d\\d:\\d\\d))?");
	private static final Pattern COMPANY_PATH = Pattern.compile("/c/([^/]+)(/.*)");
	private static final Pattern SERVICE_PATH = Pattern.compile("/(current|v6\\.18|dev)(/.*)");

	/** The state. Read or change it only while holding this server's lock (synchronized (server)). */
	public final JSONObject data;
	/** Day 0 of the data file's "@day HH:mm" dates (UTC). */
	public final LocalDate today = LocalDate.now(ZoneOffset.UTC);
	/** Sessions, auto-login tokens and identity-server codes and tokens: value → {Kind, EmployeeID, ...}. */
	public final Map<String, JSONObject> tokens = new HashMap<>();
	/** What GetCalendarData asks for the items of an employee; areas add theirs in register. */
	public final List<ScheduleApi.EventSource> calendarSources = new ArrayList<>();

	private final Map<String, Handler> routes = new HashMap<>(), openRoutes = new HashMap<>();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin");
		t.setDaemon(true);
		return t;
	});
	private HttpServer http;
	private HttpsServer https;

	private StandInServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
		resolveDates(data);
		// The feature areas, one line each.
		SessionApi.register(this);
		SignInApi.register(this);
		ScheduleApi.register(this);
		DimensionsApi.register(this);
		TeamApi.register(this);
		BidLinesApi.register(this);
		SwapApi.register(this);
		AdHocApi.register(this);
		LeaveApi.register(this);
		VolunteeringApi.register(this);
		LeaveCalendarApi.register(this);
		MessagingApi.register(this);
		FormsApi.register(this);
		ProfileApi.register(this);
		TimeApi.register(this);
		PunchApi.register(this);
		VacationApi.register(this);
	}

	/** Starts on 127.0.0.1: http on port (0 = a free one), https for the identity server on port + 1 (or a free one). */
	public static StandInServer start(int port) throws Exception {
		StandInServer s = new StandInServer();
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		s.http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		s.https = HttpsServer.create(new InetSocketAddress(loopback, port == 0 ? 0 : port + 1), 0);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] {s.http, s.https}) {
			server.createContext("/", s::dispatch);
			server.setExecutor(s.pool);
			server.start();
		}
		return s;
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Stand-in server at " + s.url() + ", identity server at " + s.identityUrl());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public String identityUrl() {
		return "https://127.0.0.1:" + https.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
	}

	/** Adds a call that needs a signed-in session (HTTP 401 with an empty body without one). */
	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	/** Adds a call answered without a session (the sign-in steps and pages). */
	public void open(String path, Handler h) {
		openRoutes.put(path, h);
	}

	// region Requests

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), company = null;
			Matcher m = COMPANY_PATH.matcher(path);
			if (m.matches()) {
				company = m.group(1);
				path = m.group(2);
			}
			m = SERVICE_PATH.matcher(path);
			if (m.matches())
				path = m.group(2);
			Handler open = openRoutes.get(path), h = open != null ? open : routes.get(path);
			if (h == null) {
				send(ex, 404, "text/plain", "No such call: " + path);
				return;
			}
			Req r = new Req(ex, company, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Object out;
			boolean failed = false;
			synchronized (this) {
				String cookies = r.header("Cookie");
				for (String c : cookies == null ? new String[0] : cookies.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && r.employee == null) {
						r.session = kv[1];
						JSONObject t = token(kv[1], "session");
						r.employee = t == null ? null : find("Employees", "ID", t.getString("EmployeeID"));
					}
				}
				if (open == null && r.employee == null) {
					send(ex, 401, null, "");
					return;
				}
				try {
					out = h.handle(r);
				} catch (Fail f) {
					JSONArray msg = new JSONArray().put(new JSONObject().put("Value", f.getMessage()));
					out = new JSONObject().put("d", new JSONObject().put("_r", f.code).put("_m", msg));
					failed = true;
				}
			}
			if (out instanceof Raw)
				send(ex, ((Raw) out).status, ((Raw) out).type, ((Raw) out).body);
			else if (failed)
				send(ex, 200, "application/json", out.toString());
			else
				send(ex, 200, "application/json", new JSONObject().put("d", new JSONObject().put("_r", 0).put("_p", out)).toString());
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			try (OutputStream o = ex.getResponseBody()) {
				o.write(b);
			}
	}

	// endregion

	// region Sessions and tokens

	public String newToken(String kind, JSONObject employee) throws JSONException {
		String t = UUID.randomUUID().toString();
		tokens.put(t, new JSONObject().put("Kind", kind).put("EmployeeID", employee.getString("ID")));
		return t;
	}

	/** The token's record when it exists and is of that kind, else null. */
	public JSONObject token(String value, String kind) {
		JSONObject t = value == null ? null : tokens.get(value);
		return t != null && kind.equals(t.optString("Kind")) ? t : null;
	}

	/** Starts a session for the employee and sets its cookie on the reply. */
	public void newSession(Req r, JSONObject employee) throws JSONException {
		r.session = newToken("session", employee);
		r.employee = employee;
		r.ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + r.session + "; Path=/");
	}

	/** Makes every token of a kind ("session", "login") stale: they stay known as "expired:kind". */
	public synchronized void expire(String kind) throws JSONException {
		for (JSONObject t : tokens.values())
			if (kind.equals(t.optString("Kind")))
				t.put("Kind", "expired:" + kind);
	}

	// endregion

	// region State

	/** The objects of a top-level list of the state (created empty when missing); changes are live. */
	public List<JSONObject> each(String section) throws JSONException {
		JSONArray a = list(section);
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			out.add(a.getJSONObject(i));
		return out;
	}

	public JSONArray list(String section) throws JSONException {
		if (!data.has(section))
			data.put(section, new JSONArray());
		return data.getJSONArray(section);
	}

	/** The first object of a top-level list whose key equals value (ignoring case, as UUIDs are compared), or null. */
	public JSONObject find(String section, String key, String value) throws JSONException {
		for (JSONObject o : each(section))
			if (value != null && value.equalsIgnoreCase(o.optString(key)))
				return o;
		return null;
	}

	/** The Name of the object with that ID in a list, or "". */
	public String name(String section, String id) throws JSONException {
		JSONObject o = find(section, "ID", id);
		return o == null ? "" : o.optString("Name");
	}

	public static boolean has(JSONArray ids, String id) {
		for (int i = 0; ids != null && i < ids.length(); i++)
			if (ids.optString(i).equalsIgnoreCase(id))
				return true;
		return false;
	}

	public static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	// endregion

	// region Dates

	/** The instant of a time of day (HH:mm, UTC) on a day counted from today. */
	public Instant at(int day, String time) {
		return today.plusDays(day).atTime(LocalTime.parse(time)).toInstant(ZoneOffset.UTC);
	}

	/** The app's date text: 2024-05-06T21:00:00.000Z. */
	public static String iso(Instant t) {
		return ISO.format(t);
	}

	/** An instant from the app's date text; null for "" or null. */
	public static Instant instant(String s) {
		return s == null || s.isEmpty() || s.equals("null") ? null : OffsetDateTime.parse(s).toInstant();
	}

	/** Whether [start, end) of an object meets [from, to). */
	public static boolean meets(JSONObject o, String startKey, String endKey, Instant from, Instant to) {
		return instant(o.optString(startKey)).isBefore(to) && instant(o.optString(endKey)).isAfter(from);
	}

	/** Turns every "@day" or "@day HH:mm" text of the data file into the date text of that instant. */
	private void resolveDates(Object node) throws JSONException {
		if (node instanceof JSONObject) {
			JSONObject o = (JSONObject) node;
			for (Iterator<String> it = o.keys(); it.hasNext(); ) {
				String k = it.next();
				Object v = o.get(k);
				if (v instanceof String && RELATIVE.matcher((String) v).matches())
					o.put(k, relative((String) v));
				else
					resolveDates(v);
			}
		} else if (node instanceof JSONArray) {
			JSONArray a = (JSONArray) node;
			for (int i = 0; i < a.length(); i++) {
				Object v = a.get(i);
				if (v instanceof String && RELATIVE.matcher((String) v).matches())
					a.put(i, relative((String) v));
				else
					resolveDates(v);
			}
		}
	}

	private String relative(String text) {
		Matcher m = RELATIVE.matcher(text);
		m.matches();
		return iso(at(Integer.parseInt(m.group(1)), m.group(2) == null ? "00:00" : m.group(2)));
	}

	// endregion
}
