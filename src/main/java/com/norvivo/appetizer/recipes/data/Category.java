/*
 * Holds one row of the CATEGORY table. CategoryDao fills it through the full constructor when
 * reading and through its getters when writing.
 */
package com.norvivo.appetizer.recipes.data;

/**
 * Entity mapped to table "CATEGORY".
 */
public class Category {

    /**
     * Stays null until CategoryDao.updateKeyAfterInsert stores the row id; hasKey treats null as
     * "no key yet".
     */
    private Long _id;
    private String cid;
    private String name;
    private String parent;
    /**
     * Primitive int because the COUNT column is NOT NULL; a Category built with the empty
     * constructor has 0.
     */
    private int count;

    public Category() {
    }

    public Category(Long _id, String cid, String name, String parent, int count) {
        this._id = _id;
        this.cid = cid;
        this.name = name;
        this.parent = parent;
        this.count = count;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
