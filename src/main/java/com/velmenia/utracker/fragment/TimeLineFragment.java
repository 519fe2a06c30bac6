/*
 * Shows one day's timeline as a scrolling list. When the view is created it reads the user, sets
 * up an XListView with an inner adapter and starts a background load for the "all" filter.
 * processSegmentData clears the adapter and puts the user row first. It then queries app stats,
 * locations, images, steps and goal records on a worker thread, each limited by the filter type,
 * and appends the merged items plus a bottom cell on the main thread. Row views, a date selection
 * result, an over-pull of the list and TimeLineRefreshEvent all trigger navigation or a reload.
 */
package com.velmenia.utracker.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.tencent.stat.StatService;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.activity.DateSelectionActivity;
import com.velmenia.utracker.activity.MoreStuffActivity;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.dao.AppLocation;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.dao.StepCounter;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.events.TimeLineRefreshEvent;
import com.velmenia.utracker.manager.SceneManager;
import com.velmenia.utracker.ui.item.ProgressInfoItem;
import com.velmenia.utracker.ui.item.TimeLineBottomCellView;
import com.velmenia.utracker.ui.item.TimeLineItemView;
import com.velmenia.utracker.ui.item.TimeLineTopCellView;
import com.velmenia.utracker.ui.item.UserTopCellView;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.BottomCellVo;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.ImageInfoVo;
import com.velmenia.utracker.vo.TimeLineVo;
import com.velmenia.utracker.vo.TopCellVo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 显示每日时间轴的Fragment，每个Page对应此Fragment
 *
 */
public class TimeLineFragment extends Fragment implements XListView.IPullDownTooMuchListener {
    // region properties
    public static final int CALL_CHOOSE_TIME_MENU = 1;

    private ProgressInfoItem progressBar;
    private Context mContext;
    private XListView mListView;

    private UserTable userVo;
    private UTimeLineListAdapter mListAdapter;
    private Date mCurrentDate;
    /**
     * Stays -1 until a filter message arrives, because the initial load in init does not set it;
     * getView passes it to UserTopCellView so the user row can show the chosen filter.
     */
    private int mCurrentSelectedFilterType = -1;
    private TimeLineTopCellView mTopCellView;
    /**
     * The latest load of processSegmentData; a newer one cancels it, so its rows are not added.
     */
    private AsyncTask<Void, Void, List<IVo>> mLoadTask;
    //endregion

    // region construct

    public TimeLineFragment() {
        // Required empty public constructor
    }

    /**
     * 生成对应日期的Fragment
     *
     * @param date
     * @return
     */
    public static TimeLineFragment newInstance(Date date) {
        // The date is stored under the "date" key in the arguments so onCreate can read it back,
        // including when the system recreates the fragment from its arguments.
        TimeLineFragment mTimeLineFragment = new TimeLineFragment();
        Bundle bundle = new Bundle(1); // 用来向Fragment传递参数
        bundle.putSerializable("date", date);
        mTimeLineFragment.setArguments(bundle);
        return mTimeLineFragment;
    }
    // endregion

    // region life circle

