/*
 * Stores per-key red-dot badge flags in a private SharedPreferences file so a badge, once hidden,
 * stays hidden across launches. isShow applies the stored flag to a view and returns it; hide
 * writes false and hides the view. Nothing here writes true back, and a key never written reads as
 * shown.
 */
package com.velmenia.utracker.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

public class RedPointTagImageView {
	private static String TAG = "red_point_tag";
	
	public static String RED_TAG_0 = "red_tag_0";
	public static String RED_TAG_1 = "red_tag_1";
	public static String RED_TAG_2 = "red_tag_2";
	public static String RED_TAG_3 = "red_tag_3";
	public static String RED_TAG_4 = "red_tag_4";
	
	public static boolean isShow(Context context, String type, View view) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		Boolean show = sp.getBoolean(type, true);
		
		if (show) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
		return show;
	}
	
	public static void hide(Context context, String type, View view) {
		SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(type, false);
		view.setVisibility(View.GONE);
		editor.commit();
	}
}
