/*
 * Stand-in for WeChat's open SDK, the part WeiXinUtil uses: registering the app and sending a web
 * page or a picture to a chat (scene 0) or to Moments (scene 1). There is no WeChat here: a send
 * is taken as done and goes nowhere.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

public class WXAPI {

	public WXAPI(Context context, String appId) {
	}

	public boolean registerApp() {
		return true;
	}

	/** webpageUrl is null for a picture, image null for a web page. */
	public boolean send(int scene, String webpageUrl, String title, String description, Bitmap image) {
		return true;
	}
}
