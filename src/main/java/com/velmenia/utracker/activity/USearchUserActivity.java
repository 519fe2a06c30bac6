/*
 * User search screen: the keyboard's search action sends the keyword to the server, and the result
 * fills a list inside a one-page ViewPager. onSearch shows a blocking progress dialog, logs the
 * keyword to StatService, and calls RestHttpClient.search; the callback hides the dialog and
 * stores the result in searchVo. setBtnState writes searchVo into the list for the current page,
 * and it runs after each successful search and on each page change. The pager adapter creates the
 * list view lazily and keeps it in userListView, so the same view is reused after it is removed.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.stat.StatService;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.item.XListCommonItem;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.SearchVo;

import java.util.Properties;

public class USearchUserActivity extends Activity{
	private Context context;
	private EditText searchView;
	private TextView txtSearch;
	private XListCommonItem userListView;
	private ProgressDialog loadingbar;
	private ViewPager viewPager;
	private SmileyPagerAdapter pagerAdapter;
	private SearchVo searchVo;
	/**
	 * Index of the selected pager page; setBtnState uses it to choose which list gets the results,
	 * and only 0 is handled.
	 */
	private int currentType = 0;

	protected void onStart() {
        super.onStart();        
    }
    protected void onStop() {
        super.onStop();        
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usearch_two);
		context = this;
		init();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();		
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			// The keyboard is hidden explicitly because finishing alone can leave it shown over
			// the previous screen.
			UUtils.hideSoftInput(context, searchView);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init()
	{
		loadingbar = new ProgressDialog(context);

		txtSearch = (TextView)findViewById(R.id.tv_search);
		txtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				finish();		
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				UUtils.hideSoftInput(context, searchView);
			}
		});
		
		searchView = (EditText)findViewById(R.id.searchView);
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch(actionId)
				{
				// Returning false lets the default action handling continue.
				case EditorInfo.IME_ACTION_SEARCH:
					onSearch();
					UUtils.hideSoftInput(context, searchView);
					break;
				}
				// The search action is handled above, but returning false still lets the editor's
				// default action run.
				return false;
			}
		});

		viewPager = (ViewPager)findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				currentType = position;
				setBtnState();
			}
		});
		pagerAdapter = new SmileyPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
	}
	
	private void onSearch()
	{
		String keyword = searchView.getText().toString();
		// An empty keyword shows a toast and stops before the dialog, the analytics event or the
		// request.
		if (keyword.isEmpty())
		{
			Toast.makeText(context, "搜索内容不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		loadingbar.show();
		loadingbar.setMessage("正在努力搜索中...");
		// The dialog cannot be cancelled, so the user waits until the success or failure callback
		// hides it.
		loadingbar.setCancelable(false);
		Properties prop = new Properties();  
		prop.setProperty("name",searchView.getText().toString());  
		StatService.trackCustomKVEvent(this,"userSearch",prop);
		RestHttpClient.search(searchView.getText().toString(), new OnJsonResultListener<SearchVo>() {
			@Override
			public void onSuccess(SearchVo input) {
				loadingbar.hide();
				USearchUserActivity.this.searchVo = input;
				setBtnState();
			}
			
			@Override
			public void onFailure(int errorCode) {
				loadingbar.hide();
			}
		});
	}
	
	private void setBtnState()
	{
		// Only page 0 exists, and its list is filled only once a search result has arrived; before
		// that the list keeps its contents.
		switch(currentType)
		{
		case 0:
			if (searchVo != null)
			{
				userListView.setData(searchVo.userVoList);
			}
			break;
		}
	}
	
	private class SmileyPagerAdapter extends PagerAdapter {
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
		}

		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			switch (position)
			{
			case 0:
				// The list view is built once and reused when the pager asks for page 0 again, so
				// results already set on it are kept.
				if (userListView == null)
				{
					userListView = new XListCommonItem(context, null);
				}
				view = userListView;
				break;
			}
			container.addView(view);
			return view;
		}

		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}

		public int getCount() {
			// A single page, so the pager shows only the user list and onPageSelected can report
			// only position 0.
			return 1;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}
}
