/*
 * Unpacks a downloaded zip into outputDir on a new thread, then deletes the zip and saves the new
 * resource version. Progress is the compressed size of the finished entries over the zip's file
 * length, sent as 10000024. The start is announced with 10000026, success goes through
 * completedCallBack, and any exception becomes 10000021 with the extract-failed text. retry runs
 * the whole extraction again.
 */
package com.alterio.autoupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压下载好的资源包，删除资源包，并记录新的资源版本号：
 * 取包内的config/version.txt，没有时取包名中的版本号（N.zip、baseN.zip）
 */
public class UnZipTask extends Task {
	/**
	 * Matches names such as 12.zip or base12.zip and captures 12.
	 */
	private static final Pattern STEP_NAME = Pattern.compile("(?:base)?(\\d+)\\.zip");
	private final File zip;
	private final String outputDir;
	private long zipSize;
	private long unzipSize;

	public UnZipTask(int taskId, File zip, String outputDir) {
		super(taskId);
		this.taskType = 2;
		this.zip = zip;
		this.outputDir = outputDir;
	}

	@Override
	public void start() {
		super.start();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				doing();
			}
		});
		thread.start();
	}

	@Override
	public void doing() {
		mHandler.sendEmptyMessage(10000026);
		try {
			zipSize = zip.length();
			unzipSize = 0;
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			try {
				byte[] buffer = new byte[8192];
				for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
					File file = new File(outputDir, entry.getName());
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					try {
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
					}
					// An entry whose compressed size is unknown (-1) adds nothing, and the total
					// is capped at the zip length, so progress stays at or below 100.
					unzipSize = Math.min(zipSize, unzipSize + Math.max(0, entry.getCompressedSize()));
					update();
				}
			} finally {
				in.close();
			}
			zip.delete();
			// The version from AutoUpdate.getResAllVersion takes priority; the zip name is used
			// only when that is -1. With neither, the saved version stays unchanged.
			int version = AutoUpdate.getResAllVersion();
			Matcher name = STEP_NAME.matcher(zip.getName());
			if (version == -1 && name.matches()) {
				version = Integer.parseInt(name.group(1));
			}
			if (version != -1) {
				AutoUpdate.config.curresver = version;
				AutoUpdate.SaveLocalVer();
			}
			// Forces 100% before completion, since entry sizes need not add up to the file length.
			unzipSize = zipSize;
			update();
			completedCallBack();
		} catch (Exception e) {
			errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_extract_failed"));
			errorCallBack(10000021);
		}
	}

	@Override
	public void update() {
		// A zero zip length skips the update and avoids a division by zero.
		if (zipSize > 0) {
			setCurrentProcess((int) (unzipSize * 100 / zipSize));
			setCurrentTotalProcess(getCurrentProcess() * getTotalProcess() / 100);
			mHandler.sendEmptyMessage(10000024);
		}
	}

	@Override
	public void retry() {
		super.retry();
		start();
	}
}
