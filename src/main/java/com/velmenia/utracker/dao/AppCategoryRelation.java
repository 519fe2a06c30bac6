/*
 * Holds one row of the app-to-category table: an app's package name and the category id given to
 * it, keyed by id.
 */
package com.velmenia.utracker.dao;

/**
 * The category that the user gave an app.
 */
public class AppCategoryRelation {

    /**
     * Null until the row is inserted, when the DAO writes the new row id back here.
     */
    private Long id;
    private String packageName;
    /**
     * A primitive, so it is never null and starts at 0, matching its NOT NULL column.
     */
    private int categoryId;

    public AppCategoryRelation() {
    }

    public AppCategoryRelation(Long id, String packageName, int categoryId) {
        this.id = id;
        this.packageName = packageName;
        this.categoryId = categoryId;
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

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
