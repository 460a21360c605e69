package com.syromex.common.threadpool;

import java.util.TimerTask;

/**
 * 任务对象
 */
public interface TaskObject {
    /**
     * 执行任务
     * 任务主体
     */
    void runTask() throws InterruptedException;

    /**
     * 开始超时，由系统调用
     */
    void startTimeoutTimer();

    /**
     * 停止超时，由系统调用
     */
    void stopTimeoutTimer();

    /**
     * 设置超时任务
     * @param timeoutTask
     */
    void setTimeoutTask(TimerTask timeoutTask);

    /**
     * 任务处理超时
     * 该任务对象超时
     */
    void onTaskTimeout();

	/**
	 * 取消任务，由响应方提供处理的对象信息
	 * */
	void onCancelTask();
}
