/*
 * Keeps download state in the database: a status on each VideoItem, plus one progress row per
 * download thread for the video being fetched. startDownload must run first. It loads the video
 * and its per-thread rows into fields that getSize, updateSize and finishDownload then address by
 * thread index. The other lookups query by id or status and need no earlier call.
 */
package com.galvivia.dsexamination.net;

import android.content.Context;

import com.galvivia.dsexamination.db.FileDownloadProgress;
import com.galvivia.dsexamination.db.FileDownloadProgressDao;
import com.galvivia.dsexamination.db.MyDatabase;
import com.galvivia.dsexamination.db.VideoItem;
import com.galvivia.dsexamination.db.VideoItemDao;

import java.util.ArrayList;
import java.util.List;

public class DownloadDB {
	private VideoItemDao videoItemDao;
	private FileDownloadProgressDao fileDownloadDao;
	private List<FileDownloadProgress> fileDownloadList;
	private VideoItem videoItem;
	/**
	 * Id of the video last passed to startDownload. getNextVideoItem skips it.
	 */
	private long videoId = -1;

	public DownloadDB(Context context) {
		videoItemDao = MyDatabase.getDaoSession(context.getApplicationContext()).getVideoItemDao();
		fileDownloadDao = MyDatabase.getDaoSession(context.getApplicationContext()).getFileDownloadProgressDao();
	}

	public void startDownload(long recId, int threadCount) {
		videoId = recId;
		videoItem = videoItemDao.queryBuilder().where(VideoItemDao.Properties.Id.eq(recId)).unique();
		// Ordered by thread id so that the list index equals the thread id used by getSize and
		// updateSize.
		fileDownloadList = fileDownloadDao.queryBuilder().where(FileDownloadProgressDao.Properties.VideoId.eq(recId)).orderAsc(FileDownloadProgressDao.Properties.ThreadId).list();
		// A matching row count keeps the saved offsets, so a restart resumes. Otherwise the rows
		// are rebuilt. For example, three old rows with threadCount 5 lead to all three being
		// deleted and five new rows inserted for thread ids 0 to 4.
		if (fileDownloadList.size() != threadCount) {// 如果thread数量不匹配，重建文件下载列表
			if (fileDownloadList.size() > 0) {
				fileDownloadDao.deleteInTx(fileDownloadList);
			}
			fileDownloadList = new ArrayList<FileDownloadProgress>();
			for (int i = 0; i < threadCount; i++) {
				FileDownloadProgress item = new FileDownloadProgress(null, recId, i, 0);
				fileDownloadList.add(item);
				fileDownloadDao.insert(item);
			}
		}
		// Status 2 is the value getLastVideoItem later searches for when picking a download to
		// resume.
		videoItem.setDownloadStatus(2);
		videoItemDao.update(videoItem);
	}

	public VideoItem getVideoItem(long recId) {
		return videoItemDao.queryBuilder().where(VideoItemDao.Properties.Id.eq(recId)).unique();
	}

	public long getLastVideoItem() {
		long recId = -1;
		List<VideoItem> list = videoItemDao.queryBuilder().where(VideoItemDao.Properties.DownloadStatus.eq(2)).list();
		if (list.size() > 0) {
			recId = list.get(0).getId();
		}
		return recId;
	}

	public long getNextVideoItem() {
		long recId = -1;
		// Status 1 is the queued mark FileDownloader sets. The first match in query order is
		// returned, or -1 when there is none.
		List<VideoItem> list = videoItemDao.queryBuilder().where(VideoItemDao.Properties.DownloadStatus.eq(1), VideoItemDao.Properties.Id.notEq(videoId)).list();
		if (list.size() > 0) {
			recId = list.get(0).getId();
		}
		return recId;
	}

	public int getSize(int id) {
		return fileDownloadList.get(id).getDownloadSize();
	}

	public int getSize() {
		int size = 0;
		for (FileDownloadProgress f : fileDownloadList) {
			size += f.getDownloadSize();
		}
		return size;
	}

	public void updateSize(int threadId, int size) {
		FileDownloadProgress fdp = fileDownloadList.get(threadId);
		fdp.setDownloadSize(size);
		fileDownloadDao.update(fdp);
	}

	public void finishDownload(String fileName) {
		fileDownloadDao.deleteInTx(fileDownloadList);
		videoItem.setDownloadStatus(3);
		videoItem.setFileName(fileName);
		videoItemDao.update(videoItem);
	}

	public void updateDownloadStatus(long recId, int status) {
		VideoItem vi = videoItemDao.queryBuilder().where(VideoItemDao.Properties.Id.eq(recId)).unique();
		vi.setDownloadStatus(status);
		videoItemDao.update(vi);
	}
	
	public void deleteDownload(long videoId) {
		// Deletes directly in the database by video id and leaves the in-memory fileDownloadList
		// unchanged.
		fileDownloadDao.queryBuilder().where(FileDownloadProgressDao.Properties.VideoId.eq(videoId)).buildDelete().executeDeleteWithoutDetachingEntities();
	}
}
