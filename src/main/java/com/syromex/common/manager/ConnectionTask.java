/*
 * Runs one HTTP request as a TaskObject and reports the result to an Android Handler. Bitmap tasks
 * decode the body into a downsampled Bitmap, and XML tasks decode it as a UTF-8 string. runTask
 * calls connectionProcess, which opens the connection, checks the status and calls readHttpData;
 * readHttpData picks the reader by connectType. runTask then turns each exception into an
 * IHttpListener code sent as a Handler message. The volatile canceled flag is polled between
 * steps, and clearHttp, locked on sdSyn, releases the stream and connection from the worker,
 * update or onTaskTimeout. Setters such as setDataBuf and setBreakPointHeader take effect only if
 * called before runTask.
 */
package com.syromex.common.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.syromex.common.exception.ImageNotFoundException;
import com.syromex.common.threadpool.TaskObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 连接网络
 *
 */
public class ConnectionTask implements TaskObject {
    /** 数据缓冲区大小*/
    private static final int DATA_BUFFER_LEN = 512;

    /** post方式*/
    public static final int POST = 0;

    /** get方式*/
    public static final int GET = 1;

    /** 加载图片*/
    public static final int REQUEST_BITMAP = 0;

    /** 加载xml*/
    public static final int REQUEST_XML = 3;

    /** 定时器*/
    public static final Timer timer = new Timer();

    /** 是否取消*/
    private volatile boolean canceled = false;

    /** 请求方式*/
    private int reqMethod = POST;

    /** 本地句柄*/
    private Handler handler;

    /** 请求路径*/
    private String httpUrl;

    /** 发送的数据*/
    private byte[] dataBuf = null;

    /** 数据输入流*/
    private InputStream is = null;

    /** 网络连接*/
    private HttpURLConnection conn;

    /** 连接类型*/
    private int connectType = REQUEST_BITMAP;

    /** 请求头*/
    private Hashtable<String, String> sendHead = null;

    /** 断点*/
    private long breakpoint = 0;

    /** 连接标示*/
    private int responseCode;

    /** 基于sd卡操作的同步锁*/
    private Object sdSyn = new Object();

    /** 基于连接超时的任务 */
    private TimerTask timerTask;

    /** 连接超时时间*/
    private int timeout = 20000;

    /** 下载监听*/
    private IHttpListener httpListener;

    /** 文件*/
    private RandomAccessFile file;

    /** 文件缩放比例*/
    private int scaling;

    /** 请求类型*/
    private int reqType;

    /**
     * 构造方法
     */
    public ConnectionTask() {
    }

    /**
     * Image request: always GET with REQUEST_BITMAP. scaling is the height divisor used by
     * readBitmapData. reqType stays 0, so a timeout message from this task carries arg1 0.
     */
    public ConnectionTask(Handler handler, String httpUrl, int scaling) {
        this.handler = handler;
        this.httpUrl = httpUrl;
        this.reqMethod = GET;
        this.scaling = scaling;
        this.connectType = REQUEST_BITMAP;
    }


    /**
     * 构造方法
     *
     * @param handler 本地句柄
     * @param httpUrl 请求路径
     * @param flag 请求类型
     * @param isPost post类型
     */
    public ConnectionTask(Handler handler, String httpUrl, int flag, boolean isPost) {
        // XML request: connectType is fixed to REQUEST_XML and flag is kept as reqType. Each XML
        // result, error, failure or timeout message returns it as arg1 so the caller can tell
        // requests apart.
        this.handler = handler;
        this.httpUrl = httpUrl;

        if (isPost) {
            this.reqMethod = POST;
        } else {
            this.reqMethod = GET;
        }

        this.connectType = REQUEST_XML;
        this.reqType = flag;
    }

    /**
     * 设计断点续传的起始字节
     *
     * @param _breakPoint 起始字节
     */
    public void setBreakPoint(long _breakPoint) {
        this.breakpoint = _breakPoint;
    }

    /**
     * 获得断点续传的起始字节
     *
     * @return 起始字节
     */
    public long getBreakPoint() {
        return breakpoint;
    }

    /**
     * 设计断点续传需要传递的断点起始字节数
     */
    public void setBreakPointHeader() {

        // Created lazily, as only range requests need headers; connectionProcess reads nothing but
        // the RANGE key from this table.
        if (sendHead == null) {
            sendHead = new Hashtable<String, String>();
        }

        // Builds an open-ended range from the breakpoint: breakpoint 1024 gives "bytes=1024-",
        // which asks for byte 1024 to the end. Call setBreakPoint first, or the range starts at 0.
        StringBuffer breakPointStr = new StringBuffer("bytes=");
        breakPointStr.append(breakpoint);
        breakPointStr.append("-");
        sendHead.put("RANGE", breakPointStr.toString());
    }

