/*
 * Goal data that can travel through Gson and Java serialization. JSON keys v1, v2 and pi map to
 * value1, value2 and peopleInvolved. The progress and participation fields are filled separately
 * from the Goal conversion.
 */
package com.velmenia.utracker.vo;

import com.google.gson.annotations.SerializedName;
import com.velmenia.utracker.dao.Goal;

import java.io.Serializable;

public class GoalVo implements IVo, Serializable {
    /**
     * 目标ID
     */
    public int goalId;

    /**
     * 目标的类型
     */
    public int type;

    /**
     * 目标的修正位
     */
    public int modifier;

    /**
     * 目标的额外信息
     */
    public String extra;

    /**
     * 目标的数值1
     */
    @SerializedName("v1")
    public long value1;

    /**
     * 目标的数值2
     */
    @SerializedName("v2")
    public long value2;

    /**
     * 目标的名称
     */
    public String name;

    /**
     * 目标达成 *
     */
    public int done;

    /**
     * 目标失败 *
     */
    public int puked;

    /**
     * 参与的人数 *
     */
    @SerializedName("pi")
    public int peopleInvolved;

    /**
     * 是否加入该目标参与false 不参与，true 参与
     */
    public boolean joined;

    /**
     * logo地址
     */
    public String logo;

    /**
     * Copies id, type, modifier, extra, both values and name from the Goal. done, puked and
     * peopleInvolved stay 0, joined stays false, and logo stays null. A null Goal would throw on
     * its first getter call.
     */
    public static GoalVo convertGoalToGoalVo(Goal vo) {
        GoalVo goal = new GoalVo();
        goal.goalId = vo.getGoalId();
        goal.type = vo.getType();
        goal.modifier = vo.getModifier();
        goal.extra = vo.getExtra();
        goal.value1 = vo.getValue1();
        goal.value2 = vo.getValue2();
        goal.name = vo.getName();
        return goal;
    }
}
