/*
 * A plain holder of sixteen strings, one per QUESTION_SQ column, with no row key of its own;
 * QuestionSqDao binds and reads the fields by position. No field is checked or converted here. Any
 * field may be null, and a null is stored as SQL NULL.
 */
package com.pelredor.dsexamination.control.db;

/**
 * A question collected by a user, kept in QUESTION_SQ so it can be practised offline.
 */
public class QuestionSq {
    /**
     * Together with id, this is what tells one stored row from another, since the table has no
     * key.
     */
    private String userId;
    /**
     * The question's server id, not a row key: the same id appears once per user who collected it.
     */
    private String id;
    private String kcid;
    private String questypeId;
    private String bigQuesID;
    private String knowId;
    private String knowName;
    private String chapterID;
    private String question;
    private String imgUrl;
    /**
     * Held as text, like every field, and never parsed in this class.
     */
    private String score;
    private String analyse;
    private String answer;
    private String url;
    /**
     * The question's options as a JSON array string; DbService parses it back into Options.
     */
    private String options;
    /**
     * A string rather than a boolean; its stored text is whatever the caller set.
     */
    private String isCollected;

    /**
     * Leaves every field null until set; the DAO's in-place readEntity can then overwrite each
     * one.
     */
    public QuestionSq() {
    }

    /**
     * The sixteen parameters follow the column order of QUESTION_SQ, ordinals 0 to 15; this is the
     * order DbService.insertQuestion passes and QuestionSqDao.readEntity reads.
     */
    public QuestionSq(String userId, String id, String kcid, String questypeId, String bigQuesID, String knowId,
                      String knowName, String chapterID, String question, String imgUrl, String score,
                      String analyse, String answer, String url, String options, String isCollected) {
        // Values are stored exactly as passed, so swapping two same-typed arguments compiles and
        // writes the data to the wrong column.
        this.userId = userId;
        this.id = id;
        this.kcid = kcid;
        this.questypeId = questypeId;
        this.bigQuesID = bigQuesID;
        this.knowId = knowId;
        this.knowName = knowName;
        this.chapterID = chapterID;
        this.question = question;
        this.imgUrl = imgUrl;
        this.score = score;
        this.analyse = analyse;
        this.answer = answer;
        this.url = url;
        this.options = options;
        this.isCollected = isCollected;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Setting userId or id changes which stored row the object matches; it does not move a row
     * already saved.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getIsCollected() {
        return isCollected;
    }

    /**
     * Any string, or null, is accepted and written unchanged.
     */
    public void setIsCollected(String isCollected) {
        this.isCollected = isCollected;
    }

}
