/*
 * Shows each app's total usage for one day, for the date and package list passed in the "DATE" and
 * "APPS" extras. The totals are loaded on a background thread, sorted and then handed to the list
 * adapter. When the adapter reports a tapped app, this screen opens AppStatisticsActivity for that
 * app and date and then finishes itself.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velmenia.utracker.R;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.AppTotalStatVo;
import com.velmenia.utracker.vo.IVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AllAppStatsActivity extends Activity {
	/**
	 * Set from the "DATE" extra in init; it is used to load the totals and is passed on when an
	 * app is tapped.
	 */
	private Date mDate;
	private XListView mListView;
	private UBaseListAdapter mListAdapter;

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
		setContentView(R.layout.activity_all_app_stats);
		initTopBar();
		init();
	}

	private void initTopBar() {
		TopTitleBarView topBar = (TopTitleBarView) findViewById(R.id.top_bar);
		topBar.setTitle("应用组使用情况");
		topBar.setActionName("");
	}

	private void init() {
		Intent intent = getIntent();
		
		mListView = (XListView) findViewById(R.id.listView);
		// The list is filled once, so pull-to-refresh and load-more are both turned off.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);

		mListAdapter = new UBaseListAdapter(this);
		mListView.setAdapter(mListAdapter);
		// The adapter's callback puts the tapped package name in msg.obj. This Handler is created
		// in init on the main thread, so onClickApp runs there.
		mListAdapter.setCallBackHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				onClickApp((String)msg.obj);
			}
		});

		mDate = (Date) intent.getSerializableExtra("DATE");
		final ArrayList<String> apps = intent.getStringArrayListExtra("APPS");
		new AsyncTask<Void, Void, List<IVo>>() {
			@Override
			protected List<IVo> doInBackground(Void... arg0) {
				// This runs inside doInBackground, away from the main thread; only onPostExecute
				// touches the adapter.
				List<IVo> totals = UUtils.getTotalStatInfo(apps, mDate);
				// Longest duration first, then highest count
				Collections.sort(totals, new Comparator<IVo>() {
					@Override
					public int compare(IVo lhs, IVo rhs) {
						// Each element is cast to AppTotalStatVo, so every item the loader returns
						// must be that type. For example, durations 500 and 300 sort as 500 then
						// 300. With equal durations, counts 5 and 2 sort as 5 then 2.
						AppTotalStatVo tvo1 = (AppTotalStatVo)lhs;
						AppTotalStatVo tvo2 = (AppTotalStatVo)rhs;
						if (tvo1.duration < tvo2.duration) {
							return 1;
						} else if (tvo1.duration > tvo2.duration) {
							return -1;
						} else if (tvo1.count < tvo2.count) {
							return 1;
						} else if (tvo1.count > tvo2.count) {
							return -1;
						}
						return 0;
					}
				});
				return totals;
			}

			@Override
			protected void onPostExecute(List<IVo> result) {
				mListAdapter.addDatas(result);
			}
		}.execute();
	}

	private void onClickApp(String app) {
		Intent intent = new Intent(this, AppStatisticsActivity.class);
		intent.putExtra("DATE", mDate);
		intent.putExtra("APP", app);
		startActivity(intent);
		// Finishing means Back from the detail screen skips this list.
		finish();
	}
}
