/*
 * Enlarges an image in a dialog. show loads a local file path or a URL into the inner ImageView
 * through Universal Image Loader with the shared attached-image options, plays a scale-in
 * animation, and sets this view as the dialog's content. A tap anywhere on the view dismisses the
 * dialog.
 */
package com.velmenia.utracker.ui.item;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;

/**
 * 圖片放大展示view
 */
public class UImageView extends RelativeLayout {

	public static final String IMAGE_SOURCE_NET = "netSource";
	public static final String IMAGE_SOURCE_LOCAL = "localSource";
	private ImageView img;
	private AlertDialog dlg;

	public UImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.u_image_view_main, this);
		init();
	}

	private void init() {
		img = (ImageView) findViewById(R.id.imageV);
		// Clicks before any show find dlg null and do nothing.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dlg != null) {
					dlg.dismiss();
				}
			}
		});
	}

	public void show(View parent, String path) {
		Animation am = AnimationUtils.loadAnimation(getContext(), R.anim.scale_in);
		img.startAnimation(am);
		ImageLoader.getInstance().displayImage("file://" + path, img, UConfig.attachedImgLoaderOptions);
		// A fresh dialog is created on each call, and dlg then refers to the newest one, which is
		// the one a tap dismisses.
		dlg = new AlertDialog.Builder(getContext()).create();
		dlg.show();
		dlg.setContentView(this);
	}
	
	public void show(String url) {
		Animation am = AnimationUtils.loadAnimation(getContext(), R.anim.scale_in);
		img.startAnimation(am);
		ImageLoader.getInstance().displayImage(url, img, UConfig.attachedImgLoaderOptions);
		dlg = new AlertDialog.Builder(getContext()).create();
		dlg.show();
		dlg.setContentView(this);
	}
}
