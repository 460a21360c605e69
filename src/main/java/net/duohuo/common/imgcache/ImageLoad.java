/*
 * Fills an ImageView with a bitmap, searching in order: the in-memory soft-reference map, app
 * assets for "local:" URLs, the LocalCacheImage disk cache, and finally the network. A network
 * fetch runs on a new thread. It saves the bitmap to disk and memory, then hands it to a Handler
 * created by the caller of load. That Handler delivers it to the callback or the view on the
 * caller's thread. Downloads are reduced by power-of-two sampling to fit 600x600, and a blocking
 * Html.ImageGetter is offered for HTML text.
 */
package net.duohuo.common.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.common.util.LogUtil;

/*
 * 图片的缓存管理
 * 
 */

public class ImageLoad {
	public static final int mode_cache = 1; 
	public static final int mode_no_cache = 2;
	
	/**
	 * URLs with this prefix name an asset path, so "local:img/a.png" opens asset "img/a.png".
	 */
	public static String LOCAL = "local:";
	
	/**
	 * Soft references let the system reclaim bitmaps under memory pressure, so a present key can
	 * still yield null. Download threads put into it while the UI thread reads it, so it is
	 * synchronized.
	 */
	static  Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String,SoftReference<Bitmap>>());
	
	/**
	 * Html.fromHtml calls getDrawable synchronously, so each image download runs on whichever
	 * thread parses the HTML.
	 */
	static Html.ImageGetter imgGetter = new Html.ImageGetter() {   
	    public Drawable getDrawable(String source) {  
	        Drawable drawable = null; 
	        try{
		        URL url = new URL(source);   
		        // Any failure, or a reply that is no image, returns null without bounds; bounds use
		        // the image's own size.
		        drawable = Drawable.createFromStream(url.openStream(), "");   
	        }catch(Exception e){ 
	        	return drawable;   
	        }
	        if (drawable != null) {
	        	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),   
	                drawable.getIntrinsicHeight());   
	        }
	        return drawable;   
	    }   
	};
	
	public static void load(final Context context, final String url, final ImageView imageView, final ImageCallback imageCallback) {		
		//先从内存缓存中获取
		Bitmap bm = null;
		// A key can be present while its bitmap was reclaimed; bm then stays null and the later
		// sources are tried.
		if(imageCache.containsKey(url)){
			SoftReference<Bitmap> softReference = imageCache.get(url);
			bm = softReference.get();
			LogUtil.i(ImageLoad.class, "从内存获取"); 
		}
		//判断是否可从应用中加载
		if(bm == null && url.startsWith(LOCAL)){
			bm = getLocalImage(context, url);
			LogUtil.i(ImageLoad.class, "从本地应用获取"); 
		}
		//判断是否从本地中获取
		if(bm == null){
			LocalCacheImage localCache = LocalCacheImage.getInstance();
			bm =  localCache.getLocalImage(url);
			LogUtil.i(ImageLoad.class, "从本地缓存获取"); 
		}
		//判断是否需要从网络获取
		if(bm != null){
			// The entry is replaced only when it is missing or its referent was collected, so a
			// live cached bitmap is not swapped out.
			if(!imageCache.containsKey(url) || imageCache.get(url).get() == null){
				imageCache.put(url, new SoftReference<Bitmap>(bm));
			}
			if(imageCallback != null){
				imageCallback.callback(bm, imageView);
			}else{
				imageView.setImageBitmap(bm);
			}
			return;
		}
		LogUtil.i(ImageLoad.class, "从网络应用获取"); 
		// The Handler is bound to the Looper of the thread calling load, so that thread must have
		// one; the view is then updated there, not on the download thread.
		final Handler handler = new Handler() {
		    @Override
		    public void handleMessage(Message message) {	    	
		    	if(imageCallback != null){
					imageCallback.callback((Bitmap)message.obj, imageView);
				}else{
					imageView.setImageBitmap((Bitmap)message.obj);
				}	
		    }
		};
		//从网络获取
		new Thread(new Runnable() {		
			@Override
			public void run() {
				// If the download fails, nothing is posted: the callback never runs and the view
				// keeps its current image.
				Bitmap bm = getBitmap(url);
				if(bm!=null){
					//网络图片添加到本地缓存
					LocalCacheImage localCache = LocalCacheImage.getInstance();		
					localCache.saveLocalImage(bm, url);
					//网络数据添加到内存缓存
					imageCache.put(url, new SoftReference<Bitmap>(bm));	
					//手动往handler中发送一个消息回执
					Message message = handler.obtainMessage(0, bm);
					handler.sendMessage(message);
				}
			}
		}).start();		
	}
	
	public interface ImageCallback {
		public void callback(Bitmap bitmap, ImageView imageView);
	}
	
	//清除内存中的缓存(可在特定情境下使用)
	public void recycle(String url){
		// Although an instance method, it acts on the shared static map; the entry remains,
		// holding a cleared reference, so the next load reloads the image.
		if(imageCache.containsKey(url)){
			SoftReference<Bitmap> softReference = imageCache.get(url);
			Bitmap bm = softReference.get();
			if(bm != null){
				softReference.clear();
				bm.recycle();
			}
		}
	}
	
	public static Bitmap getLocalImage(Context context, String url){
		// Strips the first LOCAL.length() characters without checking the prefix, so callers must
		// pass a "local:" URL.
		url = url.substring(LOCAL.length());//去掉local标志
		Bitmap bitmap = null;
		try {
			// A missing asset is caught as IOException and yields null.
			bitmap = BitmapFactory.decodeStream(context.getAssets().open(url));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;		
	}
		
	public static Html.ImageGetter getImageGet(){
		return imgGetter;
	}
	
	/**
	 * The first request decodes only the bounds to pick inSampleSize. For example, 2000x1500 tries
	 * 1, then 2 (1000 > 600), then 4 (500x375 fits), giving 4. If bounds decoding fails, outWidth
	 * is -1, so the loop never runs and sampleSize stays 1. A non-200 reply or any IOException
	 * returns null.
	 */
	public static Bitmap getBitmap(String path) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10 * 1000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true; // 只读取图片尺寸，不解码像素
				BitmapFactory.decodeStream(inputStream, null, opts);
				// 获取到这个图片的原始宽度和高度
				int picWidth = opts.outWidth;
				int picHeight = opts.outHeight;
				int maxWidth = 600;
				int maxHeight = 600;
				int sampleSize = 1;
				while (picWidth / sampleSize > maxWidth
						|| picHeight / sampleSize > maxHeight) {
					sampleSize *= 2;
				}
				BitmapFactory.Options sampleOpts = new BitmapFactory.Options();
				sampleOpts.inSampleSize = sampleSize;
				inputStream.close();
				conn.disconnect();
				// A second connection is needed because decoding the bounds consumed the first
				// stream; this response code is not checked.
				url = new URL(path);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(10 * 1000);
				inputStream = conn.getInputStream();
				Bitmap img = BitmapFactory.decodeStream(inputStream, null,
						sampleOpts);
				inputStream.close();
				conn.disconnect();
				return img;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
