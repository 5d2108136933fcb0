/*
 * Maps Post objects to the POST table for greenDAO. createTable and dropTable manage the schema,
 * bindValues writes an entity's eight fields into a statement, and readEntity builds an entity
 * from a cursor or refills one. The eight columns keep one order everywhere: the Properties
 * ordinal, the CREATE TABLE order, the cursor offset and the bind index minus one. Unlike the
 * other two tables, POST has no NOT NULL column, so every field is null-checked on both the write
 * side and the read side.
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
 * DAO for table "POST".
 */
public class PostDao extends AbstractDao<Post, Long> {

    public static final String TABLENAME = "POST";

    /**
     * Properties of entity Post.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 7 are the same numbers readEntity adds to the cursor offset.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Pid = new Property(1, String.class, "pid", false, "PID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Excerpt = new Property(3, String.class, "excerpt", false, "EXCERPT");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Img = new Property(5, String.class, "img", false, "IMG");
        public final static Property Tags = new Property(6, String.class, "tags", false, "TAGS");
        public final static Property Categories = new Property(7, String.class, "categories", false, "CATEGORIES");
    }

    public PostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, creating an existing table is skipped instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column after the key is plain nullable TEXT, so a Post with only an id still
        // inserts.
        db.execSQL("CREATE TABLE " + constraint + "\"POST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"PID\" TEXT," + // 1: pid
                "\"TITLE\" TEXT," + // 2: title
                "\"EXCERPT\" TEXT," + // 3: excerpt
                "\"CONTENT\" TEXT," + // 4: content
                "\"IMG\" TEXT," + // 5: img
                "\"TAGS\" TEXT," + // 6: tags
                "\"CATEGORIES\" TEXT);"); // 7: categories
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Post entity) {
        // Clears bindings left from the previous entity, so a field skipped below is stored as
        // NULL rather than as an old value.
        stmt.clearBindings();

        Long _id = entity.get_id();
        if (_id != null) {
            // A null id leaves the key unbound, so SQLite assigns a new row id on insert.
            stmt.bindLong(1, _id);
        }

        String pid = entity.getPid();
        if (pid != null) {
            // The bind index is the property ordinal plus one; pid has ordinal 1 and binds at 2.
            stmt.bindString(2, pid);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String excerpt = entity.getExcerpt();
        if (excerpt != null) {
            stmt.bindString(4, excerpt);
        }

        String content = entity.getContent();
        if (content != null) {
            // Content is bound like the other text fields, with no length limit applied here.
            stmt.bindString(5, content);
        }

        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(6, img);
        }

        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(7, tags);
        }

        String categories = entity.getCategories();
        if (categories != null) {
            // Categories has ordinal 7, so its bind index is 8, the last placeholder.
            stmt.bindString(8, categories);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Post entity) {
        // Wraps the platform statement so there is a single binding routine for both statement
        // types.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, which lets greenDAO look up the identity scope before
        // building a whole Post.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Post readEntity(Cursor cursor, int offset) {
        // Each column is read at offset + ordinal. For example, with offset 0, img comes from
        // column 5 and categories from column 7. A NULL cell becomes a null field instead of an
        // empty string.
        Post entity = new Post( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // excerpt
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // img
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // tags
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // categories
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Post entity, int offset) {
        // Overwrites every field of the given object, so values it held before are not kept.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExcerpt(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTags(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCategories(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }

    @Override
    protected final Long updateKeyAfterInsert(Post entity, long rowId) {
        // Stores the new row id in the entity so that later updates and deletes can find the row.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Post entity) {
        if(entity != null) {
            // A null entity returns a null key instead of throwing.
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Post entity) {
        // Returns true once an id has been set, either by insert or by the caller.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO to update a Post in place by its key.
        return true;
    }

}
