/*
 * Lazily created singleton that hands icon DownloadTasks to one shared TaskQueue, which is
 * constructed with MAXCOUNT, 1.
 */
package com.syromex.xweitv.manager;

import com.syromex.common.threadpool.TaskQueue;

public final class DownIconLogic  
{

	private static final int MAXCOUNT = 1;
	private static DownIconLogic  instance = null;
	
	private com.syromex.common.threadpool.TaskQueue requestQueue;
	
	private DownIconLogic()
	{

		
			requestQueue = new TaskQueue(MAXCOUNT);
		
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized DownIconLogic getInstance()
	{
		if(instance == null)
		{
			instance = new DownIconLogic();
		}
		return instance;
	}

	public void addRequest(DownloadTask req) 
	{
		if(requestQueue != null)
		{
			requestQueue.addTask(req);
		}
	}
}
