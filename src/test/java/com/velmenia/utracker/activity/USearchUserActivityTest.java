/*
 * Robolectric tests that drive the user search, other users' homepages, following and the fans
 * list against the shared test server, as one of two accounts made afresh before each test. The
 * helpers find a list row by its nickname, read a text view, open a started intent as the screen
 * it names, and wait for a homepage to lay out its content. Answers from the server arrive
 * asynchronously, so each test waits with Await.until for a visible result before reading it.
 * Follows and pokes are checked on screen first, then through the app's own RestHttpClient calls
 * wrapped by Accounts.
 */
package com.velmenia.utracker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.ui.item.UserInfoItmeView;
import com.velmenia.utracker.vo.FollowUserInfo;
import com.velmenia.utracker.vo.MailItemVo;
import com.velmenia.utracker.vo.ResultNull;
import com.velmenia.utracker.vo.UserInfoVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import utserver.Main;

/** Finding a user, their homepage, following and unfollowing them, and the user lists. */
@RunWith(RobolectricTestRunner.class)
public class USearchUserActivityTest {

	/**
	 * me is the signed-in user; other is the one who is searched for, followed and poked. Both are
	 * replaced before every test.
	 */
	private UserTable me, other;

	@Before
	public void twoUsers() throws Exception {
		Main.shared();
		// Each test takes two accounts from Accounts.newGuest, so other's homepage is expected to
		// show 0 fans at first.
		me = Accounts.newGuest();
		other = Accounts.newGuest();
		// The login comes after both accounts exist, so every screen and direct call below acts as
		// me.
		Accounts.loginAs(me);
	}

