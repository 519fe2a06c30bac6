/*
 * A small dropdown menu shown in a PopupWindow. Its one entry reports a tap to callBackHandler as
 * a message with what 1 and arg1 MENU_MORE_BTN, then dismisses the popup. show must run before
 * close, because close uses the window that show creates.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velmenia.utracker.R;

public class TimeMenuPopup extends LinearLayout {
	public static final int MENU_MORE_BTN = 1;
	public Handler callBackHandler;
	private PopupWindow popW;
	public TimeMenuPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.time_menu_popup_item,
				this);
		init();
	}

	private void init() {
		
		TextView moreStuffTxt = (TextView) findViewById(R.id.tv_more_stuff_entry);
		moreStuffTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickType(MENU_MORE_BTN);
			}
		});
	}
	/**
	 * Each call wraps this view in a new 200-pixel-wide focusable popup anchored to the parent's
	 * top-right corner, 50 pixels below y; x is not used.
	 */
	public void show(View parent, float x, float y) {
		
		Animation am = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_top_in2);
		
		startAnimation(am);
		
		popW = new PopupWindow(this, 200, LayoutParams.WRAP_CONTENT, true);
		popW.setBackgroundDrawable(null);
		
		popW.setOutsideTouchable(true);
		popW.setFocusable(true);
		popW.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, 0, (int) y + 50);
		
	}

	public void close() {
		popW.dismiss();
	}
	/**
	 * Without a handler the tap is ignored and the popup stays open.
	 */
	private void onClickType(int type) {
		if (callBackHandler != null) {
			Message msg = callBackHandler.obtainMessage();
			msg.arg1 = type;
			msg.what = 1;
			callBackHandler.sendMessage(msg);
			close();
		}
	}
}
