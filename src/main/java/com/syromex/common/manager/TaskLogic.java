/*
 * Lazily created singleton that hands ConnectionTask objects from GetRequest and PostRequest to a
 * TaskQueue built with a count of 2.
 */
package com.syromex.common.manager;

import com.syromex.common.threadpool.TaskQueue;

/** 
* Description: 代理下载线程
 */

public final class TaskLogic {
	/** 线程数*/
	private static final int MAXCOUNT = 2;
	private static TaskLogic instance;
	
	/** 请求对前队列*/
	private TaskQueue requestQueue;

	/**
	 * 构造方法
	 */
	private TaskLogic() {
		requestQueue = new TaskQueue(MAXCOUNT);
	}

	/**
	 * 构造单例对象
	 * @return 单例对象
	 */
	public synchronized static TaskLogic getInstance() {
		// getInstance is synchronized, so concurrent first calls create only one instance.
		if (instance == null) {
			instance = new TaskLogic();
		}
		return instance;
	}


	/**
	 * 添加任务
	 * @param req 请求实体
	 */
	public void addRequest(ConnectionTask req) {
		if (requestQueue != null) {
			requestQueue.addTask(req);
		}
	}
}
