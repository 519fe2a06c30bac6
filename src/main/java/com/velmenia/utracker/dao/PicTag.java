/*
 * Plain data holder for one row of pic_tag_table; PicTagDao copies its four fields to and from the
 * columns in declaration order.
 */
package com.velmenia.utracker.dao;

/**
 * The tag a user wrote on a picture.
 */
public class PicTag {

    /**
     * Null until insert; binding a null id lets the table's AUTOINCREMENT key pick the value,
     * which PicTagDao then writes back here.
     */
    private Long id;
    private int imageId;
    private String tag;
    private String picPath;

    public PicTag() {
    }

    public PicTag(Long id, int imageId, String tag, String picPath) {
        this.id = id;
        this.imageId = imageId;
        this.tag = tag;
        this.picPath = picPath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }
}
