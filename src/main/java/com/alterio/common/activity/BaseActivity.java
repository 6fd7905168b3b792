/*
 * Base for the Unity activity. On create it reads the first-install marker from the app's files
 * directory into static fields, then hands itself to SDKManager and initialises it with the
 * subclass's SDK interface class. It also offers the connection-failed alert, whose confirm button
 * ends the process.
 */
package com.alterio.common.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.alterio.autoupdate.ResourceUtil;
import com.alterio.common.inface.SDKInterface;
import com.alterio.common.inface.SDKManager;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 游戏主Activity的基类：启动时初始化SDKManager及所用的sdk
 */
public abstract class BaseActivity extends UnityPlayerActivity {
	/** 首次安装标记文件，AutoUpdate在其为空时写入"yes" */
	public static String filePath;
	/** 启动时读出的标记文件内容 */
	public static String isFirstInstalled;

	/**
	 * Subclasses name the SDK implementation class that SDKManager.init receives.
	 */
	public abstract Class<? extends SDKInterface> getSDKInterface();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File file = new File(getFilesDir(), "isFirstInstalled.txt");
		filePath = file.getAbsolutePath();
		try {
			// A missing marker and an unreadable one both give an empty string.
			isFirstInstalled = file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
		} catch (IOException e) {
			isFirstInstalled = "";
		}
		SDKManager.currentActivity = this;
		SDKManager.init(getSDKInterface());
	}

	/**
	 * 版控文件读取失败时的提示框
	 */
	public void showConnectionFailedAlert() {
		new AlertDialog.Builder(this)
		.setTitle(getString(ResourceUtil.getStringId(this, "ddl_prompt")))
		.setIcon(ResourceUtil.getDrawableId(this, "app_icon"))
		.setMessage(getString(ResourceUtil.getStringId(this, "ddl_connection_timeout")))
		.setPositiveButton(getString(ResourceUtil.getStringId(this, "ddl_confirm")), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				// Confirming exits the whole process with status 0.
				System.exit(0);
			}
		}).show();
	}
}
