// Stand-in for the game's Parse server (the game's backend is not here): serves the Parse REST
// calls the app makes, on this machine's loopback at the manifest's com.parse.SERVER_URL. Objects
// live in memory: create (installations upsert by installationId), update with AddUnique, query by
// equality with count and limit, analytics events, and the cloud function sendPushToUser, which
// records the push it would send to the friend's installations (no device is reached).
package com.jaldetra.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Serves the app's Parse REST calls from in-memory tables kept per class name, all under one
 * class-wide lock. handle reads the JSON body, lets its _method field override the HTTP verb,
 * routes by path to query, create, update, an events sink that stores nothing, or sendPushToUser,
 * and turns ParseError and JSON errors into a 400 answer with code and error.
 */
public class ParseServerStandIn {
	public static final int PORT = 1337;

	private static HttpServer s_server = null;
	private static final Map<String, Map<String, JSONObject>> s_classes = new LinkedHashMap<String, Map<String, JSONObject>>();
	private static final List<JSONObject> s_pushes = new ArrayList<JSONObject>();

	/**
	 * Starts the server once; later calls do nothing.
	 */
	public static synchronized void start() throws IOException {
		if (s_server != null) {
			return;
		}
		s_server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		s_server.createContext("/parse/", ParseServerStandIn::handle);
		s_server.start();
	}

	/**
	 * The stored objects of a class, each with its objectId.
	 */
	public static synchronized List<JSONObject> objects(String className) {
		return new ArrayList<JSONObject>(table(className).values());
	}

