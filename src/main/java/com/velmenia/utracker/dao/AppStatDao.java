/*
 * Maps AppStat to app_stat_table for greenDAO's AbstractDao. bindValues writes an entity into a
 * statement and readEntity reads one back from a cursor, both in the column order of Properties
 * and createTable, with each bind index one more than its ordinal. Nullable fields become NULL
 * when they are null, start is stored as epoch milliseconds and sync as 1 or 0.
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
 * DAO for table "app_stat_table".
 */
public class AppStatDao extends AbstractDao<AppStat, Long> {

    public static final String TABLENAME = "app_stat_table";

    /**
     * Properties of entity AppStat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Packagename = new Property(1, String.class, "packagename", false, "PACKAGENAME");
        public final static Property Start = new Property(2, Date.class, "start", false, "START");
        public final static Property Duration = new Property(3, long.class, "duration", false, "DURATION");
        public final static Property Sync = new Property(4, Boolean.class, "sync", false, "SYNC");
    }


    public AppStatDao(DaoConfig config) {
        super(config);
    }

    public AppStatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DURATION is the only NOT NULL column besides the key, which matches the primitive long
        // field.
        db.execSQL("CREATE TABLE " + constraint + "'app_stat_table' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PACKAGENAME' TEXT," + // 1: packagename
                "'START' INTEGER," + // 2: start
                "'DURATION' INTEGER NOT NULL ," + // 3: duration
                "'SYNC' INTEGER);"); // 4: sync
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'app_stat_table'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AppStat entity) {
        // Resets all parameters to NULL, so a field skipped below because it is null does not keep
        // an earlier value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Left unbound when null, so an insert gets a new id from SQLite.
            stmt.bindLong(1, id);
        }

        String packagename = entity.getPackagename();
        if (packagename != null) {
            stmt.bindString(2, packagename);
        }

        Date start = entity.getStart();
        if (start != null) {
            stmt.bindLong(3, start.getTime());
        }
        // Always bound, with no null check, because getDuration returns a primitive; a duration
        // never set is stored as 0.
        stmt.bindLong(4, entity.getDuration());

        Boolean sync = entity.getSync();
        if (sync != null) {
            // true is stored as 1 and false as 0.
            stmt.bindLong(5, sync ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AppStat readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+4. duration is read without isNull, so a value is always
        // expected there, which its NOT NULL column provides.
        AppStat entity = new AppStat( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packagename
                cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // start
                cursor.getLong(offset + 3), // duration
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // sync
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppStat entity, int offset) {
        // Overwrites every field of the given entity in place from the same columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackagename(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStart(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setDuration(cursor.getLong(offset + 3));
        entity.setSync(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(AppStat entity, long rowId) {
        // Copies the new row id into the entity so that its key matches its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppStat entity) {
        // A null entity yields a null key.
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
