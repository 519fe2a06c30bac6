package com.velmenia.utracker.vo;

/**
 * 用户信息
 *
 */
public class UserVo implements IVo {

	/**
	 * userId, usertype, encrypt and createdAt are null when unset. loginState defaults to 0, which
	 * is neither documented state.
	 */
	public Integer userId;      // 用户ID
	public String account;      // 用户账号
	public String password;     // 用户密码
	public String nickname;     // 用户昵称
	public String gender;       // 性别 : "m" - male,"w" - female,"k" - unknow
	public String sign;         // 签名
	public String rank;         // 用户等级
	public String image;        // 头像
	public String background;   // 背景图片
	public String lastplaytime; // 最后一次活动时间
	public String uuid; 		// uuid
	public String location;     // 地理位置
	public int active;          // 是否启用 ：1、启用；0，禁用
	public String sinaUid;      // sina账号的uid
	public String sinatoken;    // sina访问token
	public int loginState;      // Login State : 1 in ; 2 out
	public Integer usertype;    // 1: UNICO 2: Weibo
	public String activeindex;  // 激活用代码
	public Integer encrypt;     // 加密方式
	public Integer createdAt;   // 创建时间
}
