package com.velmenia.utracker.widget.datepick.date;

/**
 * Functions we expect from the container of our DayPickerView and YearPickerView
 */
interface DatePickerController {

    public void onYearSelected(int year);

    public void onDayOfMonthSelected(int year, int month, int day);

    public void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    public void tryVibrate();

    public SimpleMonthAdapter.CalendarDay getSelectedDay();

    /**
     * These two years bound the selectable range. getMinYear should not exceed getMaxYear.
     */
    public int getMinYear();

    public int getMaxYear();

    public int getFirstDayOfWeek();
}