    /**
     * 取消执行本任务.
     */
    public void cancelTask() {
        // Only sets the flag. A running request stops at the next check in connectionProcess or
        // readXmlData; readBitmapData never checks it.
        canceled = true;
    }

    /**
     * 判断任务是否需要取消
     *
     * @return 任务是否需要取消
     */
    public boolean isCanceled() {
        return canceled;
    }


    /**
     * 任务内容
     */
    public void runTask() {
        // Catch order matters. InterruptedIOException and SocketException come before IOException,
        // so timeouts and socket failures are not reported as server errors.
        try {
            connectionProcess();
        } catch (SecurityException se) {
            // A SecurityException is reported as HTTP_FAILED, like a socket failure.
            handlerSocketException(se);
            return;
        } catch (java.io.InterruptedIOException iie) {
            // Interrupts are reported as a cancel when this task set canceled itself; otherwise
            // (a connect or read timeout) the Handler is told the request timed out.
            if (canceled) {
                canceledCallback();
            } else {
                setTimeOut();
            }
            return;
        } catch (InterruptedException ie) {
            // InterruptedException comes from the canceled checks, so only httpListener is told
            // and the Handler gets no message.
            if (canceled) {
                canceledCallback();
            }
            return;
        } catch (SocketException se) {
            handlerSocketException(se);
            return;
        } catch (ImageNotFoundException imgNofE) {
            // A 404 on an image request ends here rather than in the IOException branch.
            handlerGetThumbnailException(imgNofE);
            return;
        } catch (IOException ioe) {
            handlerException(ioe);
            return;
        } catch (Exception e) {
            handlerException(e);
            return;
        } catch (Error error) {
            // Errors such as OutOfMemoryError from decoding go to httpListener and, as a server
            // error, to the Handler.
            setError(responseCode, error.toString());
            handlerException(new Exception(error));
            return;
        } finally {
            // connectionProcess already ran clearHttp in its own finally; this second call finds
            // the fields null and does nothing.
            clearHttp();
        }
    }

    /**
     * 图片不存在通知
     */
    private void handlerGetThumbnailException(ImageNotFoundException e) {
        // Receivers see what 0 with no object, not HTTP_IMAGE_NOTFOUND.
        Log.e("newengine", e == null ? "" : (e.getMessage() + ""));


        if (handler != null) {
            //发送数据
            handler.sendMessage(handler.obtainMessage(0, null));
        }
    }

    /**
     * 异常
     *
     * @param e 异常错误
     */
    private void handlerException(Exception e) {

        Log.e("newengine", e == null ? "" : (e.getMessage() + ""));

        // Bitmap failures carry no arg1, and XML failures carry reqType as arg1.
        if (connectType == REQUEST_BITMAP) {
            //加载图片异常
            if (handler != null) {
                //发送数据
                handler.sendMessage(handler.obtainMessage(IHttpListener.HTTP_SER_ERROR, null));
            }
        } else if (connectType == REQUEST_XML) {
            //加载xml异常
            if (handler != null) {
                //发送数据
                handler.sendMessage(handler.obtainMessage(IHttpListener.HTTP_SER_ERROR, reqType, 0, null));
            }
        }
    }

