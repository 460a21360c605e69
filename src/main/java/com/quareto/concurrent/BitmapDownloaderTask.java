/*
 * Downloads one image over HTTP on the AsyncTask background thread and shows it in an ImageView on
 * the main thread. The constructor records the view's current tag as the owning row.
 * doInBackground reads the whole response into memory and decodes it, and returns null for an
 * empty URL, a non-200 status, an IOException or undecodable bytes. onPostExecute caches a LOGO
 * image on an ApproveSite owner, then sets the image only if the view still carries the same tag.
 * The caller must set the tag before constructing the task.
 */
package com.quareto.concurrent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.quareto.model.ApproveSite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台下载一张图片并显示到 ImageView 上。
 * 开始时记下 ImageView 的 tag（它所在行的数据）；下载完时若 ImageView 已被复用给别的行（tag 变了）就不再显示。
 * LOGO 类型还把图片缓存进 tag 上的 ApproveSite（setLogoBitmap），下次直接显示。
 */
public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

	private static final String TAG = "BitmapDownloaderTask";
	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 20000;

	/** 图片的用途 */
	public enum Type {
		/** 用户头像 */
		FACE,
		/** 站点 logo，缓存在 ApproveSite 里 */
		LOGO
	}

	private final ImageView imageView;
	private final Type type;
	/** 开始下载时 ImageView 所属的行数据 */
	private final Object owner;

	public BitmapDownloaderTask(ImageView imageView, Type type) {
		this.imageView = imageView;
		this.type = type;
		// A later change of this tag is how onPostExecute detects that the view was reused for
		// another row.
		this.owner = imageView.getTag();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first URL is used; any further parameters are ignored.
		String url = params.length > 0 ? params[0] : null;
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
				byte[] data = bos.toByteArray();
				// decodeByteArray returns null for bytes it can't decode, and onPostExecute treats
				// that like a failed download.
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "download failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// The logo is cached even when the row was reused, so the site can show it later without
		// another download.
		if (type == Type.LOGO && owner instanceof ApproveSite) {
			((ApproveSite) owner).setLogoBitmap(bitmap);
		}
		// 行已被复用时图片属于别的行，不显示
		if (imageView.getTag() == owner) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
