package com.norvivo.appetizer.recipes.data;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Owns one DAO per entity, each built on its own config copy so identity scopes are per session.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tagDaoConfig;
    private final DaoConfig postDaoConfig;
    private final DaoConfig categoryDaoConfig;

    private final TagDao tagDao;
    private final PostDao postDao;
    private final CategoryDao categoryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so initIdentityScope and clear touch only this session's copy, not
        // the shared map entry; a missing entry throws NullPointerException here.
        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);

        postDaoConfig = daoConfigMap.get(PostDao.class).clone();
        postDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        // DAOs must be built after their configs have an identity scope, and registered only after
        // construction.
        tagDao = new TagDao(tagDaoConfig, this);
        postDao = new PostDao(postDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);

        registerDao(Tag.class, tagDao);
        registerDao(Post.class, postDao);
        registerDao(Category.class, categoryDao);
    }
    
    /**
     * Drops cached entities from all three identity scopes; rows in the database are untouched.
     */
    public void clear() {
        tagDaoConfig.clearIdentityScope();
        postDaoConfig.clearIdentityScope();
        categoryDaoConfig.clearIdentityScope();
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public PostDao getPostDao() {
        return postDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

}