	/**
	 * The pushes sendPushToUser would have sent: "to" (installation ids) and "data".
	 */
	public static synchronized List<JSONObject> pushes() {
		return new ArrayList<JSONObject>(s_pushes);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		JSONObject answer;
		try {
			String body = read(exchange.getRequestBody());
			JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
			// No application id or key header is checked, unlike Parse Server, which refuses
			// requests without them.
			String method = request.optString("_method", exchange.getRequestMethod());
			String[] path = exchange.getRequestURI().getPath().substring("/parse/".length()).split("/");
			synchronized (ParseServerStandIn.class) {
				answer = route(method, path, request);
			}
		} catch (ParseError e) {
			status = 400;
			answer = error(e.code, e.getMessage());
		} catch (JSONException e) {
			status = 400;
			answer = error(107, "invalid JSON: " + e.getMessage());
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// A newly created object gets status 200 here, where Parse Server answers 201.
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JSONObject route(String method, String[] path, JSONObject request) throws JSONException, ParseError {
		if (path[0].equals("classes") && path.length == 2 && method.equals("GET")) {
			return query(path[1], request);
		}
		if (path[0].equals("classes") && path.length == 2 && method.equals("POST")) {
			return create(path[1], request);
		}
		if (path[0].equals("classes") && path.length == 3 && method.equals("PUT")) {
			return update(path[1], path[2], request);
		}
		if (path[0].equals("events") && path.length == 2 && method.equals("POST")) {
			return new JSONObject();
		}
		if (path[0].equals("functions") && path.length == 2 && path[1].equals("sendPushToUser")) {
			return sendPushToUser(request);
		}
		throw new ParseError(141, "unsupported request: " + method + " " + String.join("/", path));
	}

	private static JSONObject query(String className, JSONObject request) throws JSONException {
		// Only plain equality is tested: a constraint such as $in or $gt never matches here, while
		// Parse Server evaluates it.
		JSONObject where = new JSONObject(request.optString("where", "{}"));
		List<JSONObject> matches = new ArrayList<JSONObject>();
		for (JSONObject object : table(className).values()) {
			if (matches(object, where)) {
				matches.add(object);
			}
		}
		int limit = Integer.parseInt(request.optString("limit", "100"));
		JSONObject answer = new JSONObject().put("results", new JSONArray(matches.subList(0, Math.min(limit, matches.size()))));
		if (request.optString("count", "0").equals("1")) {
			answer.put("count", matches.size());
		}
		return answer;
	}

	private static JSONObject create(String className, JSONObject request) throws JSONException, ParseError {
		if (className.equals("_Installation")) {
			for (JSONObject installation : table(className).values()) {
				if (installation.optString("installationId").equals(request.optString("installationId"))) {
					return update(className, installation.getString("objectId"), request);
				}
			}
		}
		String now = now();
		// The id is the first ten characters of a UUID, so it holds a hyphen, unlike Parse
		// Server's alphanumeric ids.
		JSONObject object = new JSONObject().put("objectId", UUID.randomUUID().toString().substring(0, 10)).put("createdAt", now).put("updatedAt", now);
		apply(object, request);
		table(className).put(object.getString("objectId"), object);
		return new JSONObject().put("objectId", object.getString("objectId")).put("createdAt", now);
	}

	private static JSONObject update(String className, String objectId, JSONObject request) throws JSONException, ParseError {
		JSONObject object = table(className).get(objectId);
		if (object == null) {
			throw new ParseError(101, "object not found");
		}
		apply(object, request);
		object.put("updatedAt", now());
		return new JSONObject().put("objectId", objectId).put("updatedAt", object.getString("updatedAt"));
	}

	private static JSONObject sendPushToUser(JSONObject params) throws JSONException {
		JSONArray to = new JSONArray();
		for (JSONObject user : table("SPPnUser").values()) {
			if (user.optString("userId").equals(params.optString("friendId")) && user.has("installs")) {
				to = user.getJSONArray("installs");
			}
		}
		JSONObject data = new JSONObject().put("pnType", params.opt("pnType")).put("pnData", params.opt("pnData")).put("alert", params.opt("alert"));
		s_pushes.add(new JSONObject().put("friendId", params.opt("friendId")).put("to", to).put("data", data));
		return new JSONObject().put("result", "push sent to " + to.length() + " installations");
	}

	/**
	 * Puts the request's fields on the object; an AddUnique operation adds the values the field's
	 * array lacks.
	 */
	private static void apply(JSONObject object, JSONObject request) throws JSONException, ParseError {
		for (Iterator<String> keys = request.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = request.get(key);
			if (key.equals("_method") || key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt")) {
				continue;
			}
			if (value instanceof JSONObject && ((JSONObject) value).has("__op")) {
				JSONObject op = (JSONObject) value;
				// Increment, Add, Remove and Delete are refused here, while Parse Server applies
				// them.
				if (!op.getString("__op").equals("AddUnique")) {
					throw new ParseError(111, "unsupported operation " + op.getString("__op"));
				}
				JSONArray array = object.optJSONArray(key);
				if (array == null) {
					array = new JSONArray();
				}
				JSONArray objects = op.getJSONArray("objects");
				for (int i = 0; i < objects.length(); ++i) {
					if (!contains(array, objects.get(i))) {
						array.put(objects.get(i));
					}
				}
				value = array;
			}
			object.put(key, value);
		}
	}

	private static boolean matches(JSONObject object, JSONObject where) {
		for (Iterator<String> keys = where.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!same(object.opt(key), where.opt(key))) {
				return false;
			}
		}
		return true;
	}

	private static boolean contains(JSONArray array, Object value) {
		for (int i = 0; i < array.length(); ++i) {
			if (same(array.opt(i), value)) {
				return true;
			}
		}
		return false;
	}

	private static boolean same(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		}
		return a != null && a.equals(b);
	}

	private static Map<String, JSONObject> table(String className) {
		Map<String, JSONObject> table = s_classes.get(className);
		if (table == null) {
			table = new LinkedHashMap<String, JSONObject>();
			s_classes.put(className, table);
		}
		return table;
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static JSONObject error(int code, String message) {
		try {
			return new JSONObject().put("code", code).put("error", message);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static class ParseError extends Exception {
		final int code;

		ParseError(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
