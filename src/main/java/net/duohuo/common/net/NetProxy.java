/*
 * Runs HTTP requests and turns their text bodies into RetModel objects through buildRetModel.
 * opennet always goes to the network, openWithCache asks CacheService first, and upload posts
 * files through PostFile. When an IOException occurs, none of them throws. Each returns a failed
 * RetModel carrying CODE_SHOWMSG_TOAST and a message instead.
 */
package net.duohuo.common.net;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import net.duohuo.common.DHConst;
import net.duohuo.common.net.cache.CacheService;
import net.duohuo.common.util.LogUtil;
import net.duohuo.common.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联网代理类
 * 
 */
public class NetProxy {
			
	
	public static RetModel opennet(Context context, String url, String method,
			Map<String, Object> params) {
		String result;
		try {
			// A reply that is not JSON still returns normally; buildRetModel marks it as failed.
			result = NetUtil.openUrl(url, method, params);
		} catch (IOException e) {
			// The model gets no jsonData here, so callers must check success before reading data.
			RetModel retModel = new RetModel();
			retModel.setSuccess(false);
			retModel.setCode(DHConst.CODE_SHOWMSG_TOAST);
			retModel.setMsg("网络连接失败");
			LogUtil.e(NetProxy.class, "网络连接失败");
			return retModel;
		}
		LogUtil.i(NetProxy.class, "url: " + url + "  method: " + method
				+ "  params: " + params + "  response: " + result);
		return buildRetModel(result);
	}

	public static RetModel openWithCache(String url, String method,
			Map<String, Object> params) {
		CacheService cacheService = CacheService.getInstance();
		LogUtil.i(NetProxy.class, "缓存中获取url: " + url + "  method: " + method
				+ "  params: " + params);
		// The cache lookup uses only url and params, so requests that differ only in method share
		// one entry.
		String data = cacheService.getNetCache(url, params);
		if (null == data) {
			LogUtil.d(NetProxy.class, "缓存中获取失败");
			LogUtil.d(NetProxy.class, "网络获取"); 
			try {
				data = NetUtil.openUrl(url, method, params);
				// Only a body that reads as a successful reply is cached, so an error reply is
				// asked for again on the next call.
				if (buildRetModel(data).isSuccess()) {
					cacheService.createNetCache(url, params,data);
				}
			} catch (IOException e) {
				RetModel retModel = new RetModel();
				retModel.setSuccess(false);
				retModel.setCode(DHConst.CODE_SHOWMSG_TOAST);
				retModel.setMsg("网络连接失败");
				LogUtil.e(NetProxy.class, "网络连接失败");
				return retModel;
			}
		}else {
			LogUtil.i(NetProxy.class, "缓存中成功url: " + url + "  method: " + method
					+ "  params: " + params + "  response: " + data);
		}
		// A cached body is parsed again on every hit, giving a fresh RetModel each time.
		return buildRetModel(data);
	}

	/**
	 * A JSON object sets success from its success key, or true if absent; msg, total and code are
	 * copied only when present. For example, {"success":false,"msg":"x"} gives success false, msg
	 * "x" and a null code. A JSON array gives success true with dataArray set. Any other text
	 * gives success false. A JSONException from a mistyped key in an object, such as a non-boolean
	 * success, also drops into the array attempt, which then fails as bad format.
	 */
	private static RetModel buildRetModel(String result) {
		RetModel retModel = new RetModel();
		// 解析是否为单个json
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 封装jsonData数据
			retModel.setJsonData(jsonObject);
			if (jsonObject.has(DHConst.SUCCESS)) {
				retModel.setSuccess(jsonObject.getBoolean(DHConst.SUCCESS));
			} else {
				retModel.setSuccess(true);
			}
			if (jsonObject.has(DHConst.MSG)) {
				retModel.setMsg(jsonObject.getString(DHConst.MSG));
			}
			if (jsonObject.has(DHConst.TOTAL)) {
				retModel.setTotal(jsonObject.getInt(DHConst.TOTAL));
			}
			if (jsonObject.has(DHConst.CODE)) {
				retModel.setCode(jsonObject.getInt(DHConst.CODE));
			}
		} catch (JSONException e) {
			// 解析是否为jsonarray
			try {
				JSONArray jsonArray = new JSONArray(result);
				// 封装jsonArray数据
				retModel.setSuccess(true);
				retModel.setDataArray(jsonArray);
			} catch (JSONException e1) {
				//非json数据，可能为实体或者文本
				LogUtil.e(NetProxy.class, "返回数据格式不对");
				retModel.setSuccess(false);
				retModel.setMsg("返回数据格式不对");
			}

		}
		return retModel;
	}

	/**
	 * 上传文本和文件
	 * 
	 * @param url
	 * @param params
	 * @param fileInfo
	 * @return
	 */
	public static RetModel upload(String url, Map<String, Object> params,
			FileInfo[] fileInfo) {
		String result;
		try {
			// Any IOException from the post becomes a failed model with an upload-failure message.
			// Unlike the other paths, this failure is not logged.
			result = PostFile.getInstance().post(url, params, fileInfo);
		} catch (IOException e) {
			RetModel retModel = new RetModel();
			retModel.setSuccess(false);
			retModel.setCode(DHConst.CODE_SHOWMSG_TOAST);
			retModel.setMsg("上传文件失败");
			return retModel;
		}
		LogUtil.i(NetProxy.class, "url:" + url + "params:" + params + "  response:"
				+ result);
		return buildRetModel(result);
	}

}
