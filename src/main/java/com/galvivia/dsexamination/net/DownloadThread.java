/*
 * Fetches one block of a remote file with an HTTP Range request and writes it at the block's
 * offset in a file that other block threads also write, each to its own byte range. After each
 * buffer it passes the block's new length and the bytes just read to the FileDownloader, which
 * polls isFinish and getDownLength. The volatile fields carry those values across threads.
 * stopThread only sets a flag that the read loop checks before each read.
 */
package com.galvivia.dsexamination.net;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程：下载文件中第threadId块（threadId从0开始，每块blockSize字节，最后一块到文件末尾），
 * 从该块已下载的长度处继续，并把进度报告给FileDownloader。
 */
public class DownloadThread extends Thread {
	private static final String TAG = DownloadThread.class.getSimpleName();

	private FileDownloader downloader;
	private URL downUrl;
	private File saveFile;
	private int fileSize;
	private int blockSize;
	private int threadId;
	/**
	 * 本块已下载的长度；下载失败时置为-1，FileDownloader据此重新启动该块的下载。
	 */
	private volatile int downLength;
	private volatile boolean finish = false;
	private volatile boolean _stopThread = false;

	public DownloadThread(FileDownloader downloader, URL downUrl, File saveFile, int fileSize, int blockSize,
			int downLength, int threadId) {
		this.downloader = downloader;
		this.downUrl = downUrl;
		this.saveFile = saveFile;
		this.fileSize = fileSize;
		this.blockSize = blockSize;
		this.downLength = downLength;
		this.threadId = threadId;
	}

	@Override
	public void run() {
		// Example: blockSize 1000, threadId 2 and downLength 300 give startPos 2300 and endPos
		// 2999. With fileSize 2500, endPos becomes 2499, so 200 bytes remain.
		int startPos = blockSize * threadId + downLength; // 开始位置
		int endPos = blockSize * (threadId + 1) - 1; // 结束位置
		if (endPos > fileSize - 1) { // 最后一块到文件末尾为止
			endPos = fileSize - 1;
		}
		if (startPos > endPos) { // 该块已经下载完成
			finish = true;
			return;
		}
		HttpURLConnection conn = null;
		InputStream inStream = null;
		RandomAccessFile threadFile = null;
		try {
			conn = (HttpURLConnection) downUrl.openConnection();
			conn.setConnectTimeout(8000);
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);// 只请求本块未下载的部分
			// Anything but 206 means the body is not the requested range, so it must not be written at
			// startPos.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new RuntimeException("Server response error code " + conn.getResponseCode());
			}
			inStream = conn.getInputStream();
			// Mode rwd writes each buffer's content through to storage before the progress for it
			// is reported.
			threadFile = new RandomAccessFile(saveFile, "rwd");
			threadFile.seek(startPos);
			byte[] buffer = new byte[8 * 1024];
			int remain = endPos - startPos + 1;
			int len;
			// Each read is capped at remain, so the thread never writes into the next block even
			// if the server sends more.
			while (!_stopThread && remain > 0 && (len = inStream.read(buffer, 0, Math.min(buffer.length, remain))) != -1) {
				threadFile.write(buffer, 0, len);
				remain -= len;
				downLength += len;
				downloader.update(threadId, downLength);// 保存本块的下载进度
				downloader.append(len);// 累计总的下载长度
			}
			// A stop leaves finish unset and downLength not at -1, so the saved length is where a
			// later run resumes.
			if (remain == 0) {
				finish = true;
				print("Thread " + threadId + " download finish");
			} else if (!_stopThread) {
				// The stream ended before the block did: report a failure so the block is fetched again
				// from the length saved above.
				throw new RuntimeException("Connection closed, " + remain + " bytes missing");
			}
		} catch (Exception e) {
			downLength = -1;
			print("Thread " + threadId + ":" + e);
		} finally {
			try {
				if (threadFile != null) {
					threadFile.close();
				}
				if (inStream != null) {
					inStream.close();
				}
			} catch (Exception e) {
				print(e.toString());
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void print(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * 下载是否完成
	 */
	public boolean isFinish() {
		return finish;
	}

	/**
	 * 已经下载的内容大小，下载失败时返回-1
	 */
	public int getDownLength() {
		return downLength;
	}

	/**
	 * 停止下载，当前读取的数据写完后线程结束
	 */
	public void stopThread() {
		_stopThread = true;
	}
}
