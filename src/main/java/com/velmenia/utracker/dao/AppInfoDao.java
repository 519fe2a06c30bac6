/*
 * Maps AppInfo objects to rows of the thirteen-column app_info_table for greenDAO's AbstractDao.
 * createTable and dropTable build or remove the table, and bindValues copies an entity into a
 * statement. The two readEntity methods and readKey pull fields back out of a cursor, and
 * updateKeyAfterInsert writes the generated row id into the entity. Every one of these relies on a
 * single column order, id through plugin, which is the ordinal order in Properties, so adding or
 * moving a field means changing them all together.
 */
package com.velmenia.utracker.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "app_info_table".
 */
public class AppInfoDao extends AbstractDao<AppInfo, Long> {

    public static final String TABLENAME = "app_info_table";

    /**
     * Properties of entity AppInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 12 fix each column's position in the table and in cursor rows; the last
         * argument is the SQL column name that queries use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Aid = new Property(1, String.class, "aid", false, "AID");
        public final static Property Appname = new Property(2, String.class, "appname", false, "APPNAME");
        public final static Property Packagename = new Property(3, String.class, "packagename", false, "PACKAGENAME");
        public final static Property Icon = new Property(4, Integer.class, "icon", false, "ICON");
        /**
         * Ischeck is the only field besides none of the others kept as a primitive, which is why
         * its column is the only NOT NULL one apart from the key.
         */
        public final static Property Ischeck = new Property(5, int.class, "ischeck", false, "ISCHECK");
        public final static Property Playdate = new Property(6, Long.class, "playdate", false, "PLAYDATE");
        public final static Property Installdate = new Property(7, Long.class, "installdate", false, "INSTALLDATE");
        public final static Property Playtimes = new Property(8, Long.class, "playtimes", false, "PLAYTIMES");
        public final static Property Playspent = new Property(9, Long.class, "playspent", false, "PLAYSPENT");
        /**
         * Deleted is a Boolean stored in an INTEGER column as 1 or 0.
         */
        public final static Property Deleted = new Property(10, Boolean.class, "deleted", false, "DELETED");
        public final static Property Uid = new Property(11, String.class, "uid", false, "UID");
        public final static Property Plugin = new Property(12, String.class, "plugin", false, "PLUGIN");
    }


    public AppInfoDao(DaoConfig config) {
        super(config);
    }

    public AppInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without ifNotExists a plain CREATE TABLE is issued, which fails if the table already
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'app_info_table' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'AID' TEXT," + // 1: aid
                "'APPNAME' TEXT," + // 2: appname
                "'PACKAGENAME' TEXT," + // 3: packagename
                "'ICON' INTEGER," + // 4: icon
                "'ISCHECK' INTEGER NOT NULL ," + // 5: ischeck
                "'PLAYDATE' INTEGER," + // 6: playdate
                "'INSTALLDATE' INTEGER," + // 7: installdate
                "'PLAYTIMES' INTEGER," + // 8: playtimes
                "'PLAYSPENT' INTEGER," + // 9: playspent
                "'DELETED' INTEGER," + // 10: deleted
                "'UID' TEXT," + // 11: uid
                "'PLUGIN' TEXT);"); // 12: plugin
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'app_info_table'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AppInfo entity) {
        // Clearing removes values left from any earlier use of the statement. Each null field
        // below then stays unbound, which SQLite reads as NULL, and a null id lets AUTOINCREMENT
        // assign the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement parameters count from 1, so the field with ordinal n binds at n + 1: id at
            // 1, and so on up to plugin at 13.
            stmt.bindLong(1, id);
        }

        String aid = entity.getAid();
        if (aid != null) {
            stmt.bindString(2, aid);
        }

        String appname = entity.getAppname();
        if (appname != null) {
            stmt.bindString(3, appname);
        }

        String packagename = entity.getPackagename();
        if (packagename != null) {
            stmt.bindString(4, packagename);
        }

        Integer icon = entity.getIcon();
        if (icon != null) {
            stmt.bindLong(5, icon);
        }
        // Ischeck is bound with no null check because it is a primitive and its column is NOT
        // NULL.
        stmt.bindLong(6, entity.getIscheck());

        Long playdate = entity.getPlaydate();
        if (playdate != null) {
            stmt.bindLong(7, playdate);
        }

        Long installdate = entity.getInstalldate();
        if (installdate != null) {
            stmt.bindLong(8, installdate);
        }

        Long playtimes = entity.getPlaytimes();
        if (playtimes != null) {
            stmt.bindLong(9, playtimes);
        }

        Long playspent = entity.getPlayspent();
        if (playspent != null) {
            stmt.bindLong(10, playspent);
        }

        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // True is written as 1 and false as 0; readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(11, deleted ? 1L : 0L);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(12, uid);
        }

        String plugin = entity.getPlugin();
        if (plugin != null) {
            stmt.bindString(13, plugin);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AppInfo readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, so field n comes
        // from offset + n. Every nullable column is checked with isNull first, because getInt and
        // getLong return primitives and cannot report a NULL.
        AppInfo entity = new AppInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // aid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appname
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // packagename
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // icon
                cursor.getInt(offset + 5), // ischeck
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // playdate
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // installdate
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // playtimes
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // playspent
                cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // deleted
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // uid
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // plugin
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppInfo entity, int offset) {
        // Fills an existing entity instead of building a new one, using the same offsets and null
        // handling as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPackagename(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        // Ischeck is read without a null check, which matches its NOT NULL column.
        entity.setIscheck(cursor.getInt(offset + 5));
        entity.setPlaydate(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setInstalldate(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setPlaytimes(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setPlayspent(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        // Deleted is read as a short, and any nonzero value becomes true, so a value written as 1
        // reads back as true.
        entity.setDeleted(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setUid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPlugin(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected Long updateKeyAfterInsert(AppInfo entity, long rowId) {
        // The row id that SQLite assigned on insert becomes the entity's id, so a saved entity can
        // later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppInfo entity) {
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
