/*
 * Maps Category objects to the CATEGORY table for greenDAO. createTable and dropTable handle the
 * schema, the bindValues methods write one entity into an insert or update statement, and the
 * readEntity methods build or refill one from a cursor row. The column order is shared by all of
 * them: the Properties ordinal, the CREATE TABLE order, the cursor offset and the bind index minus
 * one all name the same column.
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
 * DAO for table "CATEGORY".
 */
public class CategoryDao extends AbstractDao<Category, Long> {

    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal that readEntity adds to the cursor offset.
         * Reordering one property without the others misreads the columns.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Cid = new Property(1, String.class, "cid", false, "CID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Parent = new Property(3, String.class, "parent", false, "PARENT");
        /**
         * Marked int.class to match the NOT NULL COUNT column and the primitive field.
         */
        public final static Property Count = new Property(4, int.class, "count", false, "COUNT");
    }

    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true makes a repeated create a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"CID\" TEXT," + // 1: cid
                "\"NAME\" TEXT," + // 2: name
                "\"PARENT\" TEXT," + // 3: parent
                "\"COUNT\" INTEGER NOT NULL );"); // 4: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // The statement is reused between entities, so old bindings are cleared first. A null
        // field is then left unbound, which stores SQL NULL rather than the previous entity's
        // value.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            // Bind indexes start at 1, so each is the property ordinal plus one; for example,
            // parent has ordinal 3 and bind index 4.
            stmt.bindLong(1, _id);
        }

        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(2, cid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String parent = entity.getParent();
        if (parent != null) {
            stmt.bindString(4, parent);
        }
        // Bound with no null check, because count is a primitive and its column is NOT NULL.
        stmt.bindLong(5, entity.getCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        // Wraps the raw Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is in the first column of the row's slice.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // Column = offset + ordinal. For example, if this entity's columns start at offset 5 in a
        // joined query, name is read from column 7 and count from column 9.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // parent
            cursor.getInt(offset + 4) // count
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Refills an existing object in place, overwriting every field, including ones that become
        // null.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCount(cursor.getInt(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(Category entity, long rowId) {
        // Copies the SQLite row id into the entity, so a Category inserted with a null _id gets a
        // key right after insert.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Category entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Category entity) {
        // Returns false only for a Category that has not been inserted or given an id.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO write changes to an entity back by its key.
        return true;
    }

}
