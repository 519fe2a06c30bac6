/*
 * Mail or notification entry holding sender, content, status and type.
 */
package com.velmenia.utracker.vo;

import com.google.gson.annotations.SerializedName;

public class MailItemVo implements IVo {

	/**
	 * Values for type: normal, system, digg or comment.
	 */
	public static final int MAIL_TYPE_NORMAL = 0;
	public static final int MAIL_TYPE_SYSTEM = 1;
	public static final int MAIL_TYPE_DIGG = 2;
	public static final int MAIL_TYPE_COMMENT = 3;

    /**
     * localid is a long, separate from the int mid.
     */
    public long localid;
	public int mid;
	public String uid;
	public String uname;
	public String ulogo;
	public String content;
	public String val;
	public String date;
	public int status;
	public int type;
	/**
	 * Read from the JSON key digg_post_id.
	 */
	@SerializedName("digg_post_id")
	public int diggPostId;
}
