/*
 * Stand-in for QQ Connect's authorisation object: it tells whether the local account of
 * QQToken is logged in for the app id, logs it out and logs it in again. Nothing goes to Tencent.
 */
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;

public class QQAuth {
	private final QQToken token;

	private QQAuth(QQToken token) {
		this.token = token;
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(QQToken.forApp(appId));
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void logout(Context context) {
		token.logout();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void reAuth(Activity activity, String scope, IUiListener listener) {
		token.login(listener);
	}
}
