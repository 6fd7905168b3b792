/*
 * Holds one byte range of a download. Only pos changes, and it is volatile so that other threads
 * see the value written by the downloading thread.
 */
package com.alterio.autoupdate;

/**
 * 下载文件的一段：[start, end)，pos为下一个要下载的字节
 */
public class Piece {
	private final int start;
	private volatile int pos;
	private final int end;

	public Piece(int start, int pos, int end) {
		this.start = start;
		this.pos = pos;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getPos() {
		return pos;
	}

	public int getEnd() {
		return end;
	}

	void setPos(int pos) {
		this.pos = pos;
	}
}
