/*
 * Lists the days that have stats and returns the one the user taps. showDays builds one
 * DateSelectionItemView per date from UUtils.getAllDaysWithStats and marks the last row. Tapping a
 * row puts its date under "date" with result code 100 and also stores it in UConfig.chooseDate.
 * The today button returns the current time under "date" with the same code and leaves
 * UConfig.chooseDate alone, while the back button finishes with no result.
 */
package com.velmenia.utracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.ui.item.DateSelectionItemView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.UUtils;

import java.util.Date;
import java.util.List;

public class DateSelectionActivity extends FragmentActivity {
	private LinearLayout mDateLayout;
	private TextView mTitle;
	private Button btnToday;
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
		setContentView(R.layout.activity_date_selection);
		initTopBar();
		btnToday=(Button)findViewById(R.id.btn_today);
		btnToday.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
		        Bundle bundle = new Bundle();  
		        bundle.putSerializable("date", new Date());  
		        intent.putExtras(bundle);  
		        // Result code 100 is also used by onClickDateItem, so a caller cannot tell a today
		        // tap from a list pick by code alone.
		        DateSelectionActivity.this.setResult(100, intent);  
		        DateSelectionActivity.this.finish();  
				
			}});
		
		this.mDateLayout = (LinearLayout) this.findViewById(R.id.dateView);
		RelativeLayout dateRv = (RelativeLayout) this.findViewById(R.id.dateRv);
		// Keeps the date area at least one screen wide; while UConfig.screenWidth is still 0 this
		// sets no minimum.
		dateRv.setMinimumWidth(UConfig.screenWidth);
		this.mTitle = (TextView) this.findViewById(R.id.tv_title);
		//加载日期列表
		this.showDays();
	}
	private void initTopBar() {

		TopTitleBarView mTopTitleBarView = (TopTitleBarView) findViewById(R.id.top_bar);
		mTopTitleBarView.setBackButtonCallback(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopTitleBarView.setTitle("日期选择");
		mTopTitleBarView.setActionName("");
		

	}
    
	private void showDays() {
		List<Date> dates = UUtils.getAllDaysWithStats();

		// Cleared first so that calling showDays again rebuilds the list rather than appending to
		// it.
		this.mDateLayout.removeAllViews();
		this.mTitle.setText("选择日期");

		DateSelectionItemView dsi = null;
		for (Date date : dates) {
			DateSelectionItemView dateTv = new DateSelectionItemView(this, null);
			dateTv.setDate(date);
			dateTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickDateItem(v);
				}
			});
			this.mDateLayout.addView(dateTv, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Tracks the latest row so only the last one gets setLastItem. An empty date list
			// leaves dsi null, and that call is skipped.
			dsi = dateTv;
		}
		if (dsi != null) {
			dsi.setLastItem();
		}

	}
	
	public void onClickDateItem(View v) {
		// A view that is not a date row still closes the screen, but with no result set.
		if (v instanceof DateSelectionItemView) {
			DateSelectionItemView dsi = (DateSelectionItemView) v;
			Intent intent = new Intent();  
	        Bundle bundle = new Bundle();  
	        bundle.putSerializable("date", dsi.getDate());  
	        intent.putExtras(bundle);  
	        this.setResult(100, intent);  
	        UConfig.chooseDate=dsi.getDate();
		}
		finish();
	}
}