    /**
     * socket异常
     *
     * @param e 异常
     */
    private void handlerSocketException(Exception e) {

        Log.e("newengine", e == null ? "" : (e.getMessage() + ""));

        // Same split by connectType as handlerException, but with HTTP_FAILED.
        if (connectType == REQUEST_BITMAP) {
            //加载图片失败
            if (handler != null) {
                //发送数据
                handler.sendMessage(handler.obtainMessage(IHttpListener.HTTP_FAILED, null));
            }
        } else if (connectType == REQUEST_XML) {
            //加载xml socket异常
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(IHttpListener.HTTP_FAILED, reqType, 0, null));
            }
        }
    }

    /**
     * 连接网络
     *
     *
     *
     * @exception IOException
     *                IO异常
     */
    private void connectionProcess() throws Exception, Error {
        URL url;
        try {
            // Checked first, so a task canceled while waiting in the queue never opens a
            // connection.
            if (canceled) {
                throw new InterruptedException();
            }

            //初始化连接
            url = new URL(httpUrl);
            conn = (HttpURLConnection) url.openConnection();
            //设置连接超时
            conn.setReadTimeout(timeout);
            conn.setConnectTimeout(timeout);
            conn.setUseCaches(false);

            //判断请求方式
            if (this.reqMethod == POST) {
                conn.setRequestMethod("POST");
            } else {
                conn.setRequestMethod("GET");
            }

            // Only the RANGE header set by setBreakPointHeader is sent; other entries in sendHead
            // are ignored.
            if (sendHead != null && sendHead.containsKey("RANGE")) {
                conn.addRequestProperty("RANGE", sendHead.get("RANGE"));
            }

            // A POST without dataBuf is sent with no body. With dataBuf, the bytes go out raw as
            // application/octet-stream, and Content-Length is their count.
            if (this.reqMethod == POST && dataBuf != null) {
                //使用dataoutpu输出
                conn.setDoOutput(true);//允许连接提交信息
                conn.setDoInput(true);
                conn.setRequestProperty("Connection", "Keep-Alive");//维持长连接
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Content-Length",
                        String.valueOf(dataBuf.length));
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
                outStream.write(dataBuf);
                outStream.close();
            }

            // getResponseCode sends the request and reads the status. It is kept in a field so
            // runTask can pass it to setError when an Error is caught.
            responseCode = conn.getResponseCode();
            String contentType = conn.getHeaderField("Content-type");

            // Only 200 and 206 reach readHttpData. A 404 becomes ImageNotFoundException for
            // bitmaps or IOException for XML. Any other code, such as 403 or 500, becomes an
            // IOException reported as HTTP_SER_ERROR.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    break;
                // A 206 with a WAP content type drops the connection and fails the request, as
                // the body is not the content asked for.
                case HttpURLConnection.HTTP_PARTIAL://断线续传返回206
                    if (contentType != null
                            && (contentType.startsWith("text/vnd.wap.wml") || contentType
                            .startsWith("application/vnd.wap.wmlc"))) {
                        conn.disconnect();
                        conn = null;
                        throw new IOException("Connection response is a WAP page:" + contentType);
                    }
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND:
                    if (connectType == REQUEST_BITMAP) {
                        throw new ImageNotFoundException("thumbnail not found",
                                HttpURLConnection.HTTP_NOT_FOUND);
                    } else if (connectType == REQUEST_XML) {
                        throw new IOException("Connection response status not OK:"
                                + responseCode);
                    }

                    break;
                default:
                    throw new IOException("Connection response status not OK:"
                            + responseCode);
            }// end of switch
            // Checked again after the status, so a cancel during the round trip skips reading the
            // body.
            if (canceled) {
                throw new InterruptedException();
            }

            // 读取数据
            readHttpData();
        } finally {
            clearHttp();
        }// end of try...finally
    }// end of connectionProcess

    /**
     * 读取网络数据
     *
     * @throws IOException
     *                异常
     */
    private void readHttpData() throws Exception, IOException,
            InterruptedException, UnsupportedEncodingException, Error {
        long fileLength = conn.getContentLength();
        is = conn.getInputStream();
        // The stream opened just above is read to the end here and closed afterwards by clearHttp
        // in connectionProcess.
        switch (connectType) {
            case REQUEST_BITMAP:
                // 读取图片
                readBitmapData();
                break;
            case REQUEST_XML:
                // 读取xml数据
                readXmlData(fileLength);
                break;
            default:
                break;
        }
    }

    /**
     * 读取xml
     *
     * @param dataLen 数据长度
     *
     * @throws IOException IO异常
     * @throws InterruptedException
     * @throws UnsupportedEncodingException
     */
    private void readXmlData(long dataLen) throws Exception, InterruptedException, UnsupportedEncodingException {
        ByteArrayOutputStream bos = null;
        try {
            // 创建并构造内存流
            bos = new ByteArrayOutputStream();
            String xml = null;
            // 读取的数据的临时保存变量
            byte[] buffer = new byte[DATA_BUFFER_LEN];
            int readCount = -1;
            // Reads 512-byte chunks until end of stream. canceled is checked before and after each
            // chunk is buffered, so a cancel stops within one chunk.
            while (true) {
                readCount = is.read(buffer);
                if (readCount == -1) {
                    break;
                } else {
                    if (canceled) {
                        byte[] historyXmlData = bos.toByteArray();
                        bos.close();
                        throw new InterruptedException();
                    } else {
                        // 保存数据到内存流
                        bos.write(buffer, 0, readCount);
                        // 写入后若已取消则不再继续读取
                        if (canceled) {
                            bos.toByteArray();
                            bos.close();
                            throw new InterruptedException();
                        }
                    }
                }
            }
            //得到xml
            byte[] data = bos.toByteArray();
            // Decoded as UTF-8 whatever charset the server declared. The whole body is buffered
            // first, so a multi-byte character split across chunks still decodes correctly.
            xml = new String(data, "UTF-8");
            //此处回调
            if (handler != null) {
                // The string goes as obj, with reqType as arg1.
                handler.sendMessage(handler.obtainMessage(IHttpListener.HTTP_XML_SUCCESS, reqType, 0, xml));
            }
        } finally {
            // On cancel, bos is closed twice; closing a ByteArrayOutputStream has no effect, so
            // the extra call does nothing.
            if (bos != null) {
                bos.close();
            }
        }
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks with no size limit. An
     * OutOfMemoryError here reaches the Error branch of runTask.
     */
    private byte[] getBytes(InputStream is) throws Exception, Error {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int len;

        while ((len = is.read(b, 0, 1024)) != -1) {
            baos.write(b, 0, len);
            baos.flush();
        }

        return baos.toByteArray();
    }

    /**
     * 读取图片
     *
     * @throws InterruptedException
     */
    private void readBitmapData() throws Exception, InterruptedException, Error {
        if (is != null) {
            //读到缓存空字节流中
            byte[] bytes = getBytes(is);
            // This first pass with inJustDecodeBounds only fills outWidth and outHeight and
            // allocates no pixels.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            ///设置缩放比例
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            // Sample size is the integer part of outHeight / scaling. A 1200 px tall image with
            // scaling 300 gives 4, a quarter-size decode. A 200 px image gives 0, raised to 1 for
            // full size; the decoder may round other values down to a power of two.
            float height = ((float) opts.outHeight / scaling);
            int sampleSize = (int) height;
            if (sampleSize <= 0) {
                sampleSize = 1;
            }

            BitmapFactory.Options opts2 = new BitmapFactory.Options();
            opts2.inSampleSize = sampleSize;
            // decodeByteArray returns null for bytes it cannot decode, and that null is still sent
            // as HTTP_IMAGE_SUCCESS, so receivers must check obj.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts2);

            //发送数据
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(IHttpListener.HTTP_IMAGE_SUCCESS, bitmap));
            }
        }
    }

    /**
     * 关闭文件、网络
     */
    private void clearHttp() {
        // Locked so clearHttp from the worker, update and onTaskTimeout cannot close the same
        // stream at once.
        synchronized (sdSyn) {
            // An exception from one close skips the later closes, but finally still nulls all
            // three fields, so later calls do nothing.
            try {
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
                file = null;
                is = null;
                conn = null;
            }
        }
    }

    /**
     * 执行异常
     *
     * @param responseCode 连接标示
     * @param exception 错误信息
     */
    private void setError(int responseCode , String exception) {
        // Reached only for Errors caught in runTask; it logs and forwards to httpListener when one
        // is set.
        Log.e("newengine", exception == null ? "" : (exception + ""));
        if (httpListener != null) {
            httpListener.onError(responseCode, exception);
        }
    }

    /**
     * 取消
     */
    private void canceledCallback() {
        if (httpListener != null) {
            httpListener.canceledCallback();
        }
    }

    /**
     * 设置已下载的进度
     *
     * @param getLength 已下载的长度
     * @param totalLength 总长度
     */
    public void setDataLength(long getLength, long totalLength) {
        if (httpListener != null) {
            httpListener.onProgressChanged(getLength, totalLength);
        }
    }

    /**
     * 设置传输的数据
     *
     * @param dataBuf 数据
     */
    public void setDataBuf(byte[] dataBuf) {
        this.dataBuf = dataBuf;
    }

    /**
     * 设置url
     *
     * @param httpUrl url
     */
    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    /**
     * 取消当前任务
     */
    public void onCancelTask() {
        // Same effect as cancelTask.
        canceled = true;
    }

    /**
     * 返回连接地址
     *
     * @return url地址
     */
    public String getHttpUrl() {
        return httpUrl;
    }

    /**
     * 超时通知
     */
    private void setTimeOut() {
        if(handler != null) {
            //发送数据
            handler.sendMessage(handler.obtainMessage(IHttpListener.HTTP_TIMEOUT, reqType, 0, null));
        }
    }

    /**
     * Observable 通知
     */
    public void update(Object arg) {
        // Closes the stream and connection from another thread, so a read blocked on the worker
        // may then fail and be reported by runTask.
        clearHttp();
    }

    /**
     * 设置定时任务
     *
     * @param bTask
     */
    public void setTimeoutTask(TimerTask bTask) {
        this.timerTask = bTask;
    }

    /**
     * 开启定时任务
     */
    public void startTimeoutTimer() {
        // timer is static and shared by every ConnectionTask, so all timeouts run on one
        // background thread. Call setTimeoutTask first: scheduling a null task throws
        // NullPointerException, and a TimerTask can be scheduled only once.
        if (this.timer != null) {
            this.timer.schedule(timerTask, timeout);
        }
    }

    /**
     * 取消定时器
     */
    public void stopTimeoutTimer() {
        // cancel stops a pending run but not one already in progress.
        if (this.timerTask != null) {
            this.timerTask.cancel();
        }
    }

    /**
     * 触发定时任务
     */
    public void onTaskTimeout() {
        // The timeout message is skipped for canceled tasks, but the connection is closed either
        // way.
        if (!canceled) {
            setTimeOut();
        }
        clearHttp();
    }
}
