/*
 * Stores and reads downloaded bitmaps on disk, one file per url, named by the MD5 hex digest of
 * the url inside an imgcache folder under the application's cache directory. Reads and writes both
 * find their file through getCacheFile, which yields null when the url or the application instance
 * is missing or the folder can't be made; callers then get no image, or the write is skipped.
 * Writes go to a per-thread temp file that is renamed into place only after a full PNG encode.
 */
package net.duohuo.common.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.duohuo.common.DhApplication;
import net.duohuo.common.util.LogUtil;

/**
 * 图片的磁盘缓存: 以 url 的 MD5 为文件名, 把位图存到应用 cache 目录下的 imgcache 子目录。
 */
public class LocalCacheImage {

	private static final String DIR_NAME = "imgcache";

	/**
	 * Created eagerly as the single instance; it keeps no per-instance state.
	 */
	private static LocalCacheImage localCacheImage = new LocalCacheImage();

	private LocalCacheImage() {
	}

	public static LocalCacheImage getInstance() {
		return localCacheImage;
	}

	/**
	 * 读取 url 对应的缓存图片, 未缓存或无法解码时返回 null。
	 */
	public Bitmap getLocalImage(String url) {
		File file = getCacheFile(url);
		if (file == null || !file.exists()) {
			return null;
		}
		// decodeFile returns null for an unreadable or partial file.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			// 损坏的文件删掉, 下次重新下载
			file.delete();
		}
		return bitmap;
	}

	/**
	 * 把位图存为 url 对应的缓存文件(PNG, 保留透明度)。
	 */
	public void saveLocalImage(Bitmap bitmap, String url) {
		if (bitmap == null) {
			return;
		}
		File file = getCacheFile(url);
		if (file == null) {
			return;
		}
		// The temp name carries the thread id so two threads saving the same url don't write into
		// one file, and the rename makes the finished file appear in a single step.
		File tmp = new File(file.getParentFile(), file.getName() + "." + Thread.currentThread().getId() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.close();
				out = null;
				// If the rename fails, the temp file is dropped and the cache stays without this
				// image.
				if (!tmp.renameTo(file)) {
					tmp.delete();
				}
			}
		} catch (IOException e) {
			LogUtil.e(LocalCacheImage.class, "图片缓存写入失败 url:" + url);
		} finally {
			// out is still open only when compress returned false or an IOException was thrown, so
			// the partial temp file is deleted here.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
				tmp.delete();
			}
		}
	}

	private File getCacheFile(String url) {
		if (url == null) {
			return null;
		}
		Context context = DhApplication.getInstance();
		if (context == null) {
			return null;
		}
		File dir = new File(context.getCacheDir(), DIR_NAME);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, md5(url));
	}

	private static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff prints each byte as two hex digits, so the 16-byte digest
				// gives a 32-character name.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Fallback name from String.hashCode: shorter, and not unique per url.
			return Integer.toHexString(s.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return Integer.toHexString(s.hashCode());
		}
	}
}
