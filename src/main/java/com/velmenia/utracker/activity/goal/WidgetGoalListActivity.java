/*
 * Lets the user pick one stored goal while an app widget is being configured, then returns that
 * goal's id and the widget id as the activity result. The list is built only when the launching
 * intent carries the widget-configure action; any other launch sets a cancelled result. init sets
 * up the title bar and a list with pull gestures off. loaddata turns every goal from DBHelper into
 * a TargetVo for the adapter. When an item view sends CALL_CHOOSE_GOAL to the adapter's handler,
 * the chosen TargetVo goes into the shared targetVo field and chooseGoal finishes with it.
 */
package com.velmenia.utracker.activity.goal;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.ui.item.GoalListItemView;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.TargetVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WidgetGoalListActivity extends Activity {
    private TopTitleBarView topBar;
    private XListView commentList;
    private UXlistAdapter commentAdapter = null;
    private TargetVo targetVo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goals_list);

        // Any action other than the widget-configure one skips init, so the layout shows no list
        // and the result stays cancelled.
        if (!getIntent().getAction().equals("android.appwidget.action.APPWIDGET_CONFIGURE")) {
            setResult(RESULT_CANCELED);
        } else {
            init();
        }

    }

    private void init() {
        topBar = (TopTitleBarView) findViewById(R.id.top_bar);
        topBar.setActionName("");
        topBar.setTitle("选择目标");

        commentList = (XListView) findViewById(R.id.t_listView);
        commentList.setPullLoadEnable(false);
        commentList.setPullRefreshEnable(false);
        // The adapter is created and filled by loaddata before setAdapter, so the list is attached
        // with its data already in place.
        commentAdapter = new UXlistAdapter(this);
        loaddata();
        commentList.setAdapter(commentAdapter);
    }

    /**
     * Goals are converted in database order, one TargetVo each; with no goals the adapter gets an
     * empty list.
     */
    private void loaddata() {
        List<Goal> goals = DBHelper.getInstance().getGoals();
        List<IVo> goalsList = new ArrayList<IVo>();
        for (int i = 0; i < goals.size(); i++) {
            goalsList.add(getTargetVoFromGoal(goals.get(i)));
        }

        commentAdapter.setData(goalsList);
    }



    private TargetVo getTargetVoFromGoal(Goal goal) {
        TargetVo tv  = new TargetVo();
        tv.title = goal.getName();
        // value1 is truncated to an int, so a fractional target loses its decimals.
        tv.int1 = (int)goal.getValue1();

        // Progress is computed against the current time, so the percent reflects the moment the
        // list is built.
        GoalAchievement goalInfo = GoalFactory.createGoalAchievement(goal, new Date());
        float percent = goalInfo.getCompletePercent();

        // The percent is treated as a fraction and truncated after scaling, e.g. 0.456 becomes 45.
        tv.int2 = (int)(percent * 100); // 百分比
        tv.goal = goal;
        return tv;
    }

    private class UXlistAdapter extends UBaseListAdapter {

        public UXlistAdapter(Context context) {
            super(context);
        }

        protected Handler callBackHandler = new Handler() {


            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UBaseListAdapter.CALL_CHOOSE_GOAL: {
                        // The chosen item must be stored in the activity's targetVo field before
                        // chooseGoal runs, because chooseGoal reads the goal id from there.
                        targetVo = (TargetVo) msg.obj;
                        // 选择该目标
                        chooseGoal();
                    }
                    break;
                }
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IVo vo = this.getItem(position);

            // A null item leaves convertView untouched, and the view is returned as it came.
            if (vo != null) {
                if (vo instanceof TargetVo) {
                    // A fresh GoalListItemView is built for each TargetVo, so recycled views are
                    // not reused for goals.
                    convertView = new GoalListItemView(WidgetGoalListActivity.this, null, false);
                }
                ((IData) convertView).setData(vo);
                ((IData) convertView).setCallHandler(callBackHandler);
            }

            return convertView;
        }
    }

    //选择目标
    private void chooseGoal(){
        // Falls back to INVALID_APPWIDGET_ID when the launch extras have no widget id. The "gid"
        // extra is the chosen goal's id.
        int mAppWidgetId= getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Intent resultValue = new Intent();
        // Both extras travel in a new Intent that becomes the OK result read by the caller.
        resultValue.putExtra("gid", targetVo.goal.getGoalId());
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        this.setResult(RESULT_OK, resultValue);
        // finish closes the picker right after the result is set, so only one goal can be chosen
        // per launch.
        finish();
    }
}
