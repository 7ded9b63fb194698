/*
 * Gives the app one shared object for its local database work, built lazily from the DaoSession
 * that MyApplication provides. It stores users, questions the user has collected, and one saved
 * in-progress question set per user. Almost every query filters on the user id of MyApplication's
 * current user, so a user must be set there before those methods are called. Collected questions
 * are stored as QuestionSq rows with their options turned into a JSON string by fastjson, and
 * turnToQuestion parses that string back. Unfinished progress is written with insertOrReplace into
 * a table whose USER_ID is unique, so each user keeps at most one saved row.
 */
package com.pelredor.dsexamination.control.db;

import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.domin.KnowCollected;
import com.pelredor.dsexamination.control.domin.Options;
import com.pelredor.dsexamination.control.domin.Question;
import com.pelredor.frame.util.DebugUtils;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DESC     : 数据库相关操作
 */
public class DbService {
    private DaoSession mDaoSession;

    public UserDao userDao;
    public QuestionSqDao questionDao;
    public UnFinishedQuestionsDao unFinishedQuestionsDao;

    private static DbService instance = null;
    private static Context appContext;

    public static int knowNameNum;

    /**
     * Only the first call builds the instance and reads the context; later calls return the same
     * instance and ignore their argument. The application context is kept, not the caller's, and
     * getKnow uses it later.
     */
    public static DbService getInstance(Context context) {

        if (instance == null) {
            instance = new DbService();

            if (appContext == null) {
                appContext = context.getApplicationContext();
            }

            instance.mDaoSession = MyApplication.getDaoSession(context);
            instance.userDao = instance.mDaoSession.getUserDao();
            instance.questionDao = instance.mDaoSession.getQuestionSqDao();
            instance.unFinishedQuestionsDao = instance.mDaoSession.getUnFinishedQuestionsDao();

        }

        return instance;
    }


    /**
     * 收藏 插入 原始题目
     */
    public void insertQuestion(Question question) {
        // The row is tagged with the current user's id, and the option list is stored as a single
        // JSON string that turnToQuestion later parses back.
        QuestionSq questionSq = new QuestionSq(
                MyApplication.getmInstance().getCurrentUser().getUserId(),
                question.getId(),
                question.getKcid(),
                question.getQuestypeId(),
                question.getBigQuesID(),
                question.getKnowId(),
                question.getKnowName(),
                question.getChapterID(),
                question.getQuestion(),
                question.getImgUrl(),
                question.getScore(),
                question.getAnalyse(),
                question.getAnswer(),
                question.getUrl(),
                JSON.toJSONString(question.getOptions()),
                "1");
        // This is a plain insert, unlike the insertOrReplace used for unfinished questions.
        questionDao.insert(questionSq);
    }

    /**
     * 取消收藏 通过id删除当前用户收藏的题目
     */
    public void deleteQuestionById(String questionId) {
        // Both the question id and the current user must match, so copies of the same question
        // collected by other users stay in place.
        DeleteQuery<QuestionSq> bd = questionDao.queryBuilder().where(QuestionSqDao.Properties.Id.eq(questionId), QuestionSqDao.Properties.UserId.eq(MyApplication.getmInstance().getCurrentUser().getUserId())).buildDelete();
        // Runs the DELETE directly in the database; QuestionSq objects already held in the DAO's
        // identity scope are not detached.
        bd.executeDeleteWithoutDetachingEntities();
    }

    /**
     * 修改用户某个字段属性值
     */
    public void updateUserProperty(String userId, String columnName, String columnValue) {
        // The column name is joined into the SQL text, while the value and the user id are bound
        // as parameters; columnName must name a real column of the USER table.
        userDao.getDatabase().execSQL("UPDATE USER SET " + columnName + "=? WHERE USER_ID=?", new Object[]{columnValue, userId});
    }

