/*
 * Inflates a title bar with a back area that finishes the host Activity, a title, an optional app
 * icon, an action slot shown either as text or as an image, and a second image button. Two red-dot
 * badges, one over each action button, are driven through RedPointTagImageView, so a badge hidden
 * for a key stays hidden in later calls to the show methods. The last of setActionButtonCallback
 * and setActionImageCallback decides which kind of action is shown.
 */
package com.velmenia.utracker.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmenia.utracker.R;

public class TopTitleBarView extends RelativeLayout {
	public TopTitleBarView(final Context context,AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.top_title_bar, this);
		// The cast requires an Activity context; a tap throws ClassCastException otherwise.
		findViewById(R.id.click_backBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity)context).finish();
			}
		});
		
		// The image action stays hidden until setActionImageCallback shows it.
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
		// Clears the action text too, so nothing is left of it if it is shown again.
		setActionName("");
		findViewById(R.id.tv_image).setOnClickListener(callback);
		findViewById(R.id.tv_image).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Empty: the listener is not stored and the back area keeps finishing the Activity.
	 */
	public void setBackButtonCallback(OnClickListener callback) {
	}
	
	public void setTitle(String title) {
		TextView tv = (TextView)findViewById(R.id.tv_title);
		tv.setText(title);
		tv.setVisibility(View.VISIBLE);
	}
	
	public void setAppIcon(int rid) {
		ImageView iv = (ImageView)findViewById(R.id.appIcon);
		iv.setImageResource(rid);
		iv.setVisibility(View.VISIBLE);
	}
	
	public void setAppIcon(Drawable dw) {
		ImageView iv = (ImageView)findViewById(R.id.appIcon);
		iv.setImageDrawable(dw);
		iv.setVisibility(View.VISIBLE);
	}
	
	public void setActionName(String title) {
		TextView tv = (TextView)findViewById(R.id.tv_action);
		tv.setText(title);
	}
	
	/**
	 * A value other than VISIBLE also disables the back area.
	 */
	public void setBackButtonVisible(int visible) {
		findViewById(R.id.iv_back_button).setVisibility(visible);
		
		if (visible == View.VISIBLE) {
			findViewById(R.id.click_backBtn).setEnabled(true);
		} else {
			findViewById(R.id.click_backBtn).setEnabled(false);
		}
	}
	
	public void hideActionTxt() {
		TextView tv = (TextView) findViewById(R.id.tv_action);
		tv.setVisibility(GONE);
	}
	
	public void setSecondImageAndCallback(int rid, OnClickListener listener) {
		ImageView iv = (ImageView) findViewById(R.id.iv_image_2);
		iv.setImageResource(rid);
		iv.setVisibility(VISIBLE);
		iv.setOnClickListener(listener);
	}
	
	/**
	 * The badge's visibility follows the stored flag for type, shown by default; the returned flag
	 * is discarded.
	 */
	public void showActionButtonPointTag(String type) {
		RedPointTagImageView.isShow(getContext(), type, findViewById(R.id.redPointV0));
	}
	public void hideActionButtonPointTag(String type) {
		RedPointTagImageView.hide(getContext(), type, findViewById(R.id.redPointV0));
	}
	
	public void showSecondActionButtonPointTag(String type) {
		RedPointTagImageView.isShow(getContext(), type, findViewById(R.id.redPointV1));
	}
	public void hideSecondActionButtonPointTag(String type) {
		RedPointTagImageView.hide(getContext(), type, findViewById(R.id.redPointV1));
	}
	
}
