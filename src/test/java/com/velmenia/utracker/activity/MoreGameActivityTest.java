/*
 * Opens the more-games screen from the settings button and waits until its list shows exactly two
 * app rows. It then checks the second row's name and description, and that its download button
 * starts a view intent for that app's apk address.
 */
package com.velmenia.utracker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.R;
import com.velmenia.utracker.ui.item.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import utserver.Main;

/** The settings' more-games button: the apps the server recommends, each to download. */
@RunWith(RobolectricTestRunner.class)
public class MoreGameActivityTest {

	@Test
	public void theSettingsListTheRecommendedAppsToDownload() throws Exception {
		Main.shared();
		Accounts.firstStart();
		UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		settings.findViewById(R.id.r_more_game).performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		MoreGameActivity games = Robolectric.buildActivity(MoreGameActivity.class, open).setup().get();

		List<AppItem> rows = new ArrayList<AppItem>();
		// The list fills asynchronously, so each poll idles the main looper to run posted UI work
		// and then rebuilds rows from nothing. Clearing first stops earlier polls from leaving
		// duplicates.
		Await.until(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			ViewGroup list = (ViewGroup) games.findViewById(R.id.list_view);
			rows.clear();
			for (int i = 0; i < list.getChildCount(); i++) {
				// Only AppItem children count, so any other views in the list are ignored.
				if (list.getChildAt(i) instanceof AppItem) {
					rows.add((AppItem) list.getChildAt(i));
				}
			}
			return rows.size() == 2;
		});
		assertEquals("走路", ((TextView) rows.get(1).findViewById(R.id.tv_play_game_name)).getText().toString());
		assertEquals("计步与跑步", ((TextView) rows.get(1).findViewById(R.id.tv_play_game_info)).getText().toString());
		// The download button of the second row is the one whose intent is checked below.
		rows.get(1).findViewById(R.id.btn_down).performClick();
		Intent download = shadowOf(games).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download is handed to whatever handles ACTION_VIEW for this address.
		assertEquals(Uri.parse("http://apphost.example/walk.apk"), download.getData());
	}
}
