/*
 * Issues GET or POST requests through one lazily built Apache DefaultHttpClient shared by all
 * callers, so connections are pooled and cookies carry over between requests. openUrl turns the
 * parameter map into name/value pairs and builds the request, with a query string for GET or a
 * form body for POST. It then executes the request, reads the whole body as UTF-8 and checks the
 * status, failing for 400 and above. Every failure, including a malformed url or a runtime error
 * inside the client, reaches the caller as IOException.
 */
package net.duohuo.common.util;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求工具: 所有请求共用一个线程安全的 DefaultHttpClient (cookie 因此在请求间保持),
 * 按 JVM 的代理设置选路。
 */
public class NetUtil {

	private static final String CHARSET = "UTF-8";
	private static final int TIMEOUT = 20 * 1000;

	/**
	 * Built once under the class lock in getHttpClient and reused afterwards.
	 */
	private static DefaultHttpClient httpClient;

	/**
	 * 共用的 HttpClient, 第一次调用时创建。
	 */
	public static synchronized DefaultHttpClient getHttpClient() {
		// Because the method is synchronized, two threads calling at once still build only one
		// client.
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET);
			// With Expect: 100-continue off, POST bodies are sent without first waiting for the
			// server.
			HttpProtocolParams.setUseExpectContinue(params, false);
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
			// Also caps how long a request waits for a free pooled connection.
			ConnManagerParams.setTimeout(params, TIMEOUT);
			// Pool limits: 20 connections overall and 10 per host.
			ConnManagerParams.setMaxTotalConnections(params, 20);
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			// A thread-safe manager is needed because the single client serves several threads at
			// once.
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
			DefaultHttpClient client = new DefaultHttpClient(manager, params);
			// 走 JVM 的代理设置 (http.proxyHost / http.proxyPort)
			client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager()
					.getSchemeRegistry(), ProxySelector.getDefault()));
			httpClient = client;
		}
		return httpClient;
	}

	/**
	 * 请求 url 并返回 UTF-8 解码的响应正文。
	 * 
	 * @param url    请求地址, 可以已带查询串
	 * @param method "GET" 时参数拼到查询串, "POST" 时作为 application/x-www-form-urlencoded 正文
	 * @param params 请求参数, 值为 null 的参数不发送; 可为 null
	 * @throws IOException 网络失败、地址无效或服务器返回 4xx/5xx 时
	 */
	public static String openUrl(String url, String method, Map<String, ?> params)
			throws IOException {
		if (url == null) {
			throw new IOException("url is null");
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				// Entries with a null key or a null value are dropped.
				if (entry.getKey() != null && entry.getValue() != null) {
					pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
				}
			}
		}
		HttpUriRequest request;
		try {
			// Any method other than POST, null included, is treated as GET.
			if ("POST".equalsIgnoreCase(method)) {
				HttpPost post = new HttpPost(url.trim());
				post.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
				request = post;
			} else {
				String fullUrl = url.trim();
				if (!pairs.isEmpty()) {
					String query = URLEncodedUtils.format(pairs, CHARSET);
					// Joining the query: "a.php" gives "a.php?k=v", "a.php?" gives "a.php?k=v",
					// and "a.php?x=1" gives "a.php?x=1&k=v".
					if (fullUrl.indexOf('?') < 0) {
						fullUrl = fullUrl + "?" + query;
					} else if (fullUrl.endsWith("?") || fullUrl.endsWith("&")) {
						fullUrl = fullUrl + query;
					} else {
						fullUrl = fullUrl + "&" + query;
					}
				}
				request = new HttpGet(fullUrl);
			}
		} catch (IllegalArgumentException e) {
			// 地址不是合法 URI
			throw new IOException("bad url: " + url);
		}

		HttpResponse response;
		try {
			response = getHttpClient().execute(request);
		} catch (IOException e) {
			// Aborting releases the pooled connection held by the failed request.
			request.abort();
			throw e;
		} catch (RuntimeException e) {
			request.abort();
			// Runtime errors from the client, such as an unknown scheme, are wrapped so callers
			// only handle IOException.
			throw new IOException(e.toString());
		}
		HttpEntity entity = response.getEntity();
		// Consuming the entity fully returns the connection to the pool; the body is read before
		// the status is checked.
		String body = entity == null ? "" : EntityUtils.toString(entity, CHARSET);
		int code = response.getStatusLine().getStatusCode();
		if (code >= 400) {
			throw new IOException("HTTP " + code + " url:" + url);
		}
		return body;
	}
}
