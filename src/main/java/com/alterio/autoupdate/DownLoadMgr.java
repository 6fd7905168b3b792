/*
 * Downloads one file in resumable pieces. Bytes go into a temp file named after the save path plus
 * "_", and progress is kept in a Config record at the save path plus "_config". Either constructor
 * sets up the piece list: fresh from the server length, or loaded from an existing record. toStart
 * then runs a Downloader for each piece in turn on one shared RandomAccessFile, and Downloader
 * reports bytes back through downloaded, which saves the record every 64 KiB. On success the temp
 * file replaces the target, the record is deleted and the task is told; toStop only sets a flag
 * that the loops check.
 */
package com.alterio.autoupdate;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Vector;

/**
 * 断点续传下载：文件分为几段，下载中写入 xxx_ ，下载记录为 xxx_config，完成后改名为 xxx
 */
public class DownLoadMgr {
	/**
	 * Number of pieces a new download is split into; toStart fetches them one after another, not
	 * in parallel.
	 */
	private static final int THREADS = 3;
	/**
	 * Bytes that must pass between record saves and progress reports in downloaded.
	 */
	private static final int SAVE_STEP = 64 * 1024;

	private final XMLConfig xmlConfig;
	private final Config config;
	private final DownloadTask task;
	private final Vector<Piece> pieces;
	private volatile boolean stopped;
	private long downloadedBytes;
	private int unsaved;

	/**
	 * 新的下载：取文件长度，分段，写下载记录
	 */
	public DownLoadMgr(Handler handler, XMLConfig xmlConfig, String id, String name, String url, String savePath,
			DownloadTask task) throws Exception {
		this.xmlConfig = xmlConfig;
		this.task = task;
		long length = getLength(url);
		config = ConfigFactory.createConfig(savePath + "_config", id, name, url, savePath, length, THREADS);
		pieces = new Vector<Piece>();
		for (int i = 0; i < THREADS; i++) {
			// Piece i covers [length*i/3, length*(i+1)/3); e.g. length 10 gives 0-3, 3-6 and 6-10.
			// Pieces with no bytes are dropped, so length 2 keeps two one-byte pieces and length 0
			// keeps none.
			int start = (int) (length * i / THREADS);
			int end = (int) (length * (i + 1) / THREADS);
			if (end > start) {
				pieces.add(new Piece(start, start, end));
			}
		}
		config.savePieces(pieces);
	}

	/**
	 * 从下载记录继续下载
	 */
	public DownLoadMgr(Handler handler, XMLConfig xmlConfig, Config config, DownloadTask task) {
		this.xmlConfig = xmlConfig;
		this.task = task;
		this.config = config;
		// Pieces resume from the pos values stored in the record.
		pieces = new Vector<Piece>(config.loadPieces());
	}

	public void toStart() {
		File save = new File(config.getSave());
		File temp = new File(config.getSave() + "_");
		try {
			temp.getParentFile().mkdirs();
			String url = config.getURLs().get(0);
			// Counts the bytes the pieces already hold, so reported progress continues from the
			// record.
			downloadedBytes = downloadedOf(pieces);
			task.setTotalBytes(config.getLength());
			RandomAccessFile file = new RandomAccessFile(temp, "rw");
			try {
				for (Piece piece : pieces) {
					if (!stopped) {
						new Downloader(this, url, piece).download(file);
					}
				}
			} finally {
				// The record is saved even when a piece throws or the loop stops, so a manager
				// rebuilt from it resumes each piece at its pos.
				file.close();
				config.savePieces(pieces);
			}
			// A stopped download keeps its temp file and record and sends no callback.
			if (stopped) {
				return;
			}
			task.setDownloadedBytes(downloadedBytes);
			task.update();
			// The old target is removed first so the rename does not meet an existing file.
			save.delete();
			temp.renameTo(save);
			config.delete();
			// A finished .apk is recorded in xmlConfig.ApkTempFile and flagged for installation
			// through AutoUpdate.needInstallApk.
			if (save.getName().endsWith(".apk")) {
				xmlConfig.ApkTempFile = save.getAbsolutePath();
				AutoUpdate.needInstallApk = true;
			}
			task.completedCallBack();
		} catch (Exception e) {
			// Failures after toStop are silent. Otherwise the task gets the download-error text
			// and code 10000017, which ResourceLoader shows as a retry dialog.
			if (!stopped) {
				task.errorText = AutoUpdate.activity.getString(ResourceUtil.getStringId(AutoUpdate.activity, "ddl_down_error"));
				task.errorCallBack(10000017);
			}
		}
	}

	/**
	 * 停止下载，保留下载记录以便续传
	 */
	public void toStop() {
		stopped = true;
	}

	boolean isStopped() {
		return stopped;
	}

	/**
	 * Called by Downloader after each write. For example, if every read fills the 8192-byte
	 * buffer, the record is saved and progress reported on every eighth call, when unsaved reaches
	 * 65536.
	 */
	void downloaded(int bytes) {
		downloadedBytes += bytes;
		unsaved += bytes;
		if (unsaved >= SAVE_STEP) {
			unsaved = 0;
			config.savePieces(pieces);
			task.setDownloadedBytes(downloadedBytes);
			task.update();
		}
	}

	/**
	 * Any error is swallowed, leaving the task's total unchanged.
	 */
	public static void computeTotalSize(String url, Handler handler, DownloadTask task) {
		try {
			task.setTotalBytes(getLength(url));
		} catch (Exception e) {
		}
	}

	public static void computeDownloadedSize(Config config, DownloadTask task) {
		task.setTotalBytes(config.getLength());
		task.setDownloadedBytes(downloadedOf(config.loadPieces()));
	}

	/**
	 * Sums pos minus start over the pieces, which is the number of bytes already written.
	 */
	private static long downloadedOf(List<Piece> pieces) {
		long downloaded = 0;
		for (Piece piece : pieces) {
			downloaded += piece.getPos() - piece.getStart();
		}
		return downloaded;
	}

	/**
	 * Identity encoding keeps the content length and byte ranges in terms of the raw file bytes.
	 */
	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestProperty("Accept-Encoding", "identity");
		conn.setConnectTimeout(AutoUpdate.TIMEOUT_CONNECT);
		conn.setReadTimeout(AutoUpdate.TIMEOUT_READ);
		return conn;
	}

	/**
	 * Returns the Content-Length of a plain request, or -1 when the server sends none; any status
	 * other than 200 is an IOException.
	 */
	private static long getLength(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			return conn.getContentLengthLong();
		} finally {
			conn.disconnect();
		}
	}
}
