package com.galvivia.dsexamination.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FILE_DOWNLOAD_PROGRESS".
*/
public class FileDownloadProgressDao extends AbstractDao<FileDownloadProgress, Long> {

    public static final String TABLENAME = "FILE_DOWNLOAD_PROGRESS";

    /**
     * Properties of entity FileDownloadProgress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 3 must match the column order in createTable, the bind indexes, which are
         * ordinal plus one, and the readEntity offsets.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VideoId = new Property(1, long.class, "videoId", false, "VIDEO_ID");
        public final static Property ThreadId = new Property(2, int.class, "threadId", false, "THREAD_ID");
        public final static Property DownloadSize = new Property(3, int.class, "downloadSize", false, "DOWNLOAD_SIZE");
    };


    public FileDownloadProgressDao(DaoConfig config) {
        super(config);
    }
    
    public FileDownloadProgressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // One row per download thread of a video: VIDEO_ID is the VIDEO_ITEM _id, THREAD_ID the
        // 0-based block number and DOWNLOAD_SIZE the bytes that thread has written.
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_DOWNLOAD_PROGRESS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VIDEO_ID\" INTEGER NOT NULL ," + // 1: videoId
                "\"THREAD_ID\" INTEGER NOT NULL ," + // 2: threadId
                "\"DOWNLOAD_SIZE\" INTEGER NOT NULL );"); // 3: downloadSize
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_DOWNLOAD_PROGRESS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FileDownloadProgress entity) {
        // The statement is reused between entities. Clearing it leaves index 1 NULL for an entity
        // whose id is null, so SQLite assigns a new _id on insert instead of reusing the previous
        // entity's id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind index 1 is ordinal 0. The other indexes follow as ordinal plus one.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getVideoId());
        // The int fields are widened to long; SQLite INTEGER holds either.
        stmt.bindLong(3, entity.getThreadId());
        stmt.bindLong(4, entity.getDownloadSize());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id comes back as a null key, not as 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FileDownloadProgress readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. The four columns are read
        // from offset to offset + 3.
        FileDownloadProgress entity = new FileDownloadProgress( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // videoId
            cursor.getInt(offset + 2), // threadId
            cursor.getInt(offset + 3) // downloadSize
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FileDownloadProgress entity, int offset) {
        // Fills an existing object in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVideoId(cursor.getLong(offset + 1));
        entity.setThreadId(cursor.getInt(offset + 2));
        entity.setDownloadSize(cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FileDownloadProgress entity, long rowId) {
        // The new row id becomes the entity's id, so DownloadDB.updateSize can update the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FileDownloadProgress entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets update() write changed rows, such as a new downloadSize.
        return true;
    }
    
}
