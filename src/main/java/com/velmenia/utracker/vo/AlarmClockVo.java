/*
 * Alarm clock settings: time of day, repeat days, sound, on/off flag and linked goals.
 */
package com.velmenia.utracker.vo;

import com.velmenia.utracker.dao.Goal;

/**
 * 闹钟对象
 *
 */
public class AlarmClockVo implements IVo {

    public int id;
    public String name = "";
    public int hours;
    public int minutes;
    public boolean isRepeat = false; // 是否重复
    public int[] repertDay; // 重复日期
    public int soundId;
    public boolean isOpen = false; // 是否开启(包含update)
    /**
     * Goals tied to this alarm; the field is null until it is assigned.
     */
    public Goal[] goalList;

}
