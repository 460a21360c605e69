/*
 * Holds one gallery entry and loads its thumbnail lazily. notifyDownloadIcon queues a single fetch
 * when allowed, and the reply stores the bitmap and asks DataManager to refresh. The caller and
 * the handler share isObtaining, bitmap and task.
 */
package com.syromex.xweitv.model;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.syromex.common.manager.ConnectionTask;
import com.syromex.common.manager.IHttpListener;
import com.syromex.common.manager.TaskLogic;
import com.syromex.xweitv.manager.DataManager;

public class PubGalleryItem {
	public String id;
	public String name;
	public String thumbUrl;
	public String detailUrl;
	public int detailtype;
	public Bitmap bitmap = null;
	private Handler handler;
	private ConnectionTask task;
	private boolean isObtaining = false;
	
	public PubGalleryItem() {

	}
	
	/**
	 * Copies the gallery fields once, so later changes to the source item do not show up here.
	 */
	public PubGalleryItem(GalleryItem item){
		id = item.getId();
		name = item.getTitle();
		thumbUrl = item.getThumbnailurl();
		detailUrl = item.getDetailurl();
		detailtype = item.getDetailtype();
	}
	
	/**
	 * Refuses when there is no URL, a bitmap is already held, or a fetch is in flight, so repeated
	 * calls queue nothing extra.
	 */
	public boolean canDownload(){
		if(thumbUrl == null || thumbUrl.length() == 0){
			return false;
		}
		if(bitmap != null){
			return false;
		}
		
		return !isObtaining;
	}
	
	public void notifyDownloadIcon() {
		if(canDownload()){
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Cleared for any reply, so a failed fetch leaves the item free to try again.
					isObtaining = false;
					switch (msg.what) {
					case IHttpListener.HTTP_IMAGE_SUCCESS:
						bitmap = (Bitmap) msg.obj;
						DataManager.getInstance().notifyRefresh(
							IHttpListener.HTTP_IMAGE_SUCCESS, null);
						break;
					}

					super.handleMessage(msg);
				}

			};
			// Set before queuing, so a second call made before the reply arrives is turned away by
			// canDownload.
			isObtaining = true;
			task = new ConnectionTask(handler, thumbUrl, 480);
			TaskLogic.getInstance().addRequest(task);
		}
	}
	
	public void cancelTask() {
		if (task != null) {
			task.cancelTask();
		}
	}
	
	public void clearData() {

	}

}
