package com.syromex.common.manager;

import android.os.Handler;

/**
 * 上传条目: one file upload as the upload screen sets it up; its UploadFileTask reports the
 * upload through this item to the item's current handler.
 */
public class UploadItem {
	/** 上传开始 */
	public static final int UPLOAD_STARTED = 201;
	/** 上传失败(本地文件无法读取) */
	public static final int UPLOAD_FAILED = 202;
	/** 上传进度, arg1 为百分比 */
	public static final int UPLOAD_PROGRESS = 203;
	/** 上传已取消 */
	public static final int UPLOAD_CANCELED = 204;
	/** arg1 of the HTTP_XML_SUCCESS message sent when the upload is done */
	public static final int UPLOAD_DONE = 103;
	/** 服务器响应数据, obj 为响应文本 */
	public static final int UPLOAD_RESPONSE = 2008;

	/** Receives the messages; the upload screen swaps in its own handler when it reopens. */
	public volatile Handler handler;
	public String filePath;
	public String summary;
	public String uploadServer;
	public String uploadDoneServer;
	/**
	 * Written on the upload thread and read by the screen, so kept volatile.
	 */
	public volatile boolean isUploading = false;
	public volatile int uploadPercent = 0;
	public UploadFileTask uploadTask;

	/**
	 * 取消上传
	 */
	public void cancelTask() {
		// Does nothing until a task has been attached.
		if (uploadTask != null) {
			uploadTask.cancelTask();
		}
	}

	void onUploadStart() {
		isUploading = true;
		uploadPercent = 0;
		// Resetting the percent keeps a restarted item from showing old progress.
		send(UPLOAD_STARTED, 0, null);
	}

	void onUploadProgress(int percent) {
		uploadPercent = percent;
		send(UPLOAD_PROGRESS, percent, null);
	}

	void onUploadCanceled() {
		isUploading = false;
		send(UPLOAD_CANCELED, 0, null);
	}

	/**
	 * The reply goes out twice: as HTTP_XML_SUCCESS/UPLOAD_DONE, which fills the bar (and is the
	 * failure report for an empty reply), and, when not empty, as UPLOAD_RESPONSE for parsing.
	 */
	void onUploadDone(String reply) {
		isUploading = false;
		uploadPercent = 100;
		// An empty reply, e.g. onUploadDone(""), sends only this message.
		send(IHttpListener.HTTP_XML_SUCCESS, UPLOAD_DONE, reply);
		if (reply != null && reply.length() > 0) {
			send(UPLOAD_RESPONSE, 0, reply);
		}
	}

	/**
	 * @param what UPLOAD_FAILED or IHttpListener.HTTP_SER_ERROR / HTTP_TIMEOUT / HTTP_FAILED
	 */
	void onUploadError(int what) {
		isUploading = false;
		send(what, 0, null);
	}

	private void send(int what, int arg1, Object obj) {
		// The handler is read once, so a swap between the check and the send cannot null it. With
		// no handler, the message is dropped but the fields still hold the state.
		Handler h = handler;
		if (h != null) {
			h.sendMessage(h.obtainMessage(what, arg1, 0, obj));
		}
	}
}
