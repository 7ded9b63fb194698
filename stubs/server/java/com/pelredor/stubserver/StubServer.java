/* Stand-in for the app's backend server (http://203.0.113.10:89/DataInterface/<name>.ashx) and its
 * SMS gateway (http://203.0.113.20:9999/sms.aspx), neither of which can be reached from here: an
 * HTTP server on 127.0.0.1 (a free port) that answers every endpoint the app calls, from seed data
 * and what the app sends (see Backend), and serves the files whose URLs it hands out (/files/...).
 * Membership and purchases stay in force: only a test's own call of makeMember / buyVideo changes
 * them. Run main to start it alone; HttpConfig reads its address from the properties dsexam.server
 * and dsexam.sms (useAsAppServer). */
package com.pelredor.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private static StubServer instance;

	private final HttpServer http;
	private final String baseUrl;
	private final Backend backend;

	/** Starts the server once per JVM; later calls return the same running instance. */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				instance = new StubServer();
			} catch (IOException e) {
				throw new IllegalStateException("cannot start the server stand-in", e);
			}
		}
		return instance;
	}

	private StubServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		backend = new Backend(baseUrl);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		}));
		// The dispatcher thread takes its daemon flag from the thread that starts the server, so
		// starting it from a daemon thread keeps the server from holding the JVM open.
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				http.start();
			}
		}, "stub-server-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** "http://127.0.0.1:<port>/" */
	public String baseUrl() {
		return baseUrl;
	}

	public String smsUrl() {
		return baseUrl + "sms.aspx";
	}

	/** Points HttpConfig at this server; call it before HttpConfig is first loaded. */
	public void useAsAppServer() {
		System.setProperty("dsexam.server", baseUrl());
		System.setProperty("dsexam.sms", smsUrl());
	}

	/** Test side only: makes the user (name or phone) a member (viplever "1"). */
	public void makeMember(String userName) {
		backend.makeMember(userName);
	}

	/** Test side only: marks the video as bought by the user. */
	public void buyVideo(String userId, String videoId) {
		backend.buyVideo(userId, videoId);
	}

	/** The last message that the SMS gateway took for this number, or null. */
	public String lastSms(String mobile) {
		return backend.lastSms(mobile);
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer server = start();
		System.out.println("server stand-in: " + server.baseUrl() + "DataInterface/<name>.ashx");
		System.out.println("SMS gateway stand-in: " + server.smsUrl());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/DataInterface/") && path.endsWith(".ashx")) {
				String name = path.substring("/DataInterface/".length(), path.length() - ".ashx".length());
				JSONObject answer = backend.call(name, params(exchange));
				if (answer == null) {
					send(exchange, 404, "text/plain; charset=UTF-8", ("no endpoint " + name).getBytes(UTF8));
				} else {
					send(exchange, 200, "application/json; charset=UTF-8", answer.toJSONString().getBytes(UTF8));
				}
			} else if (path.equals("/sms.aspx")) {
				send(exchange, 200, "application/json; charset=UTF-8", backend.sms(params(exchange)).getBytes(UTF8));
			} else if (path.startsWith("/files/")) {
				serveFile(exchange, path.substring("/files/".length()));
			} else {
				send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(UTF8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF8));
		} finally {
			exchange.close();
		}
	}

	private void serveFile(HttpExchange exchange, String file) throws IOException {
		byte[] data = null;
		String type = "application/octet-stream";
		if (file.startsWith("img/") && file.endsWith(".png")) {
			data = backend.image(file.substring(4, file.length() - 4));
			type = "image/png";
		} else if (file.startsWith("page/") && file.endsWith(".html")) {
			String html = backend.page(file.substring(5, file.length() - 5));
			data = html == null ? null : html.getBytes(UTF8);
			type = "text/html; charset=UTF-8";
		} else if (file.startsWith("video/") && file.endsWith(".dse")) {
			data = backend.videoFile(file.substring(6, file.length() - 4));
		} else if (file.equals("update/dsexamination.apk")) {
			data = backend.updatePackage();
			type = "application/vnd.android.package-archive";
		}
		if (data == null) {
			send(exchange, 404, "text/plain; charset=UTF-8", ("no file " + file).getBytes(UTF8));
			return;
		}
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m == null || !m.matches()) {
			send(exchange, 200, type, data);
			return;
		}
		// A download thread asks for its block: "bytes=start-end" (end optional).
		long start = Long.parseLong(m.group(1));
		long end = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
		if (start >= data.length || start > end) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(exchange, 416, "text/plain; charset=UTF-8", new byte[0]);
			return;
		}
		byte[] part = new byte[(int) (end - start + 1)];
		System.arraycopy(data, (int) start, part, 0, part.length);
		exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		send(exchange, 206, type, part);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/**
	 * The request's parameters as the app sends them: in the query string (GET and POST alike),
	 * and the text fields of a multipart/form-data body (changeUserInfo sends the head picture
	 * that way; file fields are not kept).
	 */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(decode(name), decode(value));
			}
		}
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(exchange.getRequestBody());
		if (contentType != null && contentType.startsWith("multipart/form-data") && contentType.contains("boundary=")) {
			String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
			for (String part : new String(body, LATIN1).split("--" + Pattern.quote(boundary))) {
				int headerEnd = part.indexOf("\r\n\r\n");
				if (headerEnd < 0) {
					continue;
				}
				String headers = part.substring(0, headerEnd);
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (!name.find() || headers.contains("filename=")) {
					continue;
				}
				String value = part.substring(headerEnd + 4);
				if (value.endsWith("\r\n")) {
					value = value.substring(0, value.length() - 2);
				}
				params.put(name.group(1), new String(value.getBytes(LATIN1), UTF8));
			}
		}
		return params;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
