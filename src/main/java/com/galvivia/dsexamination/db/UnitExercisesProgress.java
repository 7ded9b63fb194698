/*
 * Mutable bean recording progress through one chapter's unit exercises. It holds the subject and
 * chapter ids, the last question worked on, and how many questions were finished.
 */
package com.galvivia.dsexamination.db;

/**
 * 单元练习进度
 */
public class UnitExercisesProgress {
	/**
	 * The key is a boxed Long, so it can be null for a record that has not been stored yet, unlike
	 * the primitive ids of CourseStage and VideoItem.
	 */
	private Long id;
	
	private String subjectId;	//学科id
	private String chapterID;	//章节id
	private String lastQuestionId;	//最后操作的题目id
	private int finishCount;	//完成的题目数量
	
	public UnitExercisesProgress() {
		
	}
	
	public UnitExercisesProgress(Long id) {
		super();
		this.id = id;
	}
	
	/**
	 * Sets every field at once, in declaration order.
	 */
	public UnitExercisesProgress(Long id, String subjectId, String chapterID, String lastQuestionId, int finishCount) {
		super();
		this.id = id;
		this.subjectId = subjectId;
		this.chapterID = chapterID;
		this.lastQuestionId = lastQuestionId;
		this.finishCount = finishCount;
	}
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public String getSubjectId() {
		return subjectId;
	}
	
	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
	
	public String getChapterID() {
		return chapterID;
	}
	
	public void setChapterID(String chapterID) {
		this.chapterID = chapterID;
	}
	
	public String getLastQuestionId() {
		return lastQuestionId;
	}
	
	public void setLastQuestionId(String lastQuestionId) {
		this.lastQuestionId = lastQuestionId;
	}
	
	public int getFinishCount() {
		return finishCount;
	}
	public void setFinishCount(int finishCount) {
		this.finishCount = finishCount;
	}
	
	
}
