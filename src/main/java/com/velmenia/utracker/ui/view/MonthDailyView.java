/*
 * Draws a weekly chart of mWeeks columns, each a stack of seven rounded horizontal strokes whose
 * lowest userCount strokes use one colour and the rest a background colour, with an MM/dd label
 * under each column. onLayout derives the column width from the view width, and onDraw paints
 * nothing until setData has supplied a list. The list needs at least mWeeks entries; a null entry
 * draws an all-background column with no label. setData does not request a redraw by itself.
 */
package com.velmenia.utracker.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.vo.AppDateVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MonthDailyView extends View {

	public static final int PADDING = 10;
	public static final int HEIGHT_GAP = 7;
	public static final int WIDTH_GAP = 10;
	public static final int HEIGHT_LINE = 20;
	
	private Paint mPaint;
	private Path mPath;
	private Context mContext;
	private int mWeeks = 5;
	private float mBarLength = 10;
	private List<AppDateVo> mData;
	
	public MonthDailyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPath = new Path();
		mContext = context;
	}
	
	public void setData(List<AppDateVo> data) {
		mData = data;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		width = width - 2 * PADDING;
		height = height - 2 * PADDING;
		// Example: a 500 px wide view leaves 480 after padding, minus 4 gaps of 10 gives 440, so
		// each of 5 columns is 88 px.
		mBarLength = (float) (width - (mWeeks - 1) * WIDTH_GAP) / mWeeks;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (mData != null) {
			canvas.drawColor(Color.TRANSPARENT);
			
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(HEIGHT_LINE);
			mPaint.setStrokeCap(Cap.ROUND);
			
			if (mData == null) {
				mData = new ArrayList<AppDateVo>();
			}
			
			for (int i = 0; i < mWeeks; i++) {
				AppDateVo appDateVo = mData.get(i);
				int usersCount =0;
				if (appDateVo == null) {
					usersCount = 0;
				} else {
					usersCount = appDateVo.userCount;
				}
				float startX = i * mBarLength + i * WIDTH_GAP + PADDING;
				int j = 0;
				for (; j < usersCount; j++) {
					// Row j counts from the bottom and rows are 27 px apart: j = 0 gives y = 6*7 +
					// 6*20 + 10 + 10 = 184, j = 6 gives 20.
					float startY = (6 - j) * HEIGHT_GAP + (6 - j) * HEIGHT_LINE + PADDING + HEIGHT_LINE / 2;
					mPaint.setColor(getResources().getColor(R.color.tips_color3));
					mPath.reset();
					// The stroke is inset by PADDING at both ends of the column; the round caps
					// then add half the stroke width back on each side.
					mPath.moveTo(PADDING + startX, startY);
					mPath.lineTo(startX + mBarLength - PADDING, startY);
					canvas.drawPath(mPath, mPaint);
				}
				// Continues from where the lit rows stopped, filling the rest of the seven rows in
				// the background colour.
				for (; j < 7; j++) {
					float startY = (6 - j) * HEIGHT_GAP + (6 - j) * HEIGHT_LINE + PADDING + HEIGHT_LINE / 2;
					mPaint.setColor(getResources().getColor(R.color.line_background1));
					mPath.reset();
					mPath.moveTo(PADDING + startX, startY);
					mPath.lineTo(startX + mBarLength - PADDING, startY);
					canvas.drawPath(mPath, mPaint);
				}
			}
			
			// Reset clears the stroke style and width so the labels draw as plain filled text.
			mPaint.reset();
			mPaint.setTextSize(20);
			mPaint.setTypeface(UConfig.tf1);
			for (int i = 0; i < mWeeks; i++) {
				float center = ((i * mBarLength + i * WIDTH_GAP + PADDING) + (i * mBarLength + i * WIDTH_GAP + PADDING + mBarLength)) / 2;
				AppDateVo appDateVo = mData.get(i);
				if (appDateVo != null) {
					
					String str = new SimpleDateFormat("MM/dd").format(appDateVo.date);
					// Baseline is 27 px below the bottom of the row area: 10 + 6*7 + 7*20 + 27 =
					// 219.
					float startY = PADDING + (7 - 1) * HEIGHT_GAP + 7 * HEIGHT_LINE + 27;
					mPaint.setColor(Color.BLACK);
					canvas.drawText(str, center - mPaint.measureText(str) / 2, startY, mPaint);
				}
			}
		}
	}
}
