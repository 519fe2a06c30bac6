/*
 * Chooses the progress class for a goal from its type. Each call builds a fresh instance bound to
 * the given goal and date, and nothing is cached. Callers that need the stored mPercent must
 * therefore keep the returned object. A type with no matching case falls back to
 * UndefinedGoalAchievement rather than returning null.
 */
package com.velmenia.utracker.goal;

import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.Goal;

import java.util.Date;

public class GoalFactory {
    public static GoalAchievement createGoalAchievement(Goal goal, Date date) {
        GoalAchievement ga;
        // goal must not be null, since getType is called on it directly. The case labels must be
        // distinct compile-time constants, so a new goal type needs both a UConfig constant and a
        // case here.
        switch (goal.getType()) {
            case UConfig.GOAL_TYPE_APP:
                ga = new AppGoalAchievement(goal, date);
                break;
            case UConfig.GOAL_TYPE_CATEGORY:
                ga = new CategoryGoalAchievement(goal, date);
                break;
            case UConfig.GOAL_TYPE_LOCATION:
                ga = new LocationGoalAchievement(goal, date);
                break;
            case UConfig.GOAL_TYPE_STEPS:
                ga = new StepGoalAchievement(goal, date);
                break;
            case UConfig.GOAL_TYPE_MANUAL:
                ga = new PunchCardGoalAchievement(goal, date);
                break;
            case UConfig.GOAL_TYPE_PIC:
                ga = new PicGoalAchievement(goal, date);
                break;
            case UConfig.GOAL_TYPE_DISTANCE:
                ga = new DistanceGoalAchievement(goal, date);
                break;
            case UConfig.GOAL_TYPE_INSTALL:
                ga = new InstallGoalAchievement(goal, date);
                break;
            case UConfig.GOAL_TYPE_PHONE_TIMES:
                ga = new PhoneTimesGoalAchievement(goal, date);
                break;
            case UConfig.GOAL_TYPE_QR_CODE:
                ga = new QRGoalAchievement(goal, date);
                break;
            case UConfig.GOAL_TYPE_REST_GETUP:
                ga = new RestGetupGoalAchievement(goal, date);
                break;
            case UConfig.GOAL_TYPE_PIC_AND_TEXT:
                ga = new PicTxtGoalAchievement(goal, date);
                break;
            case UConfig.GOAL_TYPE_TODO:
                ga = new TodoGoalAchievement(goal, date);
                break;
            case UConfig.GOAL_TYPE_VOTE:
                ga = new VoteGoalAchievement(goal, date);
                break;
            default:
                ga = new UndefinedGoalAchievement(goal, date);
                break;
        }

        return ga;
    }
}
