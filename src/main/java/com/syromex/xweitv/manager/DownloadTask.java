/*
 * Downloads one URL into the app's files directory, as a task run from a queue. runTask reports
 * the start, then connectionProcess opens the connection, checks the status and hands over to
 * readDownloadData_Phone. That method streams the body into fileName.temp, reports progress and
 * renames the file to fileName, and only then is success reported. Failures reach the listener,
 * and any handler, according to exception type, and a cancel, set through a volatile flag, is
 * checked between steps. Every exit path calls clearHttp.
 */
package com.syromex.xweitv.manager;

import android.os.Handler;

import com.syromex.common.exception.ImageNotFoundException;
import com.syromex.common.manager.IHttpListener;
import com.syromex.common.threadpool.TaskObject;
import com.syromex.common.util.Util;
import com.syromex.xweitv.file.FileAccess;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadTask implements TaskObject {
	public static final int POST = 0;
	public static final int GET = 1;

	// 是否取消处理
	private volatile boolean canceled = false;
	// 收到数据后的处理
	private int reqType;
	// Http请求方式
	private int reqMethod = POST;
	/**
	 * Request body, sent only for POST and only once set through setDataBuf.
	 */
	private byte[] dataBuf = null;
	// Http 连接
	private HttpURLConnection conn;
	private InputStream is = null;
	private static final int DATA_BUFFER_LEN = 512;
	private boolean isDownloadSuccess = false;

	private RandomAccessFile file;
	/**
	 * Lock for clearHttp, which can be reached both from runTask and from onTaskTimeout.
	 */
	private Object sdSyn = new Object();
	private String filePath;

	private String httpUrl;
	private int responseCode;
	private IHttpListener httpListener;
	private Handler handler;
	/**
	 * In milliseconds, so 20 seconds before the scheduled timeout task fires.
	 */
	private int timeout = 20 * 1000;
	private String fileName;

	public DownloadTask() {
	}

	// 下载构造函数
	public DownloadTask( IHttpListener httpListener, String httpUrl, String fileName) {
		this.httpListener = httpListener;
		this.httpUrl = httpUrl;
		this.fileName = fileName;
		// The download constructor forces GET; the no-argument constructor keeps the POST default.
		reqMethod = DownloadTask.GET;
	}
	
	/**
	 * Returns false instead of throwing, so the caller can turn a failed create or open into its
	 * own IOException.
	 */
	private boolean createFile_Phone() {
		boolean succ = true;
		try {
			filePath = FileAccess.selectFileSavePath_Phone();
			File theFile = FileAccess.createDownloadFile_Phone(filePath,
					fileName + ".temp");
			file = new RandomAccessFile(theFile, "rw");
		} catch (Exception e) {
			succ = false;
		}
		return succ;
	}

	// 取消当前请求调用
	public void cancelTask() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * 增加执行方法，连接完毕之后，调用 解析数据
	 */
	@Override
	public void runTask() {
		try {
			// Reset on every run, so success is reported only after this run's rename.
			isDownloadSuccess = false;
			startDownloadCallback();
			// 判断是否取消， 取消就不再继续处理和返回数据了
			// 处理网络请求从这里继续处理
			connectionProcess();
			if (isDownloadSuccess) {
				successDownloadCallback();
			}
		} catch (SecurityException se) {
			// Security and socket failures are reported as HTTP_FAILED, other exceptions as
			// HTTP_SER_ERROR, and an Error under the last response code.
			handlerSocketException(se);
			return;
		} catch (InterruptedIOException e) {
			// An interrupt only comes from cancel and reaches listeners as such; write failures,
			// length mismatches and a temp file that cannot be made are IOExceptions.
			if (canceled) {
				// When canceled is false, this exception produces no listener or handler callback.
				canceledCallback();
			}
			return;
		} catch (InterruptedException e) {
			if (canceled) {
				canceledCallback();
			}
			return;
		} catch (SocketException e) {
			handlerSocketException(e);
			return;
		} catch (ImageNotFoundException e) {
			handlerGetThumbnailException(e);
			return;
		} catch (IOException e) {
			// Must stay after the InterruptedIOException and SocketException catches; those are
			// IOException subclasses, and compilation fails if they come later.
			handlerException(e);
			return;
		} catch (Exception e) {
			handlerException(e);
			return;
		} catch (Error e) {
			// 服务器返回码异常时
			setError(responseCode, e.toString());
			return;
		} finally {
			// Runs even when connectionProcess has already cleared up, which is harmless because
			// clearHttp nulls each field it closes.
			clearHttp();
		}
	}

	/**
	 * Sends -1 with no reqType to the handler and calls no listener method.
	 */
	private void handlerGetThumbnailException(ImageNotFoundException e) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(
					-1, null));
		}
	}

	private void handlerException(Exception e) {
		setError(IHttpListener.HTTP_SER_ERROR, String.valueOf(e));
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(
					IHttpListener.HTTP_SER_ERROR, reqType, 0, null));
		}
	}

	private void handlerSocketException(Exception exception) {
		setError(IHttpListener.HTTP_FAILED, String.valueOf(exception));
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(
					IHttpListener.HTTP_FAILED, reqType, 0, null));
		}
	}

	/**
	 * 请求和接收服务返回数据
	 * 
	 * @throws Error
	 * @throws UnsupportedEncodingException
	 */
	private void connectionProcess() throws Exception, Error {
		try {
			// A cancel before connecting skips the network entirely.
			if (canceled) {
				throw new InterruptedException();
			}
			URL url = null;
			url = new URL(httpUrl);

			conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(false);
			if (reqMethod == POST) {
				conn.setRequestMethod("POST");
			} else {
				conn.setRequestMethod("GET");
			}

			// A GET, or a POST without a body, sends only the request line and headers.
			if (reqMethod == POST && dataBuf != null) {
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Length",
						String.valueOf(dataBuf.length));
				conn.setRequestProperty("Content-Type",
						"application/octet-stream");

				DataOutputStream outStream = null;
				outStream = new DataOutputStream(conn.getOutputStream());
				outStream.write(dataBuf);
				outStream.close();

			}
			// getResponseCode sends the request if it has not been sent yet, and waits for the
			// status line.
			responseCode = conn.getResponseCode();
			String contentType = conn.getHeaderField("Content-type");
			switch (responseCode) {
			// Only 200 and 206 go on to read the body. 404 and every other code throw an
			// IOException, which runTask reports as HTTP_SER_ERROR.
			case HttpURLConnection.HTTP_OK:

				break;
			// 206 with a WAP content type closes the connection and fails the download.
			case HttpURLConnection.HTTP_PARTIAL:
				// 当返回206时，进行判断是否是无线网络设定页面
				if (contentType == null) {
					// A 206 with no content type is accepted as data.
					break;
				}
				if (contentType.startsWith("text/vnd.wap.wml")
						|| contentType.startsWith("application/vnd.wap.wmlc")) {
					// close connection
					conn.disconnect();
					conn = null;
					throw new IOException("Connection response is a WAP page:" + contentType);
				}
				break;
			case HttpURLConnection.HTTP_NOT_FOUND:
				throw new IOException("Connection response status not OK:"
						+ responseCode);
			default:
				throw new IOException("Connection response status not OK:"
						+ responseCode);
			}

			// Checked again because waiting for the status can take a long time.
			if (canceled) {
				throw new java.lang.InterruptedException();
			}
			readHttpData();

		} finally {
			// Closes everything even when reading throws, so the file handle is released before
			// runTask's catch blocks run.
			clearHttp();
		}
	}

	private void readHttpData() throws Exception, IOException,
			InterruptedException, UnsupportedEncodingException, Error {
		// Returns -1 when the length is unknown; readDownloadData_Phone uses this value as the
		// starting total.
		long length = conn.getContentLength();
		is = this.conn.getInputStream();
		// 若是下载功能
		readDownloadData_Phone(length);
	}

	/**
	 * 读取数据，并回调接口向界面发送信息
	 */
	private void readDownloadData_Phone(long readLength)
			throws IOException, InterruptedException {
		// 已从（网络）读取或写到文件的总数据长度
		long dataLen = 0;
		// 内容总长度
		long totalLen = readLength;
		// 停止超时计时
		stopTimeoutTimer();
		// 1. 确定数据实际长度
		// Content-Length header field determines data
		// length, if the field is present.
		String cLenStr = conn.getHeaderField("Content-Length");

		// Content-Length takes priority, and an unparsable value leaves the total from
		// getContentLength. Without that header, the total is element 1 of splitting content-range
		// on "/".
		if (cLenStr != null && cLenStr.length() > 0) {
			try {
				totalLen = Long.parseLong(cLenStr.trim());

			} catch (Exception e) {
			}
		} else {
			cLenStr = conn.getHeaderField("content-range");
			if (cLenStr != null) {
				String len = Util.split2(cLenStr, "/")[1];
				totalLen = Long.parseLong(len);
			}
		}

		// The timeout timer was stopped on entry, so only connecting and waiting for the status
		// fall under it, and reading the body has no time limit.
		try {
			int bufLen;

			// available() counts only the bytes readable without blocking, and it raises the total
			// when larger. Example: with no length headers, getContentLength gives -1, and 300
			// bytes available make the total 300.
			long len = is.available();
			if (totalLen < readLength) {
				totalLen = readLength;
			}
			if (totalLen < len) {
				totalLen = len;
			}
			setDataLength(0, totalLen);
			byte[] buf = new byte[DATA_BUFFER_LEN];
			dataLen = 0;
			// 如果创建失败，下载失败
			if (!createFile_Phone()) {
				throw new IOException();
			}
			while ((bufLen = is.read(buf)) != -1) {
				if (canceled) {
					throw new InterruptedException();
				}
				int writeCount = 0;

				if (bufLen > 0) {
					// Each chunk of up to 512 bytes is copied into an array of exactly bufLen
					// bytes, so no stale buffer bytes are appended.
					byte[] filewritingBuf = new byte[bufLen];
					System.arraycopy(buf, 0, filewritingBuf, 0, bufLen);
					writeCount = FileAccess.writeFile_Phone(file,
							filewritingBuf);
				}
				// A zero-byte read leaves writeCount at 0 and adds nothing; -1 means the append
				// failed.
				if (writeCount == -1) {
					// 写入文件失败
					throw new IOException();
				}

				else {
					dataLen += writeCount;
					setDataLength(dataLen, totalLen);
				}

				if (canceled) {
					throw new InterruptedException();
				}
			}
			// When a length header was given, any byte count other than its total, such as a short
			// body, is a failure; a body without one (chunked) ends where the stream ends.
			if (cLenStr != null && totalLen != dataLen) {
				throw new IOException();
			}
		} catch (IOException e) {
			// Any IOException here is replaced by a new one with no message, so setError receives
			// only "java.io.IOException".
			throw new IOException();
		}
		if (canceled) {
			throw new InterruptedException();
		}
		// Closes the temp file before it is renamed.
		clearHttp();
		// 文件重命名
		if (rename()) {
			isDownloadSuccess = true;
		}
	}

	/**
	 * 重命名临时文件
	 */
	private boolean rename() {
		// Deletes any previous final file, then renames fileName.temp to fileName. Returns true
		// unless an exception is thrown, whatever renameTo returns.
		boolean succ = false;
		try {
			File old = new File(filePath + fileName);
			if (old.exists()) {
				old.delete();
			}

			File file = new File(filePath + fileName + ".temp");
			file.renameTo(old);
			succ = true;
		} catch (Exception e) {
		}

		return succ;
	}

	private void clearHttp() {
		synchronized (sdSyn) {
			try {
				// 关闭所有网络相关的流
				// 防止在中断情况下，流管道没有关闭的情况
				if (is != null) {
					is.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
				if (file != null) {
					file.close();
				}
			} catch (Exception e) {
			} finally {
				// Nulling the fields in finally lets later calls skip what is already closed, even
				// when a close threw.
				file = null;
				is = null;
				conn = null;
			}
		}

	}

	/**
	 * 当出现异常时，直接回调出错接口通知界面用户
	 * 
	 * @param content
	 */
	private void setError(int tag, String content) {
		if (httpListener != null) {
			httpListener.onError(tag, content);
		}
	}

	private void canceledCallback() {
		if (httpListener != null) {
			httpListener.canceledCallback();
		}
	}

	private void startDownloadCallback() {
		if (httpListener != null) {
			httpListener.taskStartCallback();
		}
	}

	private void successDownloadCallback() {
		if (httpListener != null) {
			httpListener.taskSuccessCallback( null);
		}
	}

	/**
	 * Forwards progress as the bytes written so far against the estimated total, starting at 0.
	 */
	public void setDataLength(long currentLength, long totalLength) {
		if (httpListener != null) {
			httpListener.onProgressChanged(currentLength, totalLength);
		}
	}

	public void setDataBuf(byte[] dataBuf) {
		this.dataBuf = dataBuf;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	
	@Override
	public void onCancelTask() {
		canceled = true;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	/**
	 * 发送超时消息
	 */
	private void setTimeOut() {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(
					IHttpListener.HTTP_TIMEOUT, reqType, 0, null));
		}
	}

	/************************** 超时处理 ************************************************************/
	@Override
	public void onTaskTimeout() {
		// A timeout after a cancel sends no HTTP_TIMEOUT message. The stream, connection and file
		// are closed in either case.
		if (!canceled) {
			setTimeOut();
		}
		clearHttp();
	}

	private Timer timer;
	private TimerTask timerTask;

	/**
	 * 获取超时Timer
	 * 
	 * @param timer
	 */
	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	/**
	 * 获取超时TimerTask
	 * 
	 * @param timerTask
	 */
	@Override
	public void setTimeoutTask(TimerTask timerTask) {
		this.timerTask = timerTask;
	}

	// 开启 Timer
	@Override
	public void startTimeoutTimer() {
		// Schedules the timeout task to run once after timeout milliseconds; without setTimer
		// nothing is scheduled.
		if (timer != null) {
			timer.schedule(timerTask, timeout);
		}
	}

	// 停止Timer
	@Override
	public void stopTimeoutTimer() {
		// Cancelling the TimerTask keeps a pending timeout from firing; this is called when the
		// body starts being read.
		if (timerTask != null) {
			timerTask.cancel();
		}
	}
}
