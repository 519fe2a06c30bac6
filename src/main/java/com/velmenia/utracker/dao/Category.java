/*
 * Holds one row of category_table, which has only its generated id.
 */
package com.velmenia.utracker.dao;

/**
 * An app category.
 */
public class Category {

    private Long id;

    public Category() {
    }

    public Category(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
