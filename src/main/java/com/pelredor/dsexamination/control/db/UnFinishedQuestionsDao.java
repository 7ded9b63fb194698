/*
 * Maps UnFinishedQuestions to the UN_FINISHED_QUESTIONS table through greenDAO, covering table
 * creation, dropping, binding values and reading cursors. The key type is Void and the table has
 * no primary key, so readKey, getKey and updateKeyAfterInsert all return null. The UNIQUE
 * constraint on USER_ID is what lets insertOrReplace keep one row per user. Column positions must
 * agree in four places: the Property ordinals 0 to 3, the createTable column order, the 1-based
 * bind indexes 1 to 4, and the cursor offsets offset+0 to offset+3.
 */
package com.pelredor.dsexamination.control.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class UnFinishedQuestionsDao extends AbstractDao<UnFinishedQuestions, Void> {

    public static final String TABLENAME = "UN_FINISHED_QUESTIONS";

    public static class Properties {
        /**
         * The first argument is the column ordinal used for cursor reads, and false marks the
         * column as not a primary key.
         */
        public final static Property UserId = new Property(0, String.class, "userId", false, "USER_ID");
        public final static Property UnFinishedQuestions = new Property(1, String.class, "unFinishedQuestions", false, "UN_FINISHED_QUESTIONS");
        public final static Property Time = new Property(2, Long.class, "time", false, "TIME");
        public final static Property PositionCurrent = new Property(3, Integer.class, "positionCurrent", false, "POSITION_CURRENT");
    }


    public UnFinishedQuestionsDao(DaoConfig config) {
        super(config);
    }
    
    public UnFinishedQuestionsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the statement can run on a database that already has the table
        // without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID is UNIQUE and not a primary key, so a second row for the same user conflicts,
        // and insertOrReplace resolves that by replacing the old row.
        db.execSQL("CREATE TABLE " + constraint + "'UN_FINISHED_QUESTIONS' (" + //
                "'USER_ID' TEXT UNIQUE ," + // 0: userId
                "'UN_FINISHED_QUESTIONS' TEXT," + // 1: unFinishedQuestions
                "'TIME' INTEGER," + // 2: time
                "'POSITION_CURRENT' INTEGER);"); // 3: positionCurrent
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UN_FINISHED_QUESTIONS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UnFinishedQuestions entity) {
        // The statement can be reused across entities, and null fields are skipped below. Clearing
        // first makes a skipped field bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            // SQLite bind indexes start at 1, so Property ordinal 0 binds at index 1.
            stmt.bindString(1, userId);
        }
 
        String unFinishedQuestions = entity.getUnFinishedQuestions();
        if (unFinishedQuestions != null) {
            stmt.bindString(2, unFinishedQuestions);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }
 
        Integer positionCurrent = entity.getPositionCurrent();
        if (positionCurrent != null) {
            // The Integer position is widened to long for binding; readEntity reads it back with
            // getInt.
            stmt.bindLong(4, positionCurrent);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key, so there is nothing to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public UnFinishedQuestions readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; with offset 2, for example,
        // columns 2 to 5 are read as user id, JSON, time and position.
        UnFinishedQuestions entity = new UnFinishedQuestions( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // unFinishedQuestions
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // time
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // positionCurrent
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UnFinishedQuestions entity, int offset) {
        // Fills an existing instance instead of creating one, using the same column order as the
        // constructor-based readEntity.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUnFinishedQuestions(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPositionCurrent(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(UnFinishedQuestions entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(UnFinishedQuestions entity) {
        // Returns null for every entity, because none of them carries a key.
        return null;
    }
 
    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reporting the entity as updateable lets the base DAO allow update calls on this type.
        return true;
    }
    
}