    @Override
    public void onStart() {
        super.onStart();
        // Begin and end tracking use the same page name so the calls in onStart and onStop pair
        // up.
        StatService.trackBeginPage(getActivity(), "TimeLineFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        StatService.trackEndPage(getActivity(), "TimeLineFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The date set here is only the starting day; a date selection result or a
        // TimeLineRefreshEvent can replace it later.
        super.onCreate(savedInstanceState);
        // receive the date field from arguments.
        mCurrentDate = (Date) getArguments().getSerializable("date");
    }

    /**
     * 获取此Fragment对应的时间轴
     *
     * @return 即mCurrentDate
     */
    public Date getDate() {
        return mCurrentDate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time_line, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The user must be loaded before init, because processSegmentData inserts userVo as the
        // list's first row.
        userVo = DBHelper.getInstance().getUser();
        mListView = (XListView) view.findViewById(R.id.listView);
        progressBar = (ProgressInfoItem) view.findViewById(R.id.pbar);

        // mContext must be set before init, since the adapter, the image query and navigation all
        // use it.
        mContext = getActivity();
        init(view);
        // A page receives TimeLineRefreshEvent while it has its view, which onDestroyView lets go.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    // endregion

    // region private 成员函数

    private void init(View view) {
        // setup listView adapter
        mListView.setPullLoadEnable(false);
        // Pull-to-refresh and load-more are off, so the list only reports an excessive pull
        // through onPullDownTooMuch.
        mListView.setPullRefreshEnable(false);
        mListView.setPullDownTooMuchListener(this);
        mListAdapter = new UTimeLineListAdapter(mContext);
        // Row views send messages through this handler. Navigation codes open other screens, and
        // filter codes record the filter and reload the list.
        mListAdapter.setCallBackHandler(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TimeLineTopCellView.MESSAGE_GOTO_DATE_SELECTION:
                        gotoDateSelectionActivity();
                        break;
                    case TimeLineTopCellView.MESSAGE_GOTO_ONE_GOAL:
                        gotoOneGoalActivity((GoalVo) msg.obj);
                        break;
                    case TimeLineTopCellView.MESSAGE_GOTO_USER_PROFILE:
                        gotoUserProfile();
                        break;
                    case UserTopCellView.TIMELINE_FILTER_ALL:
                    case UserTopCellView.TIMELINE_FILTER_GOAL:
                    case UserTopCellView.TIMELINE_FILTER_PIC:
                    case UserTopCellView.TIMELINE_FILTER_LOCATION:
                    case UserTopCellView.TIMELINE_FILTER_APP:
                    case UserTopCellView.TIMELINE_FILTER_STEPS:
                        // The filter is stored before reloading because processSegmentData re-adds
                        // the user row, and getView builds that row with
                        // mCurrentSelectedFilterType.
                        mCurrentSelectedFilterType = msg.what;
                        processSegmentData(msg.what);
                        break;
                    default:
                        break;
                }

            }
        });
        mListView.setAdapter(mListAdapter);
        // when scrolling, pause loading the images in the page.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                true, true));
        // The first load uses all sources. mLoadTask is still null here, so nothing is cancelled.
        processSegmentData(UserTopCellView.TIMELINE_FILTER_ALL);
    }

    private void processSegmentData(int filterType) {
        // cancel(false) does not interrupt a query already running, but AsyncTask then calls
        // onCancelled instead of onPostExecute, so the older result is dropped.
        if (mLoadTask != null) {
            mLoadTask.cancel(false);
        }
        // The list is cleared and the user row re-added at once, so until the new load finishes
        // only the user row is shown.
        mListAdapter.removeAll();
        mListAdapter.addData(0, userVo);
        final int type = filterType;

        AsyncTask<Void, Void, List<IVo>> task = new AsyncTask<Void, Void, List<IVo>>() {

            @Override
            protected List<IVo> doInBackground(Void... params) {
                // get app stats.
                List<AppStat> stats;
                // App stats are read for the all, app and picture filters. Each source not
                // selected becomes an empty list, so getSegmentedTimeLineItems always gets five
                // lists. For example, the location filter queries only locations and leaves the
                // other four empty.
                if (type == UserTopCellView.TIMELINE_FILTER_ALL
                        || type == UserTopCellView.TIMELINE_FILTER_APP
                        || type == UserTopCellView.TIMELINE_FILTER_PIC) { // 此时需要应用统计
                    stats = DBHelper.getInstance().getStatsAtDate(mCurrentDate);
                } else {
                    stats = new ArrayList<AppStat>();
                }

                // get locations
                List<AppLocation> locations;
                if (type == UserTopCellView.TIMELINE_FILTER_ALL
                        || type == UserTopCellView.TIMELINE_FILTER_LOCATION) {
                    locations = DBHelper.getInstance().getLocationsAtDay(mCurrentDate);
                } else {
                    locations = new ArrayList<AppLocation>();
                }

                // get pictures.
                List<ImageInfoVo> images;
                if (type == UserTopCellView.TIMELINE_FILTER_ALL
                        || type == UserTopCellView.TIMELINE_FILTER_PIC) {
                    images = UUtils.getImagesAtDay(mContext, mCurrentDate);
                } else {
                    images = new ArrayList<ImageInfoVo>();
                }

                //get steps
                List<StepCounter> steps;
                if (type == UserTopCellView.TIMELINE_FILTER_ALL
                        || type == UserTopCellView.TIMELINE_FILTER_STEPS) {
                    steps = DBHelper.getInstance().getSteps(mCurrentDate, true);
                } else {
                    steps = new ArrayList<StepCounter>();
                }

                //get goal
                List<GoalAchievementRecord> goals;
                if (type == UserTopCellView.TIMELINE_FILTER_ALL
                        || type == UserTopCellView.TIMELINE_FILTER_GOAL) {
                    goals = DBHelper.getInstance().getGoalAchievementRecordsAtDate(mCurrentDate);
                } else {
                    goals = new ArrayList<GoalAchievementRecord>();
                }
                // The filter type is passed along with the lists, so the merge step can shape the
                // items for that filter.
                return UUtils.getSegmentedTimeLineItems(mContext, type, stats, locations, images, steps, goals);
            }

            @Override
            protected void onPostExecute(List<IVo> iVos) {
                super.onPostExecute(iVos);
                // Nothing here shows the progress bar again, so after the first finished load it
                // stays hidden during later reloads.
                progressBar.hide();
                // The bottom cell is appended after the merged items, so it always ends the list.
                iVos.add(new BottomCellVo());
                mListAdapter.addDatas(iVos);
            }
        };

        // The task is kept so the next call to processSegmentData can cancel it.
        mLoadTask = task;
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ULog.log("on activity result: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 100 is handled, and the request code is not checked. The returned
        // "date" extra replaces the page's date, and the list reloads with all sources.
        switch (resultCode) {
            case 100:
                mCurrentDate = (Date) data.getSerializableExtra("date");
                processSegmentData(UserTopCellView.TIMELINE_FILTER_ALL);
                break;
            default:
                break;
        }
    }

    private void gotoDateSelectionActivity() {
        Intent intent = new Intent(mContext, DateSelectionActivity.class);
        // The request code 100 matches the result code that onActivityResult acts on.
        startActivityForResult(intent, 100);
    }

    private void gotoOneGoalActivity(GoalVo goal) {
        SceneManager.gotoOneGoalActivity(getActivity(), goal);
    }

    private void gotoUserProfile() {
        // 传入缺省的UID(-1)
        UUtils.changeToUserHomeActivity(mContext, -1);
    }

    private void gotoMoreStuffActivity() {
        Intent intent = new Intent(mContext, MoreStuffActivity.class);
        mContext.startActivity(intent);
    }
    //endregion

    //region implementing interface

    //pull too much (pdtm), to jump to Date Selection Page.
    @Override
    public void onPullDownTooMuch() {
        // An over-pull of the list opens the same date picker as the top cell's message.
        gotoDateSelectionActivity();
    }
    //endregion
    //region on event bus
    public void onEventMainThread(TimeLineRefreshEvent event) {
        // Every TimeLineFragment that currently has its view is registered, so each one receiving
        // this event switches to today's date and reloads all sources.
        mCurrentDate = new Date();
        processSegmentData(UserTopCellView.TIMELINE_FILTER_ALL);
    }
    //endregion
    //region adapter

    private class UTimeLineListAdapter extends UBaseListAdapter {
        public UTimeLineListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is built on every call and convertView is never reused. The view type
            // follows the item's class, and the view gets the item and the adapter's callback
            // handler.
            View v = convertView;
            final IVo vo = getItem(position);
            if (vo != null) {
                if (vo instanceof TopCellVo) {
                    // mTopCellView always holds the most recently built top cell view.
                    mTopCellView = new TimeLineTopCellView(context, null);
                    v = mTopCellView;
                } else if (vo instanceof TimeLineVo) {
                    v = new TimeLineItemView(mContext, null);
                } else if (vo instanceof BottomCellVo) {
                    v = new TimeLineBottomCellView(context, null);
                } else if (vo instanceof UserTable) {
                    // The user row gets the page's current date and selected filter, so it
                    // reflects the latest reload.
                    v = new UserTopCellView(context, null, mCurrentDate, mCurrentSelectedFilterType);
                }
                ((IData) v).setData(vo);
                ((IData) v).setCallHandler(callBackHandler);
            }
            return v;
        }
    }
//endregion

}
