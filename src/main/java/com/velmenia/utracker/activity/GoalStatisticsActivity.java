/*
 * Shows one goal's achievement history, chosen by the "goalId" and "GOALNAME" extras. init sets up
 * the ViewPager only for a positive goalId. Its adapter has one page per entry in dataList, which
 * holds one entry. Each page is inflated and then filled by initCellView with a calendar card, a
 * weekly view and summary text from DBHelper. The top bar's share action opens ShareActivity only
 * when the goal exists in the local database; otherwise it shows a toast.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.ui.view.MonthDailyView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.utils.UUtils;
import com.wt.calendarcard.CalendarCard;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GoalStatisticsActivity extends Activity {
	
	private CalendarCard calendarCard;
	private TextView infoTxt;
	private MonthDailyView weekView;
	private Context context;
	private ViewPager viewPager;
	private SmileyViwePageAdapter pagerAdapter;
	/**
	 * One Date per page; getCount returns its size.
	 */
	private List<Date> dataList = null;
	/**
	 * Most recently inflated page; each instantiateItem call overwrites it.
	 */
	private View view = null;
	/**
	 * Goal being shown; 0 means no goal was passed, and the pager then gets no adapter.
	 */
	private int goalId=0;
	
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
		context=this;
		setContentView(R.layout.goal_statistics_main);
		initTopBar();
		init();
	}	
	
	private void initTopBar(){
		TopTitleBarView barView=(TopTitleBarView) findViewById(R.id.top_bar);
		barView.setTitle(getIntent().getStringExtra("GOALNAME"));
		barView.setActionImageCallback(new View.OnClickListener(){
			@Override
			public void onClick(View clickedView) {
				//分享功能
				Goal goal=DBHelper.getInstance().getGoalFromId(goalId);
				if(goal==null){
					Toast.makeText(GoalStatisticsActivity.this, "请先加入此目标！", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent(GoalStatisticsActivity.this,ShareActivity.class);
					intent.putExtra("goalId", goalId);
					startActivity(intent);
				}			
			}}, R.drawable.icon_share_blue);
	}
	
	private void init(){
		goalId=getIntent().getIntExtra("goalId", 0);
		if(goalId>0){
			//初始化数据
			dataList = new ArrayList<Date>();
			// A single entry, so the pager has exactly one page.
			dataList.add(new Date());
			//取得viewPager
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			//设置适配器
			pagerAdapter = new SmileyViwePageAdapter();
			viewPager.setAdapter(pagerAdapter);
			//设置当前页
			viewPager.setCurrentItem(pagerAdapter.getCount());
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				@Override
				public void onPageSelected(int position) {
					
				}
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}});
		}		
	}

	private class SmileyViwePageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Removes the page view that instantiateItem returned for this position.
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every page is built for the current date whatever its position, and is added to the
			// container before it is filled.
			view = LayoutInflater.from(context).inflate(R.layout.one_goal_statistics_view, null);
			container.addView(view);
			initCellView(new Date(),view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key, because instantiateItem returns the view itself.
			return view.equals(object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}

	}
	
	/**
	 * Marks every achieved date in the month of date on the calendar card by month and day number.
	 * It then sets the totals text, the weekly view and a background in the goal's colour. If the
	 * query returns null, nothing is filled.
	 */
	private void initCellView(Date date,View view){
		calendarCard=(CalendarCard) view.findViewById(R.id.calendarCard);
		weekView = (MonthDailyView) view.findViewById(R.id.weekView);
		// infoTxt is found on the activity layout, not on the page view.
		infoTxt=(TextView) findViewById(R.id.infoTxt);
		List<Date> list=DBHelper.getInstance().getAchievedDatesInMonth(goalId, date);
		if(list!=null){
			int m;
			int n;
			for(int i=0;i<list.size();i++){
				// DateUtil returns month and day as strings; they are parsed to ints for
				// setCellState.
				m=Integer.parseInt(DateUtil.getMonth(list.get(i)));
				n=Integer.parseInt(DateUtil.getDay(list.get(i)));
				calendarCard.setCellState(m, n, CalendarCard.STATE_SELETE_DAY);
			}
			infoTxt.setText("一共达成"+list.size()+"次  已连续达成"
					+DBHelper.getInstance().getConsecutiveGoals(goalId)+"天");
			weekView.setData(DBHelper.getInstance().getAchievedGoalInPreviousWeeks(goalId, date));
			//设置背景
			Goal goal=DBHelper.getInstance().getGoalFromId(goalId);
			// A colour of 0 keeps the default background. Otherwise the colour resource comes from
			// the goal type, not from the stored colour value.
			if(goal!=null&&goal.getColor()!=0)
				findViewById(R.id.layout0).setBackgroundColor(getResources().getColor(UUtils.colorResIdFromGoalType(goal.getType())));
		}
	}

}
