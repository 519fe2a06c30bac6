/*
 * Holds one row of goal_table for GoalDao. The numeric fields and the two flags are primitives, so
 * they cannot be null and match their NOT NULL columns; the strings and createdDate are objects
 * and may be null. A Goal made with the no-arg constructor has every number at 0, pause false and
 * show true, while the full constructor takes show from its argument.
 */
package com.velmenia.utracker.dao;

import java.util.Date;

/**
 * 目标管理--本地保存的目标
 */
public class Goal {

    /**
     * Null for a goal that has not been inserted yet; GoalDao sets it to the new row id after
     * insert. It is separate from goalId, which the DAO stores as an ordinary integer column.
     */
    private Long id;
    private int goalId;
    private int type;
    private int modifier;
    /**
     * value1 and value2 are 64-bit and are stored in INTEGER columns without narrowing, unlike the
     * int fields, which are widened to long when bound.
     */
    private long value1;
    private long value2;
    private String name;
    private String extra;
    private String localExtra;
    private String subject;
    private String description;
    private String logo;
    private int color;
    /**
     * Stored as 1 or 0; any nonzero value read back counts as true.
     */
    private boolean pause;
    /**
     * Like the other int fields, these default to 0, are written as longs and are read back with
     * getInt.
     */
    private int condStartSeconds;
    private int condEndSeconds;
    private int position;
    /** A goal is shown unless the user hides it; the creation screens leave it so. */
    private boolean show = true;
    /**
     * Held by reference and may be null; the DAO stores it as epoch milliseconds, so a null date
     * becomes NULL in CREATED_DATE.
     */
    private Date createdDate;

    public Goal() {
    }

    /**
     * Takes all 19 fields in the order of the goal_table columns, which is the order
     * GoalDao.readEntity passes them in.
     */
    public Goal(Long id, int goalId, int type, int modifier, long value1, long value2, String name, String extra, String localExtra, String subject, String description, String logo, int color, boolean pause, int condStartSeconds, int condEndSeconds, int position, boolean show, Date createdDate) {
        this.id = id;
        this.goalId = goalId;
        this.type = type;
        this.modifier = modifier;
        this.value1 = value1;
        this.value2 = value2;
        this.name = name;
        this.extra = extra;
        this.localExtra = localExtra;
        this.subject = subject;
        this.description = description;
        this.logo = logo;
        this.color = color;
        this.pause = pause;
        this.condStartSeconds = condStartSeconds;
        this.condEndSeconds = condEndSeconds;
        this.position = position;
        this.show = show;
        this.createdDate = createdDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getGoalId() {
        return goalId;
    }

    public void setGoalId(int goalId) {
        this.goalId = goalId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getModifier() {
        return modifier;
    }

    public void setModifier(int modifier) {
        this.modifier = modifier;
    }

    public long getValue1() {
        return value1;
    }

    public void setValue1(long value1) {
        this.value1 = value1;
    }

    public long getValue2() {
        return value2;
    }

    public void setValue2(long value2) {
        this.value2 = value2;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getLocalExtra() {
        return localExtra;
    }

    public void setLocalExtra(String localExtra) {
        this.localExtra = localExtra;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean getPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public int getCondStartSeconds() {
        return condStartSeconds;
    }

    public void setCondStartSeconds(int condStartSeconds) {
        this.condStartSeconds = condStartSeconds;
    }

    public int getCondEndSeconds() {
        return condEndSeconds;
    }

    public void setCondEndSeconds(int condEndSeconds) {
        this.condEndSeconds = condEndSeconds;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
