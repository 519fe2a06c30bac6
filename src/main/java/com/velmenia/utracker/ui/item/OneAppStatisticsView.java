/*
 * A single-app statistics screen built as a list whose first row is a header: the chosen day's
 * date and weekday, the app's time and launch count with its share of all apps that day, all-time
 * totals and a weekly line chart. The adapter inflates the header lazily, when it first draws the
 * placeholder row. updateAppView fills the header only once that view exists and setData has
 * supplied an AppDateVo, so whichever of the two happens second triggers the fill. Other rows are
 * TimeLineVo items drawn as non-clickable TimeLineItemView. The package name
 * "NO_ACTIVITY_FAKE_PACKAGE_NAME" routes both the day and all-time figures through
 * UUtils.getNoActivityStatistics over every app's records.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.ui.chart.LineView;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.GoalProgressView;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.AppDateVo;
import com.velmenia.utracker.vo.AppTotalStatVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.ImageInfoVo;
import com.velmenia.utracker.vo.TimeLineVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OneAppStatisticsView extends LinearLayout {

    private XListView mListView;
    private UXlistAdapter mListAdapter;
    private Context context;

    /**
     * Header row, created once in getView and reused afterwards so the widget fields bound in
     * initAppView stay valid.
     */
    private View oneAppStatView = null;
    private AppDateVo appDateVo = null;



    public OneAppStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.one_app_statistics_view, this);

        init();
    }


    public void setData(AppDateVo vo) {
        appDateVo = vo;

        // If the header has not been inflated yet this does nothing, and getView fills it later.
        updateAppView();
    }


    private void init() {
        mListView = (XListView) findViewById(R.id.listView);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListAdapter = new UXlistAdapter(context);
        mListView.setAdapter(mListAdapter);

        // The placeholder carries no data; only its type matters, because getView turns an
        // AppTotalStatVo row into the header.
        AppTotalStatVo appTotalStatVo = new AppTotalStatVo();
        mListAdapter.addData(0, appTotalStatVo);
    }


    /**
     * Binds the header's widgets. It must run before updateAppView, since these fields stay null
     * until then.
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

    }

    private void updateAppView() {
        // Both must be present: the header view from getView and the day/package from setData.
        if (oneAppStatView != null && appDateVo != null) {
            timeTxt.setText(DateUtil.getReadableDescription(appDateVo.date));

            weekTxt.setText(DateUtil.getWeekDayDescription(appDateVo.date));

            AppDateVo appVo = getDateAppInfo();

            AppDateVo allAppVo = getDateAllAppInfo();

            AppDateVo appAllInfo = getAppAllInfo();

            appTimeTxt.setText("" + DateUtil.getHumanReadableTime(appVo.userTimes));

            // Share of the day's total for all apps, computed in float and truncated, e.g. 900 of
            // 3600 gives 25, and 25.9 becomes 25.
            int timepercent = (int) Math.floor((float) appVo.userTimes / allAppVo.userTimes * 100);

            appTimeLvTxt.setText(timepercent + "%");
            // The progress view gets a fraction, so 25% is passed as 0.25.
            goalProgressViewTime.setPercent(timepercent / 100.0f);

            appCountTxt.setText(appVo.userCount + "次");
            int countPercent = (int) Math.floor((float) appVo.userCount / allAppVo.userCount * 100);
            appCountLvTxt.setText(countPercent + "%");
            goalProgressViewCount.setPercent(countPercent / 100.0f);


            totalCountTxt.setText(appAllInfo.userCount + "");
            totalTimeTxt.setText(DateUtil.getHumanReadableTime(appAllInfo.userTimes) + "");

            updateDayLineView(appDateVo.packageName, appDateVo.date);
        }
    }



    private TextView timeTxt;
    private TextView weekTxt;


    private TextView appTimeLvTxt;
    private TextView appTimeTxt;
    private GoalProgressView goalProgressViewTime;
    private TextView appCountLvTxt;
    private TextView appCountTxt;
    private GoalProgressView goalProgressViewCount;

    private TextView totalCountTxt;
    private TextView totalTimeTxt;

    private LineView mLineView;


    private class UXlistAdapter extends UBaseListAdapter {

        public UXlistAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            IVo vo = getItem(position);

            if (vo != null) {
                if (vo instanceof AppTotalStatVo) {
                    // The header is built only on the first draw; later calls reuse the same view.
                    if (oneAppStatView == null) {
                        oneAppStatView = LayoutInflater.from(context).inflate(R.layout.one_app_statistics_main, null);
                        initAppView();
                        // Filling here covers the case where setData ran before the header
                        // existed.
                        updateAppView();
                    }
                    view = oneAppStatView;
                } else if (vo instanceof TimeLineVo) {
                    // A new item view is built on every call, and the passed-in view is not reused
                    // for timeline rows.
                    TimeLineItemView itemView = new TimeLineItemView(context, null);
                    itemView.setClickableState(false);
                    view = itemView;
                    ((IData) view).setData(vo);
                }
            }

            return view;
        }
    }


    /**
     * Pairs each of the app's records on the chosen day with photos taken during that session and
     * returns them as TimeLineVo rows.
     */
    private List<IVo> doGetTimeLineItems() {

        List<AppStat> datas = DBHelper.getInstance().getStatsAtDate(appDateVo.packageName, appDateVo.date);

        List<ImageInfoVo> images = UUtils.getImagesAtDay(context, appDateVo.date);

        List<IVo> items = new ArrayList<>();

        for (AppStat stat : datas) {
            TimeLineVo one = new TimeLineVo();
            one.type = TimeLineVo.TYPE_SINGLE_APP;
            one.startDate = stat.getStart();
            one.packageName = stat.getPackagename();
            one.duration = stat.getDuration(); //s

            long taken = one.startDate.getTime();
            // The duration is in seconds, so the window is start to start + duration * 1000 + 5000
            // ms; a 60 s session starting at t covers [t, t + 65000).
            long taken_end = taken + one.duration * 1000 + 5000; // 5 s margin

            for (Iterator<ImageInfoVo> it = images.iterator(); it.hasNext(); ) {
                ImageInfoVo vo = it.next();
                if (taken <= vo.dateTaken && vo.dateTaken < taken_end) {
                    one.addImage(vo);
                    // Removing the photo through the iterator avoids a concurrent-modification
                    // error and keeps a photo from being attached to a later session.
                    it.remove();

                    items.add(one);
                }
            }
        }

        return items;
    }


    /**
     * The chosen app's figures for the day: count is the number of records and time is their
     * total.
     */
    private AppDateVo getDateAppInfo() {

        AppDateVo avo;

        if (appDateVo.packageName.equals("NO_ACTIVITY_FAKE_PACKAGE_NAME")) {
            List<AppStat> datas = DBHelper.getInstance().getStatsAtDate(appDateVo.date);
            avo = UUtils.getNoActivityStatistics(datas);
        } else {
            List<AppStat> datas = DBHelper.getInstance().getStatsAtDate(appDateVo.packageName, appDateVo.date);
            avo = new AppDateVo();
            avo.userCount = datas.size();
            avo.userTimes = UUtils.calculateTotalTime(datas);
        }

        return avo;
    }


    /**
     * The day's totals across all apps, used as the denominators of both percentages.
     */
    private AppDateVo getDateAllAppInfo() {

        List<AppStat> datas = DBHelper.getInstance().getStatsAtDate(appDateVo.date);

        AppDateVo avo = new AppDateVo();
        avo.userCount = datas.size();
        avo.userTimes = UUtils.calculateTotalTime(datas);

        return avo;
    }


    /**
     * All-time figures for the app, chosen the same way as in getDateAppInfo but over every stored
     * record.
     */
    private AppDateVo getAppAllInfo() {
        AppDateVo avo;

        if (appDateVo.packageName.equals("NO_ACTIVITY_FAKE_PACKAGE_NAME")) {
            List<AppStat> datas = DBHelper.getInstance().getAllStats();
            avo = UUtils.getNoActivityStatistics(datas);
        } else {
            List<AppStat> datas = DBHelper.getInstance().getAllStatsWithPackage(appDateVo.packageName);
            avo = new AppDateVo();
            avo.userCount = datas.size();
            avo.userTimes = UUtils.calculateTotalTime(datas);
        }

        return avo;
    }

    /**
     * Runs the timeline query on a background thread and appends the rows in onPostExecute, which
     * runs on the UI thread.
     */
    private void addTimeLine() {
        new AsyncTask<Void, Void, List<IVo>>() {

            @Override
            protected List<IVo> doInBackground(Void... params) {
                return doGetTimeLineItems();
            }

            @Override
            protected void onPostExecute(List<IVo> iVos) {
                mListAdapter.addDatas(iVos);
            }
        }.execute();

    }

    /**
     * Draws one line of seven daily values for the week containing the date and highlights that
     * day.
     */
    private void updateDayLineView(String packageName, Date date) {
        mLineView.setDrawDotLine(false);

        ArrayList<String> mXRawData = new ArrayList<String>();
        int numbers = 7;

        // Labels start on Sunday to match Calendar.DAY_OF_WEEK, where Sunday is 1.
        mXRawData.add("星期日");
        mXRawData.add("一");
        mXRawData.add("二");
        mXRawData.add("三");
        mXRawData.add("四");
        mXRawData.add("五");
        mXRawData.add("六");

        mLineView.setBottomTextList(mXRawData);

        // A null date falls back to today.
        if (date == null) date = new Date();

        long[] times = UUtils.getWeekStats(packageName, date);

        ArrayList<Integer> mLines = new ArrayList<Integer>();
        // Always yields seven values: times[i] while i is below times.length - 1, zero otherwise.
        // The values are cast to int.
        for (int i = 0; i < numbers; i++) {
            if (i < times.length - 1) {
                mLines.add((int) times[i]);
            } else {
                mLines.add(0);
            }
        }

        ArrayList<ArrayList<Integer>> dataLists = new ArrayList<ArrayList<Integer>>();
        dataLists.add(mLines);
        mLineView.setDataList(dataLists);

        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        // DAY_OF_WEEK is 1-based, so Wednesday (4) selects dot 3.
        mLineView.setNthDotSelected(calender.get(Calendar.DAY_OF_WEEK) - 1);
    }
}
