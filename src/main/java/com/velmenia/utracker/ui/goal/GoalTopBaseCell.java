/*
 * Base top cell for a goal's detail screen. setData looks the goal up in DBHelper and, if none is
 * found, uses a Goal converted from the GoalVo and marks it as not joined. It then fills the name,
 * description, progress ring and both achievement counts. The base constructor neither sets
 * mContext nor inflates a layout, so each subclass does both in its own constructor before setData
 * is called. updateStatus reuses the goal and views set there.
 */
package com.velmenia.utracker.ui.goal;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.ui.view.GoalProgressView;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;

import java.util.Date;

public class GoalTopBaseCell extends LinearLayout implements IData,IGoalTopCell{
    protected Context mContext;
    protected TextView nameTxt;
    protected TextView infoTxt0;
    protected TextView achieveTxt1;
    protected GoalProgressView mProgressView;
    protected TextView achieveTxt2;
    protected Goal goal;
    /**
     * Set by setData: true when the goal is found locally; only then does the ring get a
     * completion percent.
     */
    protected Boolean isJoin = true;


    public GoalTopBaseCell(Context context, AttributeSet attrs) {
        // mContext and the layout are left to subclass constructors; views stay null until setData
        // finds them.
        super(context, attrs);
    }

    /**
     * Needs mContext to be set already, since the inflater is taken from it.
     */
    protected void init(){
        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        layoutInflater.inflate(R.layout.goal_top_base_cell, this);
    }

    @Override
    public void setCallHandler(Handler handler) {

    }

    @Override
    public void setData(IVo vo) {
        if (vo != null) {
            GoalVo goalVo = (GoalVo) vo;
            goal = DBHelper.getInstance().getGoalFromId(goalVo.goalId);
            // A goal that is not stored locally is built from the vo itself, so the cell can still
            // be filled.
            if (goal == null) {
                goal = UUtils.convertGoalVoToGoal(goalVo);
                isJoin = false;
            }else{
                //从服务器获取的目标记录是查询不出来的，所以能够查询出来就是加入了的
                isJoin = true;
            }

            // Views are looked up on each setData and must exist in whatever layout init inflated.
            nameTxt = (TextView) findViewById(R.id.goalNameTxt);
            infoTxt0 = (TextView) findViewById(R.id.goalInfoTxt0);
            achieveTxt1 = (TextView) findViewById(R.id.achieveTxt1);
            achieveTxt2 = (TextView) findViewById(R.id.achieveTxt2);
            mProgressView = (GoalProgressView) findViewById(R.id.goal_view);

            nameTxt.setText(goal.getName());
            // The name's color comes from a resource chosen by the goal's type.
            nameTxt.setTextColor(getResources().getColor(UUtils.colorResIdFromGoalType(goal.getType())));
            GoalAchievement achievement = GoalFactory.createGoalAchievement(goal, new Date());
            infoTxt0.setText(Html.fromHtml(achievement.getAchievementDescription()));
            mProgressView.setMiddleTxtTypeface(achievement. getMiddleTxtTypeface());
            mProgressView.setBottomText(achievement.getBottomText());
            mProgressView.setColor(achievement.backgroundColor());
            mProgressView.setIncompleteLogo(achievement.backgroundLogo());

            // A goal that is not joined gets its middle text but no percent, so the ring keeps
            // whatever percent it already had.
            if (isJoin) {
                float percent = achievement.getCompletePercent();
                mProgressView.setPercent(percent);
                mProgressView.setMiddleText(achievement.getMiddleProgressDescription());
            } else {
                mProgressView.setMiddleText(achievement.getMiddleProgressDescription());
            }
            achieveTxt1.setTypeface(UConfig.tf3);
            achieveTxt2.setTypeface(UConfig.tf3);
            // The two count fields show consecutive achievements and total achievements, turned
            // into text.
            achieveTxt1.setText(""+DBHelper.getInstance().getConsecutiveGoals(goal.getGoalId()));
            achieveTxt2.setText(""+DBHelper.getInstance().getGoalAchieveNum(goal.getGoalId()));

            // nameTxt and infoTxt0 share one Animation instance, so both slide in together.
            Animation am = AnimationUtils.loadAnimation(mContext, R.anim.scale_in_1);
            mProgressView.startAnimation(am);
            am = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
            nameTxt.startAnimation(am);
            infoTxt0.startAnimation(am);
        }
    }

    /**
     * Needs a prior setData with a non-null vo, because goal and the views are set only there.
     * Statuses 3 and 4 force a full ring; other statuses change nothing.
     */
    @Override
    public void updateStatus(int goalStatus) {
        switch (goalStatus) {
            case UConfig.GOAL_STATE_JOIN_ACHIEVE:
            case UConfig.GOAL_STATE_JOIN_ACHIEVEING:
                GoalAchievement achievement = GoalFactory.createGoalAchievement(goal, new Date());
                // The ring is forced to full rather than set to the goal's completion percent.
                mProgressView.setPercent(1.0f);
                mProgressView.setMiddleText(achievement.getMiddleProgressDescription());
                mProgressView.setBottomText(achievement.getBottomText());
                mProgressView.invalidate();
                achieveTxt1.setText(""+DBHelper.getInstance().getConsecutiveGoals(goal.getGoalId()));
                achieveTxt2.setText(""+DBHelper.getInstance().getGoalAchieveNum(goal.getGoalId()));
        }
    }

    @Override
    public void updateStep() {

    }
}
