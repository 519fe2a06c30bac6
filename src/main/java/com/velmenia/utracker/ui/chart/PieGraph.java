/*
 * Draws values as a donut chart whose slices can be dragged around the center or tapped to turn
 * them to the bottom. Slices get back-to-back start angles in proportion to their values. A
 * separate rotation in touchRotateAngle is folded into those start angles at the next touch-down.
 * show() sorts and orients the slices and runs a two-second grow animation before normal drawing
 * begins, and nothing is drawn before it. Whenever a rotation ends or a drag moves, the slice at
 * the bottom point (90°, since canvas y points down) is found, and a registered listener is told
 * when it changes.
 */
package com.velmenia.utracker.ui.chart;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;

import com.velmenia.utracker.utils.ULog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PieGraph extends View implements OnGestureListener {
	/**
	 * Receives the slice now at the bottom of the ring, or null when no slice covers that angle.
	 */
	public interface OnPieChartListener {
		void onSlicePointed(PieSlice slice);
	}

	private ArrayList<PieSlice> slices = new ArrayList<PieSlice>();

	private Paint paint = new Paint();
	private Path path = new Path();
	private boolean touchEnabled = true;

	private GestureDetector gestureDetector;

	private OnPieChartListener listener;

	private float radius;
	private float innerRadius;
	private float centerX;
	private float centerY;

	private RectF outerRect = new RectF();
	private RectF innerRect = new RectF();

	/**
	 * Extra rotation in degrees added to every slice's start angle while drawing; drags and
	 * animations change only this, and touch-down folds it into the slices and resets it to 0.
	 */
	private float touchRotateAngle;
	/**
	 * Touch angle at touch-down, so a move's rotation is the angle swept since then.
	 */
	private float touchDownAngle;

	private float touchDownX;
	private float touchDownY;

	private int indexSelected = -1;

	/**
	 * Index of the slice last reported at the bottom; it starts at 0, so the first report happens
	 * only when another index (or -1) is found.
	 */
	private int bottomSliceIndex;

	/**
	 * Ring width in pixels; onLayout reads it, so a change takes effect at the next layout.
	 */
	private float thickness = 150f;
	private boolean showMiddleText = false;
	private String middleText;

	public static final int STATE_NOT_SHOWN = 0;
	public static final int STATE_STARTUP_ANIMATION = 1;
	public static final int STATE_NORMAL = 2;

	private int pieDrawingState = STATE_NOT_SHOWN;

	/**
	 * The last rotation animator started; a touch-down while it runs is ignored.
	 */
	private ValueAnimator rotationAnimator;

	/**
	 * Fraction from 0 to 1 of each slice's sweep drawn during the startup animation.
	 */
	private float startupAnimationPercent = 0;

	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);

		gestureDetector = new GestureDetector(context, this);
	}
	
	public void setTouchEnabled(boolean b){
		this.touchEnabled = b;
	}

	public void setTouchRotateAngle(float angle) {
		this.touchRotateAngle = angle;
	}

	public float getThickness() {
		return thickness;
	}

	public void setThickness(float thickness) {
		this.thickness = thickness;
	}

	public void setShowMiddleText(boolean showMiddleText) {
		this.showMiddleText = showMiddleText;
	}

	public void setMiddleText(String text) {
		this.middleText = text;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		int size = Math.min(width, height);

		// The circle fits the smaller side, and only a view wider than it is tall gets its center
		// shifted sideways; 600x400 gives center (300, 200), radius 200 and, with thickness 150,
		// innerRadius 50.
		centerY = centerX = size / 2;
		if (width > height) {
			centerX += (width - height) / 2;
		}

		// 外圓半徑
		radius = (float) (size / 2);
		// 內圓半徑
		innerRadius = radius - thickness;

		outerRect.set(centerX - radius, centerY - radius, centerX + radius,
				centerY + radius);
		innerRect.set(centerX - innerRadius, centerY - innerRadius, centerX
				+ innerRadius, centerY + innerRadius);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// 透明背景
		canvas.drawColor(0x00000000);

		paint.reset();
		paint.setAntiAlias(true); // 設定畫圓滑
		path.reset();

		switch (pieDrawingState) {
			case STATE_NOT_SHOWN: {
				return; // 不畫圓餅圖
			}
			case STATE_STARTUP_ANIMATION: {
				// Slices are drawn back to back from the first one's start angle, each with only
				// its share of the sweep grown so far, so at percent 0.5 a 90° slice covers 45°
				// and the next starts right after it; show() enters this state only when there is
				// at least one slice.
				float lastAngle = getSlice(0).getStartAngle();
				for (final PieSlice slice : slices) {
					float sweep = slice.getAngleDuration()
							* startupAnimationPercent;
					paint.setColor(slice.getColor());
					path.reset();
					// Each ring segment is the outer arc traced forward, then the inner arc traced
					// backward from the segment's end, closed into one filled shape.
					path.arcTo(outerRect, lastAngle, sweep);
					path.arcTo(innerRect, lastAngle + sweep, -sweep);
					path.close();
					canvas.drawPath(path, paint);
					lastAngle += sweep;
				}
			}
				break;
			case STATE_NORMAL: {
				// 畫所有色扇
				for (final PieSlice slice : slices) {
					paint.setColor(slice.getColor());
					// A slice covering the whole circle is drawn as a stroke of width thickness
					// along the mid radius, which fills exactly the band between innerRadius and
					// radius.
					if (slice.getAngleDuration() >= 360f) {
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(thickness);
						canvas.drawCircle(centerX, centerY, (innerRadius + radius)/2, paint);
						paint.setStyle(Paint.Style.FILL);
					} else {
						path.reset();
						path.arcTo(outerRect, slice.getStartAngle()
								+ touchRotateAngle, slice.getAngleDuration());
						path.arcTo(innerRect, slice.getStartAngle()
								+ slice.getAngleDuration() + touchRotateAngle,
								-slice.getAngleDuration());
						path.close();
						canvas.drawPath(path, paint);
					}
				}
			}
				break;
		} // switch

		// Drawn whenever middleText is set; the baseline sits half the font's top extent below the
		// center (fm.top is negative), which roughly centers the text vertically.
		if (middleText != null) {
			paint.setColor(0xff1495f7);
			paint.setTextSize(30f);
			float width = paint.measureText(middleText);
			FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(middleText, centerX - width / 2, centerY - fm.top
					/ 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean b = false;
		if (touchEnabled) {
			// The detector handles taps through onSingleTapUp, so a tap's up event ends here and
			// the ACTION_UP branch below runs only for other gestures such as drags.
			if (gestureDetector.onTouchEvent(event)) {
				return true;
			} else {
				float x = event.getX();
				float y = event.getY();

				ULog.log("center: (" + centerX + ", " + centerY + ") => ("
						+ x + ", " + y + ")");

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A touch-down while a rotation animation runs returns false, so the view
						// does not receive the rest of that gesture.
						if (rotationAnimator != null && rotationAnimator.isRunning()) {
							return b;
						}
						// Folding the current rotation into the start angles before resetting
						// touchRotateAngle keeps the pie in place on screen, while the new drag
						// measures from zero.
						addAngleToSlices(touchRotateAngle);
						touchDownX = x;
						touchDownY = y;
						touchDownAngle = getAngleFromTouch(x, y);
						touchRotateAngle = 0;
						break;
					case MotionEvent.ACTION_MOVE:
						float moveAngle = getAngleFromTouch(x, y);

						// Rotation follows the finger: a touch-down at 30° followed by a move to
						// 80° gives 50°.
						this.touchRotateAngle = moveAngle - touchDownAngle;

						ULog.log("!!!!!!!!!! TOUCH ROTATE ANGLE: "
								+ touchRotateAngle);

						calculateBottomIndex();
						break;
					case MotionEvent.ACTION_UP:
						// Releasing a drag animates touchRotateAngle back to 0, returning the pie
						// to where it was at touch-down.
						addRotationAnimation(touchRotateAngle, 0);
						break;
				}
				postInvalidate();
				b = true;
			}
		}
		return b;
	}

	/**
	 * Gives each slice a sweep in proportion to its value and lays the slices end to end from 0°,
	 * overwriting any rotation stored in their start angles; values 1 and 3 give 90° from 0° and
	 * 270° from 90°.
	 */
	private void calculatePercentForSlices() {
		float total = 0f;
		float lastAngle = 0f;
		for (final PieSlice slice : slices) {
			total += slice.getValue();
		}

		for (final PieSlice slice : slices) {
			float angle = slice.getValue() / total * 360f;
			slice.setStartAngle(lastAngle);
			slice.setAngleDuration(angle);
			lastAngle += angle;
		}
	}

	/**
	 * Converts a point to degrees in [0, 360) around the center, measured clockwise on screen from
	 * the positive x axis because y grows downward, so a point straight below the center gives 90;
	 * when yDiff is 0 the result stays 0.
	 */
	private float getAngleFromTouch(float x, float y) {
		float ret = 0;
		float xDiff = x - centerX;
		float yDiff = y - centerY;

		if (yDiff != 0) {
			double atan2 = Math.atan2(yDiff, xDiff);

			atan2 = 180d * atan2 / 3.1415926535;

			if (atan2 < 0)
				atan2 += 360;

			ULog.log("atan2 angle: " + atan2);

			ret = (float) atan2;
		}

		return ret;
	}

	private int getSliceFromTouch(float angle) {
		return getSliceFromTouchWithOffsetAngle(angle, 0);
	}

	/**
	 * Returns the index of the first slice whose range, shifted by offsetAngle and normalized,
	 * contains angle, or -1 if none does. Bounds are inclusive, so an angle on a shared edge goes
	 * to the earlier slice. A range whose end normalizes below its start wraps past 360: with
	 * start 330 and end 30, angle 10 matches through the 0..end test.
	 */
	private int getSliceFromTouchWithOffsetAngle(float angle, float offsetAngle) {
		int ret = -1;

		ULog.log("        check slice: " + angle);

		int i = 0;
		for (final PieSlice slice : slices) {
			float startAngle = slice.getStartAngle();
			startAngle += offsetAngle;
			startAngle = normalizeAngle(startAngle);

			float endAngle = slice.getEndAngle();
			endAngle += offsetAngle;
			endAngle = normalizeAngle(endAngle);

			ULog.log("          slice: [" + startAngle + ", " + endAngle + "]");

			if (startAngle <= endAngle) {
				if (startAngle <= angle && angle <= endAngle) {
					ret = i;
					break;
				}
			} else {
				// slice wraps around 360°
				if (0f <= angle && angle <= endAngle || startAngle <= angle
						&& angle <= 360f) {
					ret = i;
					break;
				}
			}

			i++;
		}
		return ret;
	}

	/**
	 * Bakes a rotation into every slice's start angle, kept in [0, 360); sweeps are unchanged.
	 */
	private void addAngleToSlices(float angle) {
		if (angle != 0) {
			for (final PieSlice slice : slices) {
				float newStartAngle = angle + slice.getStartAngle();
				newStartAngle = normalizeAngle(newStartAngle);
				slice.setStartAngle(newStartAngle);
			}
		}
	}

	/**
	 * Wraps a finite angle into [0, 360) by whole turns: -30 becomes 330 and 725 becomes 5.
	 */
	private float normalizeAngle(float originAngle) {
		float newStartAngle = originAngle;
		while (newStartAngle < 0 || newStartAngle >= 360f) {
			if (newStartAngle < 0) {
				newStartAngle += 360f;
			}
			if (newStartAngle >= 360f) {
				newStartAngle -= 360f;
			}
		}
		return newStartAngle;
	}

	/**
	 * Returns the live list, so changes made through it skip the angle recalculation that the
	 * mutators below perform.
	 */
	public ArrayList<PieSlice> getSlices() {
		return slices;
	}

	/**
	 * Keeps the caller's list itself and recomputes every slice's angles from the values.
	 */
	public void setSlices(ArrayList<PieSlice> slices) {
		this.slices = slices;
		calculatePercentForSlices();
		postInvalidate();
	}

	/**
	 * A negative index, such as the -1 from a failed slice lookup, yields null instead of
	 * throwing.
	 */
	public PieSlice getSlice(int index) {
		return index < 0 ? null : slices.get(index);
	}

	public void addSlice(PieSlice slice) {
		slices.add(slice);
		calculatePercentForSlices();
		postInvalidate();
	}

	public void setOnPieChartListener(OnPieChartListener listener) {
		this.listener = listener;
	}

	public void removeSlices() {
		for (int i = slices.size() - 1; i >= 0; i--) {
			slices.remove(i);
		}
		calculatePercentForSlices();
		postInvalidate();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// The tap's down event has already folded the rotation into the start angles through
		// onTouchEvent, so matching with no offset finds the slice as drawn.
		PieSlice slice = getSlice(getSliceFromTouch(getAngleFromTouch(
				e.getX(), e.getY())));
		if (slice == null) {
			return true;
		}
		// Rotation that brings the slice's middle to 90°, the bottom: a slice starting at 0 with
		// sweep 60 gets delta 60, moving its middle from 30° to 90°.
		float delta = 90 - slice.getStartAngle() - slice.getAngleDuration()
				/ 2;
		addRotationAnimation(touchRotateAngle, delta);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	private void calculateBottomIndex() {
		// Finds the slice drawn at the bottom (90°) under the current rotation; the listener fires
		// only on a change and can receive null when the lookup returns -1.
		int index = getSliceFromTouchWithOffsetAngle(90, touchRotateAngle);
		if (bottomSliceIndex != index && listener != null)
			listener.onSlicePointed(getSlice(index));
		bottomSliceIndex = index;
	}

	/**
	 * Animates touchRotateAngle from start to end over 1.5 s, redrawing on each frame and
	 * reporting the bottom slice when it ends; equal endpoints start nothing, and the stored
	 * animator lets touch-down tell that a rotation is running.
	 */
	private void addRotationAnimation(float start, float end) {
		if (start != end) {
			final ValueAnimator anim = ValueAnimator.ofFloat(start, end);
			anim.addUpdateListener(new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					Float value = (Float) valueAnimator.getAnimatedValue();
					if (value != null) {
						setTouchRotateAngle(value);
						postInvalidate();
					}
				}
			});
			anim.addListener(new AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					calculateBottomIndex();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			anim.setDuration(1500);
			rotationAnimator = anim;
			anim.start();
		}
	}

	/**
	 * Set by show() and its animator; STATE_NOT_SHOWN makes onDraw return before drawing anything,
	 * middle text included.
	 */
	public void setPieDrawingState(int pieDrawingState) {
		this.pieDrawingState = pieDrawingState;
	}

	public void setStartupAnimationPercent(float startupAnimationPercent) {
		this.startupAnimationPercent = startupAnimationPercent;
	}

	/**
	 * Sorts the slices largest first, recomputes their angles and rotates them so the largest
	 * slice's middle sits at the bottom, then grows the ring over 2 s before switching to normal
	 * drawing; with no slices it does nothing. For values 3 and 1, the larger slice gets 270° and
	 * delta -45, so it starts at 315° and its middle lands at 90°.
	 */
	public void show() {
		if (slices.size() > 0) {
			Collections.sort(slices, new Comparator<PieSlice>() {

				@Override
				public int compare(PieSlice slice1, PieSlice slice2) {
					// Returning a negative number when slice1 is larger gives descending order;
					// equal values keep their order because Collections.sort is stable.
					if (slice1.getValue() < slice2.getValue()) {
						return 1;
					} else if (slice1.getValue() > slice2.getValue()) {
						return -1;
					}
					return 0;
				}
			});

			calculatePercentForSlices();
			PieSlice largestSlice = getSlice(0);
			float delta = 90 - largestSlice.getStartAngle()
					- largestSlice.getAngleDuration() / 2;
			addAngleToSlices(delta);

			setPieDrawingState(PieGraph.STATE_STARTUP_ANIMATION);

			ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
			anim.addUpdateListener(new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					Float value = (Float) valueAnimator.getAnimatedValue();
					if (value != null) {
						setStartupAnimationPercent(value);
						postInvalidate();
					}
				}
			});
			anim.addListener(new AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					setPieDrawingState(PieGraph.STATE_NORMAL);
					postInvalidate();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			anim.setDuration(2000);
			anim.start();
		}
	}
}
