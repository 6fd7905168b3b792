package com.alterio.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alterio.autoupdate.ResourceUtil;

/**
 * 登录前的提示框，关闭后回调DialogDismissLinstener
 */
public class LoginDialog {
	private final Activity activity;
	private AlertDialog dialog;
	private DialogDismissLinstener linstener;

	public interface DialogDismissLinstener {
		void dialogDismissLinstener();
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
				if (linstener != null) {
					linstener.dialogDismissLinstener();
				}
			}
		});
		dialog.show();
	}

	public void setText(String text) {
		dialog.setMessage(text);
	}

	public void setDialogDismissLinstener(DialogDismissLinstener linstener) {
		this.linstener = linstener;
	}
}
