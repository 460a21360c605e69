package com.syromex.common.manager;

import android.util.Log;

import com.syromex.common.threadpool.TaskObject;
import com.syromex.common.util.CountingOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimerTask;

/**
 * 上传文件任务: sends one file as multipart/form-data (field "file") by POST and reports start,
 * progress, the server's reply, cancel or failure through its UploadItem.
 */
public class UploadFileTask implements TaskObject {
	/** 连接、读取超时 */
	private static final int CONNECT_TIMEOUT = 20000;
	/** 整个上传的超时 */
	private static final long TASK_TIMEOUT = 30 * 60 * 1000;
	private static final int BUFFER_LEN = 8192;
	private static final String LINE_END = "\r\n";

	private UploadItem item;
	private String url;
	private String filePath;

	/**
	 * canceled and conn are written from other threads (cancelTask, onTaskTimeout) and read by the
	 * upload thread.
	 */
	private volatile boolean canceled = false;
	/** Set once the final report (done, cancel, failure, timeout) has gone out. */
	private boolean finished = false;
	private volatile HttpURLConnection conn;
	private TimerTask timeoutTask;

	public UploadFileTask(UploadItem item, String url, String filePath) {
		this.item = item;
		this.url = url;
		this.filePath = filePath;
	}

	@Override
	public void runTask() {
		// A task canceled before it ran reports the cancel without touching the file.
		if (canceled) {
			if (finish()) {
				item.onUploadCanceled();
			}
			return;
		}
		File file = new File(filePath);
		// A missing or unreadable file reports UPLOAD_FAILED before onUploadStart, so no start
		// message goes out.
		if (!file.isFile() || !file.canRead()) {
			if (finish()) {
				item.onUploadError(UploadItem.UPLOAD_FAILED);
			}
			return;
		}
		item.onUploadStart();
		try {
			String reply = upload(file);
			// canceled is checked before reply, because a canceled upload also returns null and
			// must not be reported as a server error.
			if (canceled) {
				if (finish()) {
					item.onUploadCanceled();
				}
			} else if (reply == null) {
				if (finish()) {
					item.onUploadError(IHttpListener.HTTP_SER_ERROR);
				}
			} else if (finish()) {
				item.onUploadDone(reply);
			}
		} catch (IOException e) {
			Log.e("UploadFileTask", e.toString());
			// A cancel or timeout closes the connection, which surfaces here as an IOException.
			if (finish()) {
				if (canceled) {
					item.onUploadCanceled();
				} else {
					item.onUploadError(IHttpListener.HTTP_FAILED);
				}
			}
		} catch (SecurityException e) {
			if (finish()) {
				item.onUploadError(IHttpListener.HTTP_FAILED);
			}
		} finally {
			// The connection is closed on every path, including after a report.
			closeConnection();
		}
	}

	/**
	 * Posts the file; returns the reply body (UTF-8) for status 200, null for any other status.
	 */
	private String upload(File file) throws IOException {
		String boundary = "----XWeiUpload" + System.currentTimeMillis();
		byte[] head = ("--" + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
				+ "Content-Type: application/octet-stream" + LINE_END
				+ LINE_END).getBytes("UTF-8");
		byte[] tail = (LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8");
		// This is the exact body length, and fixed-length mode requires exactly this many bytes.
		// For example, 150 + 1,000,000 + 40 = 1,000,190.
		long total = head.length + file.length() + tail.length;

		conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(CONNECT_TIMEOUT);
		conn.setUseCaches(false);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Streaming keeps the file out of memory and makes the counted bytes the bytes sent.
		if (total <= Integer.MAX_VALUE) {
			conn.setFixedLengthStreamingMode((int) total);
		} else {
			conn.setChunkedStreamingMode(BUFFER_LEN);
		}

		InputStream in = new FileInputStream(file);
		CountingOutputStream out = null;
		try {
			out = new CountingOutputStream(conn.getOutputStream());
			out.write(head);
			byte[] buf = new byte[BUFFER_LEN];
			int len;
			int lastPercent = -1;
			while ((len = in.read(buf)) != -1) {
				// Checked once per buffer. Returning null makes runTask report a cancel; the
				// finally still closes both streams.
				if (canceled) {
					return null;
				}
				out.write(buf, 0, len);
				// The count includes the header bytes, so 500,150 sent of 1,000,190 gives 50. A
				// message goes out only when the whole percent changes.
				int percent = (int) (out.getTransferred() * 100 / total);
				if (percent != lastPercent) {
					lastPercent = percent;
					item.onUploadProgress(percent);
				}
			}
			out.write(tail);
			out.flush();
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
		// This catches a cancel that arrived while the tail was being written or flushed.
		if (canceled) {
			return null;
		}

		// Any status other than 200 returns null, which runTask reports as HTTP_SER_ERROR.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			Log.e("UploadFileTask", "upload response status " + conn.getResponseCode());
			return null;
		}
		InputStream is = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			// The reply is decoded as UTF-8 whatever charset the server declares.
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			is.close();
		}
	}

	/**
	 * 取消上传; a running upload is stopped by closing its connection.
	 */
	public void cancelTask() {
		canceled = true;
		// Closing the connection makes a blocked write or read throw IOException, which runTask
		// reports as a cancel.
		closeConnection();
	}

	private void closeConnection() {
		HttpURLConnection c = conn;
		if (c != null) {
			c.disconnect();
		}
	}

	/** True for the first final report only. */
	private synchronized boolean finish() {
		if (finished) {
			return false;
		}
		finished = true;
		return true;
	}

	@Override
	public void startTimeoutTimer() {
		if (timeoutTask != null) {
			// A TimerTask can be scheduled only once; a second call throws IllegalStateException.
			// Nothing happens until setTimeoutTask has been called.
			ConnectionTask.timer.schedule(timeoutTask, TASK_TIMEOUT);
		}
	}

	@Override
	public void stopTimeoutTimer() {
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
	}

	@Override
	public void setTimeoutTask(TimerTask timeoutTask) {
		this.timeoutTask = timeoutTask;
	}

	/**
	 * 超时: the upload is stopped and reported as timed out.
	 */
	@Override
	public void onTaskTimeout() {
		// The timeout is reported before canceled is set, so the upload thread's later cancel path
		// finds finish() false and stays silent.
		if (finish()) {
			item.onUploadError(IHttpListener.HTTP_TIMEOUT);
		}
		canceled = true;
		closeConnection();
	}

	@Override
	public void onCancelTask() {
		cancelTask();
	}
}
