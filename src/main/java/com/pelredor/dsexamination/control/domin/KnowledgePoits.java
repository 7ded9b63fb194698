/*
 * Bean for one knowledge point: its id and name, how many questions it has, how many are done, and
 * the correct rate. All five values are kept as strings.
 */
package com.pelredor.dsexamination.control.domin;

/**
 * 知识点（章节），getKnowledgePoits / getNotCoverdKnow 返回的 knowledgePoits
 */
public class KnowledgePoits {
	/** 知识点id */
	private String id;
	/** 知识点名 */
	private String point;
	/** 题目数 */
	private String count;
	/** 已做数 */
	private String numDonePoint;
	/** 正确率 */
	private String correctRate;

	public KnowledgePoits() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	/**
	 * The count is a string, not a number; callers must parse it before doing arithmetic, and it
	 * may be null or not numeric.
	 */
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getNumDonePoint() {
		return numDonePoint;
	}

	public void setNumDonePoint(String numDonePoint) {
		this.numDonePoint = numDonePoint;
	}

	/**
	 * Also kept as a string exactly as received, so any percent sign or number format is left to
	 * the caller to handle.
	 */
	public String getCorrectRate() {
		return correctRate;
	}

	public void setCorrectRate(String correctRate) {
		this.correctRate = correctRate;
	}
}
