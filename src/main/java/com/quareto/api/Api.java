/*
 * Login client that works in two steps. requestEncryptKey fetches a key and stores it in the key
 * field. authorize then posts the user name, password and that key as a form, and turns the JSON
 * reply into a User or a typed exception. The key field is shared between the two calls and
 * guarded by the instance lock. authorize fetches a key itself when none is stored, and clears the
 * key it used afterwards. All network work goes through call, which moves it to a temporary thread
 * and waits only when invoked on the main looper.
 */
package com.quareto.api;

import android.os.Looper;

import com.quareto.exceptions.ApiException;
import com.quareto.exceptions.VerifyErrorException;
import com.quareto.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 账号客户端（XweiApplication.getOauth()）：先向服务器要一个登录密钥，再用用户名、密码和密钥换取
 * oauth_token / oauth_token_secret，得到登录用户。
 * 登录入口都在界面线程里调用 requestEncryptKey，所以网络读写放到一个临时线程里做，调用方等它结束。
 */
public class Api {

	/** requestEncryptKey 的结果 */
	public enum Status {
		/** 已取得登录密钥 */
		REQUEST_ENCRYP_KEY,
		/** 服务器的回答为空或无法识别 */
		RESULT_ERROR
	}

	/** 最近一次取得、尚未用于登录的密钥；没有时为 null */
	private String key;

	/**
	 * GET Api.login.requestToken，服务器回答 ["&lt;key&gt;"]。取得的密钥留给下一次 authorize 使用。
	 *
	 * @return REQUEST_ENCRYP_KEY：已取得密钥；RESULT_ERROR：回答为空或无法解析
	 * @throws ApiException 网络读写失败
	 */
	public Status requestEncryptKey() throws ApiException {
		String body = call(new Callable<String>() {
			@Override
			public String call() throws IOException {
				return ApiHttp.get(com.syromex.xweitv.net.Api.login.requestToken);
			}
		}, "获取登录密钥失败");
		String newKey = parseKey(body);
		synchronized (this) {
			// Stored even when null, so a failed request also drops any older key.
			key = newKey;
		}
		return newKey == null ? Status.RESULT_ERROR : Status.REQUEST_ENCRYP_KEY;
	}

	/**
	 * 用户名、密码和登录密钥以表单 POST 到 Api.login.login。没有可用的密钥时先调用 requestEncryptKey。
	 * 每个密钥只用于一次登录尝试。
	 *
	 * @return 登录用户（uid、用户名、oauth_token、oauth_token_secret）
	 * @throws VerifyErrorException 账号不存在（code 1）或密码错误（code 2）
	 * @throws ApiException 取不到密钥、网络读写失败或回答无法识别
	 */
	public User authorize(String uname, String password) throws ApiException, VerifyErrorException {
		String useKey;
		synchronized (this) {
			// Read under the lock because requestEncryptKey may run on another thread.
			useKey = key;
		}
		if (useKey == null) {
			if (requestEncryptKey() == Status.RESULT_ERROR) {
				throw new ApiException("获取登录密钥失败");
			}
			synchronized (this) {
				useKey = key;
			}
		}
		// LinkedHashMap keeps the posted fields in insertion order: uname, password, key.
		final Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("uname", uname);
		form.put("password", password);
		form.put("key", useKey);
		String body;
		try {
			body = call(new Callable<String>() {
				@Override
				public String call() throws IOException {
					return ApiHttp.postForm(com.syromex.xweitv.net.Api.login.login, form);
				}
			}, "登录失败");
		} finally {
			// Runs whether the post succeeded or threw, so each key serves one attempt.
			synchronized (this) {
				// Cleared only if the key is unchanged; a newer key stored by another thread in
				// the meantime is kept.
				if (useKey.equals(key)) {
					key = null;
				}
			}
		}
		return parseUser(body, uname);
	}

	/** 从 ["key"] 中取出密钥；空数组、空串或不是 JSON 数组时返回 null。 */
	private static String parseKey(String body) {
		if (body == null) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(body.trim());
			// Example: ["abc "] gives abc, while [], [null] and [" "] all give null.
			if (array.length() == 0 || array.isNull(0)) {
				return null;
			}
			String k = array.getString(0).trim();
			return k.length() == 0 ? null : k;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 成功：{"oauth_token":"…","oauth_token_secret":"…","uid":3,"uname":"…"}；
	 * 失败：{"success":false,"code":1|2,"msg":"…"}。
	 */
	private static User parseUser(String body, String uname) throws ApiException, VerifyErrorException {
		JSONObject result;
		try {
			result = new JSONObject(body.trim());
		} catch (JSONException e) {
			throw new ApiException("登录返回的数据无法识别", e);
		}
		// The presence of oauth_token alone selects the success branch; a missing uid or secret
		// then becomes ApiException.
		if (result.has("oauth_token")) {
			try {
				// When the reply has no uname, the name the user typed is used.
				return new User(result.getInt("uid"), result.optString("uname", uname),
						result.getString("oauth_token"), result.getString("oauth_token_secret"));
			} catch (JSONException e) {
				throw new ApiException("登录返回的数据不完整", e);
			}
		}
		String msg = result.optString("msg", "登录失败");
		int code = result.optInt("code", 0);
		// Only the account-missing and wrong-password codes become VerifyErrorException; any other
		// code, or none (0), becomes ApiException carrying the server's msg.
		if (code == VerifyErrorException.ACCOUNT_NOT_EXIST || code == VerifyErrorException.PASSWORD_ERROR) {
			throw new VerifyErrorException(msg, code);
		}
		throw new ApiException(msg);
	}

	/**
	 * 执行一次网络读写。在界面线程上调用时放到临时线程里执行并等待结果（界面线程不允许联网）。
	 * IOException 转成带 failMessage 的 ApiException。
	 */
	private static String call(Callable<String> job, String failMessage) throws ApiException {
		try {
			// Off the main thread the job runs inline and no extra thread is created.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				return job.call();
			}
			FutureTask<String> task = new FutureTask<String>(job);
			new Thread(task, "quareto-api").start();
			// Blocks the calling main thread until the job ends.
			return task.get();
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			// An IOException thrown inside the job arrives wrapped in ExecutionException; its
			// message is appended to failMessage.
			throw new ApiException(failMessage + "：" + (cause == null ? e.getMessage() : cause.getMessage()), cause);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again, since the InterruptedException from get leaves it
			// cleared.
			Thread.currentThread().interrupt();
			throw new ApiException(failMessage + "：已中断", e);
		} catch (Exception e) {
			// Jobs run inline throw their IOException directly and end up here.
			throw new ApiException(failMessage + "：" + e.getMessage(), e);
		}
	}
}
