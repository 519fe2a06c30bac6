/*
 * Holds one row of app_stat_table for AppStatDao. duration is a primitive long, so it defaults to
 * 0 and can never be null, which matches its NOT NULL column; the other fields are wrappers and
 * may be null.
 */
package com.velmenia.utracker.dao;

import java.util.Date;

/**
 * One foreground session of an app: its package, start and duration in seconds.
 */
public class AppStat {

    private Long id;
    private String packagename;
    /**
     * Held by reference; the DAO stores it as epoch milliseconds.
     */
    private Date start;
    private long duration;
    /**
     * Null stays distinct from false, both here and in the SYNC column.
     */
    private Boolean sync;

    public AppStat() {
    }

    public AppStat(Long id, String packagename, Date start, long duration, Boolean sync) {
        this.id = id;
        this.packagename = packagename;
        this.start = start;
        this.duration = duration;
        this.sync = sync;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }
}
