/*
 * Lazily created singleton that wraps an UploadItem in an UploadFileTask, keeps that item as the
 * current upload and queues the task on a TaskQueue built with a count of 1. getUploadItem returns
 * null until addUploadTask runs; clearUploadItem only drops the reference.
 */
package com.syromex.common.manager;

import com.syromex.common.threadpool.TaskQueue;

/** 
* Description: 代理上传线程
 */

public final class FileUploadManager {
	/** 线程数*/
	private static final int MAXCOUNT = 1;
	private static FileUploadManager instance;
	
	/** 请求对前队列*/
	private TaskQueue requestQueue;
	
	private UploadItem item;

	/**
	 * 构造方法
	 */
	private FileUploadManager() {
		requestQueue = new TaskQueue(MAXCOUNT);
	}

	/**
	 * 构造单例对象
	 * @return 单例对象
	 */
	public synchronized static FileUploadManager getInstance() {
		if (instance == null) {
			instance = new FileUploadManager();
		}
		return instance;
	}

	public void clearUploadItem(){
		item = null;
	}

	public UploadItem getUploadItem(){
		return item;
	}

	public void addUploadTask(UploadItem item){
		UploadFileTask uploadTask = new UploadFileTask(
				item,
				item.uploadServer,
				item.filePath);
		// Item and task point at each other, so holders of the item can reach its task.
		item.uploadTask = uploadTask;
		this.item = item;

		addRequest( uploadTask);
	}
	/**
	 * 添加任务
	 * @param req 请求实体
	 */
	private void addRequest( UploadFileTask req) {
		if (requestQueue != null) {
			requestQueue.addTask(req);
		}
	}
}
