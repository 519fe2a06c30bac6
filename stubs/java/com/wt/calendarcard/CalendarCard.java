/*
 * Small working replacement for the month calendar view of a calendar-card library
 * (com.wt.calendarcard), as GoalStatisticsActivity uses it: the current month as a grid of day
 * cells under the weekday names (weeks start on Sunday), each day drawn by its state;
 * setCellState marks a day.
 */
package com.wt.calendarcard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

public class CalendarCard extends View {
	public static final int STATE_SELETE_DAY = 1;
	private static final String WEEKDAYS = "日一二三四五六";
	/** The first day of the month shown. */
	private final Calendar month = Calendar.getInstance();
	private final int[] states = new int[32];
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG), mark = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		month.set(Calendar.DAY_OF_MONTH, 1);
		text.setTextAlign(Paint.Align.CENTER);
		mark.setColor(0xfff3bb00);
	}

	/** Sets the state of a day of the month shown (month 1 to 12); other months are not shown. */
	public void setCellState(int month, int day, int state) {
		if (month == this.month.get(Calendar.MONTH) + 1 && day >= 1 && day <= this.month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			states[day] = state;
			invalidate();
		}
	}

	/** Square cells: a header row and six weeks. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 7f, cellH = getHeight() / 7f;
		text.setTextSize(Math.min(cellW, cellH) * 0.4f);
		float baseline = (cellH - text.ascent() - text.descent()) / 2;
		text.setColor(Color.GRAY);
		for (int col = 0; col < 7; col++) {
			canvas.drawText(WEEKDAYS.substring(col, col + 1), cellW * (col + 0.5f), baseline, text);
		}
		int first = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			int cell = first + day - 1;
			float x = cellW * (cell % 7 + 0.5f), top = cellH * (cell / 7 + 1);
			boolean selected = states[day] == STATE_SELETE_DAY;
			if (selected) {
				canvas.drawCircle(x, top + cellH / 2, Math.min(cellW, cellH) * 0.4f, mark);
			}
			text.setColor(selected ? Color.WHITE : Color.DKGRAY);
			canvas.drawText(String.valueOf(day), x, top + baseline, text);
		}
	}
}
