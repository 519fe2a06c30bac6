package com.velmenia.utracker.utils;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.Goal;

import java.util.Random;

/**
 * The app's shared helpers: screen units, input checks, network, bitmaps, packages, and the
 * statistics, locations and goals that the time line and the goal screens are built from.
 */
public class UUtils {

    private static final Random random = new Random();

    /**
     * Gives the goal one of UConfig.colors at random; the caller saves it.
     */
    public static void randomGoalColor(Goal goal) {
        goal.setColor(UConfig.colors[random.nextInt(UConfig.colors.length)]);
    }

    /**
     * Gives the stored goal with this id a random color and returns it, or null when none is
     * stored; the caller saves it.
     */
    public static Goal randomGoalColor(int goalId) {
        Goal goal = DBHelper.getInstance().getGoalFromId(goalId);
        if (goal != null) {
            randomGoalColor(goal);
        }
        return goal;
    }
}
