/*
 * STAND-IN for the update/market server (www.smartrobotmarket.com), which can't be had here. A small working
 * HTTP server (com.sun.net.httpserver) that answers from the files in stubs/data/:
 *   POST sytenia/version/version.jsp (and china/version.jsp)  form sdk=..&cou=..  ->  <version code name url download
 *        size checksum/> from stubs/data/version.properties; size and SHA-1 are computed from the APK file it names
 *   GET  sytenia/version/files/<name>                           ->  that file from stubs/data/
 * Start: mvn -q test-compile && java -cp target/test-classes org.sytenia.stub.server.UpdateServer [port] [data dir]
 * then run the app with -Dsytenia.server=http://127.0.0.1:<port>/  (tests start it in-process: UpdateServer.start).
 */
package org.sytenia.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public final class UpdateServer {
	private final HttpServer server;
	private final File data;
	private final Map<String, String> lastForms = new HashMap<String, String>();

	private UpdateServer(HttpServer server, File data) {
		this.server = server;
		this.data = data;
	}

	/**
	 * Starts the server on the loopback address.
	 *
	 * @param port 0 = a free port
	 * @param data the data folder (stubs/data)
	 */
	public static UpdateServer start(int port, File data) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		UpdateServer s = new UpdateServer(http, data);
		s.register("/sytenia/version/version.jsp", s.new VersionHandler());
		s.register("/sytenia/version/china/version.jsp", s.new VersionHandler());
		s.register("/sytenia/version/files/", s.new FileHandler());
		// Other stand-in endpoints register here, one line each.
		MarketHandler.register(http, data);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return s;
	}

	/** Starts the server with the data folder stubs/data of the working directory. */
	public static UpdateServer start(int port) throws IOException {
		return start(port, new File("stubs/data"));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/data");
		UpdateServer s = start(port, data);
		System.out.println("Stand-in server on " + s.getBaseUrl() + " (data " + data.getAbsolutePath() + ")");
		System.out.println("Run the app with -Dsytenia.server=" + s.getBaseUrl());
	}

	/** Adds a handler for a path (a prefix, as HttpServer.createContext takes it). */
	public void register(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	/** The address to give the app as the system property sytenia.server (ends with '/'). */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public File getDataDir() {
		return data;
	}

	/** The form body last posted to a path, or null. */
	public synchronized String lastForm(String path) {
		return lastForms.get(path);
	}

	public void stop() {
		server.stop(0);
	}

	/** Reads the request body as text and remembers it as the path's last form. */
	public String readForm(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		String form = new String(body.toByteArray(), StandardCharsets.UTF_8);
		synchronized (this) {
			lastForms.put(exchange.getRequestURI().getPath(), form);
		}
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + form);
		return form;
	}

	/** Sends a reply with the given status, type and bytes. */
	public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Loads a .properties file of the data folder. */
	public Properties properties(String name) throws IOException {
		Properties p = new Properties();
		InputStream in = new FileInputStream(new File(data, name));
		try {
			p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		return p;
	}

	/** Upper-case hex SHA-1 of a file, as the app's DownloadTask computes it. */
	public static String sha1(File file) throws IOException {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest(Files.readAllBytes(file.toPath()))) {
				hex.append(String.format("%02X", b & 0xFF));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static String attr(String value) {
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	/** version.jsp: the newest launcher version, from version.properties (code, name, file, download). */
	private final class VersionHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			readForm(exchange);
			Properties v = properties("version.properties");
			File apk = new File(data, v.getProperty("file"));
			String url = getBaseUrl() + "sytenia/version/files/" + apk.getName();
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result><version code=\"" + attr(v.getProperty("code"))
					+ "\" name=\"" + attr(v.getProperty("name")) + "\" url=\"" + attr(url)
					+ "\" download=\"" + attr(v.getProperty("download", "")) + "\" size=\"" + apk.length()
					+ "\" checksum=\"" + sha1(apk) + "\"/></result>\n";
			reply(exchange, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** files/<name>: a file of the data folder (the APK). */
	private final class FileHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String name = exchange.getRequestURI().getPath().substring("/sytenia/version/files/".length());
			File file = new File(data, name);
			if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
				reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			System.out.println("GET " + exchange.getRequestURI().getPath());
			reply(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
		}
	}
}
