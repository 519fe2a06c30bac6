/*
 * Points-store screen that fetches a list of apps from the server and hands it to a list adapter.
 * onCreate builds the title bar and an XListView with pull-to-refresh and load-more turned off,
 * then calls loadMoreGift once. The asynchronous success callback replaces the adapter's data; a
 * failure leaves the list as it was.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.vo.AppVo;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.StoreVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoreActivity extends Activity {
	
	private XListView mListView;
	private XListAdapter mListAdapter;
	private TopTitleBarView topBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_main);
		topBar = (TopTitleBarView)findViewById(R.id.top_bar);
		topBar.setTitle("积分商城");
		topBar.hideActionTxt();
		
		mListAdapter = new XListAdapter(this);
		mListView = (XListView)findViewById(R.id.list_view);
		mListView.setAdapter(mListAdapter);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);

		loadMoreGift();
	}
	
	private void loadMoreGift(){
		RestHttpClient.getMoreApps(new OnJsonResultListener<AppVo[]>() {
			@Override
			public void onSuccess(AppVo[] input) {
				// Arrays.asList returns a fixed-size view, so the items are copied into an
				// ArrayList that the adapter can hold as a List of IVo.
				List<IVo> list = new ArrayList<IVo>(Arrays.asList(input));
				mListAdapter.setData(list);				
			}
			@Override
			public void onFailure(int errorCode) {
			}
		});
	}
	
	private class XListAdapter extends UBaseListAdapter {

		public XListAdapter(Context context) {
			super(context);			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			getItem(position);
			return LayoutInflater.from(context).inflate(R.layout.store_item_cell, null);
		}
	}
	
	private void initView(View view, StoreVo storeVo) {
		
	}
}
