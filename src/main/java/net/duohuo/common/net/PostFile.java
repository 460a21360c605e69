/*
 * Sends one multipart/form-data POST over HttpURLConnection: text parts first, then each file part
 * streamed from disk, then the closing boundary. The body goes out in chunks, so files are not
 * held in memory. After the body is written the status is read: 400 and up raise IOException, and
 * any other code returns the body decoded as UTF-8. The connection is disconnected on every path.
 */
package net.duohuo.common.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * 以 multipart/form-data 方式把文本参数和文件一起 POST 到服务器, 返回响应正文。
 */
public class PostFile {

	private static final String BOUNDARY_PREFIX = "----DuohuoFormBoundary";
	private static final String LINE_END = "\r\n";
	private static final String CHARSET = "UTF-8";

	private static PostFile postFile = new PostFile();

	private PostFile() {
	}

	public static PostFile getInstance() {
		return postFile;
	}

	/**
	 * @param url    上传地址
	 * @param params 文本参数, 值为 null 的参数不发送
	 * @param files  要上传的文件, 可为 null
	 * @return 响应正文(UTF-8)
	 * @throws IOException 连接失败、文件无法读取或服务器返回 4xx/5xx 时
	 */
	public String post(String url, Map<String, Object> params, FileInfo[] files)
			throws IOException {
		// The boundary is made unique per call from the current time, and it must not occur inside
		// any part's content.
		String boundary = BOUNDARY_PREFIX + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// Chunked mode lets the body be sent without knowing its total length in advance.
			conn.setChunkedStreamingMode(8 * 1024);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					// Parameters whose value is null are skipped entirely rather than sent empty.
					if (entry.getValue() == null) {
						continue;
					}
					// Each text part is a delimiter line, a Content-Disposition with the field
					// name, a Content-Type, a blank line, then the value and CRLF.
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
							.append("\"").append(LINE_END);
					sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
					sb.append(LINE_END);
					sb.append(entry.getValue().toString()).append(LINE_END);
					out.write(sb.toString().getBytes(CHARSET));
				}
			}
			if (files != null) {
				for (FileInfo info : files) {
					if (info == null || info.getFile() == null) {
						continue;
					}
					File file = info.getFile();
					// The MIME type is guessed from the file extension; an unknown extension falls
					// back to application/octet-stream.
					String contentType = URLConnection.guessContentTypeFromName(file.getName());
					if (contentType == null) {
						contentType = "application/octet-stream";
					}
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"")
							.append(info.getFileTextName()).append("\"; filename=\"")
							.append(file.getName()).append("\"").append(LINE_END);
					sb.append("Content-Type: ").append(contentType).append(LINE_END);
					sb.append(LINE_END);
					out.write(sb.toString().getBytes(CHARSET));
					// A missing or unreadable file throws here and aborts the whole upload.
					InputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[8 * 1024];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					// CRLF ends the file content before the next delimiter.
					out.write(LINE_END.getBytes(CHARSET));
				}
			}
			// The closing delimiter carries two trailing dashes and marks the end of the body.
			out.write(("--" + boundary + "--" + LINE_END).getBytes(CHARSET));
			out.flush();
			out.close();

			// The status is checked before reading, so an error response is thrown rather than
			// returned as a result.
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new IOException("上传失败 HTTP " + code + " url:" + url);
			}
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// The whole response is buffered in memory and decoded as UTF-8, whatever charset the
			// server declares.
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}
}
