/*
 * Maps Reminder objects to the SQLite table reminder_table through greenDAO's AbstractDao, keyed
 * by the Long id. createTable and dropTable manage the schema, and bindValues fills a reused
 * statement from an entity. readEntity and readKey rebuild an entity from a cursor, and
 * updateKeyAfterInsert writes the generated row id back. The nine columns keep one order
 * everywhere, the order of the Properties ordinals, so a column that is added or moved must change
 * all of these methods together.
 */
package com.velmenia.utracker.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "reminder_table".
 */
public class ReminderDao extends AbstractDao<Reminder, Long> {

    public static final String TABLENAME = "reminder_table";

    /**
     * Properties of entity Reminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is read from cursor column offset + n and bound as statement parameter n + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Hours = new Property(2, Integer.class, "hours", false, "HOURS");
        public final static Property Minutes = new Property(3, Integer.class, "minutes", false, "MINUTES");
        /**
         * IsRepeat, IsOpen and SoundId are the only int.class properties, matching the three NOT
         * NULL columns; the rest may be null.
         */
        public final static Property IsRepeat = new Property(4, int.class, "isRepeat", false, "IS_REPEAT");
        public final static Property RepeatDay = new Property(5, String.class, "repeatDay", false, "REPEAT_DAY");
        public final static Property IsOpen = new Property(6, int.class, "isOpen", false, "IS_OPEN");
        public final static Property SoundId = new Property(7, int.class, "soundId", false, "SOUND_ID");
        public final static Property GoalList = new Property(8, String.class, "goalList", false, "GOAL_LIST");
    }


    public ReminderDao(DaoConfig config) {
        super(config);
    }

    public ReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'reminder_table' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'HOURS' INTEGER," + // 2: hours
                "'MINUTES' INTEGER," + // 3: minutes
                "'IS_REPEAT' INTEGER NOT NULL ," + // 4: isRepeat
                "'REPEAT_DAY' TEXT," + // 5: repeatDay
                "'IS_OPEN' INTEGER NOT NULL ," + // 6: isOpen
                "'SOUND_ID' INTEGER NOT NULL ," + // 7: soundId
                "'GOAL_LIST' TEXT);"); // 8: goalList
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there does nothing instead of throwing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'reminder_table'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Reminder entity) {
        // Bindings survive between uses of the statement, so clearing first makes each skipped
        // null field bind as NULL rather than as the last reminder's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer hours = entity.getHours();
        if (hours != null) {
            // The Integer is widened to long; a null hours leaves HOURS as NULL, not 0.
            stmt.bindLong(3, hours);
        }

        Integer minutes = entity.getMinutes();
        if (minutes != null) {
            stmt.bindLong(4, minutes);
        }
        // Primitive fields are bound on every call, so a reminder whose isRepeat was never set
        // stores 0 and the NOT NULL constraint holds.
        stmt.bindLong(5, entity.getIsRepeat());

        String repeatDay = entity.getRepeatDay();
        if (repeatDay != null) {
            stmt.bindString(6, repeatDay);
        }
        stmt.bindLong(7, entity.getIsOpen());
        stmt.bindLong(8, entity.getSoundId());

        String goalList = entity.getGoalList();
        if (goalList != null) {
            stmt.bindString(9, goalList);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Reminder readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first; a NULL hours read straight through
        // getInt could come back as 0 and look like a set value. With offset 0, soundId is column
        // 7.
        Reminder entity = new Reminder( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // hours
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // minutes
                cursor.getInt(offset + 4), // isRepeat
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // repeatDay
                cursor.getInt(offset + 6), // isOpen
                cursor.getInt(offset + 7), // soundId
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // goalList
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Reminder entity, int offset) {
        // Fills an existing object in place from the row, replacing all nine fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHours(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMinutes(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setIsRepeat(cursor.getInt(offset + 4));
        entity.setRepeatDay(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsOpen(cursor.getInt(offset + 6));
        entity.setSoundId(cursor.getInt(offset + 7));
        entity.setGoalList(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(Reminder entity, long rowId) {
        // Stores the row id SQLite generated, so the caller's object gets its key after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Reminder entity) {
        // A null entity, or one whose id is still null, gives null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao the entity can be changed in place, as
        // updateKeyAfterInsert does when it sets the id.
        return true;
    }
}
