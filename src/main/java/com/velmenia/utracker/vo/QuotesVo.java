/*
 * Quote text paired with its source name.
 */
package com.velmenia.utracker.vo;

/**
 * 名言对象
 *
 */
public class QuotesVo {

	public String info = "";
	public String fName = "";

	public QuotesVo(String info, String fName) {
		this.info = info;
		this.fName = fName;
	}
}
