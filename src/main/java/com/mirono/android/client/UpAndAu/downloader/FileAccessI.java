/*
 * Writes a file starting at a given byte offset: the constructor opens it read-write and seeks
 * once, and each write continues where the previous one ended. write is synchronized, so two
 * callers sharing an instance never interleave within one chunk.
 */
package com.mirono.android.client.UpAndAu.downloader;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * @Description 从指定位置开始写文件
 */
public class FileAccessI {
	RandomAccessFile oSavedFile;
	long nPos;

	public FileAccessI(String sName, long nPos) throws IOException {
		// "rw" creates the file if it is missing and does not truncate an existing one.
		oSavedFile = new RandomAccessFile(sName, "rw");
		this.nPos = nPos;
		oSavedFile.seek(nPos);
	}

	/* 返回写入的字节数 */
	public synchronized int write(byte[] b, int nStart, int nLen) throws IOException {
		oSavedFile.write(b, nStart, nLen);
		// Returns the requested length: RandomAccessFile.write either writes all bytes or throws.
		return nLen;
	}

	public void closeRandomAccessFile() {
		try {
			oSavedFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
