/*
 * Chat message record holding sender, content, delivery state and unread count.
 */
package com.velmenia.utracker.vo;

/**
 * 消息对象数据
 *
 */
public class MsgVo implements IVo {

	public int userId = 0;
	public String uname;
	public String msg = "";
	/**
	 * New messages start with the lasttime text 刚刚 and the command value chat.
	 */
	public String lasttime = "刚刚";
	public int commentId;
	public String c = "chat";
	public String token = "";
	public String chooseIcon = null;
	public boolean shareToWeixin = false;
	public int toid = 0;
	public String packageName;
    public String ulogo;
    public String nickName;
	public int msgType = 0; // 消息类型
	public String lastmsg; // 最后消息
	/**
	 * -1 marks a message that has not yet been given an id.
	 */
	public int chatId = -1; // 消息ID
	public int unread = 0; // 未看消息
	/**
	 * Boxed Boolean, set to false at creation.
	 */
	public Boolean isSendSucceed = false; // 消息是否发送成功
	public int index = 0; // 数据条数
}
