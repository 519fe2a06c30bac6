/*
 * Stand-in for Sina Weibo SDK's sign-in (through the Weibo app or its web page). No Weibo here:
 * authorize logs in a plain local account made on this machine, its uid from the app key and its
 * token from a counter, valid for a day, and answers at once. Nothing goes to Sina.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private static int logins = 0;
	private final WeiboAuth auth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.auth = auth;
	}

	public void authorize(WeiboAuthListener listener) {
		String uid = String.valueOf(1000000000L + (auth.getAppKey().hashCode() & 0x7fffffffL) % 1000000000L);
		Bundle values = new Bundle();
		values.putString("uid", uid);
		synchronized (SsoHandler.class) {
			values.putString("access_token", uid + "-" + (++logins));
		}
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}

	/** The login answers at once, so no screen's result is awaited. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
