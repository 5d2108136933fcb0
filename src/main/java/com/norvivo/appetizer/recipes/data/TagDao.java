/*
 * Maps Tag objects to the TAG table for greenDAO. Schema creation and dropping, statement binding
 * and cursor reading all use one four-column order, with each property's ordinal equal to its
 * cursor offset and to its bind index minus one.
 */
package com.norvivo.appetizer.recipes.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

/**
 * DAO for table "TAG".
 */
public class TagDao extends AbstractDao<Tag, Long> {

    public static final String TABLENAME = "TAG";

    /**
     * Properties of entity Tag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 3 double as cursor column offsets in readEntity.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Tid = new Property(1, String.class, "tid", false, "TID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * Typed int.class to match the NOT NULL COUNT column.
         */
        public final static Property Count = new Property(3, int.class, "count", false, "COUNT");
    }

    public TagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true turns a duplicate create into a no-op rather than an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TAG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"TID\" TEXT," + // 1: tid
                "\"NAME\" TEXT," + // 2: name
                "\"COUNT\" INTEGER NOT NULL );"); // 3: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Tag entity) {
        // Clearing first keeps a reused statement from carrying the last Tag's tid or name into a
        // null field.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            // Left unbound when null, so SQLite picks the row id on insert.
            stmt.bindLong(1, _id);
        }

        String tid = entity.getTid();
        if (tid != null) {
            stmt.bindString(2, tid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        // Always bound; count has bind index 4, its ordinal 3 plus one.
        stmt.bindLong(4, entity.getCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Tag entity) {
        // Delegates to the DatabaseStatement version so the binding logic exists once.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Tag readEntity(Cursor cursor, int offset) {
        // Reads offset + ordinal; with offset 2, name comes from column 4 and count from column 5.
        // No null check is made on count because its column is NOT NULL.
        Tag entity = new Tag( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getInt(offset + 3) // count
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Tag entity, int offset) {
        // Overwrites every field of the existing Tag with the row's values.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCount(cursor.getInt(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(Tag entity, long rowId) {
        // Stores the assigned row id in the entity and also returns it as the key.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Tag entity) {
        // Null in, null out, rather than an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Tag entity) {
        // False means the Tag has not been inserted or given an id.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update a Tag in place by its key.
        return true;
    }

}
