/*
 * Shows the list of money activities fetched from the server, with activities whose apply window
 * is open placed first. onCreate builds the screen through inti. inti sets up the title bar, shows
 * a progress indicator, and attaches a pull-disabled list to an empty XListAdapter before the
 * request starts. loadActivityList calls RestHttpClient. On success the progress is hidden, the
 * ActivityVo array is sorted and handed to the adapter. On failure the progress is hidden and the
 * error code is shown. onStart and onStop report begin and end of the page to StatService under
 * the same page name.
 */
package com.velmenia.utracker.activity.operating;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.stat.StatService;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.item.ProgressInfoItem;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.operation.AchieveMoneyCellItem;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.IntervalUtil;
import com.velmenia.utracker.vo.ActivityVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 活动列表
 */
public class AchieveMoneyActivity extends Activity{

    private TopTitleBarView topBar;
    private XListView list = null;
    private XListAdapter adapter = null;
    private ProgressInfoItem progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_xlist_main);
        inti();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The begin and end calls must use the same page name so the tracking pairs them.
        StatService.trackBeginPage(this, "AchieveMoneyActivity");
    }

    @Override
    protected void onStop() {
        super.onStop();
        StatService.trackEndPage(this, "AchieveMoneyActivity");
    }

    private void inti() {
        topBar = (TopTitleBarView) findViewById(R.id.top_bar);
        topBar.hideActionTxt();
        topBar.setTitle("活动列表");

        progressBar = (ProgressInfoItem) findViewById(R.id.pbar);
        // The indicator stays visible until one of the two request callbacks hides it.
        progressBar.show();

        list = (XListView) findViewById(R.id.slist);
        list.setPullLoadEnable(false);
        list.setPullRefreshEnable(false);

        adapter = new XListAdapter(this);

        // The adapter is attached empty; it receives data only in the success callback.
        list.setAdapter(adapter);

        loadActivityList();

    }

    private void loadActivityList() {
        RestHttpClient.getAchieveMoneyActivities(new OnJsonResultListener<ActivityVo[]>() {
            @Override
            public void onSuccess(ActivityVo[] input) {
                progressBar.hide();
                // Arrays.asList gives a fixed-size list backed by the array, so sorting it in
                // place also reorders the array.
                List<ActivityVo> list = Arrays.asList(input);

                // Activities whose apply window holds the server time (inclusive at both ends)
                // come first; the sort is stable, so each part keeps the server order.
                Collections.sort(list, new Comparator<IVo>() {
                    private boolean applyOpen(ActivityVo av) {
                        // All three time strings go through IntervalUtil.getInterval1, so the
                        // window check compares numbers, not text.
                        long lstime = IntervalUtil.getInterval1(av.applyStartTime);
                        long letime = IntervalUtil.getInterval1(av.applyEndTime);
                        long serverTimeNum = IntervalUtil.getInterval1(av.serverTime);
                        return serverTimeNum >= lstime && serverTimeNum <= letime;
                    }

                    @Override
                    public int compare(IVo lhs, IVo rhs) {
                        // The casts rely on every element being an ActivityVo, which holds because
                        // the list comes from an ActivityVo array.
                        ActivityVo av1 = (ActivityVo)lhs;
                        ActivityVo av2 = (ActivityVo)rhs;
                        boolean rhsOpen = applyOpen(av2);
                        boolean lhsOpen = applyOpen(av1);

                        // Returning 1 when only rhs is open puts rhs before lhs; e.g. a closed lhs
                        // and an open rhs give 1, so the open one sorts first.
                        if (rhsOpen == lhsOpen) {
                            return 0;
                        } else if (rhsOpen) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });
                adapter.setData(list);
            }

            @Override
            public void onFailure(int errorCode) {
                progressBar.hide();
                // The list stays empty after a failure; only the error message for the code is
                // shown.
                ErrorCode.showErrorMsg(AchieveMoneyActivity.this, errorCode);
            }
        });
    }


    private class XListAdapter extends UBaseListAdapter {
        public XListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IVo vo = getItem(position);

            // Each ActivityVo gets a new AchieveMoneyCellItem rather than a recycled view; other
            // item types keep convertView and must implement IData.
            if (vo instanceof ActivityVo) {
                convertView = new AchieveMoneyCellItem(context, null);
            }

            ((IData)convertView).setData(vo);
            ((IData)convertView).setCallHandler(callBackHandler);

            return convertView;
        }
    }
}
