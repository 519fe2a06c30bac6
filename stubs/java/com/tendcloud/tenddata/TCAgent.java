/*
 * Stand-in for TalkingData's analytics SDK: the app reports its start and its splash screen's
 * resume and pause. Nothing is recorded or sent here.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TCAgent {

	public static void init(Context context) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
