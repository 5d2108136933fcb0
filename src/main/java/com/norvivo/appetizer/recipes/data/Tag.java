/*
 * Holds one row of the TAG table; TagDao reads it through the full constructor and writes it
 * through the getters.
 */
package com.norvivo.appetizer.recipes.data;

/**
 * Entity mapped to table "TAG".
 */
public class Tag {

    /**
     * Null until TagDao.updateKeyAfterInsert stores the row id after an insert.
     */
    private Long _id;
    private String tid;
    private String name;
    /**
     * An int because COUNT is declared NOT NULL; its default is 0.
     */
    private int count;

    public Tag() {
    }

    public Tag(Long _id, String tid, String name, int count) {
        this._id = _id;
        this.tid = tid;
        this.name = name;
        this.count = count;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
