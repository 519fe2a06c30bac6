/*
 * Maps AppLocation to app_location_table for greenDAO's AbstractDao, which calls bindValues to
 * fill an insert or update statement and readEntity to build or refill an entity from a cursor.
 * Three places share one column order and must agree: the Properties ordinals, the CREATE TABLE
 * column list and the bind indices, where each index is the ordinal plus one. Dates are stored as
 * epoch milliseconds, Booleans as 1 or 0, and a null field stays NULL.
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
 * DAO for table "app_location_table".
 */
public class AppLocationDao extends AbstractDao<AppLocation, Long> {

    public static final String TABLENAME = "app_location_table";

    /**
     * Properties of entity AppLocation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the 0-based column ordinal, Java type, field name, primary-key flag
         * and column name; only Id is the key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, Date.class, "date", false, "DATE");
        public final static Property Latitude = new Property(2, Float.class, "latitude", false, "LATITUDE");
        public final static Property Lontitude = new Property(3, Float.class, "lontitude", false, "LONTITUDE");
        public final static Property Address = new Property(4, String.class, "address", false, "ADDRESS");
        public final static Property Method = new Property(5, String.class, "method", false, "METHOD");
        public final static Property Sync = new Property(6, Boolean.class, "sync", false, "SYNC");
    }


    public AppLocationDao(DaoConfig config) {
        super(config);
    }

    public AppLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left alone; with false SQLite rejects
        // creating the table a second time.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'app_location_table' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DATE' INTEGER," + // 1: date
                "'LATITUDE' REAL," + // 2: latitude
                "'LONTITUDE' REAL," + // 3: lontitude
                "'ADDRESS' TEXT," + // 4: address
                "'METHOD' TEXT," + // 5: method
                "'SYNC' INTEGER);"); // 6: sync
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'app_location_table'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AppLocation entity) {
        // Resets every parameter to NULL, so a field skipped below because it is null is stored as
        // NULL rather than as a value bound earlier on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id stays NULL, so SQLite assigns a new _id on insert.
            stmt.bindLong(1, id);
        }

        Date date = entity.getDate();
        if (date != null) {
            // Stored as milliseconds since the epoch; readEntity rebuilds it with new Date(long).
            stmt.bindLong(2, date.getTime());
        }

        Float latitude = entity.getLatitude();
        if (latitude != null) {
            // The float is widened to double for the REAL column and narrowed back by getFloat
            // when read, e.g. 51.5f is stored as 51.5.
            stmt.bindDouble(3, latitude);
        }

        Float lontitude = entity.getLontitude();
        if (lontitude != null) {
            stmt.bindDouble(4, lontitude);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }

        String method = entity.getMethod();
        if (method != null) {
            stmt.bindString(6, method);
        }

        Boolean sync = entity.getSync();
        if (sync != null) {
            // true is stored as 1 and false as 0; readEntity turns any nonzero value back into
            // true, and a null Boolean stays NULL.
            stmt.bindLong(7, sync ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AppLocation readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset to offset+6 in Properties order. Each column is
        // null-checked because every field is a wrapper, e.g. a NULL SYNC gives sync null rather
        // than false.
        AppLocation entity = new AppLocation( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // date
                cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // latitude
                cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // lontitude
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // address
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // method
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // sync
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppLocation entity, int offset) {
        // Refills an existing entity in place from the same columns, setting null wherever a
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setLatitude(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setLontitude(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMethod(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSync(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(AppLocation entity, long rowId) {
        // Copies the new row id into the entity; because _id is INTEGER PRIMARY KEY, the row id is
        // the same number as _id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppLocation entity) {
        // A null entity gives a null key instead of throwing.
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
