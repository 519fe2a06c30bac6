/*
 * Posts a Weibo status through StatusesAPI and reports the outcome to an optional Handler. The
 * status carries a picture (a given bitmap, or a file scaled down to a PIC_SIZE square) or text
 * with a location. Each share call builds a new StatusesAPI from the given token and passes the
 * shared mListener. mListener posts SHARE_SUCCESS or SHARE_FAIL as the message's what field, so
 * set sinaShareCallHandler before sharing.
 */
package com.velmenia.utracker.sdk.xinlang;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.velmenia.utracker.sdk.xinlang.openapi.StatusesAPI;
import com.velmenia.utracker.sdk.xinlang.openapi.models.Status;
import com.velmenia.utracker.sdk.xinlang.openapi.models.StatusList;

/**
 * * 只提供单图片的上传
 */
public class SinaShare {
	
	public static final int SHARE_SUCCESS =1;
	public static final int SHARE_FAIL =0;

	/**
	 * Receives the outcome message; while null, results are silently dropped.
	 */
	public Handler sinaShareCallHandler = null;


	/** 微博 OpenAPI 接口类集合 */
	private StatusesAPI mStatusesAPI;
	/** 图片尺寸缩放 */
	public static final int PIC_SIZE = 80;

	public void share(Oauth2AccessToken mAccessToken, String content, Bitmap bitmap) {
		mStatusesAPI = new StatusesAPI(mAccessToken);
		mStatusesAPI.upload(content, bitmap, null, null, mListener);
	}
	public void sharePath(Oauth2AccessToken mAccessToken, String content, String path) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		// Scales to an exact 80x80 square regardless of aspect ratio, e.g. 1600x1200 becomes
		// 80x80; the decoded original is then recycled since only the thumbnail is uploaded.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, PIC_SIZE, PIC_SIZE, true);
		bmp.recycle();
		mStatusesAPI = new StatusesAPI(mAccessToken);
		mStatusesAPI.upload(content, thumbBmp, null, null, mListener);
	}
	public void shareText(Oauth2AccessToken mAccessToken, String lat, String lon, String shareText) {
		mStatusesAPI = new StatusesAPI(mAccessToken);
		mStatusesAPI.update(shareText,lat,lon,mListener);
	}


	/**
	 * 微博 OpenAPI 回调接口。
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				// Any non-empty response counts as success and the parsed objects below are not
				// kept; an empty response sends no message at all.
				onCallBackHandler(SHARE_SUCCESS);
				if (response.startsWith("{\"statuses\"")) {
					// 调用 StatusList#parse 解析字符串成微博列表对象
					StatusList.parse(response);
				} else if (response.startsWith("{\"created_at\"")) {
					// 调用 Status#parse 解析字符串成微博对象
					Status.parse(response);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			onCallBackHandler(SHARE_FAIL);
		}
	};

	
	
	private void onCallBackHandler(int state){
    	if(sinaShareCallHandler != null){
    		Message msg = sinaShareCallHandler.obtainMessage();
    		msg.what = state;
    		sinaShareCallHandler.sendMessage(msg);
    	}
    }
}
