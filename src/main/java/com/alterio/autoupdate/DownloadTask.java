/*
 * Downloads a remote archive on a thread of its own through DownLoadMgr. It resumes from the saved
 * download record when AutoUpdate allows resuming, and otherwise starts a new download into the
 * config directory. Byte counts arrive through the synchronized setters, and update turns them
 * into a percentage. stop marks the task stopped and stops the manager from another thread.
 */
package com.alterio.autoupdate;

import java.io.File;

/**
 * 远程下载压缩包任务
 *
 */
public class DownloadTask extends Task {
	private String url;
	private DownLoadMgr dm;
	private volatile long totalBytes;
	private volatile long downloadedBytes;
	private volatile boolean stopped;

	public DownloadTask(int taskId, String url) {
		super(taskId);
		this.taskType = 1;
		this.url = url;
	}

	@Override
	public void doing() {
		try {
			if (!ResourceLoader.isNetworkAvailable(AutoUpdate.activity)) {
				// Reports 10000023 without setting errorText.
				errorCallBack(10000023);
				return;
			}
			// The name runs from the last '/' to the last '.'. For example, ".../res_12.zip" gives
			// "res_12".
			String fileName = url.substring(url.lastIndexOf("/") + 1,
					url.lastIndexOf("."));
			// 可续传时从下载记录恢复，否则新建下载
			if (AutoUpdate.IsContinueDownLoad(url)) {
				dm = new DownLoadMgr(mHandler, AutoUpdate.config,
						AutoUpdate.downloadxml, this);
			} else {
				dm = new DownLoadMgr(mHandler, AutoUpdate.config,
					Integer.toString(AutoUpdate.config.svrapkver), fileName, url,
					getSavePath(url), this);
			}
			if (stopped) {
				dm.toStop();
			}
			dm.toStart();
		} catch (Exception e) {
			errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_down_error"));
			errorCallBack(10000017);
		}
	}

	public static String getSavePath(String url) {
		String fileName = url.substring(url.lastIndexOf("/") + 1,
				url.lastIndexOf("."));
		String fileExt = url.substring(url.lastIndexOf(".") + 1,
				url.length());
		// For example, ".../pkg.zip" is saved as config/pkg.zip under the update directory.
		return AutoUpdate.getSDPath()  + AutoUpdate.config.dirbase + "config" + File.separator + fileName + "." + fileExt;
	}

	@Override
	public synchronized void update() {
		if(getTotalBytes() > 0){
			// Example: 3,000,000 of 12,000,000 bytes gives 25. Nothing is sent until the total is
			// known.
			setCurrentProcess((int)((double)getDownloadedBytes() / getTotalBytes() * 100d));
			setCurrentTotalProcess((int)(getCurrentProcess() / 100f * getTotalProcess()));
			mHandler.sendEmptyMessage(10000024);
		}
	}

	@Override
	public void start() {
		super.start();
		// Clears any earlier stop so the new run goes ahead.
		stopped = false;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				doing();
			}
		});
		thread.start();
	}

	@Override
	public void stop() {
		if(completed) {
			super.stop();
		} else {
			// An unfinished download is stopped on a new thread, or by doing() once its manager
			// is made.
			stopped = true;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// If the manager does not exist yet, only the stopped flag takes effect, and
					// super.stop is not called here.
					if(dm != null) {
						dm.toStop();
						DownloadTask.super.stop();
					}
				}
			});
			thread.start();
		}
	}
	
	@Override
	public void completedCallBack() {
		super.completedCallBack();
	}
	
	@Override
	public void retry() {
		super.retry();
		setTotalBytes(0);
		setDownloadedBytes(0);
		setCurrentProcess(0);
		setCurrentTotalProcess(0);
		// The counters are zeroed, and the total size is computed again before the new thread
		// starts.
		computeTotalSize();
		start();
	}
	
	public void computeTotalSize() {
		DownLoadMgr.computeTotalSize(url, mHandler, this);
	}
	
	public void computeDownloadedSize() {
		if(AutoUpdate.IsContinueDownLoad(url)) {
			DownLoadMgr.computeDownloadedSize(AutoUpdate.downloadxml, this);
		}
	}
	
	/**
	 * The byte setters and getters share the task lock with update, so update reads both counts
	 * under one lock.
	 */
	public synchronized void setDownloadedBytes(long len) {
		downloadedBytes = len;
	}
	
	public synchronized void setTotalBytes(long len) {
		totalBytes = len;
	}
	
	public synchronized long getTotalBytes() {
		return totalBytes;
	}
	
	public synchronized long getDownloadedBytes() {
		return downloadedBytes;
	}
	
}
