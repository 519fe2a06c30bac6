/*
 * Activity money details: a show flag, a date and an Integer array.
 */
package com.velmenia.utracker.vo;

public class MoneyActivityDetailsVo implements IVo{
	public int show;
	public String date;
	public Integer[] list;
}
