/*
 * Holds one row of the COURSE_STAGE table as a mutable bean. CourseStageDao builds it from a row
 * through the six-argument constructor or the setters, and writes it back through the getters.
 */
package com.galvivia.dsexamination.db;

public class CourseStage {

	/**
	 * This is a primitive key, so a stage that was never loaded or saved reports 0 rather than
	 * null.
	 */
	private long id;
	private String bigType;
	private String subjectId;
	private String stageName;
	private String price;
	private int stageCount;
	
	public CourseStage() {
	}
	
	public CourseStage(long id) {
		this.id = id;
	}
	
	/**
	 * The arguments follow the column order of COURSE_STAGE, which is the order
	 * CourseStageDao.readEntity passes them in.
	 */
	public CourseStage(long id, String bigType, String subjectId, String stageName, String price, int stageCount) {
		this.id = id;
		this.bigType = bigType;
		this.subjectId = subjectId;
		this.stageName = stageName;
		this.price = price;
		this.stageCount = stageCount;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBigType() {
		return bigType;
	}

	public void setBigType(String bigType) {
		this.bigType = bigType;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getStageName() {
		return stageName;
	}

	public void setStageName(String stageName) {
		this.stageName = stageName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getStageCount() {
		return stageCount;
	}

	public void setStageCount(int stageCount) {
		this.stageCount = stageCount;
	}

}
