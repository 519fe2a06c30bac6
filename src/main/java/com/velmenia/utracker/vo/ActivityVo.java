/*
 * Holds an activity's details from apply window to end, with each time kept three ways: as a raw
 * string, a long and a display string.
 */
package com.velmenia.utracker.vo;

public class ActivityVo implements IVo{
	/**
	 * Codes stored in state, numbered in sequence from 0 to 5.
	 */
	public static final int STATE_DEFAULT = 0;
	public static final int STATE_APPLY_START = 1;
	public static final int STATE_APPLY_END = 2;
	public static final int STATE_START = 3;
	public static final int STATE_DOING = 4;
	public static final int STATE_END = 5;

	public int state;
	public int gid;
	public int id;
	public int type;
	public String aName;
	public String aDescribe;
	public String aPicSrc = "";
	public String applyStartTime;
	public String applyEndTime;
	public String startTime;
	public String endTime;
	/**
	 * The server time is kept beside the activity times, in the same three forms.
	 */
	public String serverTime;

	public long applyStartTimeNum;
	public long applyEndTimeNum;
	public long startTimeNum;
	public long endTimeNum;
	public long serverTimeNum;

	public String applyStartTimeStr;
	public String applyEndTimeStr;
	public String startTimeStr;
	public String endTimeStr;
	public String serverTimeStr;

	public int minNum;
	public int maxNum;
	public int currentNum;
	public int joined; //是否已经加入
	/**
	 * The money totals start at 0 until they are assigned.
	 */
	public int aTotalMoney = 0;
	public int applyMoney = 0;
	public int awardedMoney = 0;

	public String gname; //兴趣小组
}
