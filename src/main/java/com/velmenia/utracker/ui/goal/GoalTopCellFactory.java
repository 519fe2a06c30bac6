/*
 * Chooses the top cell view for a goal's detail screen by goal type. Each cell is built with the
 * given context and a null AttributeSet. Any type without its own case gets
 * GoalDetailsTopCellItemView.
 */
package com.velmenia.utracker.ui.goal;

import android.content.Context;

import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.utils.ULog;

public class GoalTopCellFactory {
    public static IGoalTopCell getGoalTopCell(Context context, int goalType){
        IGoalTopCell goalCell;
        ULog.log("点击查看的目标类别:" + goalType);
        switch (goalType) {
            case UConfig.GOAL_TYPE_DISTANCE:
                //跑步
                goalCell = new GoalTopRunningCell(context, null);
                break;
                //走路
            case UConfig.GOAL_TYPE_STEPS:
                goalCell = new GoalTopWalkCell(context, null);
                break;
            case UConfig.GOAL_TYPE_PIC:
                //拍片
                goalCell = new GoalTopImageCell(context, null);
                break;
            case UConfig.GOAL_TYPE_APP:
                //启动App
                goalCell = new GoalTopAppCell(context, null);
                break;
            case UConfig.GOAL_TYPE_MANUAL:
                //手动点击
                goalCell = new GoalTopHandClickCell(context, null);
                break;
            case UConfig.GOAL_TYPE_REST_GETUP:
                //get up
                goalCell = new GoalTopGetUpCell(context, null);
                break;
            // Every type without a case falls back to the general detail view, which handles both
            // stored goals and goals known only from their vo.
            default:
                goalCell = new GoalDetailsTopCellItemView(context, null);
        }
        return goalCell;
    }
}
