/*
 * Stand-in for Sina Weibo SDK's access token: the uid and token of a login, valid until its
 * expiry time. Read from the bundle that SsoHandler's login answers with.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private final String uid;
	private final String token;
	private final long expiresTime;

	public Oauth2AccessToken(String uid, String token, long expiresTime) {
		this.uid = uid;
		this.token = token;
		this.expiresTime = expiresTime;
	}

	/** Reads "uid", "access_token" and "expires_in" (seconds from now). */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		if (values == null) {
			return null;
		}
		long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
		return new Oauth2AccessToken(values.getString("uid"), values.getString("access_token"),
				System.currentTimeMillis() + expiresIn * 1000);
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
