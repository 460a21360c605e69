/*
 * Blocking HTTP helper for the api package. open sets 20-second connect and read timeouts and
 * turns off caches. get and postForm set the method and request body, and read accepts only status
 * 200 and decodes the whole response as UTF-8. Each call opens its own connection and disconnects
 * it in finally, so calls share no state.
 */
package com.quareto.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * com.quareto.api 内部用的 HTTP 读写：GET 或表单 POST 一个地址，返回 UTF-8 解码后的响应正文。
 * 走 HttpURLConnection，因而遵从 JVM 的代理设置。
 */
final class ApiHttp {

	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 20000;

	private ApiHttp() {
	}

	/** GET 一个地址，返回响应正文；非 200 响应或网络错误抛出 IOException。 */
	static String get(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("GET");
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** 以 application/x-www-form-urlencoded（UTF-8）POST 表单，返回响应正文。 */
	static String postForm(String url, Map<String, String> form) throws IOException {
		// Encoded before connecting so the exact byte length is known for fixed-length streaming.
		byte[] body = encodeForm(form).getBytes("UTF-8");
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sends a Content-Length of exactly body.length instead of chunked encoding, so the
			// bytes written must match it.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** 把键值对编码成 a=1&b=2 形式，键和值都按 UTF-8 做 URL 编码。 */
	static String encodeForm(Map<String, String> form) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			// A separator goes before every pair except the first. Example: {uname="a b", key="k"}
			// gives uname=a+b&key=k.
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8"));
			sb.append('=');
			// A null value is sent as an empty value, as in key=.
			sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Any other status, even another 2xx, becomes an IOException that names the URL.
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code + " from " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			// The bytes are gathered first and decoded once, so multi-byte characters split across
			// reads stay intact.
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
