/*
 * Pairs a category id with its total time as a long.
 */
package com.velmenia.utracker.vo;

public class CategoryStatVo {
    public int categoryId;
    public long totalTime;
}
