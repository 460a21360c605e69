package com.syromex.common.threadpool;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 任务队列: keeps waiting tasks in arrival order and runs them on at most maxCount TaskThreads.
 * Workers are started on demand and end after waiting IDLE_TIMEOUT ms without a task.
 */
public class TaskQueue {
	/** 空闲线程等待任务的时间(毫秒)，超时后线程结束 */
	private static final long IDLE_TIMEOUT = 60 * 1000;

	/** 最大线程数 */
	private final int maxCount;

	/** 等待执行的任务 */
	private final LinkedList<TaskHandle> waitingTasks = new LinkedList<TaskHandle>();

	/** 当前的工作线程 */
	private final ArrayList<TaskThread> threads = new ArrayList<TaskThread>();

	/** 空闲线程数 */
	private int idleCount = 0;

	public TaskQueue(int maxCount) {
		// A maxCount below 1 becomes 1, e.g. 0 → 1, so queued tasks always get a worker.
		this.maxCount = maxCount < 1 ? 1 : maxCount;
	}

	/**
	 * 添加任务: wraps the object in a handle with its timeout task, queues it as waiting and
	 * starts a worker if no idle one can take it.
	 */
	public synchronized TaskHandle addTask(TaskObject obj) {
		TaskHandle handle = new TaskHandle(obj, this);
		// The timeout task is attached before the handle is queued, so a worker can start the
		// timer as soon as it takes the task.
		obj.setTimeoutTask(new TimeoutTask(this, handle));
		handle.setTaskStatus(TaskHandle.TASK_WAITING);
		waitingTasks.addLast(handle);
		startThreadIfNeeded();
		// Wakes workers waiting in obtainTask. Terminated workers return null instead of taking
		// the task.
		notifyAll();
		return handle;
	}

	/**
	 * 删除等待中的任务; a task already taken by a thread is not affected.
	 */
	public synchronized void delTask(TaskHandle handle) {
		// Only a handle still waiting is marked canceled; a running one keeps its status.
		if (waitingTasks.remove(handle)) {
			handle.setTaskStatus(TaskHandle.TASK_CANCEL);
		}
	}

	/**
	 * 终止正在执行任务的线程: the thread is marked terminated, interrupted and dropped from the
	 * pool at once, so a new worker can take the remaining tasks.
	 */
	public synchronized void terminateTaskThread(TaskThread thread, TaskHandle handle) {
		if (handle != null) {
			handle.setTaskStatus(TaskHandle.TASK_CANCEL);
		}
		if (thread != null) {
			thread.setTerminate(true);
			thread.interrupt();
			// The thread leaves the pool at once, so until it exits it can run beside its
			// replacement, briefly exceeding maxCount.
			threads.remove(thread);
		}
		startThreadIfNeeded();
	}

	public synchronized void increaseIdleCount() {
		idleCount++;
	}

	public synchronized void decreaseIdleCount() {
		// Never goes below 0, even on an unmatched decrease.
		if (idleCount > 0) {
			idleCount--;
		}
	}

	/** 忙线程数 */
	public synchronized int getBusyCount() {
		return threads.size() - idleCount;
	}

	public int getMaxCount() {
		return maxCount;
	}

	/**
	 * 获取任务: blocks until a task is waiting; returns null when the thread was terminated or no
	 * task came within IDLE_TIMEOUT, which ends the thread.
	 */
	public synchronized TaskHandle obtainTask(TaskThread thread) throws InterruptedException {
		// The deadline is fixed on entry, so wakeups for tasks another worker takes do not extend
		// the 60 s idle limit.
		long deadline = System.currentTimeMillis() + IDLE_TIMEOUT;
		while (waitingTasks.isEmpty()) {
			if (thread.isTerminate()) {
				return null;
			}
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			// left is always above 0 here, so this never becomes wait(0), which would wait
			// forever.
			wait(left);
		}
		// Checked again once a task is waiting, so a terminated thread leaves the task for another
		// worker.
		if (thread.isTerminate()) {
			return null;
		}
		TaskHandle handle = waitingTasks.removeFirst();
		// The thread is recorded before the status changes, so a cancel seeing TASK_RUNNING can
		// reach it.
		handle.setTaskThread(thread);
		handle.setTaskStatus(TaskHandle.TASK_RUNNING);
		return handle;
	}

	/**
	 * 删除线程; called by a thread on its way out. Starts a replacement if tasks are still
	 * waiting.
	 */
	public synchronized void delTaskThread(TaskThread thread) {
		// This does nothing for a thread that terminateTaskThread has already removed.
		threads.remove(thread);
		startThreadIfNeeded();
	}

	/** Starts a worker when more tasks wait than idle threads can take, up to maxCount. */
	private void startThreadIfNeeded() {
		// At most one thread starts per call. E.g. 3 waiting, 1 idle and 2 of 4 threads → one
		// starts.
		if (waitingTasks.size() > idleCount && threads.size() < maxCount) {
			TaskThread thread = new TaskThread(this);
			threads.add(thread);
			thread.start();
		}
	}
}
