/*
 * A non-cancelable dialog built in code. It has a tip text, a 0-100 horizontal progress bar and a
 * percent label; the bar and label stay hidden until showProcess. initDialog must run before the
 * other methods, because they use the views it creates. setProcess updates all three views, and
 * showLoading hides the bar again to show a plain message.
 */
package com.alterio.autoupdate;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 更新进度框：提示文字、进度条和百分比
 */
public class WelcomeLoadingView extends Dialog {
	private TextView tipView;
	private ProgressBar progressBar;
	private TextView percentView;
	private OnCancelListener cancelListener;

	public WelcomeLoadingView(Activity activity) {
		super(activity);
	}

	public void initDialog() {
		// requestWindowFeature has to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		tipView = new TextView(getContext());
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressBar.setVisibility(View.GONE);
		percentView = new TextView(getContext());
		percentView.setVisibility(View.GONE);
		layout.addView(tipView);
		layout.addView(progressBar);
		layout.addView(percentView);
		setContentView(layout);
		setCancelable(false);
	}

	public void myDialogShow() {
		show();
	}

	public void showProcess() {
		progressBar.setVisibility(View.VISIBLE);
		percentView.setVisibility(View.VISIBLE);
	}

	public void setProcess(String tipText, int process) {
		tipView.setText(tipText);
		progressBar.setProgress(process);
		percentView.setText(process + "%");
	}

	public void showLoading(String text) {
		progressBar.setVisibility(View.GONE);
		percentView.setVisibility(View.GONE);
		tipView.setText(text);
	}

	/**
	 * 进度条到100%
	 */
	public void myDialogCancel() {
		progressBar.setProgress(100);
		percentView.setText("100%");
	}

	public void closeDialog() {
		dismiss();
	}

	/**
	 * 设置后返回键不关闭进度框，而是交给listener
	 */
	@Override
	public void setOnCancelListener(OnCancelListener listener) {
		// The listener is kept here and not handed to Dialog, so it is reached only through
		// onBackPressed below.
		cancelListener = listener;
	}

	@Override
	public void onBackPressed() {
		// Back never dismisses the dialog; it only calls the listener, and does nothing when none
		// is set.
		if (cancelListener != null) {
			cancelListener.onCancel(this);
		}
	}
}
