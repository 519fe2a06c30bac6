/*
 * Stand-in for QQ Connect's Tencent Weibo requests: a post answers ret 0 with a new local id.
 * Nothing goes to Tencent.
 */
package com.tencent.t;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class Weibo {
	private static int posts = 0;

	public Weibo(Context context, QQToken token) {
	}

	public void sendText(String content, IUiListener listener) {
		answerPosted(listener);
	}

	public void sendPicText(String content, String picturePath, IUiListener listener) {
		answerPosted(listener);
	}

	private static synchronized void answerPosted(IUiListener listener) {
		QQToken.answer(listener, QQToken.json("ret", 0, "data", QQToken.json("id", String.valueOf(++posts))));
	}
}
