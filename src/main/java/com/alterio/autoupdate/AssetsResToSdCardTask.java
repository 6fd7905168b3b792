/*
 * Extracts a zip bundled in the app assets into the update directory on storage, on a thread of
 * its own. It prefers lwts/baseall.zip and falls back to lwts/all.zip. It checks free space
 * against 2.5 times the archive length, then unpacks every entry and reports progress through the
 * Task handler. On success it reloads AppStateSaved, records the package type and resource
 * version, writes the state and completes. Each failure sets errorText and reports 10000021.
 */
package com.alterio.autoupdate;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import com.alterio.util.DDLLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/*
 * assets目录下的zip解压到指定的路径下
 */
public class AssetsResToSdCardTask extends Task {
	private static final String TAG = "AssetsResToSdCardTask";
	
	/**
	 * Compressed bytes of the entries extracted so far, capped at fileSize. Together with fileSize
	 * it drives update.
	 */
	private long unzipSize;
	private long fileSize;
	private ZipInputStream zipInputStream;
	
	public AssetsResToSdCardTask(int taskId) {
		super(taskId);
		this.taskType = 2;
	}
	
	@Override
	public void start() {
		super.start();
		// start returns at once, and the extraction runs on the new thread.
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
		copyAssetsResToSdCard();
	}

	@Override
	public void update() {
		if(fileSize > 0) {
			// Example: unzipSize 30 MB of a 120 MB fileSize gives 25; with a total process of 40
			// that gives 10. Nothing is sent until unZip has set fileSize.
			setCurrentProcess((int)((double)unzipSize / fileSize * 100d));
			setCurrentTotalProcess((int)(getCurrentProcess() / 100f * getTotalProcess()));
			mHandler.sendEmptyMessage(10000024);
		}
	}
	
