/*
 * Checks the app picker that an app-limit goal opens: apps are installed into Robolectric's
 * package manager, the goal screen launches the picker, and the test clicks through its rows. The
 * picker's result is then fed back to the goal screen by hand. The test expects non-system apps to
 * be listed, a fourth pick to be refused with a toast, and the first three picks in click order to
 * fill the goal's three app slots.
 */
package com.velmenia.utracker.activity;

import static com.velmenia.utracker.fragment.TimeTab.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.velmenia.utracker.Await;
import com.velmenia.utracker.R;
import com.velmenia.utracker.activity.goal.CreateAppGoalActivity;
import com.velmenia.utracker.ui.list.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import utserver.Main;

/** The apps that an app-limit goal watches, picked from the installed ones. */
@RunWith(RobolectricTestRunner.class)
public class ChooseAppActivityTest {

	/**
	 * Registers a fake installed package whose label is the given text; flags 0 makes an ordinary
	 * app, and ApplicationInfo.FLAG_SYSTEM marks one the picker must leave out.
	 */
	private static void install(String pkg, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void theGoalGetsUpToThreeOfTheInstalledAppsPicked() throws Exception {
		Main.shared();
		install("com.example.reader", "阅读", 0);
		install("com.example.game", "游戏", 0);
		install("com.example.video", "视频", 0);
		install("com.example.music", "音乐", 0);
		install("com.android.settings", "设置", ApplicationInfo.FLAG_SYSTEM);
		CreateAppGoalActivity goal = Robolectric.buildActivity(CreateAppGoalActivity.class).setup().get();
		goal.findViewById(R.id.chooseAppLayout).performClick();
		// The captured intent is reused twice: to build the picker with the goal screen's own
		// extras, and to route the picker's result back to the goal screen.
		ShadowActivity.IntentForResult chooser = shadowOf(goal).getNextStartedActivityForResult();

		ChooseAppActivity choose = Robolectric.buildActivity(ChooseAppActivity.class, chooser.intent).setup().get();
		final XListView list = (XListView) choose.findViewById(R.id.list_view);
		// Rows arrive asynchronously; the loop below reads only positions 1 to count-2, so more
		// than two positions are needed before any app row exists.
		Await.until(() -> list.getAdapter().getCount() > 2);
		// the user's apps are offered, the system's are not; a fourth pick is refused
		List<String> shown = new ArrayList<>();
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			String label = texts(row).trim();
			shown.add(label);
			// The UTracker row is left unclicked, so the reader, game and video apps take the
			// three slots and the music app is the fourth click, which must be refused.
			if (!label.equals("UTracker")) {
				row.performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (label.equals("音乐")) {
				assertEquals("最多只能选择3个应用！", ShadowToast.getTextOfLatestToast());
				assertFalse(((CheckBox) row.findViewById(R.id.cb_check)).isChecked());
			}
		}
		// Compared as sets so list order does not matter; the settings app is absent because it
		// carries FLAG_SYSTEM.
		assertEquals(new HashSet<>(Arrays.asList("UTracker", "阅读", "游戏", "视频", "音乐")), new HashSet<>(shown));
		choose.findViewById(R.id.tv_action).performClick();
		shadowOf(goal).receiveResult(chooser.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("阅读 游戏 视频 ", texts(goal.findViewById(R.id.appName0)) + texts(goal.findViewById(R.id.appName1))
				+ texts(goal.findViewById(R.id.appName2)));
	}
}
