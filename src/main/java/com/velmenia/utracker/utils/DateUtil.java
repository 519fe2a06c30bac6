/*
 * Date arithmetic and formatting helpers, all working in the default time zone and locale through
 * Calendar.getInstance and a new SimpleDateFormat per call. Day counts truncate both dates to
 * midnight before subtracting. The week helpers build on one another: getStartOfNextWeek and
 * getEndOfWeek offset the Sunday found by getStartOfWeek, which starts from getStartOfDay. Weekday
 * text comes from UConfig.weekDesc, indexed by Calendar's day of week.
 */
package com.velmenia.utracker.utils;

import com.velmenia.utracker.UConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static long getBetweenTime(long fromTime, long toTime){
		// Integer division truncates toward zero: 1500 ms gives 1, and -1500 gives -1 when toTime
		// comes first.
		return (toTime-fromTime)/1000;
	}

	//计算时间差，返回s
	public static long getBetweenSeconds(Date from, Date to){
		return getBetweenTime(from.getTime(), to.getTime());
	}

	/**
	 *  判断两个日期 是否为同一天
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		// Equal yyyyMMdd strings mean the same calendar date regardless of time of day; 23:59 and
		// 00:01 of the next day differ.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String s1 = sdf.format(date1);
		String s2 = sdf.format(date2);
        return s1.equals(s2);
	}

    public static String getChineseTime(Date d){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(d);
    }

    /**
     * 将时间转为中文表述，以秒为单位输入
     * @param total
     * @return
     */
    public static String getHumanReadableTime(long total){
        long t = total;
        // Input is seconds: 45 gives "45秒", 125 gives "2分" with seconds dropped, 3725 gives
        // "1小时2分", and 7200 gives "2小时" with no minute part; negative totals reach the last
        // branch.
        if ((t < 60) && (t>=0))
            return Long.toString(t)+"秒";
        else if((t>=60) && ((t/3600)<1))
            return Long.toString(t/60)+"分";
        else{
            long m = (t%3600)/60;
            String ret = Long.toString(t/3600)+"小时";
            if (m>0)
                ret+=Long.toString(m)+"分";
            return ret;
        }

    }

	public static Date getStartOfDay(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
	}
	
	/**
	 * Argument order does not matter and the result is never negative: 1 March 23:00 and 3 March
	 * 01:00 truncate to midnights two days apart, giving 2.
	 */
	public static int getIntervalDays(Date date1, Date date2) {
		Date min, max;

		if (date1.before(date2)) {
			min = date1;
			max = date2;
		} else {
			min = date2;
			max = date1;
		}

		Calendar calender = Calendar.getInstance();
		calender.setTime(min);
		calender.set(Calendar.HOUR_OF_DAY, 0);
		calender.set(Calendar.MINUTE, 0);
		calender.set(Calendar.SECOND, 0);
		calender.set(Calendar.MILLISECOND, 0);

		Calendar calender1 = Calendar.getInstance();
		calender1.setTime(max);
		calender1.set(Calendar.HOUR_OF_DAY, 0);
		calender1.set(Calendar.MINUTE, 0);
		calender1.set(Calendar.SECOND, 0);
		calender1.set(Calendar.MILLISECOND, 0);

		int days =(int) ((calender1.getTime().getTime() - calender.getTime()
				.getTime()) / (1000 * 60 * 60 * 24));

		return days;
	}
	
	public static String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(date);
	}

    public static String formatDate2(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd号");
        return sdf.format(date);
    }

    public static String formatDate3(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }
	public static String getDay(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		return sdf.format(date);
	}

	public static String getMonth(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM");
		return sdf.format(date);
	}

    public static String getReadableDescription(Date date){
        Calendar in = Calendar.getInstance();

        // Adding zero leaves today; each later add steps one more day back, so the checks run
        // today, yesterday, then the day before.
        in.add(Calendar.DATE,0);
        if (DateUtil.isSameDay(date, in.getTime())) {
            return "今天";
        }

        in.add(Calendar.DATE,-1);
        if (DateUtil.isSameDay(date, in.getTime())) {
            return "昨天";
        }

        in.add(Calendar.DATE,-1);
        if (DateUtil.isSameDay(date, in.getTime())) {
            return "前天";
        }else{
            Calendar row = Calendar.getInstance();
            row.setTime(date);
            // At this point in is two days back, so its year is the one compared: same year gives
            // "MM-dd", otherwise the locale's default date format.
            if(row.get(Calendar.YEAR) == in.get(Calendar.YEAR)){
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                return sdf.format(date);
            } else{
                return DateFormat.getDateInstance().format(date);
            }
        }
    }

    public static String getWeekDayDescription(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekDesc needs seven entries
        // with Sunday at index 0.
        return UConfig.weekDesc[dayInWeek-1];

    }

    public static Date getStartOfWeek(Date date){
        Calendar week_start =  Calendar.getInstance();
        // Midnight of the Sunday (DAY_OF_WEEK 1) on or before date, whatever the year's week
        // numbering: late December can lie in week 1 of the next year.
        week_start.setTime(getStartOfDay(date));
        week_start.add(Calendar.DATE, 1 - week_start.get(Calendar.DAY_OF_WEEK));

        return week_start.getTime();
    }

    public static Date getStartOfNextWeek(Date date){
        Date start = getStartOfWeek(date);
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(start);
        // Adding DATE through Calendar keeps the midnight time of day, giving the following Sunday
        // at 00:00.
        calendar.add(Calendar.DATE, 7);

        return calendar.getTime();

    }

    public static Date getEndOfWeek(Date date){
        Date start = getStartOfWeek(date);
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(start);
        // The result is Saturday at midnight, the start of the week's last day; getStartOfNextWeek
        // gives an exclusive bound that covers all of Saturday.
        calendar.add(Calendar.DATE,6);

        return calendar.getTime();
    }

    public static String convertDate(Date from, Date to, int basic) {
        // Minutes truncate and basic is a minute threshold: with basic 60, 150 minutes gives "2 时
        // 30 分", while exactly 60 stays "60 分" because the test is strict.
        Long minuteDifference = DateUtil.getBetweenSeconds(from, to) / 60;
        String dateString;

        if(minuteDifference > basic)
        {
            Long timeDifferenceHour = minuteDifference / 60;
            Long timeDifferenceMinute = minuteDifference % 60;
            dateString = timeDifferenceHour + " 时 " + timeDifferenceMinute + " 分";
        }
        else{
            dateString = minuteDifference + " 分";

        }
        return dateString;
    }

    /**
     * 星期日和星期六
     * @param date
     * @return
     */
    public static Boolean isWeekDate(Date date){
        String weekStr = DateUtil.getWeekDayDescription(date);
        // Indices 0 and 6 are Sunday and Saturday under the DAY_OF_WEEK mapping.
        if(weekStr.equals(UConfig.weekDesc[0]) || weekStr.equals(UConfig.weekDesc[6])){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Unlike getIntervalDays this keeps the sign: an end date before the start gives a negative
     * count.
     */
    public static int getGapCount(Date startDate, Date endDate) {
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

        return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24));
    }


}
