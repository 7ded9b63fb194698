/*
 * Holds one user's saved in-progress question set: the user id, the question data as a JSON
 * string, a time value and the current position. All fields are boxed or nullable, so a SQL NULL
 * column can be held as null.
 */
package com.pelredor.dsexamination.control.db;

public class UnFinishedQuestions {
    private String userId;
    private String unFinishedQuestions;
    private Long time;
    private Integer positionCurrent;

    /**
     * The parameter order matches the column order that the DAO's readEntity reads from a cursor.
     */
    public UnFinishedQuestions(String userId, String unFinishedQuestions, Long time, Integer positionCurrent) {
        this.userId = userId;
        this.unFinishedQuestions = unFinishedQuestions;
        this.time = time;
        this.positionCurrent = positionCurrent;
    }

    public UnFinishedQuestions() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUnFinishedQuestions() {
        return unFinishedQuestions;
    }

    public void setUnFinishedQuestions(String unFinishedQuestions) {
        this.unFinishedQuestions = unFinishedQuestions;
    }

    public Long getTime() {
        return this.time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getPositionCurrent() {
        return this.positionCurrent;
    }

    public void setPositionCurrent(Integer positionCurrent) {
        this.positionCurrent = positionCurrent;
    }


}
