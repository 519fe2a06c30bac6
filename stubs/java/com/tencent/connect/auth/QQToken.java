/*
 * Stand-in for the session of Tencent's QQ Connect SDK, shared by Tencent, QQAuth, UserInfo and
 * Weibo for one app id. A login makes a plain local account on this machine: its open id comes
 * from the app id, its access token from a counter. Answers reach the listener on the main
 * thread, as the SDK's do once its screen or request is over; nothing goes to Tencent.
 */
package com.tencent.connect.auth;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class QQToken {
	private static final Map<String, QQToken> SESSIONS = new HashMap<String, QQToken>();
	private static int logins = 0;
	private final String appId;
	private String openId;
	private String accessToken;

	private QQToken(String appId) {
		this.appId = appId;
	}

	public static synchronized QQToken forApp(String appId) {
		QQToken token = SESSIONS.get(appId);
		if (token == null) {
			token = new QQToken(appId);
			SESSIONS.put(appId, token);
		}
		return token;
	}

	public String getOpenId() {
		return openId;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	/** Logs the local account in and answers the listener with its open id and token. */
	public void login(IUiListener listener) {
		synchronized (QQToken.class) {
			openId = UUID.nameUUIDFromBytes(appId.getBytes()).toString().replace("-", "").toUpperCase();
			accessToken = openId.substring(0, 8) + "-" + (++logins);
		}
		answer(listener, json("ret", 0, "openid", openId, "access_token", accessToken));
	}

	public void logout() {
		openId = null;
		accessToken = null;
	}

	/** A JSON object of the given keys and values, in that order. */
	public static JSONObject json(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	/** Hands the response to listener.onComplete on the main thread. */
	public static void answer(final IUiListener listener, final Object response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
