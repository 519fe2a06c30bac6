/*
 * Plain data holder for one row of step_counter_table. StepCounterDao stores start and end as
 * epoch milliseconds and sync as 1, 0 or NULL, so those three may be null; steps is primitive with
 * a NOT NULL column and is 0 in a new object.
 */
package com.velmenia.utracker.dao;

import java.util.Date;

/**
 * Steps counted between start and end.
 */
public class StepCounter {

    /**
     * Null until insert, when StepCounterDao writes back the generated row id.
     */
    private Long id;
    private Date start;
    private Date end;
    private long steps;
    private Boolean sync;

    public StepCounter() {
    }

    public StepCounter(Long id, Date start, Date end, long steps, Boolean sync) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.steps = steps;
        this.sync = sync;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public long getSteps() {
        return steps;
    }

    public void setSteps(long steps) {
        this.steps = steps;
    }

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }
}
