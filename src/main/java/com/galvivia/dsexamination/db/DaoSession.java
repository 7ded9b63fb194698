/*
 * Builds one session that owns a DAO for each of the four entity types in this package. For each
 * type, the constructor copies the shared configuration, gives the copy an identity scope of the
 * requested type, builds the DAO on it and registers it under its entity class. The getters hand
 * out those DAOs, and clear empties their scopes. The supplied map must contain all four DAO
 * classes.
 */
package com.galvivia.dsexamination.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig unitExercisesProgressDaoConfig;
    private final DaoConfig courseStageDaoConfig;
    private final DaoConfig videoItemDaoConfig;
    private final DaoConfig fileDownloadProgressDaoConfig;

    private final UnitExercisesProgressDao unitExercisesProgressDao;
    private final CourseStageDao courseStageDao;
    private final VideoItemDao videoItemDao;
    private final FileDownloadProgressDao fileDownloadProgressDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that the identity scope set up next belongs to this session, not
        // to the entry shared in daoConfigMap.
        unitExercisesProgressDaoConfig = daoConfigMap.get(UnitExercisesProgressDao.class).clone();
        unitExercisesProgressDaoConfig.initIdentityScope(type);

        courseStageDaoConfig = daoConfigMap.get(CourseStageDao.class).clone();
        courseStageDaoConfig.initIdentityScope(type);

        videoItemDaoConfig = daoConfigMap.get(VideoItemDao.class).clone();
        videoItemDaoConfig.initIdentityScope(type);

        fileDownloadProgressDaoConfig = daoConfigMap.get(FileDownloadProgressDao.class).clone();
        fileDownloadProgressDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has its identity scope, because each DAO is
        // built on its initialized config.
        unitExercisesProgressDao = new UnitExercisesProgressDao(unitExercisesProgressDaoConfig, this);
        courseStageDao = new CourseStageDao(courseStageDaoConfig, this);
        videoItemDao = new VideoItemDao(videoItemDaoConfig, this);
        fileDownloadProgressDao = new FileDownloadProgressDao(fileDownloadProgressDaoConfig, this);

        // Registering maps the entity class to its DAO, so the base session's generic operations
        // can find the right DAO for an object.
        registerDao(UnitExercisesProgress.class, unitExercisesProgressDao);
        registerDao(CourseStage.class, courseStageDao);
        registerDao(VideoItem.class, videoItemDao);
        registerDao(FileDownloadProgress.class, fileDownloadProgressDao);
    }
    
    /**
     * Empties each identity scope of this session, so later loads build fresh objects from the
     * database instead of returning cached instances.
     */
    public void clear() {
        unitExercisesProgressDaoConfig.getIdentityScope().clear();
        courseStageDaoConfig.getIdentityScope().clear();
        videoItemDaoConfig.getIdentityScope().clear();
        fileDownloadProgressDaoConfig.getIdentityScope().clear();
    }

    public UnitExercisesProgressDao getUnitExercisesProgressDao() {
        return unitExercisesProgressDao;
    }

    public CourseStageDao getCourseStageDao() {
        return courseStageDao;
    }

    public VideoItemDao getVideoItemDao() {
        return videoItemDao;
    }

    public FileDownloadProgressDao getFileDownloadProgressDao() {
        return fileDownloadProgressDao;
    }

}
