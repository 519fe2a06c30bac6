/*
 * Record of a user who reacted to a post: id, nickname, post, image and content.
 */
package com.velmenia.utracker.vo;

public class DiggUserInfo implements IVo{

	public int uid;
	public String nickname;
	public int postId;
	public String image;
	public String content;
	public String lasttime;
}
