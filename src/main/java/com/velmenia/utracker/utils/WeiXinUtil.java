/*
 * Keeps one WXAPI for the whole app, set up by initWeixin, and passes every share through its send
 * call. Each share kind leaves the fields it does not use as null.
 */
package com.velmenia.utracker.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.WXAPI;

/**
 * 微信分享：网页或图片，scene 0 发给好友，1 发到朋友圈。
 * 启动页调用 initWeixin 注册应用，sendImage 用的就是那时的接口。
 */
public class WeiXinUtil {
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	private static WXAPI api;

	public static void initWeixin(Context context) {
		// The application context is used so the static api does not hold on to the calling
		// activity.
		api = new WXAPI(context.getApplicationContext(), APP_ID);
		api.registerApp();
	}

	public static void sendWebpage(Context context, String url, int scene, String title, String description) {
		// sendWebpage builds the api itself if initWeixin has not run yet. sendImage has no such
		// step.
		if (api == null) {
			initWeixin(context);
		}
		api.send(scene, url, title, description, null);
	}

	public static void sendImage(Bitmap bitmap, String description, int scene) {
		api.send(scene, null, null, description, bitmap);
	}
}
