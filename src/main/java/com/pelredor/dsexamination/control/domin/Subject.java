/*
 * Bean for one course: its id, name and type string. It implements Serializable, so instances can
 * be written with Java serialization.
 */
package com.pelredor.dsexamination.control.domin;

import java.io.Serializable;

/**
 * 课程（科目），getSubject 的 subjects 与登录返回的 questionBigList
 */
public class Subject implements Serializable {
	/**
	 * A fixed serialVersionUID keeps Java serialization from rejecting data written before a field
	 * change, as long as the changed fields can still be matched.
	 */
	private static final long serialVersionUID = 1L;
	/** 课程id */
	private String subjectId;
	/** 课程名 */
	private String subjectName;
	/** 课程类别，与 AppConfig.getAppType 比较 */
	private String subjectType;

	public Subject() {
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getSubjectType() {
		return subjectType;
	}

	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}
}
