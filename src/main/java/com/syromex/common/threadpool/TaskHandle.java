/*
 * Tracks one queued task: its TaskObject, the owning TaskQueue, the thread running it, and a
 * status that is one of the five TASK_ constants. The status is set from outside through
 * setTaskStatus, and cancelTask uses it to decide whether to pull the task from the queue or stop
 * its thread.
 */
package com.syromex.common.threadpool;

/**
 * 任务句柄
 */
public class TaskHandle {
    // 任务初始化
    public final static int TASK_INITIALIZE = 0;
    // 任务等待中
    public final static int TASK_WAITING = 1;
    // 任务执行中
    public final static int TASK_RUNNING = 2;
	// 任务被取消
	public final static int TASK_CANCEL = 3;
    // 任务已完成
    public final static int TASK_COMPLETE = 4;

    private int taskStatus = TASK_INITIALIZE; // 任务状态
    private TaskObject taskObject = null; // 任务对象
    private TaskQueue taskQueue = null; // 任务队列对象
    /**
     * Null until setTaskThread is called; cancelTask passes it to the queue when the task is
     * running.
     */
    private TaskThread taskThread = null; // 任务线程对象

	public TaskHandle(TaskObject obj, TaskQueue queue) {
        taskObject = obj;
		taskQueue = queue;
	}

	public void cancelTask() {
        switch (this.taskStatus) {
        case TASK_WAITING: // 等待中则从队列中删除任务；执行中则终止任务线程。
			taskQueue.delTask(this);
			taskObject.onCancelTask();
            break ;
        case TASK_RUNNING:
				taskQueue.terminateTaskThread(taskThread, this);
				taskObject.onCancelTask();
            break;
		// Tasks that are initializing, cancelled or complete are left alone, and onCancelTask is
		// not called.
		default:
			break;
        }
    }

    /**
     * 设置任务的当前状态
     */
    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    /**
     * 获取任务的当前状态
     */
    public int getTaskStatus() {
        return this.taskStatus;
    }

    protected TaskThread getTaskThread() {
        return taskThread;
    }

    public void setTaskThread(TaskThread taskThread) {
        this.taskThread = taskThread;
    }

    public TaskObject getTaskObject() {
        return taskObject;
    }
}
