/*
 * Public-field holder pairing a goal id with its money point values.
 */
package com.velmenia.utracker.vo;

public class AchievableGoalVo {
	public int gid;
	public int moneyPoint;
	public int moneyPointMax;
	public int moneyPointTemp;
}
