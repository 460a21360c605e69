package com.syromex.common.threadpool;

public class TaskThread extends Thread {

    private boolean isTerminate = false;
    TaskQueue taskQueue;
    /**
     * 构造函数
     */
    public TaskThread(TaskQueue queue) {
        taskQueue = queue;
    }

    /**
     * 重载Run函数，实现线程运行
     * 当出现错误、线程超时都需要做线程清理工作
     */
    @Override
    public void run() {
        TaskHandle taskHandle = null;
        TaskObject taskObject = null;

        // The thread counts itself idle before its first fetch, and every path that takes a task
        // must add one back, keeping the idle count balanced against the decrease at exit.
        taskQueue.increaseIdleCount();
        //检查是否有权限开启另一个线程
        while (taskQueue.getBusyCount() <= taskQueue.getMaxCount()) {

            try {
                // 获取任务
                taskHandle = taskQueue.obtainTask(this);

            } catch (InterruptedException e) {
                break ;
            }

			// 有可能会出现错误的任务，需要接口处理。
			// 如果获得任务为空，则有两种可能
			// 一种是获取失败，线程被迫终止；
			// 一种是此时正处于空闲状态
			if (taskHandle == null) {
                //获取任务失败时，线程结束
                System.out.println("Waiting for some time, no task, the thread automatically terminates.");
                break ;
			}

			// 此时忙线程数再加1，空闲进程数再减1
			taskQueue.decreaseIdleCount();

			try {
                taskObject = taskHandle.getTaskObject();

				// 如果任务不为空，则执行该任务
				if (taskObject != null) {
                    taskObject.startTimeoutTimer();
                    taskObject.runTask(); // 执行任务信息
                    taskObject.stopTimeoutTimer();
                }

                // 释放过程控制块
                taskHandle.setTaskStatus(TaskHandle.TASK_COMPLETE);

                //线程自动释放
				// 线程运行完毕后，空闲进程数加1
				taskQueue.increaseIdleCount();
            } catch (InterruptedException | RuntimeException e) {
				// 如果执行任务失败: its timer is stopped, so that it cannot end a later task of
				// this thread
				taskObject.stopTimeoutTimer();
				if (isTerminate() == false) {
					// 说明是任务虽然出现问题，但是线程依然活着
					// 线程依然需要，因此空闲线程数增加1
					taskHandle.setTaskStatus(TaskHandle.TASK_COMPLETE);
					taskQueue.increaseIdleCount();
				} else {
					// 说明线程已经被终止，需要减少一个线程: the idle slot taken for the task is
					// given back, and the exit below drops it
					taskQueue.increaseIdleCount();
					break;
				}
            }
        }
		// On leaving the loop the thread drops the idle slot it holds and removes itself from the
		// queue, whether it ended from a timeout, an interrupt or termination.
		taskQueue.decreaseIdleCount();
		taskQueue.delTaskThread(this);
    }

    /**
     * 特定的条件下，将该线程标志为终止标志，表示该线程需要删除。
     *
     */
    public void setTerminate(boolean flag) {
        // The flag is read from this thread while other threads set it, so both sides lock on the
        // thread object.
        synchronized (this) {
            isTerminate = flag;
        }
    }

    public synchronized boolean isTerminate() {
        return isTerminate;
    }
}
