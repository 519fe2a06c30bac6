/*
 * Shows one app's usage in a ViewPager with one page per day, using the package name from the
 * "APP" extra. init asks UUtils for every date that has stats for that package and wraps each one
 * in an AppDateVo. The inner adapter builds a page view from dataList at each position. The
 * package name "NO_ACTIVITY_FAKE_PACKAGE_NAME" switches both the title and the pages to rest-time
 * views. The top-bar calendar icon opens AllAppStatsActivity, and btn0 launches the app.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velmenia.utracker.R;
import com.velmenia.utracker.ui.item.OneAppStatisticsView;
import com.velmenia.utracker.ui.item.OneRestView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.AppUtil;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.AppDateVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppStatisticsActivity extends Activity {
	private String mPackageName;
	private Date mDate;
	private Context context;

	private ViewPager viewPager;
	private SmileyViwePageAdapter pagerAdapter;
	/**
	 * Shared with SmileyViwePageAdapter, whose getCount is its size. It must be filled before
	 * setAdapter runs.
	 */
	private List<AppDateVo> dataList = null;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.app_statistics_main);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		mDate = (Date) intent.getSerializableExtra("DATE");
		mPackageName = intent.getStringExtra("APP");
		TopTitleBarView topBar = (TopTitleBarView) findViewById(R.id.ll_top);
		topBar.setActionImageCallback(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AppStatisticsActivity.this,
						AllAppStatsActivity.class);
				startActivity(intent);
			}
		}, R.drawable.icon_calandar_blue);

		if (dataList == null) {
			dataList = new ArrayList<AppDateVo>();
		}

		List<Date> dateList = UUtils.getAllDaysWithStatsWithPackage(mPackageName);
		// When no date list comes back, nothing below runs. The pager, the title and the btn0
		// listener are then never set up.
		if (dateList != null) {
			for (int i = 0; i < dateList.size(); i++) {
				AppDateVo avo = new AppDateVo();
				avo.date = dateList.get(i);
				avo.packageName = mPackageName;
				// Every page carries the same package name; only the date differs.
				dataList.add(avo);
			}

			//左右滑动
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			pagerAdapter = new SmileyViwePageAdapter();
			viewPager.setAdapter(pagerAdapter);
			// getCount() is one past the last index, and ViewPager clamps it to the last page.
			// With 5 dates this opens page 4, the last entry of dataList.
			viewPager.setCurrentItem(pagerAdapter.getCount());
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i1) {
				}

				@Override
				public void onPageSelected(int i) {
				}

				@Override
				public void onPageScrollStateChanged(int i) {
				}
			});

			// The title uses the same package-name test as instantiateItem, so the title and the
			// pages always match the rest-time or app mode.
			if (mPackageName.equals("NO_ACTIVITY_FAKE_PACKAGE_NAME")) {
				topBar.setTitle("休息时间");
			} else {
				topBar.setAppIcon(UUtils.getPackageIconDrawable(context, mPackageName));
				topBar.setTitle(UUtils.getPackageLabel(mPackageName, context));
			}

			findViewById(R.id.btn0).setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					AppUtil.startApp(context, mPackageName);
				}
			});
		}
	}

	private class SmileyViwePageAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the view that instantiateItem returned and added, so removing it
			// undoes that add.
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LinearLayout itemView = null;
			// A rest-time page gets OneRestView, and any other package gets OneAppStatisticsView.
			// Both are fed the AppDateVo for this position.
			if (mPackageName.equals("NO_ACTIVITY_FAKE_PACKAGE_NAME")) {
				OneRestView oForumView = new OneRestView(context, null);
				itemView = oForumView;
				oForumView.setData(dataList.get(position));
				container.addView(itemView);
			} else {
				final OneAppStatisticsView oneAppView = new OneAppStatisticsView(context, null);
				itemView = oneAppView;
				oneAppView.setData(dataList.get(position));
				container.addView(itemView);
			}
			return itemView;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// instantiateItem returns the page view itself as its key, so a plain equality check
			// matches a page to its key.
			return view.equals(o);
		}
	}
}
