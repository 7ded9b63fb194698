/* Stand-in for xUtils' HttpUtils (xUtils is not served by any registry): real HTTP through
 * HttpURLConnection, one plain background thread (named "HttpUtils") per request; the callback
 * runs on the main looper. Query-string parameters go in the URL (UTF-8, URL-encoded), file body
 * parameters as a multipart/form-data POST body. GET bodies are reused for the configured cache
 * expiry. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUtils {

	private static final String BOUNDARY = "----HttpUtilsBoundary7a1c";

	/**
	 * cacheExpiry starts at 0 here, so GET bodies are stored and reused only after
	 * configCurrentHttpCacheExpiry sets a positive value; xUtils' HttpCache has its own nonzero
	 * default expiry.
	 */
	private long cacheExpiry;
	/**
	 * Cached bodies sit in unbounded maps and are only skipped, never removed, once stale, unlike
	 * xUtils' HttpCache, which is a size-limited LRU cache.
	 */
	private final Map<String, String> cachedBodies = new HashMap<String, String>();
	private final Map<String, Long> cachedTimes = new HashMap<String, Long>();

	public void configCurrentHttpCacheExpiry(long expiryMillis) {
		this.cacheExpiry = expiryMillis;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpRequest.HttpMethod method, String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final String fullUrl;
		try {
			fullUrl = withQuery(url, params);
		} catch (IOException e) {
			postFailure(callBack, new HttpException(e));
			return;
		}
		if (method == HttpRequest.HttpMethod.GET) {
			String cached = cachedBody(fullUrl);
			if (cached != null) {
				postSuccess(callBack, cached);
				return;
			}
		}
		// Each request gets its own new thread in this stub, unlike xUtils, which runs requests on
		// a shared thread pool.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(fullUrl, method.name());
					if (method == HttpRequest.HttpMethod.POST) {
						writeBody(conn, params == null ? null : params.getBodyParams());
					}
					String body = new String(readAll(checkStatus(conn)), "UTF-8");
					if (method == HttpRequest.HttpMethod.GET && cacheExpiry > 0) {
						synchronized (cachedBodies) {
							cachedBodies.put(fullUrl, body);
							cachedTimes.put(fullUrl, System.currentTimeMillis());
						}
					}
					postSuccess(callBack, body);
				} catch (HttpException e) {
					postFailure(callBack, e);
				} catch (IOException e) {
					postFailure(callBack, new HttpException(e));
				}
			}
		}, "HttpUtils").start();
	}

	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = checkStatus(open(url, "GET"));
					File file = new File(target);
					OutputStream out = new FileOutputStream(file);
					try {
						copy(in, out);
					} finally {
						in.close();
						out.close();
					}
					postSuccess(callBack, file);
				} catch (HttpException e) {
					postFailure(callBack, e);
				} catch (IOException e) {
					postFailure(callBack, new HttpException(e));
				}
			}
		}, "HttpUtils").start();
	}

	private String cachedBody(String url) {
		synchronized (cachedBodies) {
			Long time = cachedTimes.get(url);
			if (time == null || System.currentTimeMillis() - time > cacheExpiry) {
				return null;
			}
			return cachedBodies.get(url);
		}
	}

	private static String withQuery(String url, RequestParams params) throws IOException {
		if (params == null || params.getQueryStringParams().isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') >= 0 ? '&' : '?';
		for (Map.Entry<String, String> p : params.getQueryStringParams()) {
			String value = p.getValue() == null ? "" : p.getValue();
			sb.append(sep).append(encode(p.getKey())).append('=').append(encode(value));
			sep = '&';
		}
		return sb.toString();
	}

	/** UTF-8 编码，空格写成 %20（不用 +）。 */
	private static String encode(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	/** 有文件参数时按 multipart/form-data 发送，否则发一个空的 POST 体（参数都在 URL 里）。 */
	private static void writeBody(HttpURLConnection conn, List<Map.Entry<String, File>> files) throws IOException {
		conn.setDoOutput(true);
		if (files == null || files.isEmpty()) {
			conn.setFixedLengthStreamingMode(0);
			conn.getOutputStream().close();
			return;
		}
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, File> f : files) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
						+ "\"; filename=\"" + f.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(f.getValue());
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private static InputStream checkStatus(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			String message = "HTTP " + code + " " + conn.getResponseMessage();
			conn.disconnect();
			throw new HttpException(message);
		}
		return conn.getInputStream();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	private static <T> void postSuccess(final RequestCallBack<T> callBack, final T result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private static void postFailure(final RequestCallBack<?> callBack, final HttpException error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
