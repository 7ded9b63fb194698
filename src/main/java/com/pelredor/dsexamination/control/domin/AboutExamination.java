/*
 * Plain data bean with a title and a description. Both stay null until their setters run, and
 * nothing else is computed here.
 */
package com.pelredor.dsexamination.control.domin;

/**
 * 关于考试，getAboutExamFirstMenu 返回的 firstMenu
 */
public class AboutExamination {
	/** 标题 */
	private String title;
	/** 内容 */
	private String description;

	public AboutExamination() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
