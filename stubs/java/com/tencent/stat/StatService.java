/*
 * Stand-in for Tencent's mobile analytics SDK (MTA): the app reports page views and events
 * through StatService. Nothing is recorded or sent here.
 */
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatService {

	public static void startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
	}

	public static void trackBeginPage(Context context, String page) {
	}

	public static void trackEndPage(Context context, String page) {
	}

	public static void trackCustomKVEvent(Context context, String event, Properties properties) {
	}
}
