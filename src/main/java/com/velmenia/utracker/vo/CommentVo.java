/*
 * Comment record read by Gson, with JSON keys renamed onto clearer field names.
 */
package com.velmenia.utracker.vo;

import com.google.gson.annotations.SerializedName;

public class CommentVo implements IVo {

	/**
	 * Keys cid, uid, uname, ulogo and nickname map to these fields; lasttime and index keep their
	 * own names.
	 */
	@SerializedName("cid")
	public int commentId;
	@SerializedName("uid")
	public int userId;
	@SerializedName("uname")
	public String userName;
	@SerializedName("ulogo")
	public String userImage;
	@SerializedName("nickname")
	public String userNickname;
    @SerializedName("content")
	public String content;
	public String lasttime;
	public int index = 0;

}
