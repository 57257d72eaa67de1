/*
 * Stand-in for the market server (www.smartrobotmarket.com): not part of the app. Answers what the launcher's
 * market (org.sytenia.android.market) asks, computed from the apps in stubs/data/market (MarketData):
 *   POST sytenia/query/query_apps2.jsp      pag=1 (newest first) | 2 (most downloaded first), har, cat, lft, sdk, fro, num
 *   POST sytenia/query/details_apps3.jsp    id
 *   POST sytenia/query/query_update_apps.jsp  the last update date of the apps of each robot
 *   GET  repository/apps/<id>/<file>        the app's icon, screenshots (placeholder PNGs) and <id>.apk
 *   GET  /vi/<video id>/0.jpg               YouTube's thumbnail, when the JVM sends img.youtube.com here (http.proxyHost)
 */
package org.sytenia.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MarketHandler implements HttpHandler {

	private final MarketData data;

	private MarketHandler(File marketDir) {
		this.data = new MarketData(marketDir);
	}

	/** Adds the market's pages to the server; dataDir is stubs/data. */
	public static void register(HttpServer server, File dataDir) {
		MarketHandler handler = new MarketHandler(new File(dataDir, "market"));
		server.createContext("/sytenia/query/query_apps2.jsp", handler);
		server.createContext("/sytenia/query/details_apps3.jsp", handler);
		server.createContext("/sytenia/query/query_update_apps.jsp", handler);
		server.createContext("/repository/apps/", handler);
		server.createContext("/vi/", handler);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII));
			if (path.endsWith("/query_apps2.jsp")) {
				reply(exchange, 200, "text/xml; charset=UTF-8", list(form).getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/details_apps3.jsp")) {
				reply(exchange, 200, "text/xml; charset=UTF-8", details(form.get("id"), exchange).getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith("/query_update_apps.jsp")) {
				reply(exchange, 200, "text/xml; charset=UTF-8", updates().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/vi/")) {
				reply(exchange, 200, "image/png", MarketData.png(path, 48, 36));
			} else {
				repository(exchange, path.substring("/repository/apps/".length()));
			}
		} catch (Exception e) {
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// The app sends its form raw (not URL-encoded): name=value pairs split by '&'.
	private static Map<String, String> form(String body) {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				values.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
		}
		return values;
	}

	private String list(Map<String, String> form) throws IOException {
		String hardware = form.getOrDefault("har", "all");
		String category = form.getOrDefault("cat", "all");
		String language = form.getOrDefault("lft", "all");
		int sdk = Integer.parseInt(form.getOrDefault("sdk", "99"));
		int from = Integer.parseInt(form.getOrDefault("fro", "0"));
		int count = Integer.parseInt(form.getOrDefault("num", "100"));
		Set<String> robots = new HashSet<String>();
		for (String code : hardware.split(";")) {
			if (!code.isEmpty()) {
				robots.add(code);
			}
		}

		List<MarketData.App> apps = new ArrayList<MarketData.App>();
		for (MarketData.App app : data.apps()) {
			if (!"all".equals(category) && !category.equals(app.get("category"))) continue;
			if (app.getInt("min_sdk", 0) > sdk) continue;
			if (!"all".equals(language) && !speaks(app, language)) continue;
			// "my robots" with none registered yet sends an empty list: it filters nothing
			if (!"all".equals(hardware) && !robots.isEmpty() && !runsOn(app, robots)) continue;
			apps.add(app);
		}
		if ("1".equals(form.get("pag"))) {
			apps.sort(Comparator.comparing((MarketData.App app) -> app.get("released")).reversed());
		} else {
			apps.sort(Comparator.comparingInt((MarketData.App app) -> app.getInt("downloads", 0)).reversed());
		}

		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><apps>");
		for (int i = from; i < apps.size() && i < from + count; i++) {
			MarketData.App app = apps.get(i);
			xml.append("<app");
			attribute(xml, "id", app.id);
			attribute(xml, "title", app.get("title"));
			attribute(xml, "version", app.get("version"));
			attribute(xml, "icon", "icon.png");
			attribute(xml, "provider", app.get("provider"));
			xml.append("/>");
		}
		return xml.append("</apps>").toString();
	}

	private static boolean speaks(MarketData.App app, String language) {
		List<String> languages = app.list("languages", ",");
		return languages.contains("all") || languages.contains(language) || languages.contains(language.split("-")[0]);
	}

	private static boolean runsOn(MarketData.App app, Set<String> robots) {
		List<List<String>> groups = app.hardwareGroups();
		for (List<String> group : groups) {
			for (String code : group) {
				if (robots.contains(code)) {
					return true;
				}
			}
		}
		return groups.isEmpty();
	}

	private String details(String id, HttpExchange exchange) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><details>");
		MarketData.App app = id == null ? null : data.app(id);
		if (app != null) {
			xml.append("<app");
			attribute(xml, "icon", "icon.png");
			for (String key : new String[] {"title", "provider", "version", "email", "phone", "webpage",
					"age_from", "age_to", "os", "video", "description"}) {
				attribute(xml, key, app.get(key));
			}
			String updated = app.get("updated");
			attribute(xml, "date", updated == null ? null : updated.split(" ")[0]);
			if (!"true".equals(app.get("store"))) {
				attribute(xml, "filesize", String.valueOf(MarketData.apk(app).length));
				attribute(xml, "base", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/repository/apps/");
			}
			xml.append("/>");
			for (String preview : app.list("previews", ",")) {
				xml.append("<preview");
				attribute(xml, "url", preview);
				xml.append("/>");
			}
			for (List<String> group : app.hardwareGroups()) {
				StringBuilder json = new StringBuilder("[");
				for (String code : group) {
					json.append(json.length() > 1 ? "," : "").append("[\"").append(code).append("\",\"")
							.append(data.robotName(code)).append("\"]");
				}
				xml.append("<require");
				attribute(xml, "item", json.append("]").toString());
				xml.append("/>");
			}
		}
		return xml.append("</details>").toString();
	}

	// For each robot: the date of the newest update among the apps that run on it.
	private String updates() throws IOException {
		Map<String, String> latest = new HashMap<String, String>();
		for (MarketData.App app : data.apps()) {
			String updated = app.get("updated");
			for (List<String> group : app.hardwareGroups()) {
				for (String code : group) {
					if (updated != null && (latest.get(code) == null || latest.get(code).compareTo(updated) < 0)) {
						latest.put(code, updated);
					}
				}
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><updates>");
		for (Map.Entry<String, String> entry : latest.entrySet()) {
			xml.append("<update");
			attribute(xml, "code", entry.getKey());
			attribute(xml, "date", entry.getValue());
			xml.append("/>");
		}
		return xml.append("</updates>").toString();
	}

	private void repository(HttpExchange exchange, String rest) throws IOException {
		int slash = rest.indexOf('/');
		MarketData.App app = slash < 0 ? null : data.app(rest.substring(0, slash));
		String file = slash < 0 ? "" : rest.substring(slash + 1);
		if (app == null) {
			reply(exchange, 404, "text/plain", new byte[0]);
		} else if (file.equals("icon.png")) {
			reply(exchange, 200, "image/png", MarketData.png(app.id, 16, 16));
		} else if (app.isPreview(file)) {
			reply(exchange, 200, "image/png", MarketData.png(app.id + file, 32, 24));
		} else if (file.equals(app.id + ".apk") && !"true".equals(app.get("store"))) {
			reply(exchange, 200, "application/vnd.android.package-archive", MarketData.apk(app));
		} else {
			reply(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private static void attribute(StringBuilder xml, String name, String value) {
		if (value != null) {
			xml.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;").replace("\"", "&quot;")).append('"');
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
