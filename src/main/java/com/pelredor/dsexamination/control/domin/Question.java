/*
 * Holds one question: the stem, image, score, analysis, reference answer and a list of Options,
 * plus ids for its course, type, big type, knowledge point and chapter. The options list starts
 * empty and is handed out by reference, so the checked state on each Options object stays attached
 * to this question. The collected flag is stored as the raw string and read as a boolean through
 * isCollected.
 */
package com.pelredor.dsexamination.control.domin;

import java.util.ArrayList;
import java.util.List;

/**
 * 一道题目：服务器返回的 question 数组的元素，也由收藏的 QuestionSq 转换而来
 */
public class Question {
	/** 题目id */
	private String id;
	private String userId;
	/** 课程id */
	private String kcid;
	/** 题型id */
	private String questypeId;
	/** 题目大类型id */
	private String bigQuesID;
	/** 知识点id */
	private String knowId;
	/** 知识点名 */
	private String knowName;
	/** 章节id */
	private String chapterID;
	/** 题干 */
	private String question;
	/** 题目图片 */
	private String imgUrl;
	/** 分值 */
	private String score;
	/** 解析 */
	private String analyse;
	/** 参考答案，如 A、AC */
	private String answer;
	/** 分享链接 */
	private String url;
	/** 选项 */
	private List<Options> options = new ArrayList<Options>();
	/** 是否单项选择 */
	private boolean isDouble;
	/** 是否已收藏 */
	private String isCollected;

	/**
	 * Leaves options as an empty list, isDouble false and isCollected null, so isCollected()
	 * returns false.
	 */
	public Question() {
	}

	/**
	 * Sets 12 fields. It does not set id, knowName, isDouble or isCollected, so id stays null,
	 * isCollected() returns false and options stays an empty list.
	 */
	public Question(String userId, String kcid, String questypeId, String bigQuesID, String knowId,
			String chapterID, String question, String imgUrl, String score, String analyse, String answer,
			String url) {
		this.userId = userId;
		this.kcid = kcid;
		this.questypeId = questypeId;
		this.bigQuesID = bigQuesID;
		this.knowId = knowId;
		this.chapterID = chapterID;
		this.question = question;
		this.imgUrl = imgUrl;
		this.score = score;
		this.analyse = analyse;
		this.answer = answer;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getKcid() {
		return kcid;
	}

	public void setKcid(String kcid) {
		this.kcid = kcid;
	}

	public String getQuestypeId() {
		return questypeId;
	}

	public void setQuestypeId(String questypeId) {
		this.questypeId = questypeId;
	}

	public String getBigQuesID() {
		return bigQuesID;
	}

	public void setBigQuesID(String bigQuesID) {
		this.bigQuesID = bigQuesID;
	}

	public String getKnowId() {
		return knowId;
	}

	public void setKnowId(String knowId) {
		this.knowId = knowId;
	}

	public String getKnowName() {
		return knowName;
	}

	public void setKnowName(String knowName) {
		this.knowName = knowName;
	}

	public String getChapterID() {
		return chapterID;
	}

	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getAnalyse() {
		return analyse;
	}

	public void setAnalyse(String analyse) {
		this.analyse = analyse;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns the list held by this question, not a copy, so adding items or checking options
	 * through it changes this question directly.
	 */
	public List<Options> getOptions() {
		return options;
	}

	/**
	 * Stores the given reference as it is, so passing null makes getOptions return null from then
	 * on.
	 */
	public void setOptions(List<Options> options) {
		this.options = options;
	}

	/** 是否单项选择 */
	public boolean isDouble() {
		return isDouble;
	}

	public void setDouble(boolean isDouble) {
		this.isDouble = isDouble;
	}

	/** 是否已收藏，"1" 为已收藏 */
	public boolean isCollected() {
		// Calling equals on the literal means a null field gives false instead of throwing. For
		// example, "1" gives true, while "0", "true" and null give false.
		return "1".equals(isCollected);
	}

	/**
	 * Takes the raw string, while isCollected() returns a boolean made from it, so the stored
	 * value cannot be read back unchanged.
	 */
	public void setIsCollected(String isCollected) {
		this.isCollected = isCollected;
	}
}
