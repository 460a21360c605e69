/*
 * Callback interface for task start, pause, cancel, success, error and progress. Its integer codes
 * are used by ConnectionTask as Handler message what values for XML success, image success, server
 * error, failure and timeout.
 */
package com.syromex.common.manager;

public interface IHttpListener {
	
	/** xml 字符串*/
	public static final int HTTP_XML_SUCCESS = 209;
	
	/** 取图片结果*/
	public static final int HTTP_IMAGE_SUCCESS = 210;
	
	/** 服务异常*/
	public static final int HTTP_SER_ERROR = 500;
	
	/** 图片不存在*/
	public static final int HTTP_IMAGE_NOTFOUND = 404;
	
	/** 失败*/
	public static final int HTTP_FAILED = 502;
	
	/** 超时*/
	public static final int HTTP_TIMEOUT = 501;
	
	/** 
	 * 任务开始回调
	 * 
	 */
	void taskStartCallback();

	/**
	 *  暂停回调
	 */
	void pausedCallback();

	/**
	 *  取消回调
	 */
	void canceledCallback();

	/**
	 * 成功回调
	 */
	void taskSuccessCallback(Object obj);

	/**
	 * 异常
	 */
	void onError(int responseCode, String e);

	/**
	 * 进度
	 */
	void onProgressChanged(long getLength,long totalLength);
}
