package com.syromex.common.manager;

import android.os.Handler;

/**
 * 调用GetRequest类的sendRequest()函数来发送GET请求。
 */
public class GetRequest {

	/** handler*/
	private Handler handler;
	
	/** 任务id*/
	private int reqType;
	
	/** 地址*/
	private String url;
	
	/**
	 * 构造方法
	 * @param handler 结果通知的handler
	 * @param url 地址
	 * @param requestType 任务id
	 */
	public GetRequest(Handler handler, String url, int requestType) {
		this.handler = handler;
		this.url = url;
		this.reqType = requestType;
		// Logs every URL and request id to standard output.
		System.out.println(url + "###" + requestType);
	}
	
	/**
	 * 发送GET请求
	 */
	public ConnectionTask sendRequest() {
		
		// false selects GET; the returned task lets the caller cancel it.
		ConnectionTask ct = new ConnectionTask(handler, url, reqType,false);
		
		// 添加任加
		TaskLogic.getInstance().addRequest(ct);
		
		return ct;
	}

}
