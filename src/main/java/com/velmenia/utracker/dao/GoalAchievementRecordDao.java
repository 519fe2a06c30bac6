/*
 * Maps GoalAchievementRecord objects to rows of goal_achievement_record_table for greenDAO.
 * Properties fixes each field's column index and name. createTable and dropTable run the DDL,
 * bindValues writes an entity into an insert or update statement, and readKey and both readEntity
 * methods read a cursor row back, all in the same column order 0 to 5. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity, and getKey then returns it.
 */
package com.velmenia.utracker.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "goal_achievement_record_table".
 */
public class GoalAchievementRecordDao extends AbstractDao<GoalAchievementRecord, Long> {

    /**
     * The same name is written out again in createTable, dropTable and the ALTER in DaoMaster, so
     * each of those must stay in step with this constant.
     */
    public static final String TABLENAME = "goal_achievement_record_table";

    /**
     * Properties of entity GoalAchievementRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A Property's ordinal must equal the column's cursor offset and its bind index minus one;
         * for example, Comment has ordinal 5, bind index 6 and cursor offset + 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LocalGoalId = new Property(1, Long.class, "localGoalId", false, "LOCAL_GOAL_ID");
        public final static Property GoalId = new Property(2, int.class, "goalId", false, "GOAL_ID");
        public final static Property Sync = new Property(3, boolean.class, "sync", false, "SYNC");
        public final static Property FinishDate = new Property(4, Date.class, "finishDate", false, "FINISH_DATE");
        public final static Property Comment = new Property(5, String.class, "comment", false, "COMMENT");
    }


    public GoalAchievementRecordDao(DaoConfig config) {
        super(config);
    }

    public GoalAchievementRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement begins "CREATE TABLE IF NOT EXISTS
        // 'goal_achievement_record_table'".
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'goal_achievement_record_table' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'LOCAL_GOAL_ID' INTEGER," + // 1: localGoalId
                "'GOAL_ID' INTEGER NOT NULL ," + // 2: goalId
                "'SYNC' INTEGER NOT NULL ," + // 3: sync
                "'FINISH_DATE' INTEGER NOT NULL ," + // 4: finishDate
                "'COMMENT' TEXT);");// 5: comment
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'goal_achievement_record_table'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GoalAchievementRecord entity) {
        // Clearing first matters because the statement is reused: a null field that is skipped
        // below then goes in as NULL, not as the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so on insert the AUTOINCREMENT primary key assigns a new
        // value.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long localGoalId = entity.getLocalGoalId();
        if (localGoalId != null) {
            stmt.bindLong(2, localGoalId);
        }
        stmt.bindLong(3, entity.getGoalId());
        // Stored as 1 or 0; the reading side turns any nonzero value back into true.
        stmt.bindLong(4, entity.getSync() ? 1L : 0L);
        // Stored as epoch milliseconds and read back with new Date(long). A null finishDate throws
        // here.
        stmt.bindLong(5, entity.getFinishDate().getTime());

        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(6, comment);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL, and the row's _id otherwise.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public GoalAchievementRecord readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the row; with offset 0, the comment
        // is read from column 5.
        GoalAchievementRecord entity = new GoalAchievementRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // localGoalId
                cursor.getInt(offset + 2), // goalId
                cursor.getShort(offset + 3) != 0, // sync
                new Date(cursor.getLong(offset + 4)), // finishDate
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // comment
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GoalAchievementRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalGoalId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGoalId(cursor.getInt(offset + 2));
        entity.setSync(cursor.getShort(offset + 3) != 0);
        entity.setFinishDate(new Date(cursor.getLong(offset + 4)));
        entity.setComment(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(GoalAchievementRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GoalAchievementRecord entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates for entities of this type.
        return true;
    }
}
