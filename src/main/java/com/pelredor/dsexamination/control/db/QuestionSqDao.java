/*
 * Maps QuestionSq objects to rows of QUESTION_SQ for greenDAO's AbstractDao. bindValues writes the
 * sixteen fields into a prepared statement by position, the two readEntity overloads read them
 * back from a cursor, and Properties names the columns for query conditions. createTable and
 * dropTable are static, so DaoMaster can build or remove the table before any DAO exists. The key
 * methods return null because no column is a key, so every lookup goes through queries on column
 * values.
 */
package com.pelredor.dsexamination.control.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "QUESTION_SQ". No primary key, so the key type is Void: ID is the question's
 * server id, and the same question may be stored once per user, so rows are matched through
 * USER_ID plus ID in DbService's queries.
*/
public class QuestionSqDao extends AbstractDao<QuestionSq, Void> {

    /**
     * Must equal the table name quoted in createTable and dropTable; all three change together.
     */
    public static final String TABLENAME = "QUESTION_SQ";

    /**
     * Properties of entity QuestionSq.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 15 follow the QuestionSq constructor order, which is also the column order
         * in createTable, the bind indexes 1 to 16 and the cursor offsets in readEntity.
         */
        public final static Property UserId = new Property(0, String.class, "userId", false, "USER_ID");
        /**
         * Each property's fourth argument is false: no column is flagged as primary key, which
         * matches the Void key type.
         */
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Kcid = new Property(2, String.class, "kcid", false, "KCID");
        public final static Property QuestypeId = new Property(3, String.class, "questypeId", false, "QUESTYPE_ID");
        public final static Property BigQuesID = new Property(4, String.class, "bigQuesID", false, "BIG_QUES_ID");
        public final static Property KnowId = new Property(5, String.class, "knowId", false, "KNOW_ID");
        public final static Property KnowName = new Property(6, String.class, "knowName", false, "KNOW_NAME");
        public final static Property ChapterID = new Property(7, String.class, "chapterID", false, "CHAPTER_ID");
        public final static Property Question = new Property(8, String.class, "question", false, "QUESTION");
        public final static Property ImgUrl = new Property(9, String.class, "imgUrl", false, "IMG_URL");
        public final static Property Score = new Property(10, String.class, "score", false, "SCORE");
        public final static Property Analyse = new Property(11, String.class, "analyse", false, "ANALYSE");
        public final static Property Answer = new Property(12, String.class, "answer", false, "ANSWER");
        public final static Property Url = new Property(13, String.class, "url", false, "URL");
        /**
         * Holds the options list as one JSON text value; nothing in this class parses it.
         */
        public final static Property Options = new Property(14, String.class, "options", false, "OPTIONS");
        public final static Property IsCollected = new Property(15, String.class, "isCollected", false, "IS_COLLECTED");
    };


    public QuestionSqDao(DaoConfig config) {
        super(config);
    }
    
    public QuestionSqDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, as OpenHelper.onCreate passes, creating a table that already
        // exists throws; true makes the call do nothing in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is TEXT and may be NULL; OPTIONS holds the options list as a JSON string.
        db.execSQL("CREATE TABLE " + constraint + "'QUESTION_SQ' (" + //
                "'USER_ID' TEXT," + // 0: userId
                "'ID' TEXT," + // 1: id
                "'KCID' TEXT," + // 2: kcid
                "'QUESTYPE_ID' TEXT," + // 3: questypeId
                "'BIG_QUES_ID' TEXT," + // 4: bigQuesID
                "'KNOW_ID' TEXT," + // 5: knowId
                "'KNOW_NAME' TEXT," + // 6: knowName
                "'CHAPTER_ID' TEXT," + // 7: chapterID
                "'QUESTION' TEXT," + // 8: question
                "'IMG_URL' TEXT," + // 9: imgUrl
                "'SCORE' TEXT," + // 10: score
                "'ANALYSE' TEXT," + // 11: analyse
                "'ANSWER' TEXT," + // 12: answer
                "'URL' TEXT," + // 13: url
                "'OPTIONS' TEXT," + // 14: options
                "'IS_COLLECTED' TEXT);"); // 15: isCollected
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // DevOpenHelper.onUpgrade passes true, so dropping a missing table does not throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QUESTION_SQ'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, QuestionSq entity) {
        // The statement may be reused for the next entity, so old values are cleared first. Any
        // parameter left unbound below then writes NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        // Null fields are skipped, not bound as empty text, so the column reads back as null
        // through the isNull checks in readEntity.
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String id = entity.getId();
        if (id != null) {
            // The bind index is the property ordinal plus one: id has ordinal 1 and binds at 2.
            stmt.bindString(2, id);
        }
 
        String kcid = entity.getKcid();
        if (kcid != null) {
            stmt.bindString(3, kcid);
        }
 
        String questypeId = entity.getQuestypeId();
        if (questypeId != null) {
            stmt.bindString(4, questypeId);
        }
 
        String bigQuesID = entity.getBigQuesID();
        // Each field follows the same pattern: read the getter once, then bind only when the value
        // is non-null.
        if (bigQuesID != null) {
            stmt.bindString(5, bigQuesID);
        }
 
        String knowId = entity.getKnowId();
        if (knowId != null) {
            stmt.bindString(6, knowId);
        }
 
        String knowName = entity.getKnowName();
        if (knowName != null) {
            stmt.bindString(7, knowName);
        }
 
        String chapterID = entity.getChapterID();
        if (chapterID != null) {
            stmt.bindString(8, chapterID);
        }
 
        String question = entity.getQuestion();
        if (question != null) {
            stmt.bindString(9, question);
        }
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(10, imgUrl);
        }
 
        String score = entity.getScore();
        if (score != null) {
            // Score binds as text, so ordering by this column in SQL compares strings, not
            // numbers.
            stmt.bindString(11, score);
        }
 
        String analyse = entity.getAnalyse();
        if (analyse != null) {
            stmt.bindString(12, analyse);
        }
 
        String answer = entity.getAnswer();
        if (answer != null) {
            stmt.bindString(13, answer);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(14, url);
        }
 
        String options = entity.getOptions();
        if (options != null) {
            // Options binds at 15 after ordinal 14; a column added to the table needs a matching
            // bind at the next index.
            stmt.bindString(15, options);
        }
 
        String isCollected = entity.getIsCollected();
        if (isCollected != null) {
            // The last index, 16, equals the column count; a gap or a repeat here would put a
            // value in the wrong column.
            stmt.bindString(16, isCollected);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Returns null whatever the cursor holds, as there is no key column to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public QuestionSq readEntity(Cursor cursor, int offset) {
        // Column i of this entity is read at offset plus i, so with offset 0 the options come from
        // cursor column 14. A nonzero offset lets the same code read these columns from a wider
        // cursor.
        QuestionSq entity = new QuestionSq( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // kcid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // questypeId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bigQuesID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // knowId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // knowName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // chapterID
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // question
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // imgUrl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // score
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // analyse
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // answer
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // url
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // options
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // isCollected
        );
        // A new instance per call, so no object is shared between rows.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuestionSq entity, int offset) {
        // Overwrites every field of the given instance and sets null where the column is NULL, so
        // nothing from its earlier state survives.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKcid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQuestypeId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBigQuesID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setKnowId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setKnowName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setChapterID(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setQuestion(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setImgUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setScore(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAnalyse(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAnswer(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setOptions(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // The last offset, 15, must match the last column in createTable.
        entity.setIsCollected(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(QuestionSq entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(QuestionSq entity) {
        // With a null key, operations by key cannot find these entities; DbService deletes
        // through a query on ID and USER_ID instead.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class that update calls are allowed for this entity type.
        return true;
    }
    
}
