/*
 * Stand-in for QQ Connect's entry point (sign-in with QQ, sharing to QQ and QZone). Login answers
 * with the local account of QQToken; a share answers complete with ret 0. Nothing goes to Tencent.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	private final QQToken token;

	private Tencent(QQToken token) {
		this.token = token;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQToken.forApp(appId));
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		token.login(listener);
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		QQToken.answer(listener, QQToken.json("ret", 0));
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		QQToken.answer(listener, QQToken.json("ret", 0));
	}
}
