/*
 * Plain data holder for one video entry: its stage, a checksum string, its name, price and times,
 * int flags for free and bought, a video path and an image path. Constructors cover the empty,
 * id-only and full cases, and every field has a getter and setter that do no checking or
 * conversion.
 */
package com.galvivia.dsexamination.net;

public class VideoQuestion {
    private long id;
    private int stageID;
    /**
     * FileDownloader compares a VideoItem's crmID with a file's MD5 value. This class only stores
     * the string.
     */
    private String crmID;
    private String videoName;
    private String price;
    private String classTime;
    private String recordingTime;
    /**
     * Held as ints, and no value range is enforced here.
     */
    private int isFree;
    private int isBuy;
    /**
     * Stored exactly as given. Encoding for a request happens in FileDownloader, not here.
     */
    private String videoPath;
    private String showImg;

    public VideoQuestion() {
	}

    public VideoQuestion(long id) {
        this.id = id;
    }

    /**
     * Arguments are assigned in field order. Several adjacent String parameters, such as price,
     * classTime and recordingTime, can be swapped without any compile error.
     */
    public VideoQuestion(long id, int stageID, String crmID, String videoName, String price, String classTime,
                         String recordingTime, int isFree, int isBuy, String videoPath, String showImg) {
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
}
