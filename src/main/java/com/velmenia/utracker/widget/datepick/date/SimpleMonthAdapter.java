package com.velmenia.utracker.widget.datepick.date;

/**
 * The date picker's month adapter, as far as DatePickerController names it: the day it selects.
 */
public class SimpleMonthAdapter {

    /**
     * One day of the calendar; month counts from 0, as in java.util.Calendar.
     */
    public static class CalendarDay {
        public int year;
        public int month;
        public int day;
    }
}
