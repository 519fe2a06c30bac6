package com.velmenia.utracker.goal;

import com.velmenia.utracker.dao.Goal;

import java.util.Date;

public class GoalFactory {
    /**
     * Maps the goal type code to its achievement class, with a fresh instance per call. goal must
     * not be null.
     */
    public static GoalAchievement createGoalAchievement(Goal goal, Date date) {
        GoalAchievement ga;
        switch (goal.getType()) {
            case 0:
                ga = new AppGoalAchievement(goal, date);
                break;
            case 1:
                ga = new CategoryGoalAchievement(goal, date);
                break;
            case 2:
                ga = new LocationGoalAchievement(goal, date);
                break;
            case 3:
                ga = new StepGoalAchievement(goal, date);
                break;
            case 4:
                ga = new PunchCardGoalAchievement(goal, date);
                break;
            case 5:
                ga = new PicGoalAchievement(goal, date);
                break;
            case 6:
                ga = new DistanceGoalAchievement(goal, date);
                break;
            case 8:
                ga = new InstallGoalAchievement(goal, date);
                break;
            case 9:
                ga = new PhoneTimesGoalAchievement(goal, date);
                break;
            case 10:
                ga = new QRGoalAchievement(goal, date);
                break;
            case 11:
                ga = new RestGetupGoalAchievement(goal, date);
                break;
            case 12:
                ga = new PicTxtGoalAchievement(goal, date);
                break;
            case 13:
                ga = new TodoGoalAchievement(goal, date);
                break;
            case 14:
                ga = new VoteGoalAchievement(goal, date);
                break;
            // Type 7 and any unknown code fall back to UndefinedGoalAchievement, so the result is
            // never null.
            default:
                ga = new UndefinedGoalAchievement(goal, date);
                break;
        }

        return ga;
    }
}
