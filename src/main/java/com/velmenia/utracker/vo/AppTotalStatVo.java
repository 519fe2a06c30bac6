/*
 * Usage totals per package, with max fields defaulting to 100 and 10.
 */
package com.velmenia.utracker.vo;

public class AppTotalStatVo implements IVo {
    public String packageName;
    public int count;
    public long duration;
    public long maxDuration = 100;
    public int maxCount = 10;
}
