/*
 * Downloads one video at a time into app storage. The file is split into fixed-size byte blocks
 * fetched by several DownloadThread workers, and offsets saved through DownloadDB let a download
 * resume. downloadFile either starts a background run or, when one is active, marks the record
 * queued. run then fetches the file, finishes the record and chains to the next resumable or
 * queued video. Changes are posted to an optional Handler with the record id in arg1: what 1
 * carries a percent, what 2 a status code, and what -1 an error message.
 */
package com.galvivia.dsexamination.net;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.pelredor.dsexamination.application.MyApplication;
import com.galvivia.dsexamination.db.VideoItem;
import com.galvivia.dsexamination.video.MD5Util;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FileDownloader implements Runnable {
	private static final String TAG = FileDownloader.class.getSimpleName();

	private static FileDownloader instance;

	// 文件下载 相关参数
	private String fileUrl; // 文件URL
	private long recId; // 下载文件的记录ID
	private File saveFile; // 保存文件
	private String filename; // 目标文件名
	private String crmID; // 文件MD5校验值
	private int stageId; // 阶段ID
	private int downloadSize = 0; // 已下载长度
	private int fileSize = 0; // 文件长度
	private int currDownValue = 0; // 当前下载进度
	/**
	 * Bytes per thread, rounded up, set in startDownload before any worker starts.
	 */
	private int blockSize;

	private String VideoDir;

	private Thread thread;
	private volatile boolean _stopThread = false;

	private DownloadThread[] threads;

	private int threadCount = 5;

	private DownloadDB downloadDB;

	private Handler handler;

	private FileDownloader(Context context) {
		if (downloadDB == null) {
			downloadDB = new DownloadDB(context);
		}
		VideoDir = context.getApplicationContext().getExternalFilesDir(null).getPath();
	}

	/**
	 * 下载指定recId文件
	 * 
	 * @param recId
	 *            文件下载的数据库recId
	 * @return 下载是否启动
	 */
	public synchronized boolean downloadFile(long recId) {
		boolean ret = false;
		if (isDownloading()) {
			print("正在下载：" + this.recId);
			// Another download is active, so this record is only marked 1 (queued) and reported.
			// Nothing starts and false is returned.
			downloadDB.updateDownloadStatus(recId, 1);// 标记下载状态为待下载
			if (handler != null) {
				handler.obtainMessage(2, (int) recId, 1).sendToTarget();
			}
		} else {
			VideoItem videoItem = downloadDB.getVideoItem(recId);
			this.crmID = videoItem.getCrmID();
			this.currDownValue = 0;
			this.downloadSize = 0;
			this.stageId = videoItem.getStageID();
			this.recId = recId;
			this.filename = recId + "";
			this.fileUrl = videoItem.getVideoPath();
			downloadDB.startDownload(recId, threadCount);
			thread = new Thread(this);
			thread.start();
			ret = true;
			print("开始下载：" + recId);
			if (handler != null) {
				handler.obtainMessage(2, (int) recId, 2).sendToTarget();
			}
		}
		return ret;
	}

	/**
	 * 注册下载Handler, 返回正在下载的id
	 */
	public long register(Handler handler) {
		long ret = -1;
		// Only one handler is kept, and registering replaces the previous one.
		this.handler = handler;
		if (isDownloading()) {
			ret = recId;
		}
		return ret;
	}

	/**
	 * 注销下载Handler
	 */
	public void unRegister() {
		handler = null;
	}

	public static FileDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new FileDownloader(context);
		}
		return instance;
	}

	/**
	 * 下载线程，启动下载并发起多个下载线程
	 */
	@Override
	public void run() {
		try {
			startDownload(threadCount);
		} catch (Exception e) {
			if (handler != null) {
				handler.obtainMessage(-1, (int)recId, 0, e.getMessage()).sendToTarget();
			}
		}
		// Reached after both success and failure. Finishing needs a known size with every byte
		// counted, which also covers the early return for a file that already matches its
		// checksum.
		if (fileSize > 0 && downloadSize >= fileSize) {
			downloadDB.finishDownload(filename);
			if (handler != null) {
				handler.obtainMessage(2, (int) recId, 3).sendToTarget();
			}
		}
		// 释放下载线程
		if (threads != null) {
			for (Thread t : threads) {
				if (t != null && t.isAlive()) {
					t.interrupt();
				}
			}
		}
		if (thread != null) {
			// Clearing thread makes isDownloading false, which lets downloadNext start another
			// record through downloadFile.
			thread.interrupt();
			thread = null;
		}
		downloadNext();
	}

	public long downloadLast() {
		long recId = -1;
		if (MyApplication.getmInstance().isDownloadAllowed()) {
			recId = downloadDB.getLastVideoItem();
			if (recId >= 0) {
				downloadFile(recId);
			}
		}
		return recId;
	}

	private void downloadNext() {
		// downloadLast first resumes a record still marked 2. Only when it finds none is a queued
		// record, other than the one just run, started.
		if (MyApplication.getmInstance().isDownloadAllowed() && downloadLast() < 0) {// 重新开始上次未完成的下载
			long recId = downloadDB.getNextVideoItem();
			if (recId >= 0) {
				downloadFile(recId);
			}
		}
	}

	public boolean isDownloading() {
		return thread != null;
	}

	public long getVideoId() {
		return !isDownloading() ? -1 : recId;
	}

	public int getFileSize() {
		return fileSize;
	}

	protected synchronized void append(int size) {
		downloadSize += size;
		// The percent is computed in long so the multiply cannot overflow int, and a message is
		// sent only when it changes. For example, 500 of 2000 bytes gives 25, and later bytes send
		// nothing until the value reaches 26.
		int downloadedValue = (int) (downloadSize * 100L / fileSize);
		if (downloadedValue != currDownValue) {
			currDownValue = downloadedValue;
			if (handler != null) {
				handler.obtainMessage(1, (int) recId, currDownValue).sendToTarget();
			}
		}
	}

	protected void update(int threadId, int pos) {
		downloadDB.updateSize(threadId, pos);
	}

	/**
	 * 下载文件
	 */
	private void startDownload(int threadNum) {
		try {
			_stopThread = false;
			String encodeUrl = URLEncoder.encode(fileUrl, "UTF-8").replaceAll("%2F", "/").replaceAll("%3A", ":").replaceAll("\\+", "%20")
					.replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%26", "&").replaceAll("%25", "%");
			URL url = new URL(encodeUrl);
			int ptPos = fileUrl.lastIndexOf('.');
			// A dot within the last five characters is treated as an extension, and the last path
			// segment becomes the name. For example, .../v/a.mp4 gives a.mp4, while a URL with no
			// dot keeps the record id.
			if (fileUrl.length() - ptPos <= 5) {// 保存的文件名
				filename = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
			}
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(8000);
			conn.connect();
			// 判断网络是否连接正常
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				throw new RuntimeException("Server response error code " + conn.getResponseCode());
			}
			// 获取文件大小
			fileSize = conn.getContentLength();
			if (fileSize <= 0) {
				conn.disconnect();
				throw new RuntimeException("Unkown file size");
			}
			// 获取真实文件名
			String disposition = conn.getHeaderField("Content-Disposition");
			conn.disconnect();
			if (disposition != null) {
				int pos = disposition.indexOf("filename");
				if (pos > 0) {
					// Skips the nine characters of filename= and strips the quotes. getName keeps
					// only the last path part.
					filename = new File(disposition.substring(pos + 9).replace("\"", "")).getName();
				}
			}
			File saveDir = new File(VideoDir + "/" + stageId);
			saveFile = new File(saveDir, filename);
			// The resolved path must stay inside the stage directory, or the run fails.
			if (!saveFile.getCanonicalPath().startsWith(saveDir.getCanonicalPath() + File.separator)) {
				throw new RuntimeException("Invalid file name " + filename);
			}
			if (!saveFile.getParentFile().exists()) {
				saveFile.getParentFile().mkdir();
			}
			// An existing file whose MD5 matches crmID, ignoring case, counts as fully downloaded,
			// and no workers start.
			if (saveFile.isFile()) {
				String hashval = MD5Util.getMD5(saveFile);
				if (hashval.compareToIgnoreCase(crmID) == 0) {
					downloadSize = (int) saveFile.length();
					return;
				}
			}
			downloadSize = downloadDB.getSize();
			print("已经下载的长度：" + downloadDB.getSize());
			// For example, 1003 bytes over 5 threads gives blocks of 201, with the last block
			// covering bytes 804 to 1002.
			blockSize = ((fileSize % threadNum) == 0) ? (fileSize / threadNum) : (fileSize / threadNum + 1);
			threads = new DownloadThread[threadNum];
			download();
		} catch (Exception e) {
			print(e.toString());
			downloadDB.updateDownloadStatus(recId, 4);// 标记下载状态为无效
			if (handler != null) {
				handler.obtainMessage(2, (int) recId, 4).sendToTarget();
			}
			// Status 4 has already been recorded and reported. Rethrowing lets run post the error
			// message as well.
			throw new RuntimeException(e);
		}
	}

	private int download() throws Exception {
		/*
		 * 创建本地文件
		 */
		RandomAccessFile randOut = new RandomAccessFile(saveFile, "rwd");
		// Sizes the file to its full length up front, before any block arrives.
		randOut.setLength(fileSize);
		randOut.close();
		String encodeUrl = URLEncoder.encode(fileUrl, "UTF-8").replaceAll("%2F", "/").replaceAll("%3A", ":").replaceAll("\\+", "%20")
				.replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%26", "&").replaceAll("%25", "%");
		URL url = new URL(encodeUrl);
		/*
		 * 多线程下载
		 */
		for (int id = 0; id < threads.length; id++) {
			int downLength = downloadDB.getSize(id);
			// A worker resumes at its block start plus its saved progress. It is skipped once it
			// has covered its block or reached the end of the file. For example, with a block of
			// 201, thread 2 with 50 bytes saved starts at 452.
			int startPos = blockSize * id + downLength;
			if (downLength < blockSize && startPos < fileSize) { // 该线程未完成下载时，继续下载
				threads[id] = new DownloadThread(this, url, saveFile, fileSize, blockSize, downLength, id);
				threads[id].start();
			} else {
				threads[id] = null;
			}
		}
		int errCount = 0;
		/*
		 * 循环判断所有线程是否完成下载
		 */
		boolean notFinished = true;
		while (notFinished) {
			// Polls every 100 ms. While the stop flag is set, unfinished workers are told to stop
			// and do not keep the loop alive, so the loop ends on that pass.
			Thread.sleep(100);
			notFinished = false;
			for (int i = 0; i < threads.length; i++) {
				if (threads[i] != null && !threads[i].isFinish()) {
					if (_stopThread) {
						threads[i].stopThread();
					} else {
						notFinished = true;
						// A length of -1 counts as a failure, and a retry restarts from the
						// persisted offset. errCount is shared by all workers, so after ten
						// retries in total the next failure stops everything, as does withdrawn
						// download permission.
						if (threads[i].getDownLength() == -1) {// 如果下载失败,再重新下载,并限制错误次数
							errCount++;
							if (errCount <= 10 && MyApplication.getmInstance().isDownloadAllowed()) {
								threads[i] = new DownloadThread(this, url, saveFile, fileSize, blockSize, downloadDB.getSize(i), i);
								threads[i].start();
							} else {// 否则停止下载
								threads[i] = null;
								_stopThread = true;
								downloadDB.updateDownloadStatus(recId, 4);// 标记下载状态为无效
								if (handler != null) {
									handler.obtainMessage(2, (int) recId, 4).sendToTarget();
								}
							}
						}
					}
				}
			}
		}
		print("Download size: " + downloadSize + "/" + fileSize);
		return downloadSize;
	}

	private static void print(String msg) {
		Log.i(TAG, msg);
	}

	public void cancelDownload(long videoId) {
		// Only the active record is signalled. Progress rows are deleted for any id, so a later
		// start rebuilds them.
		if(this.recId == videoId){
			_stopThread = true;
		}
		downloadDB.deleteDownload(videoId);
	}

	public void stopDownload(long videoId) {
		if(this.recId == videoId){
			_stopThread = true;
		}
	}

}
