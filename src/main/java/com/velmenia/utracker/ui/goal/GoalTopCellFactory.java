package com.velmenia.utracker.ui.goal;

import android.content.Context;

import com.velmenia.utracker.utils.ULog;

/**
 * Maps a goal type to its top cell. Types 6, 3, 5, 0, 4 and 11 have their own cells; every other
 * type, including 10 and 13, gets GoalDetailsTopCellItemView. Cells built here get null
 * attributes.
 */
public class GoalTopCellFactory {
    public static IGoalTopCell getGoalTopCell(Context context, int goalType){
        IGoalTopCell goalCell;
        ULog.log("点击查看的目标类别:" + goalType);
        switch (goalType) {
            case 6:
                //跑步
                goalCell = new GoalTopRunningCell(context, null);
                break;
                //走路
            case 3:
                goalCell = new GoalTopWalkCell(context, null);
                break;
            case 5:
                //拍片
                goalCell = new GoalTopImageCell(context, null);
                break;
            case 0:
                //启动App
                goalCell = new GoalTopAppCell(context, null);
                break;
            case 4:
                //手动点击
                goalCell = new GoalTopHandClickCell(context, null);
                break;
            case 11:
                //get up
                goalCell = new GoalTopGetUpCell(context, null);
                break;
            default:
                goalCell = new GoalDetailsTopCellItemView(context, null);
        }
        return goalCell;
    }
}
