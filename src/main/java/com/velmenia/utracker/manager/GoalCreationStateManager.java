/*
 * Holds the single Goal being built during goal creation, so several steps can fill in one shared
 * object. reset must run first: it replaces mGoal with a fresh Goal carrying default values, and
 * until then the name and type accessors dereference a null goal. getGoal hands out that same
 * object, so every change made through the setters is visible to whoever holds it.
 */
package com.velmenia.utracker.manager;

import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.Goal;

public class GoalCreationStateManager {
    private static GoalCreationStateManager sInstance = null;

    private Goal mGoal;

    public static GoalCreationStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new GoalCreationStateManager();
        }

        return sInstance;
    }

    private GoalCreationStateManager() {
    }

    public Goal getGoal() {
        return mGoal;
    }

    public void reset() {
        mGoal = new Goal();

        // init the goal
        mGoal.setType(UConfig.GOAL_TYPE_MANUAL);
        mGoal.setModifier(UConfig.GOAL_MODIFIER_EVERY_DAY);
        mGoal.setSubject("");
        mGoal.setValue1(0L);
        mGoal.setValue2(0L);
        mGoal.setDescription("");
        mGoal.setPause(false);
        mGoal.setLogo("");
        mGoal.setCondEndSeconds(0);
        mGoal.setCondEndSeconds(0);
        mGoal.setColor(0);
        mGoal.setPosition(Integer.MAX_VALUE);
        mGoal.setShow(true);

        // Runs after the defaults are set, so the punch card setup decides the final type.
        createPunchCardGoal();
    }

    public void setName(String name) {
        mGoal.setName(name);
    }

    public String getName() {
        return mGoal.getName();
    }

    public void setType(int type) {
        mGoal.setType(type);
    }

    public int getType() {
        return mGoal.getType();
    }

    // init the step goal
    public void createStepGoal() {

    }

    // init the app goal
    public void createAppGoal() {

    }

    // init the punch card goal
    public void createPunchCardGoal() {
        mGoal.setType(UConfig.GOAL_TYPE_MANUAL);
    }
}
