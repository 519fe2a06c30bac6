/*
 * Answers text and picture posts synchronously on the caller's thread with a status JSON built
 * locally by newStatus, holding the time, a new id and the text.
 */
package com.velmenia.utracker.sdk.xinlang.openapi;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * 发微博接口。本机没有新浪服务器：微博记在 SDK 替身登录的本地账号名下，答复新微博。
 */
public class StatusesAPI {
	private static long statusCount = 0;

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	/** 发一条文字微博；lat、lon 为 null 时不带位置 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		listener.onComplete(newStatus(content));
	}

	/** 发一条带图片的微博 */
	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		listener.onComplete(newStatus(content));
	}

	/**
	 * Synchronized so that two threads posting at once never get the same id; ids count up from 1
	 * within the process, so the third post gets 3.
	 */
	private static synchronized String newStatus(String content) {
		try {
			// created_at 在最前：SinaShare 按答复的开头认出这是一条微博
			JSONObject json = new JSONObject();
			json.put("created_at", new Date().toString());
			json.put("id", ++statusCount);
			json.put("text", content);
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
