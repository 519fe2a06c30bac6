/*
 * Goal post for a feed, holding author, goal, reactions, comment count and up to four vote
 * choices.
 */
package com.velmenia.utracker.vo;

import com.google.gson.annotations.SerializedName;

public class GoalPostVo implements IVo {

	public int postId;
	public String userName;
	public String userLogo;
	public int userId;
	public String content;
	public String img;
	public int goalId;
	public int goalType;
	public String goalName;
	public int totalAchieve;
	public int postType;
	public int continuous;
	public String timestamp;
	/**
	 * Reacting users are kept as an array, with diggcnt holding the count separately.
	 */
	public DiggUserInfo[] diggusers;
	public int diggcnt;
	public int commentNum = 0;

	/**
	 * The vote fields map to snake_case JSON keys such as vote1_number and vote1_name; all counts
	 * default to 0.
	 */
	@SerializedName("vote_choice_number")
	public int voteChoiceNumber = 0;
	@SerializedName("vote1_number")
	public int vote1Number = 0;
	@SerializedName("vote2_number")
	public int vote2Number = 0;
	@SerializedName("vote3_number")
	public int vote3Number = 0;
	@SerializedName("vote4_number")
	public int vote4Number = 0;
	@SerializedName("vote1_name")
	public String vote1Name;
	@SerializedName("vote2_name")
	public String vote2Name;
	@SerializedName("vote3_name")
	public String vote3Name;
	@SerializedName("vote4_name")
	public String vote4Name;
	/**
	 * voted and votedIndex have no SerializedName, so Gson matches them by field name.
	 */
	public boolean voted = false;
	public int votedIndex = 0;
	public Boolean isClickComment = true;
}
