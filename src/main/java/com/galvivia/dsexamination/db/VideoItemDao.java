/*
 * Maps VideoItem objects to the VIDEO_ITEM SQLite table for the greenDAO base class. createTable
 * and dropTable manage the schema, and bindValues copies the sixteen fields into a prepared
 * statement. The readEntity overloads build a new object or refill an existing one from a cursor
 * row. One column position links a Properties index, the CREATE TABLE order, a bind index one
 * higher and a cursor offset, so adding or moving a field means changing all four.
 */
package com.galvivia.dsexamination.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "VIDEO_ITEM".
*/
public class VideoItemDao extends AbstractDao<VideoItem, Long> {

    public static final String TABLENAME = "VIDEO_ITEM";

    /**
     * Properties of entity VideoItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column is named _id, not ID as in COURSE_STAGE. Queries must use this Property
         * or the literal _id.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        /**
         * Indexes run from 0 to 15 without gaps, and each is also the cursor offset readEntity
         * adds for that field.
         */
        public final static Property StageID = new Property(1, int.class, "stageID", false, "STAGE_ID");
        public final static Property CrmID = new Property(2, String.class, "crmID", false, "CRM_ID");
        public final static Property VideoName = new Property(3, String.class, "videoName", false, "VIDEO_NAME");
        public final static Property Price = new Property(4, String.class, "price", false, "PRICE");
        public final static Property ClassTime = new Property(5, String.class, "classTime", false, "CLASS_TIME");
        public final static Property RecordingTime = new Property(6, String.class, "recordingTime", false, "RECORDING_TIME");
        public final static Property IsFree = new Property(7, int.class, "isFree", false, "IS_FREE");
        public final static Property IsBuy = new Property(8, int.class, "isBuy", false, "IS_BUY");
        public final static Property VideoPath = new Property(9, String.class, "videoPath", false, "VIDEO_PATH");
        public final static Property ShowImg = new Property(10, String.class, "showImg", false, "SHOW_IMG");
        public final static Property Duration = new Property(11, int.class, "duration", false, "DURATION");
        /**
         * The Integer type here and at index 14 marks the two nullable numeric columns. The
         * int-typed ones are NOT NULL.
         */
        public final static Property StudyPos = new Property(12, Integer.class, "studyPos", false, "STUDY_POS");
        public final static Property FileName = new Property(13, String.class, "fileName", false, "FILE_NAME");
        public final static Property DownloadStatus = new Property(14, Integer.class, "downloadStatus", false, "DOWNLOAD_STATUS");
        public final static Property StudyStatus = new Property(15, int.class, "studyStatus", false, "STUDY_STATUS");
    };


    public VideoItemDao(DaoConfig config) {
        super(config);
    }
    
    public VideoItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The IF NOT EXISTS prefix makes creation a no-op when the table already exists. Without
        // it, a second call fails in SQLite.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Five columns are nullable: RECORDING_TIME, SHOW_IMG, STUDY_POS, FILE_NAME and
        // DOWNLOAD_STATUS. bindValues and readEntity null-check exactly those five.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"STAGE_ID\" INTEGER NOT NULL ," + // 1: stageID
                "\"CRM_ID\" TEXT NOT NULL ," + // 2: crmID
                "\"VIDEO_NAME\" TEXT NOT NULL ," + // 3: videoName
                "\"PRICE\" TEXT NOT NULL ," + // 4: price
                "\"CLASS_TIME\" TEXT NOT NULL ," + // 5: classTime
                "\"RECORDING_TIME\" TEXT," + // 6: recordingTime
                "\"IS_FREE\" INTEGER NOT NULL ," + // 7: isFree
                "\"IS_BUY\" INTEGER NOT NULL ," + // 8: isBuy
                "\"VIDEO_PATH\" TEXT NOT NULL ," + // 9: videoPath
                "\"SHOW_IMG\" TEXT," + // 10: showImg
                "\"DURATION\" INTEGER NOT NULL ," + // 11: duration
                "\"STUDY_POS\" INTEGER," + // 12: studyPos
                "\"FILE_NAME\" TEXT," + // 13: fileName
                "\"DOWNLOAD_STATUS\" INTEGER," + // 14: downloadStatus
                "\"STUDY_STATUS\" INTEGER NOT NULL );"); // 15: studyStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, VideoItem entity) {
        // The statement is reused, so a nullable field skipped below would otherwise keep the
        // previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        // Bind positions are the column index plus one. For example, stageID at index 1 binds at
        // 2, and studyStatus at index 15 binds at 16.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getStageID());
        // crmID, videoName, price, classTime and later videoPath go into NOT NULL columns and are
        // bound without a null check.
        stmt.bindString(3, entity.getCrmID());
        stmt.bindString(4, entity.getVideoName());
        stmt.bindString(5, entity.getPrice());
        stmt.bindString(6, entity.getClassTime());
 
        String recordingTime = entity.getRecordingTime();
        if (recordingTime != null) {
            stmt.bindString(7, recordingTime);
        }
        stmt.bindLong(8, entity.getIsFree());
        stmt.bindLong(9, entity.getIsBuy());
        stmt.bindString(10, entity.getVideoPath());
 
        String showImg = entity.getShowImg();
        if (showImg != null) {
            stmt.bindString(11, showImg);
        }
        stmt.bindLong(12, entity.getDuration());
 
        // A non-null studyPos is unboxed and widened to long. A null one is left unbound and
        // stored as NULL.
        Integer studyPos = entity.getStudyPos();
        if (studyPos != null) {
            stmt.bindLong(13, studyPos);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(14, fileName);
        }
 
        // downloadStatus follows the same pattern, so a stored 0 stays distinct from an unset
        // value.
        Integer downloadStatus = entity.getDownloadStatus();
        if (downloadStatus != null) {
            stmt.bindLong(15, downloadStatus);
        }
        stmt.bindLong(16, entity.getStudyStatus());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset + 0. offset is nonzero when the
        // row holds other columns before these.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VideoItem readEntity(Cursor cursor, int offset) {
        // Builds a new object from the sixteen columns starting at offset. With offset 0, the id
        // comes from column 0 and studyStatus from column 15.
        VideoItem entity = new VideoItem(
            cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // stageID
            cursor.getString(offset + 2), // crmID
            cursor.getString(offset + 3), // videoName
            cursor.getString(offset + 4), // price
            cursor.getString(offset + 5), // classTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // recordingTime
            cursor.getInt(offset + 7), // isFree
            cursor.getInt(offset + 8), // isBuy
            cursor.getString(offset + 9), // videoPath
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // showImg
            cursor.getInt(offset + 11), // duration
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // studyPos
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // fileName
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // downloadStatus
            cursor.getInt(offset + 15) // studyStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VideoItem entity, int offset) {
        // Overwrites every field of an existing object in place, using the same offsets as the
        // constructor path, so no earlier field value survives.
        entity.setId(cursor.getLong(offset + 0));
        entity.setStageID(cursor.getInt(offset + 1));
        entity.setCrmID(cursor.getString(offset + 2));
        entity.setVideoName(cursor.getString(offset + 3));
        entity.setPrice(cursor.getString(offset + 4));
        entity.setClassTime(cursor.getString(offset + 5));
        // isNull is checked before each nullable column because getInt or getString on NULL would
        // not give null. A NULL studyPos, for example, could not be told apart from a stored 0.
        entity.setRecordingTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsFree(cursor.getInt(offset + 7));
        entity.setIsBuy(cursor.getInt(offset + 8));
        entity.setVideoPath(cursor.getString(offset + 9));
        entity.setShowImg(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDuration(cursor.getInt(offset + 11));
        entity.setStudyPos(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setFileName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDownloadStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setStudyStatus(cursor.getInt(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VideoItem entity, long rowId) {
        // Stores the row id SQLite assigned as the entity's key. _id is declared INTEGER PRIMARY
        // KEY, so the row id and the key are the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VideoItem entity) {
        // Returns null for a null entity. Otherwise the primitive id is boxed, so an unsaved
        // object yields 0, not null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
