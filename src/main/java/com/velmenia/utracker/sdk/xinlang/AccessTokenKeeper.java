/*
 * Persists a Sina Weibo token in a private preferences file: writeAccessToken stores the uid,
 * token string and expiry under three keys, readAccessToken rebuilds a token from them, and clear
 * removes every entry.
 */
package com.velmenia.utracker.sdk.xinlang;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存、读取和清除新浪微博的 Token（存在 SharedPreferences 里）
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "sina_access_token";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// commit writes synchronously, so a read right after this returns the new token.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_UID, token.getUid())
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
				.commit();
	}

	/** With nothing stored, the token read has no value and is not a valid session. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return new Oauth2AccessToken(pref.getString(KEY_UID, ""), pref.getString(KEY_ACCESS_TOKEN, ""),
				pref.getLong(KEY_EXPIRES_TIME, 0));
	}

	public static void clear(Context context) {
		// Removes every key in the file, so the next read falls back to the defaults.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
