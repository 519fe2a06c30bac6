/*
 * Stand-in for Qihoo 360's game ad SDK: the settings screen's second more-games button asks it for
 * an ad. Ads are not shown here; the call does nothing.
 */
package com.qihoo.gamead;

import android.app.Activity;

public class QihooAdAgent {

	public static void loadAd(Activity activity) {
	}
}
