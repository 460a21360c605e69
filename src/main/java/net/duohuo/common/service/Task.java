/*
 * Describes a repeating background job run by TaskService: when to start, how often to repeat,
 * which activity class names it refreshes, and whether it may notify. The start is either a fixed
 * begin date or, when begin is null, a delay. Subclasses supply doTask, whose string result is
 * saved. They also supply getNotiTitleAndMsg, which turns that result into a notification title
 * and message.
 */
package net.duohuo.common.service;

import java.util.Date;

public abstract class Task  {

	String taskName;
	
	Date begin;

	// 周期
	Long period;
	
	//后台运行时延迟运行
	Long delay;
	
	//为这个task提供代理的activity 可以为一个也可以为多个
	String[] refClass;
	
	//是否需要去更新notify 
	Boolean isNotify;
	
	public Task(String taskName,String[] refClass,Long period,Date begin){
		this.taskName = taskName;
		this.refClass = refClass;
		this.period = period;
		this.begin = begin;
	}
	
	/**
	 * This constructor leaves begin null, so TaskService schedules by delay instead of by date.
	 */
	public Task(String taskName,String[] refClass,Long delay,Long period){
		this.taskName = taskName;
		this.refClass = refClass;
		this.delay = delay;
		this.period = period;
	}

	/**
	 * 
	 * @return 通知的标题和内容
	 */
	public abstract String[] getNotiTitleAndMsg(String result);

	/**
	 * 
	 * @return 任务运行的结果 用于save
	 */
	public abstract String doTask();

	public String[] getRefClass() {
		return refClass;
	}

	public void setRefClass(String[] refClass) {
		this.refClass = refClass;
	}

	public Long getDelay() {
		return delay;
	}

	public void setDelay(Long delay) {
		this.delay = delay;
	}

	public Long getPeriod() {
		return period;
	}

	public void setPeriod(Long period) {
		this.period = period;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public Date getBegin() {
		return begin;
	}

	public void setBegin(Date begin) {
		this.begin = begin;
	}

	public Boolean getIsNotify() {
		return isNotify;
	}

	public void setIsNotify(Boolean isNotify) {
		this.isNotify = isNotify;
	}

}