	public void copyAssetsResToSdCard() {
		// 根据确定不同的assets 中的zip的名称
		String assetName = "lwts/";
		boolean isLarge = true;
		// When both archives exist, baseall.zip wins and the state is recorded as BASE.
		if (isBaseAllExists(AutoUpdate.activity)) {
			assetName += "baseall.zip";
			isLarge = false;
		} else {
			assetName += "all.zip";
		}
		Log.e("AutoUpdate", "assetName===" + assetName);
		String outputDirectory = AutoUpdate.getSDPath() + AutoUpdate.config.dirbase;
		AutoUpdate.Version_Path = AutoUpdate.getSDPath() + AutoUpdate.config.dirbase + "config" + File.separator;
		AutoUpdate.fromVersionDir = "version8.txt";
		mHandler.sendEmptyMessage(10000026);
		boolean unzipped = false;
		try {
			unzipped = unZip(AutoUpdate.activity, assetName, outputDirectory);
			if(unzipped) {
				// reset reloads the state from disk, dropping values held only in memory. The
				// package type is put afterwards, and refresh then writes the BASE state or
				// deletes the file for LARGE.
				AppStateSaved.reset();
				AutoUpdate.save_isFirst();
				//进行版本写入
				int version = AutoUpdate.getResAllVersion();
				if(isLarge){
					AppStateSaved.put(AppStateSaved.KEY_RES_PACKAGE_TYPE, AppStateSaved.RES_TYPE_LARGE);
				} else {
					AppStateSaved.put(AppStateSaved.KEY_RES_PACKAGE_TYPE, AppStateSaved.RES_TYPE_BASE);
				}
				// A version of -1 leaves curresver and the saved local version unchanged.
				if(version != -1) {
					AutoUpdate.config.curresver = version;
					AutoUpdate.SaveLocalVer();
				}
				AppStateSaved.refresh();
				// Sets the count to the full size so the last progress message reads 100.
				unzipSize = fileSize;
				update();
				completedCallBack();
			} else if (errorText == null) {
				// unZip reports its own failures; this text is for one that it left unreported.
				errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_extract_failed"));
				errorCallBack(10000021);
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, TAG + ":" + e.getMessage());
			errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_zip_notfound_failed"));
			errorCallBack(10000021);
		} catch (Exception e) {
			Log.e(TAG, TAG + ":" + e.getMessage());
			errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_extract_failed"));
			errorCallBack(10000021);
		}
	}
	
	
	/**
	 * zip解压
	 * 
	 * @param context
	 *            android 上下文
	 * @param assetName
	 *            zip文件名，assets目录下的名称
	 * @param outputDirectory
	 *            解压后zip文件夹的相对目录
	 * @throws IOException
	 * @return 空间不足或缺少config/version.txt时报错并返回false，否则返回true
	 */
	public boolean unZip(Context context, String assetName, String outputDirectory)
		throws IOException {
		// 创建解压目标目录
		File file = new File(outputDirectory);
		SafeMkdirs(file);
		// 打开压缩文件
		AssetManager assetManager = context.getAssets();
		// openFd works only on assets stored uncompressed in the APK; a compressed asset ends up
		// in the FileNotFoundException branch.
		AssetFileDescriptor fd = assetManager.openFd(assetName);
		final long totalNumber = fd.getLength();
		fd.close();
		Log.e("AutoUpdate", "assetName length:"+ totalNumber);
		fileSize = totalNumber;
		long neededSize = 0;
		Log.e("AutoUpdate", "==需要解压的文件大小==" + fileSize);
		 // Example: a 100 MB archive needs 250 MB free, and the message shows 262144000 / 1048576
		 // = 250 MB.
		 neededSize = (long) (totalNumber * 2.5);
		Log.e("AutoUpdate", "==解压文件需要的空间==" + neededSize);
		DDLLog.I(context, "解压文件需要的空间: " + neededSize, TAG);
		if (neededSize > AutoUpdate.getCurrentAvailableMemorySize()) {
			errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_extract_sd_failed"), (neededSize / (1024 * 1024)));
			Log.e("AutoUpdate", "-----解压失败，空间不足-----");
			DDLLog.I(context, "解压失败，空间不足", TAG);
			// The error is reported here and errorText is set, so the caller's else-if does not
			// report it a second time.
			errorCallBack(10000021);
			return false;
		}
		InputStream inputStream = assetManager.open(assetName);
		zipInputStream = new ZipInputStream(inputStream);
		// 循环对压缩包里的每一个文件进行解压
		ZipEntry zipEntry = zipInputStream.getNextEntry();
		byte[] buffer = new byte[1024];
		boolean hasVersionTxt = false;
		// 读取一个进度就写入到文件流
		long compressedSize = 0;
		while (zipEntry != null) {
			final File entryFile = new File(outputDirectory + File.separator
					+ zipEntry.getName());
			/** 增加校验配置文件 */
			if ("config/version.txt".equals(zipEntry.getName())) {
				hasVersionTxt = true;
				Log.e("AutoUpdate", "----资源文件中存在到version.txt版本文件----");
				DDLLog.I(context, "资源文件中存在到version.txt版本文件", TAG);
			}
			if (!zipEntry.isDirectory()) {
				// 创建
				SafeMkdirs(entryFile.getParentFile());
				entryFile.createNewFile();
				// 将解压的文件内容写到指定文件
				FileOutputStream fileOutputStream = new FileOutputStream(entryFile);
				try {
					int count = -1;
					// Each read stops at the end of the current entry, so the inner loop writes
					// exactly one file.
					while ((count = zipInputStream.read(buffer)) > 0) {
						fileOutputStream.write(buffer, 0, count);
					}
				} finally {
					fileOutputStream.close();
				}
				// Progress follows the compressed size, so it measures how far the archive has
				// been read. The cap keeps the reported percentage at 100 or below.
				compressedSize += zipEntry.getCompressedSize();
				unzipSize = compressedSize;
				if(unzipSize >= fileSize){
					unzipSize = fileSize;
				}
				update();
			} else {// 就是一个文件夹
				SafeMkdirs(entryFile);
			}
			// 游标下移
			zipEntry = zipInputStream.getNextEntry();
		}
		zipInputStream.close();
		/** 资源文件中没有检测到version.txt版本文件 */
		if(!hasVersionTxt){
			Log.e("AutoUpdate", "----资源文件中未检测到version.txt版本文件----");
			DDLLog.I(context, "资源文件中未检测到version.txt版本文件", TAG);
			errorText = AutoUpdate.activity.getResources().getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_allzip_no_versiontxt_failed"));
			errorCallBack(10000021);
			return false;
		}
		return true;
	}
	
	/**
	 * 判断assets 目录下是否存在baseall.zip
	 * 
	 * @return
	 */
	public boolean isBaseAllExists(Context context) {
		AssetManager assetManager = context.getAssets();
		boolean b = false;
		InputStream is = null;
		try {
			is = assetManager.open("lwts/baseall.zip");
			is.close();
			b = true;
		} catch (IOException e) {
		}
		return b;
	}
	
	@Override
	public void completedCallBack() {
		super.completedCallBack();
	}
	
	@Override
	public void retry() {
		super.retry();
		// Clears the counters so progress starts again from 0 before the new thread starts.
		fileSize = 0;
		unzipSize = 0;
		setCurrentProcess(0);
		setCurrentTotalProcess(0);
		start();
	}

	static void SafeMkdirs(File file) {
		// The result of mkdirs is not checked.
		if (!file.exists()) {
			file.mkdirs();
		}
	}
}
