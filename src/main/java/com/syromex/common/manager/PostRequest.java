package com.syromex.common.manager;

import android.os.Handler;

/**
 * 调用PostRequest类的sendPostRequest(String postStr)函数来发送数据。
 */
public class PostRequest {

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
	public PostRequest(Handler handler, String url, int requestType) {
		this.handler = handler;
		this.url = url;
		this.reqType = requestType;
	}

	/**
	 * Post string
	 * @param postStr 参数
	 */
	public void sendPostRequest(String postStr) {
		// A null body sends nothing and no callback ever arrives.
		if (postStr != null) {
			ConnectionTask ct = new ConnectionTask(handler, url, reqType,true);
			
			// getBytes without a charset uses the platform default encoding, while the request
			// advertises UTF-8.
			ct.setDataBuf(postStr.getBytes());

			// 添加任加
			TaskLogic.getInstance().addRequest(ct);
		}
	}

}
