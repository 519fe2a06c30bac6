/*
 * Groups a user row with goals, social counts and display switches; the counts default to zero and
 * the four Boolean switches default to true.
 */
package com.velmenia.utracker.vo;

import com.velmenia.utracker.dao.UserTable;

public class UserInfoVo implements IVo {

	public UserTable user = null;
	public GoalVo[] goals;
	public int newscnt = 0;
	public int followerscnt = 0;
	public int fanscnt = 0;
	public int isfollow = 0;
	public int commentcnt = 0;
	public int diggcnt = 0;
	public int moneypoint = 0;
	public Boolean isShowNews = true;
	public Boolean isShowMsg = true;
	public Boolean isShowStore = true;
	public Boolean isShowUbi = true;
	public String phoneinfo;
}
