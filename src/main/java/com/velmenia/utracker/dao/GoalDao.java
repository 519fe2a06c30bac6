/*
 * Maps Goal to goal_table for greenDAO's AbstractDao. bindValues writes a Goal's 19 fields into an
 * insert or update statement, and the two readEntity methods rebuild or refill a Goal from a
 * cursor. The Properties ordinals, the CREATE TABLE column list, the bind indices (each ordinal
 * plus one) and the readEntity offsets all follow one order, so a new column has to go in the same
 * place in each. Primitive fields map to NOT NULL columns and are always bound; object fields are
 * null-checked, and a null becomes NULL. Booleans are stored as 1 or 0 and createdDate as epoch
 * milliseconds.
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
 * DAO for table "goal_table".
 */
public class GoalDao extends AbstractDao<Goal, Long> {

    public static final String TABLENAME = "goal_table";

    /**
     * Properties of entity Goal.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each entry gives the 0-based ordinal, Java type, field name, primary-key flag and column
         * name, e.g. Pause is ordinal 13, of type boolean, in column PAUSE.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GoalId = new Property(1, int.class, "goalId", false, "GOAL_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Modifier = new Property(3, int.class, "modifier", false, "MODIFIER");
        public final static Property Value1 = new Property(4, long.class, "value1", false, "VALUE1");
        public final static Property Value2 = new Property(5, long.class, "value2", false, "VALUE2");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Extra = new Property(7, String.class, "extra", false, "EXTRA");
        public final static Property LocalExtra = new Property(8, String.class, "localExtra", false, "LOCAL_EXTRA");
        public final static Property Subject = new Property(9, String.class, "subject", false, "SUBJECT");
        public final static Property Description = new Property(10, String.class, "description", false, "DESCRIPTION");
        public final static Property Logo = new Property(11, String.class, "logo", false, "LOGO");
        public final static Property Color = new Property(12, int.class, "color", false, "COLOR");
        public final static Property Pause = new Property(13, boolean.class, "pause", false, "PAUSE");
        public final static Property CondStartSeconds = new Property(14, int.class, "condStartSeconds", false, "COND_START_SECONDS");
        public final static Property CondEndSeconds = new Property(15, int.class, "condEndSeconds", false, "COND_END_SECONDS");
        public final static Property Position = new Property(16, int.class, "position", false, "POSITION");
        public final static Property Show = new Property(17, boolean.class, "show", false, "SHOW");
        public final static Property CreatedDate = new Property(18, Date.class, "createdDate", false, "CREATED_DATE");
    }


    public GoalDao(DaoConfig config) {
        super(config);
    }

    public GoalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, so an existing table is left as it is; false makes
        // SQLite reject a second create.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every primitive field's column is NOT NULL; bindValues always binds those fields, so
        // they never break that constraint through this DAO.
        db.execSQL("CREATE TABLE " + constraint + "'goal_table' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'GOAL_ID' INTEGER NOT NULL ," + // 1: goalId
                "'TYPE' INTEGER NOT NULL ," + // 2: type
                "'MODIFIER' INTEGER NOT NULL ," + // 3: modifier
                "'VALUE1' INTEGER NOT NULL ," + // 4: value1
                "'VALUE2' INTEGER NOT NULL ," + // 5: value2
                "'NAME' TEXT," + // 6: name
                "'EXTRA' TEXT," + // 7: extra
                "'LOCAL_EXTRA' TEXT," + // 8: localExtra
                "'SUBJECT' TEXT," + // 9: subject
                "'DESCRIPTION' TEXT," + // 10: description
                "'LOGO' TEXT," + // 11: logo
                "'COLOR' INTEGER NOT NULL ," + // 12: color
                "'PAUSE' INTEGER NOT NULL ," + // 13: pause
                "'COND_START_SECONDS' INTEGER NOT NULL ," + // 14: condStartSeconds
                "'COND_END_SECONDS' INTEGER NOT NULL ," + // 15: condEndSeconds
                "'POSITION' INTEGER NOT NULL ," + // 16: position
                "'SHOW' INTEGER NOT NULL ," + // 17: show
                "'CREATED_DATE' INTEGER);"); // 18: createdDate
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws if goal_table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'goal_table'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Goal entity) {
        // Resets all 19 parameters to NULL first, so a null string or date skipped below is stored
        // as NULL rather than as a value left from an earlier binding.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, so an insert gets a fresh id from SQLite.
            stmt.bindLong(1, id);
        }
        // The int fields are widened to long for bindLong, while the long fields value1 and value2
        // are bound as they are.
        stmt.bindLong(2, entity.getGoalId());
        stmt.bindLong(3, entity.getType());
        stmt.bindLong(4, entity.getModifier());
        stmt.bindLong(5, entity.getValue1());
        stmt.bindLong(6, entity.getValue2());

        String name = entity.getName();
        if (name != null) {
            // Each string is bound only when it is non-null, at its ordinal plus one, e.g. name at
            // ordinal 6 goes to index 7.
            stmt.bindString(7, name);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(8, extra);
        }

        String localExtra = entity.getLocalExtra();
        if (localExtra != null) {
            stmt.bindString(9, localExtra);
        }

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(10, subject);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(11, description);
        }

        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(12, logo);
        }
        stmt.bindLong(13, entity.getColor());
        // pause and show become 1 for true and 0 for false, which satisfies their NOT NULL
        // columns.
        stmt.bindLong(14, entity.getPause() ? 1L : 0L);
        stmt.bindLong(15, entity.getCondStartSeconds());
        stmt.bindLong(16, entity.getCondEndSeconds());
        stmt.bindLong(17, entity.getPosition());
        stmt.bindLong(18, entity.getShow() ? 1L : 0L);

        Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            // createdDate is stored as milliseconds since the epoch and left NULL when absent.
            stmt.bindLong(19, createdDate.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from offset, the first of the 19 columns this entity occupies in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Goal readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+18 in Properties order. Only id, the six strings and
        // createdDate are null-checked; the rest come from NOT NULL columns and go into
        // primitives.
        Goal entity = new Goal( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // goalId
                cursor.getInt(offset + 2), // type
                cursor.getInt(offset + 3), // modifier
                cursor.getLong(offset + 4), // value1
                cursor.getLong(offset + 5), // value2
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // extra
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // localExtra
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // subject
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // description
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // logo
                cursor.getInt(offset + 12), // color
                cursor.getShort(offset + 13) != 0, // pause
                cursor.getInt(offset + 14), // condStartSeconds
                cursor.getInt(offset + 15), // condEndSeconds
                cursor.getInt(offset + 16), // position
                cursor.getShort(offset + 17) != 0, // show
                cursor.isNull(offset + 18) ? null : new Date(cursor.getLong(offset + 18)) // createdDate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Goal entity, int offset) {
        // Overwrites every field of an existing Goal in place, including setting the nullable ones
        // to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGoalId(cursor.getInt(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setModifier(cursor.getInt(offset + 3));
        entity.setValue1(cursor.getLong(offset + 4));
        entity.setValue2(cursor.getLong(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExtra(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLocalExtra(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSubject(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDescription(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLogo(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setColor(cursor.getInt(offset + 12));
        // Any nonzero value in PAUSE reads as true, e.g. 1 or 2; only 0 gives false.
        entity.setPause(cursor.getShort(offset + 13) != 0);
        entity.setCondStartSeconds(cursor.getInt(offset + 14));
        entity.setCondEndSeconds(cursor.getInt(offset + 15));
        entity.setPosition(cursor.getInt(offset + 16));
        entity.setShow(cursor.getShort(offset + 17) != 0);
        // new Date(long) turns the stored milliseconds back into a Date.
        entity.setCreatedDate(cursor.isNull(offset + 18) ? null : new Date(cursor.getLong(offset + 18)));
    }

    @Override
    protected Long updateKeyAfterInsert(Goal entity, long rowId) {
        // Copies the new row id into the entity; since _id is INTEGER PRIMARY KEY, that id equals
        // _id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Goal entity) {
        // A null entity yields a null key rather than an exception.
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
