/*
 * Carries a single date, which the constructor sets.
 */
package com.velmenia.utracker.vo;

import java.util.Date;

public class TopCellVo implements IVo {
	
	public TopCellVo(Date date) {
		this.date = date;
	}

	/**
	 * 日期
	 */
	public Date date;
}
