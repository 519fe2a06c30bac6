package com.velmenia.utracker.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velmenia.utracker.utils.DateUtil;

import java.util.ArrayList;

/**
 * Line chart: one line per data list over evenly spaced bottom labels, the i-th value at the i-th
 * label, scaled so that the largest value reaches the top. Values are seconds and their popups
 * read as durations, unless setUseOriginalLabel(true) shows the numbers as given. setShowPopup(1)
 * puts a popup over every dot; otherwise only the selected dot has one.
 */
public class LineView extends View {
	private static final int[] LINE_COLORS = { 0xff3fa0de, 0xffee7942, 0xff6ab04c };
	private static final int SELECTED_COLOR = 0xffe74c3c;

	private ArrayList<String> bottomTextList = new ArrayList<String>();
	private ArrayList<ArrayList<Integer>> dataLists = new ArrayList<ArrayList<Integer>>();
	private boolean drawDotLine = true;
	private int showPopup;
	private boolean useOriginalLabel;
	private int selectedDot = -1;

	private final float dp;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DashPathEffect dash;

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = getResources().getDisplayMetrics().density;
		paint.setTextSize(11 * dp);
		paint.setTextAlign(Paint.Align.CENTER);
		dash = new DashPathEffect(new float[] { 4 * dp, 4 * dp }, 0);
	}

	/** Dashed lines from each dot down to the labels. */
	public void setDrawDotLine(boolean drawDotLine) {
		this.drawDotLine = drawDotLine;
		invalidate();
	}

	public void setShowPopup(int showPopup) {
		this.showPopup = showPopup;
		invalidate();
	}

	public void setUseOriginalLabel(boolean useOriginalLabel) {
		this.useOriginalLabel = useOriginalLabel;
		invalidate();
	}

	public void setBottomTextList(ArrayList<String> bottomTextList) {
		this.bottomTextList = bottomTextList;
		invalidate();
	}

	public void setDataList(ArrayList<ArrayList<Integer>> dataLists) {
		this.dataLists = dataLists;
		invalidate();
	}

	/** Marks the dot at this index on every line and gives it a popup. */
	public void setNthDotSelected(int index) {
		this.selectedDot = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = bottomTextList.size();
		int max = 1;
		for (ArrayList<Integer> list : dataLists) {
			count = Math.max(count, list.size());
			for (Integer v : list)
				max = Math.max(max, v);
		}
		if (count == 0)
			return;
		float margin = 24 * dp;
		float step = count > 1 ? (getWidth() - 2 * margin) / (count - 1) : 0;
		float top = 28 * dp;
		float bottom = getHeight() - 24 * dp;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		for (int i = 0; i < bottomTextList.size(); i++)
			canvas.drawText(bottomTextList.get(i), margin + i * step, getHeight() - 8 * dp, paint);

		for (int l = 0; l < dataLists.size(); l++) {
			ArrayList<Integer> list = dataLists.get(l);
			int color = LINE_COLORS[l % LINE_COLORS.length];
			float lastX = 0, lastY = 0;
			for (int i = 0; i < list.size(); i++) {
				float x = margin + i * step;
				float y = bottom - (bottom - top) * list.get(i) / max;
				paint.setStrokeWidth(2 * dp);
				paint.setColor(color);
				if (drawDotLine) {
					paint.setPathEffect(dash);
					canvas.drawLine(x, y, x, bottom, paint);
					paint.setPathEffect(null);
				}
				if (i > 0)
					canvas.drawLine(lastX, lastY, x, y, paint);
				boolean selected = i == selectedDot;
				paint.setColor(selected ? SELECTED_COLOR : color);
				canvas.drawCircle(x, y, (selected ? 5 : 3) * dp, paint);
				if (showPopup == 1 || selected)
					canvas.drawText(useOriginalLabel ? String.valueOf(list.get(i))
							: DateUtil.getHumanReadableTime(list.get(i)), x, y - 8 * dp, paint);
				lastX = x;
				lastY = y;
			}
		}
	}
}
