package com.galvivia.dsexamination.db;

/**
 * 文件下载进度：one row of FILE_DOWNLOAD_PROGRESS per download thread of a video, so an
 * interrupted download can resume each block where it stopped.
 */
public class FileDownloadProgress {
	/**
	 * A Long key lets a new, unsaved entity carry null as its id; insert fills it in.
	 */
	private Long id;
	private long videoId;	//视频记录id（VIDEO_ITEM的_id）
	private int threadId;	//下载线程编号，从0开始
	private int downloadSize;	//该线程已下载的长度

	/**
	 * Every field starts at 0, so videoId and threadId must be set before the row is saved.
	 */
	public FileDownloadProgress() {
	}

	/**
	 * Only the key is set; videoId, threadId and downloadSize stay 0.
	 */
	public FileDownloadProgress(Long id) {
		this.id = id;
	}

	/**
	 * Parameter order matches the persisted columns, which FileDownloadProgressDao.readEntity
	 * reads positionally.
	 */
	public FileDownloadProgress(Long id, long videoId, int threadId, int downloadSize) {
		this.id = id;
		this.videoId = videoId;
		this.threadId = threadId;
		this.downloadSize = downloadSize;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getVideoId() {
		return videoId;
	}

	public void setVideoId(long videoId) {
		this.videoId = videoId;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

}
