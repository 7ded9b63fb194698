/*
 * Maps User objects to rows of the USER table through greenDAO's AbstractDao. Properties and
 * createTable define the 14 columns, and bindValues writes an entity into a prepared statement at
 * bind indexes 1 to 14. readKey and both readEntity methods turn a cursor row back into a key or
 * an entity. updateKeyAfterInsert stores the row id SQLite assigns into the entity. The column
 * order is repeated in Properties, createTable, bindValues and readEntity, so adding or moving a
 * column means changing all four together.
 */
package com.pelredor.dsexamination.control.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER". The local key _id is separate from the server's USER_ID, which
 * DbService queries and updates by.
*/
public class UserDao extends AbstractDao<User, Long> {

    /**
     * createTable and dropTable write the table name as the literal 'USER' rather than using this
     * constant, so renaming the table needs all three changed.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 13 must match the column order in createTable, the bind indexes 1 to 14 and
         * the cursor offsets in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(2, String.class, "userName", false, "USER_NAME");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property Sex = new Property(5, String.class, "sex", false, "SEX");
        public final static Property Session = new Property(6, String.class, "session", false, "SESSION");
        public final static Property UserViplever = new Property(7, String.class, "userViplever", false, "USER_VIPLEVER");
        public final static Property BigTypeID = new Property(8, String.class, "bigTypeID", false, "BIG_TYPE_ID");
        public final static Property Subject = new Property(9, String.class, "subject", false, "SUBJECT");
        public final static Property SubjectName = new Property(10, String.class, "subjectName", false, "SUBJECT_NAME");
        /**
         * The only property with a primitive type, so it can never hold null; this matches the NOT
         * NULL column in createTable and the unchecked getInt in readEntity.
         */
        public final static Property TestTime = new Property(11, int.class, "testTime", false, "TEST_TIME");
        public final static Property QuesCount = new Property(12, String.class, "quesCount", false, "QUES_COUNT");
        public final static Property ClassId = new Property(13, String.class, "classId", false, "CLASS_ID");
    };


    /**
     * Passes the config straight to AbstractDao; no DaoSession is attached in this form.
     */
    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS 'USER' (". With
        // false it is a plain CREATE TABLE, which SQLite rejects if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only TEST_TIME is NOT NULL, as it is the only primitive field; every string may be null.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT," + // 1: userId
                "'USER_NAME' TEXT," + // 2: userName
                "'PHONE' TEXT," + // 3: phone
                "'EMAIL' TEXT," + // 4: email
                "'SEX' TEXT," + // 5: sex
                "'SESSION' TEXT," + // 6: session
                "'USER_VIPLEVER' TEXT," + // 7: userViplever
                "'BIG_TYPE_ID' TEXT," + // 8: bigTypeID
                "'SUBJECT' TEXT," + // 9: subject
                "'SUBJECT_NAME' TEXT," + // 10: subjectName
                "'TEST_TIME' INTEGER NOT NULL ," + // 11: testTime
                "'QUES_COUNT' TEXT," + // 12: quesCount
                "'CLASS_ID' TEXT);"); // 13: classId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is absent; with true,
        // dropping a missing table does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused across entities, and null fields below are skipped rather than
        // bound. Without clearing, a null field would keep the previous entity's value at that
        // index; once cleared, an unbound index is written as NULL.
        stmt.clearBindings();
 
        // A null id is left unbound, so it is written as NULL. For an INTEGER PRIMARY KEY column,
        // SQLite then assigns a new row id on insert, which updateKeyAfterInsert copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // A User made with the no-argument constructor has userId "0", so it is stored as "0"
        // rather than NULL.
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(3, userName);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(6, sex);
        }
 
        String session = entity.getSession();
        if (session != null) {
            stmt.bindString(7, session);
        }
 
        String userViplever = entity.getUserViplever();
        if (userViplever != null) {
            stmt.bindString(8, userViplever);
        }
 
        String bigTypeID = entity.getBigTypeID();
        if (bigTypeID != null) {
            stmt.bindString(9, bigTypeID);
        }
 
        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(10, subject);
        }
 
        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(11, subjectName);
        }
        // Always bound, with no null check; a User whose test time was never set stores 0.
        stmt.bindLong(12, entity.getTestTime());
 
        String quesCount = entity.getQuesCount();
        if (quesCount != null) {
            stmt.bindString(13, quesCount);
        }
 
        String classId = entity.getClassId();
        if (classId != null) {
            stmt.bindString(14, classId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so column 0 of USER is at
        // offset + 0. The isNull check matters here because getLong on a NULL column would return
        // 0 instead of reporting a missing key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Builds a new User through the 14-argument constructor in column order, turning each SQL
        // NULL into a Java null. For example, a row whose _id is NULL gives a User with id null
        // rather than 0. testTime is read without a check because its column is NOT NULL.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sex
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // session
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userViplever
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bigTypeID
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // subject
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // subjectName
            cursor.getInt(offset + 11), // testTime
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // quesCount
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // classId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every field of an existing entity, including setting it to null, so no value
        // from the object's earlier state survives a read.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSex(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSession(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserViplever(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBigTypeID(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSubject(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSubjectName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Read with getInt and no null check, since the TEST_TIME column is NOT NULL.
        entity.setTestTime(cursor.getInt(offset + 11));
        entity.setQuesCount(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setClassId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // A Long key left null on insert is filled from the row id SQLite assigns.
        entity.setId(rowId);
        // The returned value is used as the entity's key from now on, and it equals the id just
        // set on the entity.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // Returns null for a null entity, and also for a User whose id has not been filled by an
        // insert or a read yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells greenDAO that User objects can be changed in place, which matches
        // the setters used by readEntity and updateKeyAfterInsert.
        return true;
    }
    
}
