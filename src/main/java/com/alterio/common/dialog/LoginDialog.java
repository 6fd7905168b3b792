/*
 * Builds and shows a prompt alert whose title and button text come from string resources looked up
 * by name, with the message filled in later through setText. Closing it in any way runs the
 * dismiss listener. The listener is read only at dismiss time, so it may be set before or after
 * showDialog.
 */
package com.alterio.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alterio.autoupdate.ResourceUtil;

/**
 * 登录前的提示框，关闭后回调DialogDismissListener
 */
public class LoginDialog {
	private final Activity activity;
	private AlertDialog dialog;
	private DialogDismissListener listener;

	public interface DialogDismissListener {
		void dialogDismissListener();
	}

	public LoginDialog(Activity activity) {
		this.activity = activity;
	}

	public void showDialog() {
		dialog = new AlertDialog.Builder(activity)
		.setTitle(activity.getString(ResourceUtil.getStringId(activity, "ddl_prompt")))
		.setIcon(ResourceUtil.getDrawableId(activity, "app_icon"))
		.setMessage("")
		.setPositiveButton(activity.getString(ResourceUtil.getStringId(activity, "ddl_confirm")), null)
		.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.dialogDismissListener();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Needs showDialog first, since dialog is null until then.
	 */
	public void setText(String text) {
		dialog.setMessage(text);
	}

	public void setDialogDismissListener(DialogDismissListener listener) {
		this.listener = listener;
	}
}
