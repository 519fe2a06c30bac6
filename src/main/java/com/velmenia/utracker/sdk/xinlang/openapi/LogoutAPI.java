/*
 * Answers a logout synchronously on the caller's thread with a fixed success JSON, sending no
 * request.
 */
package com.velmenia.utracker.sdk.xinlang.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 注销授权。本机没有新浪服务器：登录的是 SDK 替身的本地账号，注销直接答复成功。
 */
public class LogoutAPI {

	public LogoutAPI(Oauth2AccessToken accessToken) {
	}

	public void logout(RequestListener listener) {
		listener.onComplete("{\"result\":\"true\"}");
	}
}
