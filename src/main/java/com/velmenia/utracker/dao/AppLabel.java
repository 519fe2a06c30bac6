/*
 * Holds one row of the app label table: an app's package name, its display label and its icon as
 * raw bytes, keyed by id.
 */
package com.velmenia.utracker.dao;

/**
 * The label and icon bytes of an installed app.
 */
public class AppLabel {

    /**
     * Null for a label that has not been saved yet; the DAO sets it to the new row id on insert.
     */
    private Long id;
    private String packageName;
    private String labelName;
    /**
     * Stored in a BLOB column. The setter keeps the array it is given, not a copy.
     */
    private byte[] iconData;

    public AppLabel() {
    }

    public AppLabel(Long id, String packageName, String labelName, byte[] iconData) {
        this.id = id;
        this.packageName = packageName;
        this.labelName = labelName;
        this.iconData = iconData;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public byte[] getIconData() {
        return iconData;
    }

    public void setIconData(byte[] iconData) {
        this.iconData = iconData;
    }
}