    /**
     * 通过UserId  查询某个用户的用户实体类
     *
     * @param userId 要查询的用户UserId
     * @return User
     */
    public User queryUserColumnValue(String userId) {
        QueryBuilder<User> qb = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(userId));
        List<User> list = qb.list();
        // Returns null when no row has this userId; when several match, the first one in query
        // order is returned.
        if (list == null || list.size() <= 0) {
            return null;
        } else {
            return list.get(0);
        }
    }


    /**
     * 用于获取历史登录用户
     */
    public List<String> queryUser() {
        QueryBuilder<User> qb = userDao.queryBuilder();
        List<User> list = qb.list();
        List<String> userNameOrPhones = new ArrayList<String>();
        if (list != null) {
            String userName = null;
            String phone = null;
            User user = null;
            // Each user adds its user name and its phone when they are not blank, so one user adds
            // 0, 1 or 2 entries. For example, a user "li" with phone "138" adds both strings, and
            // one with a null name adds only the phone. Duplicate values across users are kept.
            for (int i = 0; i < list.size(); i++) {
                user = list.get(i);
                userName = user.getUserName();
                if (userName != null && !userName.trim().equals("")) {
                    userNameOrPhones.add(userName);
                }
                phone = user.getPhone();
                if (phone != null && !phone.trim().equals("")) {
                    userNameOrPhones.add(phone);
                }
            }
        }
        return userNameOrPhones;
    }

    /**
     * 这道题目是否被当前用户收藏到本地
     */
    public boolean isQuestionCollected(String questionId) {
        QueryBuilder<QuestionSq> qb = questionDao.queryBuilder().where(QuestionSqDao.Properties.UserId.eq(MyApplication.getmInstance().getCurrentUser().getUserId()), (QuestionSqDao.Properties.Id.eq(questionId)));
        // A count of matching rows is enough to answer the question; no entity is loaded.
        if (qb.count() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获得知识点名和每个知识点收藏的数量
     * 传入的参数是题目的大类型id
     */
    public List<KnowCollected> getKnow(String bigQuesId) {
        DebugUtils.logMsg("要查询的id" + bigQuesId + "");
        // The query groups the current user's collected rows for one big question type by
        // knowledge-point name, and each result row is a name with its count.
        String sql = "SELECT " + QuestionSqDao.Properties.KnowName.columnName +
                ",COUNT(*) FROM QUESTION_SQ WHERE " +
                QuestionSqDao.Properties.BigQuesID.columnName +
                " = ?" +
                " AND " +
                QuestionSqDao.Properties.UserId.columnName +
                " = ?" +
                " GROUP BY " +
                QuestionSqDao.Properties.KnowName.columnName;

        // Parameters are bound as strings, and the database comes from the session reached through
        // the stored application context.
        Cursor c = MyApplication.getDaoSession(appContext).getDatabase().rawQuery(sql, new String[]{
                String.valueOf(bigQuesId), String.valueOf(MyApplication.getmInstance().getCurrentUser().getUserId())});
        // Calling moveToFirst inside the log message moves the cursor as a side effect.
        DebugUtils.logMsg("是否查询到数据 = " + c.moveToFirst());
        // 回到第一行之前，以便下面的循环读取所有行
        c.moveToPosition(-1);
        List<KnowCollected> list = new ArrayList<>();
        while (c.moveToNext()) {
            // The COUNT column is read with getString, so a knowledge point with three questions
            // gives KnowCollected the string "3".
            KnowCollected knowCollected = new KnowCollected(c.getString(0), c.getString(1));
            list.add(knowCollected);
        }
        c.close();
        return list;
    }


    /**
     * 获取当前用户总共收藏了多少道题目
     */
    public long getCollectedQuestionNum() {
        QueryBuilder<QuestionSq> qb = questionDao.queryBuilder().where(QuestionSqDao.Properties.UserId.eq(MyApplication.getmInstance().getCurrentUser().getUserId()));
        return qb.count();
    }


    /**
     * 根据知识点名 来查询收藏的题目
     *
     * @param knowName 知识点名
     * @return List<Question>
     */
    public List<Question> getQuestionByKnow(String knowName, String bigQuesID) {
        // The three conditions are joined with AND, so a row must match the knowledge-point name,
        // the big type and the current user.
        QueryBuilder<QuestionSq> qb = questionDao.queryBuilder().where(QuestionSqDao.Properties.KnowName.eq(knowName), QuestionSqDao.Properties.BigQuesID.eq(bigQuesID), QuestionSqDao.Properties.UserId.eq(MyApplication.getmInstance().getCurrentUser().getUserId()));
        List<QuestionSq> questionSqs = qb.list();
        List<Question> list = new ArrayList<>();
        for (int i = 0; i < questionSqs.size(); i++) {
            list.add(turnToQuestion(questionSqs.get(i)));
        }
        return list;
    }


    /**
     * 将收藏的题目转换为用于显示内容的Question对象
     */
    public Question turnToQuestion(QuestionSq questionSq) {
        // This constructor does not take the id, options or knowledge-point name, so those are set
        // after it returns.
        Question question = new Question(
                questionSq.getUserId(),
                questionSq.getKcid(),
                questionSq.getQuestypeId(),
                questionSq.getBigQuesID(),
                questionSq.getKnowId(),
                questionSq.getChapterID(),
                questionSq.getQuestion(),
                questionSq.getImgUrl(),
                questionSq.getScore(),
                questionSq.getAnalyse(),
                questionSq.getAnswer(),
                questionSq.getUrl());

        // Reverses the JSON serialization done in insertQuestion, turning the stored string back
        // into a list of Options.
        question.setOptions(JSON.parseArray(questionSq.getOptions(), Options.class));
        question.setKnowName(questionSq.getKnowName());
        question.setId(questionSq.getId());
        // Every question built here comes from the collected table, so it is always marked as
        // collected.
        question.setIsCollected("1");
        return question;
    }


    /**
     * 保存未完成的题目信息及做题时间，采用覆盖的方法保存
     */
    public void saveUnFinishedQuestion(String unFinishQuestionJSON, long time, int position) {
        // The time and position primitives are boxed into the entity's Long and Integer fields.
        UnFinishedQuestions unFinishedQuestions = new UnFinishedQuestions(
                MyApplication.getmInstance().getCurrentUser().getUserId(),
                unFinishQuestionJSON,
                time,
                position
        );
        // Because USER_ID is unique in this table, saving again for the same user replaces that
        // user's earlier row, which is how the overwrite happens.
        unFinishedQuestionsDao.insertOrReplace(unFinishedQuestions);
    }


    /**
     * 删除未完成的题目
     */
    public void deleteUnFinishedQuestion() {
        // Removes only the current user's saved progress.
        DeleteQuery<UnFinishedQuestions> bd = unFinishedQuestionsDao.queryBuilder().where(UnFinishedQuestionsDao.Properties.UserId.eq(MyApplication.getmInstance().getCurrentUser().getUserId())).buildDelete();
        bd.executeDeleteWithoutDetachingEntities();
    }


    /**
     * 查询是否有未完成的题目
     *
     * @return boolean
     */
    public boolean isSavedUnFinishedQuestion() {
        QueryBuilder<UnFinishedQuestions> qb = unFinishedQuestionsDao.queryBuilder().where(UnFinishedQuestionsDao.Properties.UserId.eq(MyApplication.getmInstance().getCurrentUser().getUserId()));
        if (qb.count() != 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 查询是否有未完成的题目 获取未完成题目的 JSON 字符串
     *
     * @return String
     */
    public String getUnfinishedQuestion() {
        QueryBuilder<UnFinishedQuestions> qb = unFinishedQuestionsDao.queryBuilder().where(UnFinishedQuestionsDao.Properties.UserId.eq(MyApplication.getmInstance().getCurrentUser().getUserId()));
        UnFinishedQuestions unFinishedQuestions;
        // Returns the first row's JSON, or an empty string rather than null when the user has no
        // saved row.
        if (qb.list() != null && qb.list().size() > 0) {
            unFinishedQuestions = qb.list().get(0);
            return unFinishedQuestions.getUnFinishedQuestions();
        } else {
            return "";
        }
    }


    /**
     * 查询是否有未完成的题目 获取未完成题目 时间
     *
     * @return long
     */
    public long getUnfinishedQuestionTime() {
        QueryBuilder<UnFinishedQuestions> qb = unFinishedQuestionsDao.queryBuilder().where(UnFinishedQuestionsDao.Properties.UserId.eq(MyApplication.getmInstance().getCurrentUser().getUserId()));
        UnFinishedQuestions unFinishedQuestions;
        if (qb.list() != null && qb.list().size() > 0) {
            unFinishedQuestions = qb.list().get(0);
            // getTime returns a Long; if the stored TIME is NULL, unboxing it throws, and the
            // catch turns that into 0.
            try {
                return unFinishedQuestions.getTime();
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }


    /**
     * 查询是否有未完成的题目 获取未完成题目的 当前所在位置
     *
     * @return int
     */
    public int getUnfinishedQuestionPosition() {
        QueryBuilder<UnFinishedQuestions> qb = unFinishedQuestionsDao.queryBuilder().where(UnFinishedQuestionsDao.Properties.UserId.eq(MyApplication.getmInstance().getCurrentUser().getUserId()));
        UnFinishedQuestions unFinishedQuestions;
        if (qb.list() != null && qb.list().size() > 0) {
            unFinishedQuestions = qb.list().get(0);
            // As with the time, a NULL position makes unboxing throw, and the method then returns
            // 0.
            try {
                return unFinishedQuestions.getPositionCurrent();
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }
}
