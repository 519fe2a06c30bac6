/*
 * Maps StepCounter objects to step_counter_table through greenDAO's AbstractDao, keyed by the Long
 * id. bindValues converts the entity for the database, Dates to epoch milliseconds and the Boolean
 * to 1 or 0. readEntity reverses those conversions from a cursor, and updateKeyAfterInsert writes
 * the generated id back. The five columns keep the Properties ordinal order in every method.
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
 * DAO for table "step_counter_table".
 */
public class StepCounterDao extends AbstractDao<StepCounter, Long> {

    public static final String TABLENAME = "step_counter_table";

    /**
     * Properties of entity StepCounter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Date properties are stored in INTEGER columns, not as text.
         */
        public final static Property Start = new Property(1, Date.class, "start", false, "START");
        public final static Property End = new Property(2, Date.class, "end", false, "END");
        public final static Property Steps = new Property(3, long.class, "steps", false, "STEPS");
        public final static Property Sync = new Property(4, Boolean.class, "sync", false, "SYNC");
    }


    public StepCounterDao(DaoConfig config) {
        super(config);
    }

    public StepCounterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes the call a no-op when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'step_counter_table' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'START' INTEGER," + // 1: start
                "'END' INTEGER," + // 2: end
                "'STEPS' INTEGER NOT NULL ," + // 3: steps
                "'SYNC' INTEGER);"); // 4: sync
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true makes the call a no-op when the table is missing; false makes that case
        // throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'step_counter_table'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, StepCounter entity) {
        // Clears values left from the previous entity, so a null start or sync is bound as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Date start = entity.getStart();
        if (start != null) {
            // getTime() gives milliseconds since the epoch: a Date 1500 ms after it is stored as
            // 1500 and read back as new Date(1500), so precision is kept to the millisecond.
            stmt.bindLong(2, start.getTime());
        }

        Date end = entity.getEnd();
        if (end != null) {
            stmt.bindLong(3, end.getTime());
        }
        stmt.bindLong(4, entity.getSteps());

        Boolean sync = entity.getSync();
        if (sync != null) {
            // A null sync leaves the column NULL, keeping three states: true as 1, false as 0,
            // unknown as NULL.
            stmt.bindLong(5, sync ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public StepCounter readEntity(Cursor cursor, int offset) {
        // offset is the index of the entity's first column; with offset 0, steps comes from column
        // 3 and sync from column 4.
        StepCounter entity = new StepCounter( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // start
                cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // end
                cursor.getLong(offset + 3), // steps
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // sync
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StepCounter entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStart(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setEnd(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setSteps(cursor.getLong(offset + 3));
        // Any nonzero SYNC value reads back as true and 0 as false; NULL stays null rather than
        // becoming false.
        entity.setSync(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(StepCounter entity, long rowId) {
        // Writes the generated row id into the object after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StepCounter entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
