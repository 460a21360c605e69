/*
 * Acts as a timer task: when it fires, it removes its task from the queue if the task is still
 * waiting. If the task is running, it has the queue terminate the thread and then tells the task
 * object that it timed out.
 */
package com.syromex.common.threadpool;

import java.util.TimerTask;

/**
 * 超时任务类
 *
 */
public class TimeoutTask extends TimerTask {
    private TaskQueue taskQueue = null;
    private TaskHandle taskHandle = null;

    protected TimeoutTask(TaskQueue queue, TaskHandle handle) {
        taskQueue  = queue;
        taskHandle = handle;
    }

    /**
     * 调用执行的动作
     * 通过任务句柄获得任务类型
     * 如果任务在等待任务队列中，则直接删除，此时由于任务未有机会执行，因此不需要做相应的变更工作；
     * 如果任务此时正在执行，则调用响应的任务队列中删除对应的任务的方法
     */
    @Override
    public void run() {
        if (taskHandle != null && taskQueue != null) {
            // Tasks in any other status, such as complete or cancelled, are ignored, so a timer
            // that fires late does nothing.
            switch (taskHandle.getTaskStatus()) {
                case TaskHandle.TASK_WAITING:
                    taskQueue.delTask(taskHandle);
                    break;
                case TaskHandle.TASK_RUNNING:
                    //删除正在运行的任务
                    taskQueue.terminateTaskThread(taskHandle.getTaskThread(), taskHandle);
                    //提示任务对象超时
                    taskHandle.getTaskObject().onTaskTimeout();
                    break;
            }
        }
    }
}
