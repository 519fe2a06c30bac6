/*
 * Maps UserTable objects to the SQLite table user_table through greenDAO's AbstractDao, keyed by
 * the Long id. createTable and dropTable manage the schema, and bindValues copies an entity's
 * nineteen fields into a reused statement. readEntity builds or refreshes an entity from a cursor
 * row, and updateKeyAfterInsert writes the new row id back. The Properties ordinals, the CREATE
 * TABLE column list, the bind indexes and the cursor offsets all follow one order, so changing a
 * column means changing each of them in step.
 */
package com.velmenia.utracker.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "user_table".
 */
public class UserTableDao extends AbstractDao<UserTable, Long> {

    /**
     * Must equal the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "user_table";

    /**
     * Properties of entity UserTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is a column position: Active has ordinal 10, so it is bound as parameter 11
         * and read from cursor column offset + 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, Integer.class, "userId", false, "USER_ID");
        public final static Property Account = new Property(2, String.class, "account", false, "ACCOUNT");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property Nickname = new Property(4, String.class, "nickname", false, "NICKNAME");
        public final static Property Gender = new Property(5, String.class, "gender", false, "GENDER");
        public final static Property Sign = new Property(6, String.class, "sign", false, "SIGN");
        public final static Property Image = new Property(7, String.class, "image", false, "IMAGE");
        public final static Property Background = new Property(8, String.class, "background", false, "BACKGROUND");
        public final static Property Uuid = new Property(9, String.class, "uuid", false, "UUID");
        /**
         * Active, LoginState and Encrypt are the only int.class properties, matching the three NOT
         * NULL columns; every other property is nullable.
         */
        public final static Property Active = new Property(10, int.class, "active", false, "ACTIVE");
        public final static Property LoginState = new Property(11, int.class, "loginState", false, "LOGIN_STATE");
        public final static Property Encrypt = new Property(12, int.class, "encrypt", false, "ENCRYPT");
        public final static Property Height = new Property(13, Integer.class, "height", false, "HEIGHT");
        public final static Property Weight = new Property(14, Integer.class, "weight", false, "WEIGHT");
        public final static Property Phone = new Property(15, String.class, "phone", false, "PHONE");
        public final static Property SinaUid = new Property(16, String.class, "sinaUid", false, "SINA_UID");
        public final static Property TencentOpenId = new Property(17, String.class, "tencentOpenId", false, "TENCENT_OPEN_ID");
        public final static Property SessionToken = new Property(18, String.class, "sessionToken", false, "SESSION_TOKEN");
    }


    public UserTableDao(DaoConfig config) {
        super(config);
    }

    /**
     * This constructor also hands AbstractDao the DaoSession; the other passes only the config.
     */
    public UserTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true turns the call into a no-op on a database that already has user_table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns are listed in ordinal order; inserting one in the middle would shift every later
        // bind index and cursor offset.
        db.execSQL("CREATE TABLE " + constraint + "'user_table' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'USER_ID' INTEGER," + // 1: userId
                "'ACCOUNT' TEXT," + // 2: account
                "'PASSWORD' TEXT," + // 3: password
                "'NICKNAME' TEXT," + // 4: nickname
                "'GENDER' TEXT," + // 5: gender
                "'SIGN' TEXT," + // 6: sign
                "'IMAGE' TEXT," + // 7: image
                "'BACKGROUND' TEXT," + // 8: background
                "'UUID' TEXT," + // 9: uuid
                "'ACTIVE' INTEGER NOT NULL ," + // 10: active
                "'LOGIN_STATE' INTEGER NOT NULL ," + // 11: loginState
                "'ENCRYPT' INTEGER NOT NULL ," + // 12: encrypt
                "'HEIGHT' INTEGER," + // 13: height
                "'WEIGHT' INTEGER," + // 14: weight
                "'PHONE' TEXT," + // 15: phone
                "'SINA_UID' TEXT," + // 16: sinaUid
                "'TENCENT_OPEN_ID' TEXT," + // 17: tencentOpenId
                "'SESSION_TOKEN' TEXT);"); // 18: sessionToken
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws an SQLiteException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'user_table'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserTable entity) {
        // SQLite keeps the last values bound to a reused statement; clearing them first means a
        // user with a null sessionToken is written with NULL instead of the previous user's token.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving a null id unbound lets AUTOINCREMENT assign the next key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer userId = entity.getUserId();
        if (userId != null) {
            // The Integer is widened to long for bindLong; a null userId leaves USER_ID NULL.
            stmt.bindLong(2, userId);
        }

        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(3, account);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(6, gender);
        }

        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(7, sign);
        }

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }

        String background = entity.getBackground();
        if (background != null) {
            stmt.bindString(9, background);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(10, uuid);
        }
        // These three are bound unconditionally: left unbound after clearBindings they would be
        // NULL, and the NOT NULL constraints would make the insert fail.
        stmt.bindLong(11, entity.getActive());
        stmt.bindLong(12, entity.getLoginState());
        stmt.bindLong(13, entity.getEncrypt());

        Integer height = entity.getHeight();
        // height and weight follow the nullable pattern: absent values stay NULL instead of
        // becoming 0.
        if (height != null) {
            stmt.bindLong(14, height);
        }

        Integer weight = entity.getWeight();
        if (weight != null) {
            stmt.bindLong(15, weight);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(16, phone);
        }

        String sinaUid = entity.getSinaUid();
        if (sinaUid != null) {
            stmt.bindString(17, sinaUid);
        }

        String tencentOpenId = entity.getTencentOpenId();
        if (tencentOpenId != null) {
            stmt.bindString(18, tencentOpenId);
        }

        String sessionToken = entity.getSessionToken();
        if (sessionToken != null) {
            stmt.bindString(19, sessionToken);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset; a NULL _id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserTable readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of the entity's first column: with offset 0, active is column
        // 10 and sessionToken column 18; with offset 19 they are columns 29 and 37. Nullable
        // columns go through isNull first, since reading a NULL with getInt does not reliably give
        // null.
        UserTable entity = new UserTable( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // account
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nickname
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gender
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sign
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // image
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // background
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // uuid
                cursor.getInt(offset + 10), // active
                cursor.getInt(offset + 11), // loginState
                cursor.getInt(offset + 12), // encrypt
                cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // height
                cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // weight
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // phone
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // sinaUid
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // tencentOpenId
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // sessionToken
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserTable entity, int offset) {
        // Refreshes an object already in memory with the row's values, overwriting all nineteen
        // fields, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // userId is read as an int and boxed; a NULL USER_ID stays null.
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setAccount(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGender(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSign(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBackground(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUuid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // No isNull check here: these columns are NOT NULL, so getInt always has a value to read.
        entity.setActive(cursor.getInt(offset + 10));
        entity.setLoginState(cursor.getInt(offset + 11));
        entity.setEncrypt(cursor.getInt(offset + 12));
        entity.setHeight(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setWeight(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setPhone(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSinaUid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTencentOpenId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSessionToken(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
    }

    @Override
    protected Long updateKeyAfterInsert(UserTable entity, long rowId) {
        // rowId is the _id SQLite generated; storing it gives getKey a value, so later updates and
        // deletes of this object target the right row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserTable entity) {
        // Returns null for a null entity and for an entity whose id is still null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao treat UserTable objects as mutable, which
        // updateKeyAfterInsert depends on to set the id.
        return true;
    }
}
