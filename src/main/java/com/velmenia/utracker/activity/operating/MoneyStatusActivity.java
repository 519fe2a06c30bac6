/*
 * Shows statistics for one money activity linked to a goal. These are a line chart of daily counts
 * from the server and, when the goal exists locally, the goal's progress cell. init reads the goal
 * and activity ids from the intent and stops if either is missing. It then configures the LineView
 * and requests the activity details asynchronously. While the request runs, it looks the goal up
 * in DBHelper to add a type-specific top cell and reveal the date layout. When the details arrive,
 * initLineView builds the chart labels and values and sets the status texts.
 */
package com.velmenia.utracker.activity.operating;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.chart.LineView;
import com.velmenia.utracker.ui.goal.GoalTopCellFactory;
import com.velmenia.utracker.ui.goal.IGoalTopCell;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.MoneyActivityDetailsVo;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 用户达成活动统计
 */
public class MoneyStatusActivity extends Activity {
    private LineView mLineView;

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
        setContentView(R.layout.activity_money_status);
        init();
    }

    private void init() {
        TopTitleBarView topBar = (TopTitleBarView) findViewById(R.id.top_bar);
        topBar.setTitle("统计");
        topBar.hideActionTxt();

        int gid = getIntent().getIntExtra("gid", -1);
        int aid = getIntent().getIntExtra("aid", -1); // 活动id
        getIntent().getIntExtra("achieveNum", -1);
        getIntent().getIntExtra("notAchieveNum", -1);
        // With a missing id nothing below runs: no request, no chart data, no goal cell.
        if (gid == -1 || aid == -1) return; // 如果为-1则错误

        mLineView = (LineView) findViewById(R.id.lineChart);

        mLineView.setDrawDotLine(false);//是否显示虚线
        mLineView.setShowPopup(1);
        mLineView.setUseOriginalLabel(true);
        LinearLayout dateLayout = (LinearLayout) findViewById(R.id.dateLayout);

        // The request is asynchronous; initLineView fills the chart only on success, while a
        // failure just logs and leaves the chart without data.
        RestHttpClient.getMoneyActivityDetails(aid, new OnJsonResultListener<MoneyActivityDetailsVo[]>() {
            @Override
            public void onSuccess(MoneyActivityDetailsVo[] input) {
                initLineView(input);
            }

            @Override
            public void onFailure(int errorCode) {
                ULog.log("error to get money activity");
            }
        });

        // This runs right after the request starts, without waiting for it; a missing goal leaves
        // the progress area empty and the date layout untouched.
        Goal goal = DBHelper.getInstance().getGoalFromId(gid);
        if (goal != null) {
            GoalVo goalVo = GoalVo.convertGoalToGoalVo(goal);

            RelativeLayout goalProgressLyout = (RelativeLayout) findViewById(R.id.goalProgressLyout);

            // The factory picks the top cell by goal type; it must be both an IData and a View for
            // the cast and addView to work.
            IGoalTopCell topCell = GoalTopCellFactory.getGoalTopCell(this, goal.getType());
            ((IData) topCell).setData(goalVo);
            goalProgressLyout.addView((View) topCell);
            dateLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initLineView(MoneyActivityDetailsVo[] input) {
        ArrayList<String> bottomTitle = new ArrayList<String>();
        ArrayList<Integer> people1 = new ArrayList<Integer>();
        boolean islost = false;
        int achieveNum = 0;
        // Each entry gives one bottom label, its yyyy-MM-dd date reformatted as MM-dd.
        for (MoneyActivityDetailsVo aav : input) {
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
            ParsePosition pos = new ParsePosition(0);
            Date d1 = sd.parse(aav.date, pos);
            SimpleDateFormat sime = new SimpleDateFormat("MM-dd");
            bottomTitle.add(sime.format(d1));
            // Only entries with show equal to 1 add a data point, so the chart can have more
            // labels than values.
            if (aav.show == 1) {
                people1.add(aav.list.length);
            }
            if (aav.show == 1) {
                // Owner entries are counted in order until the first non-owner, which marks the
                // activity lost and stops that day's count. Later shown days are still counted;
                // e.g. days of two owners and then owner plus non-owner give achieveNum 3 with
                // islost true.
                for (int i = 0; i < aav.list.length; i++) {
                    if (!UUtils.isOwner(aav.list[i])) {
                        islost = true;
                        break;
                    } else {
                        achieveNum++;
                    }
                }
            }
        }
        mLineView.setBottomTextList(bottomTitle);
        ArrayList<ArrayList<Integer>> lists = new ArrayList<ArrayList<Integer>>();
        lists.add(people1);
        // The chart takes a list of series; here it gets a single series of per-day list sizes.
        mLineView.setDataList(lists);

        TextView achieveTxt2 = (TextView) findViewById(R.id.achieveTxt4);
        TextView achieveTxt3 = (TextView) findViewById(R.id.achieveTxt5);
        // A lost activity shows the failure text and hides the day count. Otherwise achieveNum is
        // shown with the 天 suffix as the streak length.
        if (islost) {
            achieveTxt2.setText("活动已失败");
            achieveTxt2.setTextColor(getResources().getColor(R.color.goal_color_4));
            achieveTxt2.setTextSize(18f);
            achieveTxt3.setVisibility(View.GONE);
        } else {
            achieveTxt2.setText("活动 已连续达成");
            achieveTxt3.setText(achieveNum + "天");
        }
    }


}
