/*
 * Answers profile, follower and following requests synchronously on the caller's thread with JSON
 * built here, sending no request; both lists are always empty.
 */
package com.velmenia.utracker.sdk.xinlang.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息、粉丝和关注接口。本机没有新浪服务器：答复来自 SDK 替身登录的本地账号，
 * 它没有粉丝，也没有关注。
 */
public class UsersAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
	}

	/** 答复 uid 对应的本地账号资料 */
	public void show(long uid, RequestListener listener) {
		try {
			JSONObject json = new JSONObject();
			json.put("id", uid);
			json.put("idstr", String.valueOf(uid));
			// For uid 42 the answer has id 42, idstr "42" and screen_name 微博用户42.
			json.put("screen_name", "微博用户" + uid);
			json.put("profile_image_url", "");
			listener.onComplete(json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 粉丝 uid 列表 */
	public void getFansUId(long[] uids, RequestListener listener) {
		listener.onComplete(emptyIds());
	}

	/** 关注 uid 列表 */
	public void getAttention(long[] uids, RequestListener listener) {
		listener.onComplete(emptyIds());
	}

	/**
	 * Shared by both list calls: an empty ids array, with both cursors and total_number set to 0.
	 */
	private static String emptyIds() {
		try {
			JSONObject json = new JSONObject();
			json.put("ids", new JSONArray());
			json.put("next_cursor", 0);
			json.put("previous_cursor", 0);
			json.put("total_number", 0);
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
