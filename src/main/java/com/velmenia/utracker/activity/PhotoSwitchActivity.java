/*
 * Shows the ImageInfoVo pictures passed in the "images" extra in a ViewPager, one to a page, each
 * loaded by path through the shared ImageLoader. The adapter builds each page when the pager asks
 * for it and removes it when the pager drops it. Tapping any picture finishes the activity.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.vo.ImageInfoVo;

import java.util.ArrayList;

/**
 * Pages through the pictures of the "images" extra (ImageInfoVo, read from imagePath), one to a
 * screen; tapping a picture closes the screen.
 */
public class PhotoSwitchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_time_view);

		final ArrayList<ImageInfoVo> images = getIntent().getParcelableArrayListExtra("images");
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so a view belongs
				// to a key only when both are the same object.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageV = new ImageView(PhotoSwitchActivity.this);
				// The stored path is prefixed with UConfig.SRC_FILE_HEAD to form the address the
				// loader reads, and the display options are the shared ones for attached images.
				ImageLoader.getInstance().displayImage(UConfig.SRC_FILE_HEAD + images.get(position).imagePath,
						imageV, UConfig.attachedImgLoaderOptions);
				imageV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(imageV);
				return imageV;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
