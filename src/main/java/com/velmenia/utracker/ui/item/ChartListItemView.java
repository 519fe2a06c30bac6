/*
 * Renders one row of an app-usage chart. The constructor inflates nothing, so the row's child
 * views exist only after setData. setData inflates chart_list_item_view, fills in the app's label
 * and icon from its package name, shows the value as a readable duration, and sizes a bar. getData
 * returns the last value object passed in.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmenia.utracker.R;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.ChartListItemVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;

public class ChartListItemView extends RelativeLayout implements IData{
	
	private Context mContext; 
	private ChartListItemVo data;

	public ChartListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void setCallHandler(Handler handler) {
		
	}

	@Override
	public void setData(IVo vo) {
		data = (ChartListItemVo) vo;
		
		LayoutInflater.from(mContext).inflate(R.layout.chart_list_item_view, this);
		
		TextView app_name = (TextView) findViewById(R.id.tv_app_name);
		app_name.setText(UUtils.getPackageLabel(data.packageName, mContext));
		
		TextView app_duration = (TextView) findViewById(R.id.tv_app_duration);
		app_duration.setText(DateUtil.getHumanReadableTime(data.value));
		
		ImageView app_icon = (ImageView) findViewById(R.id.iv_app_icon);
		UUtils.displayPackageIcon(mContext, data.packageName, app_icon);
		
		// bar width is proportional to this app's share of the longest duration
		ImageView bar = (ImageView) findViewById(R.id.iv_bar);
		// Example: a value of 300 with durationMax 1200 gives 0.25, so the bar is (int)(0.25 *
		// 800) = 200 wide. The cast to int drops any fraction.
		float fPercent = ((float)data.value) / data.durationMax ;
		int width = (int)(fPercent * 800.0f);
		// The bar's height stays 30 whatever the value.
		LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(width,30);
		
		ps.topMargin = 5;
		bar.setLayoutParams(ps);
	}
	
	public ChartListItemVo getData() {
		return data;
	}

}