	/** The row of a user list on that screen that shows this nickname, or null. */
	private static UserInfoItmeView row(Activity screen, String nickname) {
		// Only rows that are currently laid out as children are searched. The null result lets
		// Await.until poll until the list's answer has been bound.
		ListView list = (ListView) screen.findViewById(R.id.slist);
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) instanceof UserInfoItmeView && nickname.equals(text(list.getChildAt(i), R.id.to_user_name)))
				return (UserInfoItmeView) list.getChildAt(i);
		return null;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * The component is checked before building, so a tap that opens the wrong screen fails here
	 * with both class names.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private OtherHomepageActivity othersHomepage(Intent intent) throws Exception {
		OtherHomepageActivity home = open(OtherHomepageActivity.class, intent);
		// fansTxt is looked up as possibly null, and the wait keeps later reads from hitting a
		// view that is not there yet.
		Await.until(() -> home.findViewById(R.id.fansTxt) != null);
		return home;
	}

	/**
	 * Only VISIBLE counts as shown; both INVISIBLE and GONE read as hidden.
	 */
	private static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aFoundUserIsFollowedAndUnfollowedFromTheirHomepage() throws Exception {
		// Finding friends (from the profile tab), then searching a nickname.
		USearchCategoryActivity friends = Robolectric.buildActivity(USearchCategoryActivity.class).setup().get();
		friends.findViewById(R.id.searchBar).performClick();
		USearchUserActivity search = open(USearchUserActivity.class, shadowOf(friends).getNextStartedActivity());
		EditText field = (EditText) search.findViewById(R.id.searchView);
		field.setText(other.getNickname());
		// This acts like the keyboard's search key, which is what sends the query.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Await.until(() -> row(search, other.getNickname()) != null);
		row(search, other.getNickname()).performClick();
		// The homepage intent is kept so that a fresh homepage can be built from it after the
		// follow.
		Intent homepage = shadowOf(search).getNextStartedActivity();

		OtherHomepageActivity home = othersHomepage(homepage);
		assertEquals("0", text(home.getWindow().getDecorView(), R.id.fansTxt));
		home.findViewById(R.id.followBtn).performClick();
		Await.until(() -> shown(home, R.id.cancelFollowBtn));
		// Opening the fans list and waiting for me in it confirms the follow has reached the
		// server before the count is read again.
		home.findViewById(R.id.fansLayout).performClick();
		UserListActivity fans = open(UserListActivity.class, shadowOf(home).getNextStartedActivity());
		Await.until(() -> row(fans, me.getNickname()) != null);
		// A second homepage from the same intent loads the counts again, since the first one's
		// fansTxt is not rechecked.
		OtherHomepageActivity again = othersHomepage(homepage);
		assertEquals("1", text(again.getWindow().getDecorView(), R.id.fansTxt));

		again.findViewById(R.id.cancelFollowBtn).performClick();
		Await.until(() -> shown(again, R.id.followBtn));
		// After the unfollow, the server must report no fans for other and no followed users for
		// me.
		String otherId = Integer.toString(other.getUserId());
		assertEquals(0, Accounts.<UserInfoVo>answer(l -> RestHttpClient.getUserInfo(otherId, l)).fanscnt);
		assertEquals(0, Accounts.<FollowUserInfo[]>answer(l -> RestHttpClient.getFollowingUsersForUser(me.getUserId().toString(), l)).length);
	}

	@Test
	public void noOneFollowsThemselvesAndAnEmptySearchIsNotSent() throws Exception {
		// One's own homepage (as a tap on one's own name opens it) shows the id and no follow button.
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class,
				new Intent().putExtra("uid", me.getUserId().toString())).setup().get();
		// The id view is awaited both to exist and to be visible before its text is compared.
		Await.until(() -> home.findViewById(R.id.txtId) != null && shown(home, R.id.txtId));
		assertEquals("ID:" + me.getUserId(), text(home.getWindow().getDecorView(), R.id.txtId));
		assertEquals(View.GONE, home.findViewById(R.id.followBtn).getVisibility());
		// Following oneself is also refused by the server, checked directly through
		// Accounts.failure.
		Accounts.<ResultNull>failure(l -> RestHttpClient.followUser(me.getUserId().toString(), l));

		USearchUserActivity search = Robolectric.buildActivity(USearchUserActivity.class).setup().get();
		((EditText) search.findViewById(R.id.searchView)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("搜索内容不能为空!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSharedGoalIsPokedOnTheirHomepage() throws Exception {
		// Both joined the default goals on their first start: their homepage lists them.
		OtherHomepageActivity home = othersHomepage(new Intent(RuntimeEnvironment.getApplication(), OtherHomepageActivity.class).putExtra("uid", other.getUserId().toString()));
		// The goal row's icon appears only once the homepage has loaded the shared goals; the
		// first row's title is captured before poking.
		Await.until(() -> home.findViewById(R.id.iv_show_icon) != null);
		String goal = text(home.getWindow().getDecorView(), R.id.title);
		home.findViewById(R.id.iv_show_icon).performClick();
		// The icon going INVISIBLE after the tap is taken as the poke having been sent.
		Await.until(() -> home.findViewById(R.id.iv_show_icon).getVisibility() == View.INVISIBLE);
		// Logging in as other lets the mail list be read from their side; the first mail must name
		// the poked goal.
		Accounts.loginAs(other);
		MailItemVo[] mails = Accounts.answer(l -> RestHttpClient.getAllMails(l));
		assertTrue(mails[0].content.contains(goal));
	}

	@Test
	public void theirGoalsShowOnTheirHomepageWhileThisPhoneStoresNoUser() throws Exception {
		// Every local user row is removed, so the homepage has no stored user to read.
		DBHelper.daoSession.getUserTableDao().deleteAll();
		HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class,
				new Intent().putExtra("uid", other.getUserId().toString())).setup().visible().get();
		Await.until(() -> home.findViewById(R.id.title1) != null);
		// This passes only when title1's text differs from 连续达成.
		assertTrue(!"连续达成".equals(text(home.getWindow().getDecorView(), R.id.title1)));
	}
}
