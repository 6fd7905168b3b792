/*
 * Fetches the remaining bytes of one Piece with an HTTP Range request. It writes them into the
 * shared temp file at the piece's own offsets, advances pos and reports each chunk to DownLoadMgr.
 */
package com.alterio.autoupdate;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * 下载一段（Piece）：用HTTP Range请求取其未下载的字节，写入文件
 */
public class Downloader {
	/** 服务器的资源版本号 */
	static int _CURDOWNLOAD;

	private final DownLoadMgr mgr;
	private final String url;
	private final Piece piece;

	Downloader(DownLoadMgr mgr, String url, Piece piece) {
		this.mgr = mgr;
		this.url = url;
		this.piece = piece;
	}

	void download(RandomAccessFile file) throws IOException {
		// A piece that is already complete makes no request.
		if (piece.getPos() >= piece.getEnd()) {
			return;
		}
		HttpURLConnection conn = DownLoadMgr.open(url);
		// Range ends are inclusive, hence end - 1; e.g. pos 3 and end 6 ask for bytes=3-5.
		conn.setRequestProperty("Range", "bytes=" + piece.getPos() + "-" + (piece.getEnd() - 1));
		// Only 206 is accepted, since a 200 would carry the whole file from byte 0.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
			conn.disconnect();
			throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		InputStream in = conn.getInputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Each read is capped at the bytes left in the piece, so nothing past end is written.
			while (!mgr.isStopped() && piece.getPos() < piece.getEnd()
					&& (n = in.read(buffer, 0, Math.min(buffer.length, piece.getEnd() - piece.getPos()))) > 0) {
				file.seek(piece.getPos());
				file.write(buffer, 0, n);
				piece.setPos(piece.getPos() + n);
				mgr.downloaded(n);
			}
		} finally {
			in.close();
			conn.disconnect();
		}
		// A stream that ends early without a stop is an error; pos stays where writing ended, so a
		// later run resumes there.
		if (!mgr.isStopped() && piece.getPos() < piece.getEnd()) {
			throw new IOException("incomplete " + url);
		}
	}
}
