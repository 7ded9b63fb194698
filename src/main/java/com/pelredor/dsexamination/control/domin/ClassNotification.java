/*
 * Plain bean for a notice with a title and content. Both are strings that stay null until set.
 */
package com.pelredor.dsexamination.control.domin;

/**
 * 班级通知，getClassNotification 返回的 classNotification
 */
public class ClassNotification {
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;

	public ClassNotification() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
