/*
 * Leaderboard entry holding a user, total goals, best streak and nickname.
 */
package com.velmenia.utracker.vo;

import com.google.gson.annotations.SerializedName;

public class RankInfo implements IVo {

    public int userId;

    /**
     * JSON keys all_goals, max_continuous_goals and nickname map to these fields.
     */
    @SerializedName("all_goals")
    public int totalCount;

    @SerializedName("max_continuous_goals")
    public int maxContinuous;

    @SerializedName("nickname")
    public String userNickname;

    /**
     * Package-private field that Gson matches by its own name, rank.
     */
    int rank;
}
