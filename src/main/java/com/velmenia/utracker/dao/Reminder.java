/*
 * Plain data holder for one row of reminder_table; ReminderDao copies its nine fields to and from
 * the columns in declaration order. id, name, hours, minutes, repeatDay and goalList may be null
 * and map to nullable columns. isRepeat, isOpen and soundId are primitive, map to NOT NULL columns
 * and are 0 in a new object.
 */
package com.velmenia.utracker.dao;

import com.velmenia.utracker.vo.IVo;

/**
 * 提醒 (闹钟)
 */
public class Reminder implements IVo {

    /**
     * Null until insert; ReminderDao then sets it to the row id SQLite generated.
     */
    private Long id;
    private String name;
    /**
     * Integer, not int, so hours and minutes can be absent; no range is checked here.
     */
    private Integer hours;
    private Integer minutes;
    private int isRepeat;
    private String repeatDay;
    private int isOpen;
    private int soundId;
    /**
     * Kept as one TEXT column; this class does not parse it.
     */
    private String goalList;

    public Reminder() {
    }

    public Reminder(Long id, String name, Integer hours, Integer minutes, int isRepeat, String repeatDay, int isOpen, int soundId, String goalList) {
        this.id = id;
        this.name = name;
        this.hours = hours;
        this.minutes = minutes;
        this.isRepeat = isRepeat;
        this.repeatDay = repeatDay;
        this.isOpen = isOpen;
        this.soundId = soundId;
        this.goalList = goalList;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getHours() {
        return hours;
    }

    public void setHours(Integer hours) {
        this.hours = hours;
    }

    public Integer getMinutes() {
        return minutes;
    }

    public void setMinutes(Integer minutes) {
        this.minutes = minutes;
    }

    public int getIsRepeat() {
        return isRepeat;
    }

    public void setIsRepeat(int isRepeat) {
        this.isRepeat = isRepeat;
    }

    public String getRepeatDay() {
        return repeatDay;
    }

    public void setRepeatDay(String repeatDay) {
        this.repeatDay = repeatDay;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public int getSoundId() {
        return soundId;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    public String getGoalList() {
        return goalList;
    }

    public void setGoalList(String goalList) {
        this.goalList = goalList;
    }
}
