/*
 * Holds one row of the POST table, with all text fields nullable. PostDao fills it through the
 * full constructor when reading and through its getters when writing; _id is the only key.
 */
package com.norvivo.appetizer.recipes.data;

/**
 * Entity mapped to table "POST".
 */
public class Post {

    /**
     * Null until PostDao.updateKeyAfterInsert stores the row id after an insert.
     */
    private Long _id;
    /**
     * A text identifier kept apart from the numeric _id row key.
     */
    private String pid;
    private String title;
    private String excerpt;
    private String content;
    private String img;
    /**
     * Stored as single strings in the TAGS column, not as related Tag rows.
     */
    private String tags;
    /**
     * Likewise a single string in the CATEGORIES column, with no link to Category rows.
     */
    private String categories;

    public Post() {
    }

    public Post(Long _id, String pid, String title, String excerpt, String content, String img, String tags, String categories) {
        this._id = _id;
        this.pid = pid;
        this.title = title;
        this.excerpt = excerpt;
        this.content = content;
        this.img = img;
        this.tags = tags;
        this.categories = categories;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

}
