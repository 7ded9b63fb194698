/*
 * Holds one row of the VIDEO_ITEM table as a mutable bean. VideoItemDao fills it through the
 * sixteen-argument constructor or the setters, and reads it back through the getters when binding
 * an insert or update.
 */
package com.galvivia.dsexamination.db;

public class VideoItem {
	/**
	 * This is a primitive key stored in the _id column, so an object never loaded or saved reports
	 * 0.
	 */
	private long id;
	private int stageID;
	/**
	 * crmID, videoName, price, classTime and videoPath map to NOT NULL columns and are bound
	 * unchecked, so they must be set before the object is saved.
	 */
	private String crmID;
	private String videoName;
	private String price;
	private String classTime;
	private String recordingTime;
	/**
	 * isFree and isBuy are plain ints with no range check here. The table stores them as NOT NULL
	 * integers.
	 */
	private int isFree;
	private int isBuy;
	private String videoPath;
	private String showImg;
	private int duration;
	/**
	 * studyPos and downloadStatus are boxed so they can hold null. VideoItemDao stores a null as a
	 * NULL column and reads it back as null rather than 0.
	 */
	private Integer studyPos;
	private String fileName;
	private Integer downloadStatus;
	/**
	 * studyStatus, by contrast, is a primitive and always has a value, which is 0 by default.
	 */
	private int studyStatus;
	
	public VideoItem() {
		super();
	}
	
	public VideoItem(long id) {
		this.id = id;
	}
	
	/**
	 * Parameter order is the VIDEO_ITEM column order, matching the cursor offsets 0 to 15 that
	 * VideoItemDao.readEntity passes.
	 */
	public VideoItem(long id, int stageID, String crmID, String videoName, String price, String classTime,
			String recordingTime, int isFree, int isBuy, String videoPath, String showImg, int duration,
			Integer studyPos, String fileName, Integer downloadStatus, int studyStatus) {
		super();
		this.id = id;
		this.stageID = stageID;
		this.crmID = crmID;
		this.videoName = videoName;
		this.price = price;
		this.classTime = classTime;
		this.recordingTime = recordingTime;
		this.isFree = isFree;
		this.isBuy = isBuy;
		this.videoPath = videoPath;
		this.showImg = showImg;
		this.duration = duration;
		this.studyPos = studyPos;
		this.fileName = fileName;
		this.downloadStatus = downloadStatus;
		this.studyStatus = studyStatus;
	}
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getStageID() {
		return stageID;
	}
	public void setStageID(int stageID) {
		this.stageID = stageID;
	}
	public String getCrmID() {
		return crmID;
	}
	public void setCrmID(String crmID) {
		this.crmID = crmID;
	}
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getClassTime() {
		return classTime;
	}
	public void setClassTime(String classTime) {
		this.classTime = classTime;
	}
	public String getRecordingTime() {
		return recordingTime;
	}
	public void setRecordingTime(String recordingTime) {
		this.recordingTime = recordingTime;
	}
	public int getIsFree() {
		return isFree;
	}
	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}
	public int getIsBuy() {
		return isBuy;
	}
	public void setIsBuy(int isBuy) {
		this.isBuy = isBuy;
	}
	public String getVideoPath() {
		return videoPath;
	}
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
	public String getShowImg() {
		return showImg;
	}
	public void setShowImg(String showImg) {
		this.showImg = showImg;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public Integer getStudyPos() {
		return studyPos;
	}
	public void setStudyPos(Integer studyPos) {
		this.studyPos = studyPos;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public Integer getDownloadStatus() {
		return downloadStatus;
	}
	public void setDownloadStatus(Integer downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
	public int getStudyStatus() {
		return studyStatus;
	}
	public void setStudyStatus(int studyStatus) {
		this.studyStatus = studyStatus;
	}

	
}
