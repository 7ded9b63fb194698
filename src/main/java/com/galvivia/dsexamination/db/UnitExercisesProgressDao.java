package com.galvivia.dsexamination.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "UNIT_EXERCISES_PROGRESS".
*/
public class UnitExercisesProgressDao extends AbstractDao<UnitExercisesProgress, Long> {

    public static final String TABLENAME = "UNIT_EXERCISES_PROGRESS";

    /**
     * Properties of entity UnitExercisesProgress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 4 must match the column order in createTable, the bind indexes, which are
         * ordinal plus one, and the readEntity offsets.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SubjectId = new Property(1, String.class, "subjectId", false, "SUBJECT_ID");
        public final static Property ChapterID = new Property(2, String.class, "chapterID", false, "CHAPTER_ID");
        public final static Property LastQuestionId = new Property(3, String.class, "lastQuestionId", false, "LAST_QUESTION_ID");
        public final static Property FinishCount = new Property(4, int.class, "finishCount", false, "FINISH_COUNT");
    };


    public UnitExercisesProgressDao(DaoConfig config) {
        super(config);
    }
    
    public UnitExercisesProgressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept as it is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Rows are looked up by SUBJECT_ID plus CHAPTER_ID; _id is assigned by SQLite on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"UNIT_EXERCISES_PROGRESS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SUBJECT_ID\" TEXT," + // 1: subjectId
                "\"CHAPTER_ID\" TEXT," + // 2: chapterID
                "\"LAST_QUESTION_ID\" TEXT," + // 3: lastQuestionId
                "\"FINISH_COUNT\" INTEGER NOT NULL );"); // 4: finishCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UNIT_EXERCISES_PROGRESS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UnitExercisesProgress entity) {
        // All three text columns are skipped when null. Clearing first makes them NULL rather than
        // values left from the previous entity bound on this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unbound _id stays NULL, so SQLite assigns the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // A null subjectId is stored as NULL. Rows with NULL here never match a lookup by an equal
        // subject id.
        String subjectId = entity.getSubjectId();
        if (subjectId != null) {
            stmt.bindString(2, subjectId);
        }
 
        String chapterID = entity.getChapterID();
        if (chapterID != null) {
            stmt.bindString(3, chapterID);
        }
 
        String lastQuestionId = entity.getLastQuestionId();
        if (lastQuestionId != null) {
            stmt.bindString(4, lastQuestionId);
        }
        // FINISH_COUNT is NOT NULL, and the int field can never be null, so it is always bound; a
        // new entity writes 0.
        stmt.bindLong(5, entity.getFinishCount());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id comes back as a null key, not as 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UnitExercisesProgress readEntity(Cursor cursor, int offset) {
        // NULL text columns come back as null, never as empty strings, so callers must check
        // before using them.
        UnitExercisesProgress entity = new UnitExercisesProgress( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // subjectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // chapterID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lastQuestionId
            cursor.getInt(offset + 4) // finishCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UnitExercisesProgress entity, int offset) {
        // Fills an existing object in place, with the same null handling as the method above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSubjectId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChapterID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastQuestionId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFinishCount(cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UnitExercisesProgress entity, long rowId) {
        // The new row id becomes the entity's id, so a later update finds the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UnitExercisesProgress entity) {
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
        // True lets update() overwrite LAST_QUESTION_ID and FINISH_COUNT of a saved row.
        return true;
    }
    
}
