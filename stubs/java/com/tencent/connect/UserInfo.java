/*
 * Stand-in for QQ Connect's profile request: it answers with the profile of QQToken's local
 * account, under the keys TencentSdkLoginProxy reads. Nothing goes to Tencent.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		QQToken.answer(listener, QQToken.json("ret", 0, "nickname", "QQ用户", "gender", "男",
				"figureurl", "", "figureurl_qq_2", ""));
	}
}
