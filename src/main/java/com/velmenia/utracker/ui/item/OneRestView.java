/*
 * Shows one app's rest statistics for a single day inside a list whose header row is built lazily.
 * The constructor puts one AppTotalStatVo placeholder into the list adapter. On its first getView
 * for that row, the adapter inflates the stats header, binds its child views and draws them.
 * setData stores an AppDateVo and redraws, but the redraw does nothing until that header exists.
 * Drawing fills in the day labels and then the week line chart from UUtils.getWeekStats. The
 * chosen day's value also sets the rest total, the advice text and the image.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmenia.utracker.R;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.ui.chart.LineView;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.GoalProgressView;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.AppDateVo;
import com.velmenia.utracker.vo.AppTotalStatVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.TimeLineVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OneRestView extends LinearLayout {

    /**
     * Header row built by the adapter on first use; it stays null until then, and updateAppView
     * returns early while it is null.
     */
    private View oneAppStatView = null;

    private XListView mListView;
    private UXlistAdapter mListAdapter;

    /**
     * Latest value passed to setData; if it arrives before the header exists, the adapter draws it
     * once it builds the header.
     */
    private AppDateVo appDateVo = null;


    private TextView timeTxt, weekTxt;
    private TextView appTimeLvTxt, appTimeTxt, appCountLvTxt, appCountTxt, totalTimeTxt,
            totalCountTxt;

    private GoalProgressView goalProgressViewTime, goalProgressViewCount;

    private LineView mLineView;

    private TextView restTime, restText;
    private ImageView restImage;

    private Context context;

    public OneRestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated with this view as root, so the list is found by calling findViewById on this
        // view itself.
        LayoutInflater.from(context).inflate(R.layout.one_app_statistics_view, this);
        init();
    }

    public void setData(AppDateVo vo) {
        appDateVo = vo;
        updateAppView();
    }

    private void init() {
        mListView = (XListView) findViewById(R.id.listView);
        // Pull-to-refresh and load-more are both off, so the list shows only the rows added here.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListAdapter = new UXlistAdapter(context);
        mListView.setAdapter(mListAdapter);
        // Placeholder row at position 0; its only role is to make the adapter inflate the stats
        // header, and its fields are not read.
        mListAdapter.addData(0, new AppTotalStatVo());
    }


    /**
     * Binds every child of oneAppStatView; it must run after the header is inflated and before
     * updateAppView, which writes to these fields.
     */
    private void initAppView() {
        timeTxt = (TextView) oneAppStatView.findViewById(R.id.timeTxt);
        weekTxt = (TextView) oneAppStatView.findViewById(R.id.weekTxt);
        appTimeLvTxt = (TextView) oneAppStatView.findViewById(R.id.appTimeLvTxt);
        appTimeTxt = (TextView) oneAppStatView.findViewById(R.id.appTimeTxt);
        appCountLvTxt = (TextView) oneAppStatView.findViewById(R.id.appCountLvTxt);
        appCountTxt = (TextView) oneAppStatView.findViewById(R.id.appCountTxt);
        totalCountTxt = (TextView) oneAppStatView.findViewById(R.id.totalCountTxt);
        totalTimeTxt = (TextView) oneAppStatView.findViewById(R.id.totalTimeTxt);

        goalProgressViewTime = (GoalProgressView) oneAppStatView.findViewById(R.id.goal_time);
        goalProgressViewTime.setBackgroundColor(Color.parseColor("#113fa0de"));

        goalProgressViewCount = (GoalProgressView) oneAppStatView.findViewById(R.id.goal_count);
        goalProgressViewCount.setBackgroundColor(Color.parseColor("#113fa0de"));

        mLineView = (LineView) oneAppStatView.findViewById(R.id.lineChart);
        restTime = (TextView) oneAppStatView.findViewById(R.id.tv_rest_time);
        // Shows the userTimes total first; updateDayLineView later replaces this text with the
        // chart value for the selected day.
        if (restTime != null)
            restTime.setText("累计休息" + DateUtil.getHumanReadableTime(appDateVo.userTimes));

        restImage = (ImageView) oneAppStatView.findViewById(R.id.rest_image);
        restText = (TextView) oneAppStatView.findViewById(R.id.tv_rest_text);
    }

    /**
     * Both guards matter: before the adapter builds the header the bound views are still null, and
     * without a vo there is nothing to draw.
     */
    private void updateAppView() {
        if (oneAppStatView == null)
            return;
        if (appDateVo == null)
            return;
        // A vo without a date stands for today.
        if (appDateVo.date == null)
            appDateVo.date = new Date();
        timeTxt.setText(DateUtil.getReadableDescription(appDateVo.date));
        weekTxt.setText(DateUtil.getWeekDayDescription(appDateVo.date));
        updateDayLineView(appDateVo.packageName, appDateVo.date);
    }

    /**
     * Builds the week line chart for the given day and picks the advice text and image from that
     * day's value.
     */
    private void updateDayLineView(String packageName, Date date) {
        String currentWeek = DateUtil.getWeekDayDescription(appDateVo.date);
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        // Calendar gives 1 for Sunday through 7 for Saturday, so dayOfWeek - 1 is a 0 to 6 index
        // that matches the labels below; a Wednesday gives 4, which is index 3.
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);

        mLineView.setDrawDotLine(false);// 设置是否显示虚线
        ArrayList<String> bottomTextList = new ArrayList<String>();
        int numbers = 7;
        bottomTextList.add("星期日");
        bottomTextList.add("一");
        bottomTextList.add("二");
        bottomTextList.add("三");
        bottomTextList.add("四");
        bottomTextList.add("五");
        bottomTextList.add("六");
        mLineView.setBottomTextList(bottomTextList);
        // Read at indexes 0 to 6, in the same Sunday-first order as the labels, so the array needs
        // at least seven entries.
        long[] result = UUtils.getWeekStats(packageName, date);
        ArrayList<Integer> dataList = new ArrayList<Integer>();
        for (int i = 0; i < numbers; i++) {
            if (dayOfWeek - 1 == i) {
                // The long value is cast to int for the chart, which cuts off any value above the
                // int range.
                dataList.add((int) result[i]);
                restTime.setText("累计休息" + DateUtil.getHumanReadableTime(result[i]));
                // The bounds are 18000, 28800 and 86400. A value of 20000 fails the first test but
                // is below 28800, so it takes the second branch. A value of 86400 or more matches
                // no branch and leaves the earlier text and image in place.
                if (result[i] < 5 * 60 * 60) {
                    restText.setText("你的休息时间缺乏，请注意生活作息");
                    restImage.setImageResource(R.drawable.rest2_1);
                } else if (result[i] < 4 * 60 * 60 * 2) {
                    restText.setText("你体内一定设了台闹钟，休息时间竟然如此均衡");
                    restImage.setImageResource(R.drawable.rest1_1);
                } else if (result[i] < 12 * 60 * 60 * 2) {
                    restText.setText("休息时间很充足，快来活动下吧");
                    restImage.setImageResource(R.drawable.rest3_1);
                }
            } else {
                dataList.add((int) result[i]);
            }
        }
        ArrayList<ArrayList<Integer>> datalists = new ArrayList<ArrayList<Integer>>();
        datalists.add(dataList);
        mLineView.setDataList(datalists);
        // Highlights the dot for the same index that chose the advice text.
        mLineView.setNthDotSelected(dayOfWeek - 1);
    }

    private class UXlistAdapter extends UBaseListAdapter {
        public UXlistAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IVo vo = getItem(position);
            View retv = convertView;
            // Only AppTotalStatVo and TimeLineVo rows are handled; a null or other item returns
            // convertView unchanged.
            if (vo != null) {
                if (vo instanceof AppTotalStatVo) {
                    // The header is created once and returned for every later call, so the view
                    // keeps the state written to it.
                    if (oneAppStatView == null) {
                        oneAppStatView = LayoutInflater.from(context).inflate(R.layout.one_app_rest_main,
                                null);
                        // Binding must come before updating, since updateAppView writes to the
                        // fields that initAppView sets.
                        initAppView();
                        updateAppView();
                    }
                    retv = oneAppStatView;
                } else if (vo instanceof TimeLineVo) {
                    // Timeline rows are built fresh on each call instead of reusing convertView,
                    // and they are made non-clickable.
                    TimeLineItemView item = new TimeLineItemView(context, null);
                    item.setClickableState(false);
                    retv = item;
                    ((IData) retv).setData(vo);
                }
            }
            return retv;
        }
    }

}
