/*
 * Process-wide singleton that sends messages to every registered Handler and asks advert gallery
 * items to fetch their icons.
 */
package com.syromex.xweitv.manager;

import android.os.Handler;

import com.syromex.xweitv.model.PubGalleryItem;

import java.util.ArrayList;
import java.util.List;

public class DataManager 
{
	//存储广告Icon
	private List<PubGalleryItem> gList = null;
	private List<Handler> lstHandler;
	// 定义本类的唯一实例变量
	private static DataManager instance = null;

	private DataManager()
	{	
	}
	
	public  static DataManager getInstance()
	{
		if (instance == null)
			instance = new DataManager();

		return instance;
	}
	
	//提供给外部调用，通知刷新缺省界面
	public void notifyRefresh(int msgType, Object obj)
	{
		// The list is created lazily, so notifying before any registration sends nothing.
		if(lstHandler == null)
			lstHandler = new ArrayList<Handler>();
		synchronized (lstHandler) 
		{
			int size = lstHandler.size();
			Handler handler;
			// Walks from the last registered handler to the first. Each one receives its own
			// Message built from msgType and obj, and null entries are skipped.
			for (int i = size - 1; i >= 0; i--) {
				handler = lstHandler.get(i);
				if(handler != null)
					handler.sendMessage(handler.obtainMessage(msgType, obj));
			}	
		}
	}
	
	public void registerHandler(Handler hl)
	{
		if(lstHandler == null)
			lstHandler = new ArrayList<Handler>();
		synchronized (lstHandler) 
		{
			lstHandler.add(hl);
		}
	}
	public void unregisterHandler(Handler hl) 
	{
		if(lstHandler == null)
			lstHandler = new ArrayList<Handler>();
		synchronized (lstHandler) 
		{
			lstHandler.remove(hl);
		}
	}
	
	
	public void downloadAdvertIcon(ArrayList<PubGalleryItem> aList)
	{
		if (aList != null)
		{
			for (int i = 0; i < aList.size(); i++)
			{
				PubGalleryItem item = aList.get(i);
				// Only items that report canDownload are asked to fetch; a null list does nothing.
				if (item.canDownload())
				{
					item.notifyDownloadIcon();
				}
			}
		}
	}
}
