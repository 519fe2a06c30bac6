/*
 * Parses "yyyy-MM-dd HH:mm:ss" strings and turns timestamps into relative Chinese labels measured
 * against the current clock. getInterval feeds its parsed time into getIntervalFromLong, which
 * falls back to DateUtil.formatDate3 for times older than the one-week band. Parsing with a
 * ParsePosition returns null instead of throwing, so a bad string fails at the following getTime
 * call and lands in the catch.
 */
package com.velmenia.utracker.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IntervalUtil {

	/**
	 * 转化成更友好的描述法
	 * @param createtime
	 * @return
	 */
	public static String getInterval(String createtime) {
		// 将日期字符串转换成日期格式
		try {
			// On any parse failure the input string is returned unchanged.
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ParsePosition pos = new ParsePosition(0);
			Date d1 = sd.parse(createtime, pos);
			createtime = getIntervalFromLong(d1.getTime());
		} catch (Exception e) {
		}
		return createtime;

	}

	/**
	 * 转成时间戳
	 * @param createtime
	 * @return
	 */
	public static long getInterval1(String createtime) {
		// 将日期字符串转换成日期格式
		long time = 0;
		// An unparsable string leaves the result at 0.
		try {
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ParsePosition pos = new ParsePosition(0);
			Date d1 = sd.parse(createtime, pos);
			time = d1.getTime();
		} catch (Exception e) {
		}
		return time;

	}

	/**
	 * 比较相差的日期
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public static int getGapCount(Date startDate, Date endDate) {
		// Signed day count between the two dates' midnights; an end date before the start gives a
		// negative value.
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTime(startDate);
		fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
		fromCalendar.set(Calendar.MINUTE, 0);
		fromCalendar.set(Calendar.SECOND, 0);
		fromCalendar.set(Calendar.MILLISECOND, 0);

		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTime(endDate);
		toCalendar.set(Calendar.HOUR_OF_DAY, 0);
		toCalendar.set(Calendar.MINUTE, 0);
		toCalendar.set(Calendar.SECOND, 0);
		toCalendar.set(Calendar.MILLISECOND, 0);

		int days = (int) ((toCalendar.getTime().getTime() - fromCalendar
				.getTime().getTime()) / (1000 * 60 * 60 * 24));

		return days;
	}

	/**
	 * 将时间戳转成更友好的描述法
	 * @param createtime
	 * @return
	 */
	public static String getIntervalFromLong(long createtime) {

		// new Date()为获取当前系统时间
		long time = new Date().getTime();
		String interval;
		try {

			// A future timestamp gives a negative difference, which also falls under the first
			// label.
			long time1 = time - createtime;
			if (time1 / 1000 < 300) {
				interval = "刚刚";
			} else if (time1 / (1000 * 60) < 60 && time1 / (1000 * 60) > 0) {
				// 分钟
				int m = (int) ((time1 % (1000 * 60 * 60)) / (1000 * 60));
				// This branch covers 5 to 59 minutes, since anything under 300 seconds is taken
				// above; 10 minutes gives "10分钟前".
				interval = m + "分钟前";
			} else if (time1 / (1000 * 60 * 60) < 24
					&& time1 / (1000 * 60 * 60) >= 1) {
				// 小时
				int h = (int) (time1 / (1000 * 60 * 60));
				interval = h + "小时前";
			} else if (time1 / (1000 * 60 * 60) >= 24
					&& time1 / (1000 * 60 * 60) < 48) {
				interval = "昨天";
			} else if (time1 / (1000 * 60 * 60) >= 48
					&& time1 / (1000 * 60 * 60) < 72) {
				interval = "前天";
			} else if (time1 / (1000 * 60 * 60) >= 72
					&& time1 / (1000 * 60 * 60) < 96) {
				interval = "3天前";
			} else if (time1 / (1000 * 60 * 60) >= 96
					&& time1 / (1000 * 60 * 60) < 120) {
				interval = "4天前";
			} else if (time1 / (1000 * 60 * 60) >= 120
					&& time1 / (1000 * 60 * 60) < 144) {
				interval = "5天前";
			} else if (time1 / (1000 * 60 * 60) >= 144
					&& time1 / (1000 * 60 * 60) < 168) {
				interval = "6天前";
			} else if (time1 / (1000 * 60 * 60) >= 168
					&& time1 / (1000 * 60 * 60) < 1176) {
				// From 168 to 1175 hours, about 7 to 49 days, every difference reads "1周前";
				// anything later prints the date itself.
				interval = "1周前";
			} else {
				interval = DateUtil.formatDate3(new Date(createtime));
			}
		} catch (Exception e) {
			interval = "";
		}
		return interval;
	}
	
	/**
	 * Input is milliseconds: 45,000 gives "45秒", 150,000 gives "2分", 3,900,000 gives "1小时5分", and
	 * 7,200,000 gives "2小时0分", because the hour form always appends minutes.
	 */
	public static String getTotal(long time) {
		String title;
		if ((time / 1000 < 60) && (time/1000 >=0))
			{ 
				title = Long.toString(time / 1000) + "秒";
			}
			else if((time/1000 >=60) && ((time / 3600000) < 1))
			title = Long.toString(time / 1000 / 60) + "分";
			else
			 { title = Long.toString(time / 3600000) + "小时"
					+ Long.toString((time % 3600000) / 60 / 1000) + "分";
			 }
		return title;
	}
	
	public static int compareTwoDates(String s1, String s2) {
		try {

			// A parse failure yields null and throws at the comparison, which is logged and
			// returns 0, the same answer as equal dates.
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ParsePosition pos = new ParsePosition(0);
			Date d1 = sd.parse(s1, pos);
		
			SimpleDateFormat sd1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ParsePosition pos1 = new ParsePosition(0);
			Date d2 = sd1.parse(s2, pos1);
			
			if (d1.after(d2))
				return 1;
			else if (d1.before(d2))
				return -1;
			else
				return 0;
		} catch (Exception e) {
			ULog.log("parse date error");
		}
		return 0;
	}

}
