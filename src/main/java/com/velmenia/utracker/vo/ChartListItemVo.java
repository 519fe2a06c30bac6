/*
 * One chart list row: package, time slot, value, duration and duration cap.
 */
package com.velmenia.utracker.vo;

public class ChartListItemVo implements IVo {

    public String packageName;
    public int time;
    public long value;
    public long duration;
    public long durationMax;
}
