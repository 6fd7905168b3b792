/*
 * Runs the update tasks one at a time on the main looper and reports to the AutoUpdate handler.
 * init keeps the uncompleted tasks, gives each an equal share of 100 and points them at an
 * internal handler. start either runs the first task or, once, asks the user to confirm the
 * download size first. The internal handler moves to the next task on 10000025, redraws progress
 * on 10000024 and 10000026, shows a retry dialog on 10000017 and 10000021, and forwards every
 * other code to AutoUpdate.
 */
package com.alterio.autoupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alterio.util.Strings;

import java.util.Vector;

/**
 * 按顺序执行更新任务：每个任务在前一个完成后开始，全部完成后向AutoUpdate发送10000015，
 * stop()后发送10000035；下载前请用户确认下载大小（可关闭）
 */
public class ResourceLoader {
	/**
	 * Single shared loader; init must run before start or stop, since both use the handlers it
	 * sets.
	 */
	private static final ResourceLoader instance = new ResourceLoader();
	private Vector<Task> tasks = new Vector<Task>();
	private Handler autoHandler;
	private Handler handler;
	private Task running;
	private boolean needConfirm;
	private volatile boolean stopped;
	private AlertDialog errorDialog;

	public static ResourceLoader getInstance() {
		return instance;
	}

	public void init(Vector<Task> allTasks, Handler autoUpdateHandler) {
		autoHandler = autoUpdateHandler;
		needConfirm = true;
		running = null;
		tasks = new Vector<Task>();
		for (Task task : allTasks) {
			if (!task.completed) {
				tasks.add(task);
			}
		}
		// Messages sent from task threads are handled on the main looper, so dialogs and progress
		// views are touched on the UI thread.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// After stop, late messages from tasks that are still running are dropped.
				if (stopped) {
					return;
				}
				switch (msg.what) {
				case 10000025:
					next();
					break;
				case 10000024:
				case 10000026:
					showProcess();
					break;
				case 10000017:
				case 10000021:
					showError((String) msg.obj);
					break;
				default:
					autoHandler.sendEmptyMessage(msg.what);
					break;
				}
			}
		};
		for (Task task : tasks) {
			task.mHandler = handler;
			// Shares use integer division, so they can sum to less than 100, e.g. 33 each for
			// three tasks. With no tasks the loop never runs, so there is no division.
			task.totalProcess = 100 / tasks.size();
		}
	}

	public void setNeedConfirm(boolean needConfirm) {
		this.needConfirm = needConfirm;
	}

	/**
	 * A repeated start while a task runs only clears the stop flag.
	 */
	public void start() {
		stopped = false;
		if (running != null) {
			return;
		}
		// needConfirm is cleared before asking, so the start made by the confirm button goes
		// straight to next.
		if (needConfirm) {
			needConfirm = false;
			for (Task task : tasks) {
				if (task instanceof DownloadTask) {
					confirmDownload();
					return;
				}
			}
		}
		next();
	}

	public void stop() {
		stopped = true;
		if (running != null) {
			running.stop();
		}
		autoHandler.sendEmptyMessage(10000035);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Picks the first uncompleted task in list order. When none remain, running is cleared and
	 * 10000015 reports that everything is done.
	 */
	private void next() {
		for (Task task : tasks) {
			if (!task.completed) {
				running = task;
				showProcess();
				task.start();
				return;
			}
		}
		running = null;
		autoHandler.sendEmptyMessage(10000015);
	}

	private void showProcess() {
		int process = 0;
		for (Task task : tasks) {
			// Completed tasks count their full share and the others their current share; e.g.
			// shares of 33 with the first done and the second at 50% give 33 + 16 = 49.
			process += task.completed ? task.getTotalProcess() : task.currentTotalProcess;
		}
		if (AutoUpdate.dialog != null && running != null) {
			AutoUpdate.dialog.setProcess(running.tipText, process);
		}
	}

	private void showError(String errorText) {
		// A null text, or an error dialog that is already showing, suppresses a new dialog.
		if (errorText == null || (errorDialog != null && errorDialog.isShowing())) {
			return;
		}
		// The failing task is captured here, and Retry restarts that task.
		final Task task = running;
		errorDialog = showDialog(errorText, "ddl_retry", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				task.retry();
			}
		});
	}

	/**
	 * 计算尚需下载的大小，请用户确认后开始下载
	 */
	private void confirmDownload() {
		// The sizes are summed off the main thread, and the dialog is then posted back through
		// handler.
		new Thread(new Runnable() {
			public void run() {
				long size = 0;
				for (Task task : tasks) {
					if (task instanceof DownloadTask) {
						DownloadTask download = (DownloadTask) task;
						download.computeTotalSize();
						download.computeDownloadedSize();
						// Each download task adds its total minus its downloaded bytes; other task
						// types add nothing.
						size += download.getTotalBytes() - download.getDownloadedBytes();
					}
				}
				final String unitSize = Strings.getUnitFileSize(size);
				handler.post(new Runnable() {
					public void run() {
						showConfirmDialog(unitSize);
					}
				});
			}
		}).start();
	}

	private void showConfirmDialog(String unitSize) {
		String message = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_confirm_download"), unitSize);
		showDialog(message, "ddl_confirm", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Confirming shows the wait dialog, calls start (which now goes to next because
				// needConfirm is false) and reveals the progress bar.
				AutoUpdate.showWaitDialog("");
				start();
				AutoUpdate.dialog.showProcess();
			}
		});
	}

	/**
	 * 提示框：只有一个按钮，不能取消
	 */
	private static AlertDialog showDialog(String message, String buttonName, DialogInterface.OnClickListener listener) {
		// Back cannot dismiss this dialog, so the user has to press its single button.
		return new AlertDialog.Builder(AutoUpdate.activity)
		.setTitle(AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_prompt")))
		.setIcon(ResourceUtil.getDrawableId(AutoUpdate.activity, "app_icon"))
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, buttonName)), listener)
		.show();
	}
}
