/*
 * Maps AppCategoryRelation objects to rows of app_category_relation_table for greenDAO's
 * AbstractDao. createTable and dropTable build or remove the table, and bindValues writes an
 * entity's fields into a statement. readKey and the readEntity methods read those fields back from
 * a cursor, and updateKeyAfterInsert copies the new row id into the entity. All of them share one
 * column order (id, package name, category id), which matches the ordinals in Properties.
 */
package com.velmenia.utracker.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "app_category_relation_table".
 */
public class AppCategoryRelationDao extends AbstractDao<AppCategoryRelation, Long> {

    public static final String TABLENAME = "app_category_relation_table";

    /**
     * Properties of entity AppCategoryRelation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the column's ordinal, Java type, field name, whether it is the
         * primary key and the SQL column name; the ordinals must match the column order in
         * createTable and the cursor offsets below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property CategoryId = new Property(2, int.class, "categoryId", false, "CATEGORY_ID");
    }


    public AppCategoryRelationDao(DaoConfig config) {
        super(config);
    }

    public AppCategoryRelationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, creating a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'app_category_relation_table' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PACKAGE_NAME' TEXT," + // 1: packageName
                "'CATEGORY_ID' INTEGER NOT NULL );"); // 2: categoryId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'app_category_relation_table'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AppCategoryRelation entity) {
        // Clearing drops values left from any earlier use of the statement, so a null field really
        // stays unbound, which SQLite stores as NULL; a null id lets AUTOINCREMENT choose the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
        // Statement parameters count from 1, so the field with ordinal n binds at n + 1.
        // categoryId is a primitive and is always bound, since its column is NOT NULL.
        stmt.bindLong(3, entity.getCategoryId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AppCategoryRelation readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so column n is read at
        // offset + n.
        AppCategoryRelation entity = new AppCategoryRelation( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packageName
                cursor.getInt(offset + 2) // categoryId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AppCategoryRelation entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategoryId(cursor.getInt(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(AppCategoryRelation entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AppCategoryRelation entity) {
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
