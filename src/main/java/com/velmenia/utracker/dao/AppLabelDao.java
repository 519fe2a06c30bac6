/*
 * Maps AppLabel objects to rows of app_label_table for greenDAO's AbstractDao. createTable and
 * dropTable manage the four-column table, and bindValues writes an entity into a statement.
 * readKey and the two readEntity methods read it back from a cursor, and updateKeyAfterInsert
 * stores the generated id in the entity. Each method uses the column order of the ordinals in
 * Properties: id, package name, label, icon data.
 */
package com.velmenia.utracker.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "app_label_table".
 */
public class AppLabelDao extends AbstractDao<AppLabel, Long> {

    public static final String TABLENAME = "app_label_table";

    /**
     * Properties of entity AppLabel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property LabelName = new Property(2, String.class, "labelName", false, "LABEL_NAME");
        /**
         * The icon is a byte[] property, which maps to the BLOB column ICON_DATA.
         */
        public final static Property IconData = new Property(3, byte[].class, "iconData", false, "ICON_DATA");
    }


    public AppLabelDao(DaoConfig config) {
        super(config);
    }

    public AppLabelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id carries a constraint; the other three columns accept NULL, so any of them may
        // be missing for a label.
        db.execSQL("CREATE TABLE " + constraint + "'app_label_table' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PACKAGE_NAME' TEXT," + // 1: packageName
                "'LABEL_NAME' TEXT," + // 2: labelName
                "'ICON_DATA' BLOB);"); // 3: iconData
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'app_label_table'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AppLabel entity) {
        // Clearing first drops values from any earlier use of the statement, so a null field below
        // really stays unbound and is stored as NULL; a null id lets AUTOINCREMENT pick the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }

        String labelName = entity.getLabelName();
        if (labelName != null) {
            stmt.bindString(3, labelName);
        }

        byte[] iconData = entity.getIconData();
        if (iconData != null) {
            // Parameter 4 is the icon (ordinal 3 plus one, since statement parameters count from
            // 1), and the bytes are bound as a BLOB.
            stmt.bindBlob(4, iconData);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AppLabel readEntity(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor row, so column n is read at
        // offset + n. Each column is checked for NULL, so missing values come back as null.
        AppLabel entity = new AppLabel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packageName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // labelName
                cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3) // iconData
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppLabel entity, int offset) {
        // Refills an existing object, using the same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLabelName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIconData(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(AppLabel entity, long rowId) {
        // The new row id becomes the entity's id, so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppLabel entity) {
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
