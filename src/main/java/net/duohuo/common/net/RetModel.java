/*
 * Holds one server reply: success flag, code, message, raw text, and a parsed JSON object or
 * array, plus a total count and a key-value bundle for extra data. The typed getters look up the
 * DHConst.DATA entry of the JSON object. A missing entry or a JSONException makes them return
 * null; exceptions are printed, not thrown.
 */
package net.duohuo.common.net;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.common.DHConst;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 针对服务器数据进行统一封装
 * 这里假定是json数据
 * 如果不是 应该是这里的一个子类
 *
 */
public class RetModel  {
	
	private Integer code;
	/**
	 * 是否有效等
	 */
	private Boolean success;
	/**
	 * rest请求返回的消息
	 */
	private String msg;
	/**
	 * 返回的数组
	 */
	private JSONArray jsonArray;
	/**
	 * 返回的json 数据
	 */
	private JSONObject jsonData;
	/**
	 * 返回原生的字符串
	 */
	private String simpleRes;
	
	//分页信息记录的回调 返回的json 数据
	
	private int total;
	
	private Map<String,Object> dataMap;
	
	
	
	public void setDataArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	/**
	 * Returns null until setSuccess is called, so unboxing it straight into a boolean throws.
	 */
	public Boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * 返回数据原来的结构 
	 * 这里和页面对应 返回这个data的jsonobject
	 * @return 
	 */
	public JSONObject getData() {
		// With no DATA key the whole object is returned; if DATA is present but is not an object,
		// the exception is caught and control falls through to return null.
		if(jsonData!=null){
			// 如果当前的这个类型 还有data那么就返回data对应的数据
			if(jsonData.has(DHConst.DATA)){
				try {
					return jsonData.getJSONObject(DHConst.DATA);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
			
				return jsonData;
			}
			
		}
		return null;
	}
	
	
	/**
	 *  获取当前的这个类型的data
	 *  这里和页面对应 返回这个data的jsonarray	
 	 *  @return
	 */

	public JSONArray getDatalist() {
		// 如果当前就是list
		if(jsonArray!=null){
			// An array set through setDataArray wins over any DATA array inside jsonData.
			return jsonArray;
		}else if(jsonData!=null){
			// 如果当前的这个类型 还有data那么就返回data对应的数据
			if(jsonData.has(DHConst.DATA)){
				try {
					return jsonData.getJSONArray(DHConst.DATA);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}
	
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getStringData() {
		if(jsonData!=null){
			// 如果当前的这个类型 还有data那么就返回data对应的数据
			if(jsonData.has(DHConst.DATA)){
				try {
					return jsonData.getString(DHConst.DATA);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}
	
	public Integer getIntData() {
		if(jsonData!=null){
			// 如果当前的这个类型 还有data那么就返回data对应的数据
			if(jsonData.has(DHConst.DATA)){
				try {
					// For {"data":"abc"} the lookup throws, so the result is null rather than 0.
					return jsonData.getInt(DHConst.DATA);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}
	
	public Long getLongData() {
		if(jsonData!=null){
			// 如果当前的这个类型 还有data那么就返回data对应的数据
			if(jsonData.has(DHConst.DATA)){
				try {
					return jsonData.getLong(DHConst.DATA);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}	
	
	public Boolean getBooleanData() {
		if(jsonData!=null){
			// 如果当前的这个类型 还有data那么就返回data对应的数据
			if(jsonData.has(DHConst.DATA)){
				try {
					return jsonData.getBoolean(DHConst.DATA);
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}


	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public void setJsonData(JSONObject jsonData) {
		this.jsonData = jsonData;
	}
	
	public JSONObject getJsonData() {
		return jsonData;
	}

	public String getSimpleRes() {
		return simpleRes;
	}

	public void setSimpleRes(String simpleRes) {
		this.simpleRes = simpleRes;
	}
	
	public void addBundle(String key,Object o){
		// The map is created on the first addBundle call, so getBundle gives null until then.
		if(dataMap==null){
			dataMap=new HashMap<String,Object>();
		}
		dataMap.put(key, o);
	}
	
	public Object getBundle(String key){
		// Null both when no bundle exists and when the key is absent.
		return dataMap!=null?dataMap.get(key):null;
	}
	
}
