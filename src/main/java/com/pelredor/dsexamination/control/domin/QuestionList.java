/*
 * Bean for one question set: its id, name and a text describing where its questions come from. All
 * three stay null until set.
 */
package com.pelredor.dsexamination.control.domin;

/**
 * 套题（真题、考前题），getQuestionList 返回的 questionList
 */
public class QuestionList {
	/** 套题id */
	private String topicId;
	/** 套题名称 */
	private String topicName;
	/** 试题来源说明 */
	private String topicDec;

	public QuestionList() {
	}

	/**
	 * The id is kept as a string and never parsed here.
	 */
	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getTopicDec() {
		return topicDec;
	}

	public void setTopicDec(String topicDec) {
		this.topicDec = topicDec;
	}
}
