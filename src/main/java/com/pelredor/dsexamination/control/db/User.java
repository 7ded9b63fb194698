package com.pelredor.dsexamination.control.db;

/**
 * The logged-in (or trial) user. Filled by fastjson from the server's "userInfo" object through the
 * bean setters, and stored in the USER table by UserDao; id is only the local row key.
 */
public class User {

    /**
     * Local row key only. It stays null until UserDao inserts the row, and updateKeyAfterInsert
     * then sets it.
     */
    private Long id;
    private String userId;
    private String userName;
    private String phone;
    private String email;
    private String sex;
    private String session;
    private String userViplever;
    private String bigTypeID;
    private String subject;
    private String subjectName;
    /**
     * 考试时长（分钟），LoginActivity copies it into QuestionConfig.FLAG_TEST_TIME.
     */
    private int testTime;
    private String quesCount;
    private String classId;

    /**
     * A fresh user counts as logged out: userId "0" is what hasLogin checks, and it must not be
     * null because hasLogin calls equals on it.
     */
    public User() {
        this.userId = "0";
    }

    /**
     * Keeps the logged-out userId "0" from the no-argument constructor and adds the local key.
     */
    public User(Long id) {
        this();
        this.id = id;
    }

    /**
     * Parameter order matches the USER column order, ordinals 0 to 13, which UserDao.readEntity
     * passes positionally.
     */
    public User(Long id, String userId, String userName, String phone, String email, String sex, String session,
                String userViplever, String bigTypeID, String subject, String subjectName, int testTime,
                String quesCount, String classId) {
        // This constructor sets no defaults. A row whose USER_ID is NULL gives a null userId here,
        // unlike the "0" from the no-argument constructor.
        this.id = id;
        this.userId = userId;
        this.userName = userName;
        this.phone = phone;
        this.email = email;
        this.sex = sex;
        this.session = session;
        this.userViplever = userViplever;
        this.bigTypeID = bigTypeID;
        this.subject = subject;
        this.subjectName = subjectName;
        // testTime is primitive, so it cannot hold NULL. The TEST_TIME column is NOT NULL to
        // match.
        this.testTime = testTime;
        this.quesCount = quesCount;
        this.classId = classId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getUserViplever() {
        return userViplever;
    }

    public void setUserViplever(String userViplever) {
        this.userViplever = userViplever;
    }

    public String getBigTypeID() {
        return bigTypeID;
    }

    public void setBigTypeID(String bigTypeID) {
        this.bigTypeID = bigTypeID;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getTestTime() {
        return testTime;
    }

    /**
     * The value is in minutes, as the field comment says. 0 is stored when the server sent none.
     */
    public void setTestTime(int testTime) {
        this.testTime = testTime;
    }

    public String getQuesCount() {
        return quesCount;
    }

    public void setQuesCount(String quesCount) {
        this.quesCount = quesCount;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

}
