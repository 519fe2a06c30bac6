/*
 * Lists the apps that the server returns from getMoreApps, one row per app, on a screen whose
 * title bar has no action text. The adapter starts empty and is filled once, when the single
 * request made at creation succeeds. A failed request leaves the list empty.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.os.Bundle;

import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.vo.AppVo;
import com.velmenia.utracker.vo.IVo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 更多游戏：服务器推荐的应用（getMoreApps），每个一行 AppItem，可下载
 */
public class MoreGameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_game_main);
		TopTitleBarView topBar = (TopTitleBarView) findViewById(R.id.top_bar);
		topBar.setTitle("更多游戏");
		topBar.hideActionTxt();

		final UBaseListAdapter adapter = new UBaseListAdapter(this);
		XListView listView = (XListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		// Both pull gestures are off, so the list never asks to refresh or load more, and the
		// request below is its only source of data.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);

		RestHttpClient.getMoreApps(new OnJsonResultListener<AppVo[]>() {
			@Override
			public void onSuccess(AppVo[] input) {
				adapter.setData(new ArrayList<IVo>(Arrays.asList(input)));
			}

			@Override
			public void onFailure(int errorCode) {
			}
		});
	}
}
