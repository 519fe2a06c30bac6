/*
 * Maps PicTag objects to the SQLite table pic_tag_table through greenDAO's AbstractDao, keyed by
 * the Long id. createTable and dropTable manage the schema, and bindValues writes an entity into a
 * reused statement. readEntity and readKey read an entity back from a cursor, and
 * updateKeyAfterInsert stores the generated row id on the object. Every method relies on one
 * column order: _id, IMAGE_ID, TAG, PIC_PATH.
 */
package com.velmenia.utracker.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "pic_tag_table".
 */
public class PicTagDao extends AbstractDao<PicTag, Long> {

    public static final String TABLENAME = "pic_tag_table";

    /**
     * Properties of entity PicTag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the column positions; readEntity adds them to its offset, and
         * bindValues uses ordinal plus one because statement parameters start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ImageId = new Property(1, int.class, "imageId", false, "IMAGE_ID");
        public final static Property Tag = new Property(2, String.class, "tag", false, "TAG");
        public final static Property PicPath = new Property(3, String.class, "picPath", false, "PIC_PATH");
    }


    public PicTagDao(DaoConfig config) {
        super(config);
    }

    public PicTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a second call on a database that already has the table does
        // nothing instead of throwing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'pic_tag_table' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'IMAGE_ID' INTEGER NOT NULL ," + // 1: imageId
                "'TAG' TEXT," + // 2: tag
                "'PIC_PATH' TEXT);"); // 3: picPath
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'pic_tag_table'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PicTag entity) {
        // SQLite keeps a reused statement's earlier bindings, so without this a null tag would be
        // written as the previous entity's tag rather than NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getImageId());

        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(3, tag);
        }

        String picPath = entity.getPicPath();
        if (picPath != null) {
            stmt.bindString(4, picPath);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PicTag readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; with offset 4, imageId comes
        // from column 5 and picPath from column 7.
        PicTag entity = new PicTag( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // imageId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tag
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // picPath
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PicTag entity, int offset) {
        // Overwrites every field of an existing object, so a tag that is now NULL in the row
        // becomes null here too.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImageId(cursor.getInt(offset + 1));
        entity.setTag(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(PicTag entity, long rowId) {
        // rowId is the _id SQLite assigned, so after inserting an entity with a null id the object
        // holds its new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PicTag entity) {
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
