/*
 * Builds one greenDAO session over a SQLite database for the user, collected-question and
 * unfinished-question DAOs. For each DAO it clones that DAO's config from the shared map and gives
 * the copy an identity scope of the requested type. It then creates the DAO with the copy and
 * registers it under its entity class. clear() empties those three per-session entity caches and
 * leaves the database rows as they are.
 */
package com.pelredor.dsexamination.control.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;
    private final DaoConfig questionSqDaoConfig;
    private final DaoConfig unFinishedQuestionsDaoConfig;

    private final UserDao userDao;
    private final QuestionSqDao questionSqDao;
    private final UnFinishedQuestionsDao unFinishedQuestionsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config, so the identity scope set up on the next line
        // is not shared with other sessions built from the same map; a missing map entry makes get
        // return null and clone throw.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        questionSqDaoConfig = daoConfigMap.get(QuestionSqDao.class).clone();
        questionSqDaoConfig.initIdentityScope(type);

        unFinishedQuestionsDaoConfig = daoConfigMap.get(UnFinishedQuestionsDao.class).clone();
        unFinishedQuestionsDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, because each DAO takes
        // the config in the state it is in at construction.
        userDao = new UserDao(userDaoConfig, this);
        questionSqDao = new QuestionSqDao(questionSqDaoConfig, this);
        unFinishedQuestionsDao = new UnFinishedQuestionsDao(unFinishedQuestionsDaoConfig, this);

        // Registration maps each entity class to its DAO, so the base session's generic entity
        // calls can find the right DAO.
        registerDao(User.class, userDao);
        registerDao(QuestionSq.class, questionSqDao);
        registerDao(UnFinishedQuestions.class, unFinishedQuestionsDao);
    }
    
    /**
     * Only the in-memory entity caches are emptied; later loads read the rows again from the
     * database.
     */
    public void clear() {
        userDaoConfig.getIdentityScope().clear();
        questionSqDaoConfig.getIdentityScope().clear();
        unFinishedQuestionsDaoConfig.getIdentityScope().clear();
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public QuestionSqDao getQuestionSqDao() {
        return questionSqDao;
    }

    public UnFinishedQuestionsDao getUnFinishedQuestionsDao() {
        return unFinishedQuestionsDao;
    }

}
