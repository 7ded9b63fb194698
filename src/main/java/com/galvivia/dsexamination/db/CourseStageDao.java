/*
 * Maps CourseStage objects to the COURSE_STAGE SQLite table for the greenDAO base class. The
 * static createTable and dropTable methods manage the schema. bindValues writes an object's fields
 * into a prepared statement by position, and the readEntity overloads either build a new object or
 * refill an existing one from a cursor row. Four places share one column position: the Properties
 * index, the CREATE TABLE order, the bind index (one higher) and the cursor offset. All four must
 * change together.
 */
package com.galvivia.dsexamination.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "COURSE_STAGE".
*/
public class CourseStageDao extends AbstractDao<CourseStage, Long> {

    public static final String TABLENAME = "COURSE_STAGE";

    /**
     * Properties of entity CourseStage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Index 0 is the key column ID. Each index equals that column's position in the CREATE
         * TABLE statement and the offset readEntity adds for it.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property BigType = new Property(1, String.class, "bigType", false, "BIG_TYPE");
        public final static Property SubjectId = new Property(2, String.class, "subjectId", false, "SUBJECT_ID");
        public final static Property StageName = new Property(3, String.class, "stageName", false, "STAGE_NAME");
        public final static Property Price = new Property(4, String.class, "price", false, "PRICE");
        public final static Property StageCount = new Property(5, int.class, "stageCount", false, "STAGE_COUNT");
    };


    public CourseStageDao(DaoConfig config) {
        super(config);
    }
    
    public CourseStageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so repeated
        // calls on an existing table do nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_STAGE\" (" +
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"BIG_TYPE\" TEXT NOT NULL ," + // 1: bigType
                "\"SUBJECT_ID\" TEXT NOT NULL ," + // 2: subjectId
                "\"STAGE_NAME\" TEXT NOT NULL ," + // 3: stageName
                "\"PRICE\" TEXT," + // 4: price
                "\"STAGE_COUNT\" INTEGER NOT NULL );"); // 5: stageCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_STAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CourseStage entity) {
        // The statement is reused, so bindings from the previous entity would otherwise linger.
        // Clearing first means any index skipped below is written as NULL.
        stmt.clearBindings();
        // SQLite bind indexes are 1-based. Column index 0 binds at 1, and stageCount at index 5
        // binds at 6.
        stmt.bindLong(1, entity.getId());
        // BIG_TYPE, SUBJECT_ID and STAGE_NAME are NOT NULL columns bound without a null check, so
        // these three getters must return non-null values.
        stmt.bindString(2, entity.getBigType());
        stmt.bindString(3, entity.getSubjectId());
        stmt.bindString(4, entity.getStageName());
 
        // PRICE is the only nullable column here. A null price is simply left unbound and stored
        // as NULL; readEntity maps it back to null through isNull.
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(5, price);
        }
        stmt.bindLong(6, entity.getStageCount());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CourseStage readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. With offset 0, the id
        // comes from column 0 and stageCount from column 5.
        CourseStage entity = new CourseStage(
            cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // bigType
            cursor.getString(offset + 2), // subjectId
            cursor.getString(offset + 3), // stageName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // price
            cursor.getInt(offset + 5) // stageCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CourseStage entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setBigType(cursor.getString(offset + 1));
        entity.setSubjectId(cursor.getString(offset + 2));
        entity.setStageName(cursor.getString(offset + 3));
        entity.setPrice(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStageCount(cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CourseStage entity, long rowId) {
        // Copies the row id SQLite assigned into the entity. Because ID is declared INTEGER
        // PRIMARY KEY, that row id is the key itself.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CourseStage entity) {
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
