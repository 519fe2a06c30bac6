/*
 * Inflates a title bar with a back area, a title, an action slot that shows either a text button
 * or an image button, and a second image button. Tapping the back area finishes the host Activity.
 * setActionButtonCallback and setActionImageCallback each hide the other kind of action, so the
 * last one called decides which is shown.
 */
package com.velmenia.utracker.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmenia.utracker.R;

public class TopTitleBarBlueView extends RelativeLayout {
	
	public TopTitleBarBlueView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.top_title_bar_blue, this);
		// Casts the construction context to Activity, so a tap throws ClassCastException when the
		// view was built with any other context.
		findViewById(R.id.click_backBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity)context).finish();
			}
		});
		
		findViewById(R.id.tv_image).setVisibility(View.INVISIBLE);
	}
	
	public void setActionButtonCallback(OnClickListener callback) {
		findViewById(R.id.tv_image).setVisibility(View.INVISIBLE);
		findViewById(R.id.tv_action).setOnClickListener(callback);
		findViewById(R.id.tv_action).setVisibility(View.VISIBLE);
	}
	
	public void setActionImageCallback(OnClickListener callback, int rid) {
		findViewById(R.id.tv_action).setVisibility(View.INVISIBLE);
		ImageView iv = (ImageView) findViewById(R.id.tv_image);
		iv.setImageResource(rid);
		setActionName("");
		findViewById(R.id.tv_image).setOnClickListener(callback);
		findViewById(R.id.tv_image).setVisibility(View.VISIBLE);
	}
	
	/**
	 * The listener is ignored; the back area keeps finishing the Activity.
	 */
	public void setBackButtonCallback(OnClickListener callback) {
	}
	
	public void setTitle(String title) {
		TextView tv = (TextView)findViewById(R.id.tv_title);
		tv.setText(title);
		tv.setVisibility(View.VISIBLE);
	}
	
	public void setActionName(String title) {
		TextView tv = (TextView)findViewById(R.id.tv_action);
		tv.setText(title);
	}
	
	public void setBackButtonVisible(int visible) {
		findViewById(R.id.iv_back_button).setVisibility(visible);

		// Any value other than VISIBLE also disables the back area, so a hidden or invisible
		// button cannot be tapped.
		if (visible == View.VISIBLE) {
			findViewById(R.id.click_backBtn).setEnabled(true);
		} else {
			findViewById(R.id.click_backBtn).setEnabled(false);
		}
	}
	
	/**
	 * GONE, unlike INVISIBLE, gives the text's space back to the layout.
	 */
	public void hideActionTxt() {
		TextView tv = (TextView) findViewById(R.id.tv_action);
		tv.setVisibility(View.GONE);
	}
	
	public void setSecondImageAndCallback(int rid, OnClickListener listener) {
		ImageView iv = (ImageView) findViewById(R.id.iv_image_2);
		iv.setImageResource(rid);
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(listener);
	}
	
}
