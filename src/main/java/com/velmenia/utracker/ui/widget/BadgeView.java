package com.velmenia.utracker.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small red count over a corner of a target view, hidden until show(). The target is wrapped in
 * a frame that takes its place, size and id in its parent; a later badge on the same target
 * replaces the earlier one.
 */
public class BadgeView extends TextView {
	/** Positions 1 to 5: top left, top right, bottom left, bottom right, centre. */
	private static final int[] GRAVITY = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER };

	private static class Frame extends FrameLayout {
		Frame(Context context) {
			super(context);
		}
	}

	public BadgeView(Context context, View target) {
		super(context);
		float dp = getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTextSize(11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (16 * dp));
		setPadding((int) (4 * dp), 0, (int) (4 * dp), 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(8 * dp);
		setBackground(background);
		setVisibility(GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		Frame frame;
		if (parent instanceof Frame) {
			frame = (Frame) parent;
			frame.removeViews(1, frame.getChildCount() - 1);
		} else {
			frame = new Frame(context);
			frame.setId(target.getId());
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(frame, index, params);
			frame.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
		}
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, GRAVITY[1]));
	}

	public void setBadgePosition(int position) {
		((FrameLayout.LayoutParams) getLayoutParams()).gravity = GRAVITY[position - 1];
		requestLayout();
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
