package com.velmenia.utracker.widget.datepick.date;

/**
 * The date picker's dialog, as far as DatePickerController names it: the listener type that its
 * container registers. Nothing in the app opens the picker yet.
 */
public class DatePickerDialog {

    /**
     * Told when the selected date changes.
     */
    public interface OnDateChangedListener {
        public void onDateChanged();
    }
}
