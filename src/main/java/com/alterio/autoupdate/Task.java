/*
 * Base for the update steps that ResourceLoader runs in sequence. Subclasses do the work and
 * report progress, completion and errors as messages to mHandler, which must be set before any
 * callback fires.
 */
package com.alterio.autoupdate;

import android.os.Handler;

/**
 * 更新任务（下载、解压），由ResourceLoader按顺序执行，并向mHandler报告：
 * 进度10000024，开始解压10000026，完成10000025，出错10000017/10000021/10000023
 */
public abstract class Task {
	public int taskId;
	/** 需先完成的任务 */
	public int needTaskId = -1;
	/** 1下载，2解压 */
	public int taskType;
	/** 执行时显示的文字 */
	public String tipText;
	/** 出错时显示的文字 */
	public String errorText;
	/**
	 * Set by completedCallBack and cleared again by start.
	 */
	public volatile boolean completed;
	public Handler mHandler;
	/** 本任务的进度，0-100 */
	private volatile int currentProcess;
	/** 本任务在总进度中所占的份额 */
	int totalProcess;
	/** 本任务已完成的份额 */
	volatile int currentTotalProcess;

	public Task(int taskId) {
		this.taskId = taskId;
	}

	public void start() {
		completed = false;
	}

	public abstract void doing();

	public abstract void update();

	public void stop() {
	}

	public void retry() {
		errorText = null;
	}

	public void completedCallBack() {
		completed = true;
		// The completion message carries the task itself. Error messages carry errorText instead,
		// which ResourceLoader shows unless it is null.
		mHandler.obtainMessage(10000025, this).sendToTarget();
	}

	public void errorCallBack(int code) {
		mHandler.obtainMessage(code, errorText).sendToTarget();
	}

	public int getCurrentProcess() {
		return currentProcess;
	}

	public void setCurrentProcess(int currentProcess) {
		this.currentProcess = currentProcess;
	}

	public int getTotalProcess() {
		return totalProcess;
	}

	public void setCurrentTotalProcess(int currentTotalProcess) {
		this.currentTotalProcess = currentTotalProcess;
	}
}
