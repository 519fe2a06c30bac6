package com.velmenia.utracker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.ChatActivityTest;
import com.velmenia.utracker.activity.OtherHomepageActivity;
import com.velmenia.utracker.activity.UserCommentActivity;
import com.velmenia.utracker.activity.UserGoalListActivity;
import com.velmenia.utracker.activity.UserPraiseListActivity;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.ui.item.GoalPostItemView;
import com.velmenia.utracker.ui.item.UserCommentItem;
import com.velmenia.utracker.ui.list.ChatListItemView;
import com.velmenia.utracker.vo.DiggUserInfo;
import com.velmenia.utracker.vo.GoalPostVo;
import com.velmenia.utracker.vo.ResultGoalPost;
import com.velmenia.utracker.vo.ResultNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import utserver.Main;

/** The news page, a post's comments, likes and reports. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

	private UserTable me, other;
	private int goalId;

	@Before
	public void twoUsers() throws Exception {
		Main.shared();
		// The screen width that SplashActivity notes at start (the like row fits its avatars to it).
		UConfig.screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		me = Accounts.newGuest();
		other = Accounts.newGuest();
		Goal goal = new Goal();
		goal.setName("晨跑" + System.nanoTime() % 1000000);
		goal.setType(4);
		goal.setExtra("");
		goalId = Accounts.answer(l -> RestHttpClient.createGoal(goal, l));
	}

	private void post(String text) throws Exception {
		Accounts.<ResultGoalPost>answer(l -> RestHttpClient.publishGoalPost(goalId, text, null, null, l));
	}

	/** The rows of that kind a list shows. */
	private static <T extends View> List<T> rows(ListView list, Class<T> kind) {
		List<T> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (kind.isInstance(list.getChildAt(i))) rows.add(kind.cast(list.getChildAt(i)));
		return rows;
	}

	private static List<GoalPostItemView> rows(ListView list) {
		return rows(list, GoalPostItemView.class);
	}

	/** The id of the newest post of the other user, as their news page lists it. */
	private int newestPost() throws Exception {
		return Accounts.<GoalPostVo[]>answer(l -> RestHttpClient.getGoalsLatestNews(0, 4, 2, other.getUserId(), l))[0].postId;
	}

	/** The comment screen of a post, as a post's comment button opens it, once it shows the post. */
	private static UserCommentActivity comments(int postId) throws Exception {
		UserCommentActivity comments = Robolectric.buildActivity(UserCommentActivity.class, new Intent().putExtra("pid", postId)).setup().get();
		Await.until(() -> rows((ListView) comments.findViewById(R.id.list_view)).size() == 1);
		return comments;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void feedListsPostsNewestFirstAndTakesCommentsLikesAndReports() throws Exception {
		post("第一条");
		post("第二条");
		Accounts.loginAs(me);
		// The other user's home page, then the count of their posts, opens their news page.
		OtherHomepageActivity home = Robolectric.buildActivity(OtherHomepageActivity.class,
				new Intent().putExtra("uid", Integer.toString(other.getUserId()))).setup().get();
		Await.until(() -> home.findViewById(R.id.newsLayout) != null);
		home.findViewById(R.id.newsLayout).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(UserGoalListActivity.class.getName(), next.getComponent().getClassName());
		// turned once, it shows one news page, of that user
		UserGoalListActivity news = Robolectric.buildActivity(UserGoalListActivity.class, next).setup().recreate().get();
		assertEquals(1, ((ViewGroup) news.findViewById(R.id.frameLayout)).getChildCount());
		news.findViewById(R.id.txtBtn1).performClick();
		ViewPager pager = (ViewPager) news.findViewById(R.id.news_viewpager);
		NewsFragment posts = (NewsFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		ListView list = (ListView) posts.getView().findViewById(R.id.list_view);
		Await.until(() -> rows(list).size() == 2);
		assertEquals("第二条", text(rows(list).get(0), R.id.tv_action));
		assertEquals("第一条", text(rows(list).get(1), R.id.tv_action));
		GoalPostItemView newest = rows(list).get(0);
		newest.findViewById(R.id.btn_like).performClick();
		Await.until(() -> "点赞成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(newest.findViewById(R.id.btn_like).isEnabled());
		assertEquals(1, ((ViewGroup) newest.findViewById(R.id.lineL)).getChildCount());

		// Its comment button opens the post with its comments; a comment sent there is listed under it.
		newest.findViewById(R.id.btn_chat).performClick();
		UserCommentActivity comments = Robolectric.buildActivity(UserCommentActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
		ListView commentList = (ListView) comments.findViewById(R.id.list_view);
		Await.until(() -> rows(commentList).size() == 1);
		((TextView) comments.findViewById(R.id.msgTxt)).setText("加油");
		comments.findViewById(R.id.sendBtn).performClick();
		Await.until(() -> rows(commentList, UserCommentItem.class).size() == 1);
		assertEquals("加油", text(rows(commentList, UserCommentItem.class).get(0), R.id.tv_action));
		assertEquals("1楼", text(rows(commentList, UserCommentItem.class).get(0), R.id.tv_time));

		// Back on the news page, a refresh counts the comment and the like.
		posts.onRefresh();
		Await.until(() -> rows(list).size() == 2 && rows(list).get(0) != newest);
		assertEquals("查看全部1条评论", text(rows(list).get(0), R.id.chatNumTxt));
		int postId = ((GoalPostVo) list.getItemAtPosition(list.getHeaderViewsCount())).postId;
		GoalPostVo post = Accounts.answer(l -> RestHttpClient.getOnePost(postId, l));
		assertEquals(1, post.diggcnt);
		assertEquals(1, post.commentNum);
		// The list of the post's likers (where the like row's count leads) names this user.
		UserPraiseListActivity likers = Robolectric.buildActivity(UserPraiseListActivity.class, new Intent().putExtra("pid", postId)).setup().get();
		ListView likerList = (ListView) likers.findViewById(R.id.slist);
		Await.until(() -> rows(likerList, ChatListItemView.class).size() == 1);
		assertEquals(me.getNickname(), text(rows(likerList, ChatListItemView.class).get(0), R.id.to_user_name));

		// A report is one of the offered reasons.
		rows(list).get(1).findViewById(R.id.btn_report).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Await.until(() -> "举报成功，感谢你的配合！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aNewsPageLeftBeforeItsFeedArrivesTakesItQuietly() throws Exception {
		Accounts.loginAs(me);
		// The server holds its answers until the user has left the other user's news page.
		synchronized (Main.shared()) {
			Robolectric.buildActivity(UserGoalListActivity.class, new Intent().putExtra("uid", other.getUserId())).setup().pause().stop().destroy();
		}
		// A later answer of the same feed: the left page's answers have come by then.
		Accounts.<GoalPostVo[]>answer(l -> RestHttpClient.getGoalsLatestNews(0, 4, 2, other.getUserId(), l));
	}

	@Test
	public void aPostIsLikedOnceAndTakesNoEmptyComment() throws Exception {
		post("只能赞一次");
		Accounts.loginAs(me);
		int postId = newestPost();
		Accounts.<ResultNull>answer(l -> RestHttpClient.digg(postId, l));
		// Its row shows the like as the user's own and offers no second one; the server refuses one too.
		UserCommentActivity comments = comments(postId);
		GoalPostItemView row = rows((ListView) comments.findViewById(R.id.list_view)).get(0);
		assertFalse(row.findViewById(R.id.btn_like).isEnabled());
		Accounts.<ResultNull>failure(l -> RestHttpClient.digg(postId, l));

		((TextView) comments.findViewById(R.id.msgTxt)).setText("  ");
		comments.findViewById(R.id.sendBtn).performClick();
		assertEquals(comments.getString(R.string.chat_hint), ShadowToast.getTextOfLatestToast());
		GoalPostVo post = Accounts.answer(l -> RestHttpClient.getOnePost(postId, l));
		assertEquals(1, post.diggcnt);
		assertEquals(0, post.commentNum);
	}

	@Test
	public void aLikeGivenWithTheCommentsStaysWhenACommentListsThePostAgain() throws Exception {
		post("赞满一行");
		int postId = newestPost();
		// Nine other users like it: their icons fill the row, so no total is shown beside them.
		for (int i = 0; i < 9; i++) {
			Accounts.newGuest();
			Accounts.<ResultNull>answer(l -> RestHttpClient.digg(postId, l));
		}
		Accounts.loginAs(me);
		UserCommentActivity comments = comments(postId);
		ListView list = (ListView) comments.findViewById(R.id.list_view);
		GoalPostItemView row = rows(list).get(0);
		assertEquals(View.GONE, row.findViewById(R.id.numTxt).getVisibility());
		row.findViewById(R.id.btn_like).performClick();
		Await.until(() -> "点赞成功！".equals(ShadowToast.getTextOfLatestToast()));

		// A comment sent then lists the post again: liked by this user, first in the row, with the total.
		((TextView) comments.findViewById(R.id.msgTxt)).setText("加油");
		comments.findViewById(R.id.sendBtn).performClick();
		Await.until(() -> rows(list, UserCommentItem.class).size() == 1);
		assertFalse(row.findViewById(R.id.btn_like).isEnabled());
		assertEquals(me.getUserId().intValue(), ((DiggUserInfo) ((ViewGroup) row.findViewById(R.id.lineL)).getChildAt(0).getTag()).uid);
		assertEquals(View.VISIBLE, row.findViewById(R.id.numTxt).getVisibility());
		assertEquals("10", text(row, R.id.numTxt));
	}

	@Test
	public void onlyItsAuthorDeletesAPost() throws Exception {
		post("作者才能删");
		int postId = newestPost();
		Accounts.loginAs(me);
		assertFalse(rows((ListView) comments(postId).findViewById(R.id.list_view)).get(0).isLongClickable());

		Accounts.loginAs(other);
		ListView list = (ListView) comments(postId).findViewById(R.id.list_view);
		// The long press is taken whole, so its release taps nothing.
		assertTrue(rows(list).get(0).performLongClick());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until(() -> rows(list).isEmpty());
		Accounts.<GoalPostVo>failure(l -> RestHttpClient.getOnePost(postId, l));

		// Opened now, the post fails to load, and a pull asks for it again: no comments list under no post.
		int toasts = ShadowToast.shownToastCount();
		ListView gone = (ListView) Robolectric.buildActivity(UserCommentActivity.class, new Intent().putExtra("pid", postId)).setup().get().findViewById(R.id.list_view);
		Await.until(() -> ShadowToast.shownToastCount() == toasts + 1);
		ChatActivityTest.pullDown(gone);
		Await.until(() -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals(gone.getHeaderViewsCount() + gone.getFooterViewsCount(), gone.getAdapter().getCount());
	}
}
