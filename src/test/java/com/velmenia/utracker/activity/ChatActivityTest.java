package com.velmenia.utracker.activity;

import static com.velmenia.utracker.fragment.TimeTab.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmenia.utracker.Accounts;
import com.velmenia.utracker.Await;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.OtherPhone;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.USocket;
import com.velmenia.utracker.fragment.ChatFragment;
import com.velmenia.utracker.service.HelperService;
import com.velmenia.utracker.ui.list.ChatListItemView;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.widget.BadgeView;
import com.velmenia.utracker.utils.UUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import utserver.Main;
import utserver.Server;

/** Private messages between two users, through the chat socket. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private Server server;

	@Before
	public void start() throws Exception {
		server = Main.shared();
		// The user row of a first start, not yet signed in.
		UUtils.getUUid();
	}

	@Test
	public void privateMessagesGoBothWays() throws Exception {
		int me = Accounts.firstStart().getUserId();
		OtherPhone other = new OtherPhone();

		// The user finds the other one by nickname and taps 私信 on the row.
		USearchUserActivity search = Robolectric.buildActivity(USearchUserActivity.class).setup().visible().get();
		EditText keyword = (EditText) search.findViewById(R.id.searchView);
		keyword.setText(other.nickname);
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView users = (ListView) search.findViewById(R.id.slist);
		Await.until(() -> row(users, other.nickname) != null);
		row(users, other.nickname).findViewById(R.id.tv_chat).performClick();
		Intent chat = shadowOf(search).getNextStartedActivity();

		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		Await.until(() -> server.online(me));
		EditText text = (EditText) activity.findViewById(R.id.msgTxt);
		// Blank text is not sent.
		text.setText("  ");
		activity.findViewById(R.id.sendBtn).performClick();
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.chat_hint)));
		text.setText("你好");
		activity.findViewById(R.id.sendBtn).performClick();
		Await.until(() -> other.received.size() == 1);
		JsonObject got = other.received.get(0);
		assertEquals("你好", got.get("msg").getAsString());
		assertEquals(me, got.get("userId").getAsInt());

		// The answer shows in the open chat, under the other's name.
		other.say(me, "在吗");
		ListView rows = (ListView) activity.findViewById(R.id.list_view);
		Await.until(() -> text(rows, R.id.tv_chatcontent).equals("[你好, 在吗]"));
		assertEquals("[" + DBHelper.getInstance().getUser().getNickname() + ", " + other.nickname + "]", text(rows, R.id.tv_username));
	}

	@Test
	public void aMessageWhileAwayIsNotifiedAndCountedUnread() throws Exception {
		int me = Accounts.firstStart().getUserId();
		OtherPhone other = new OtherPhone();
		// The app's services run as on a phone: HelperService keeps the socket and tells of messages.
		Robolectric.buildService(HelperService.class).create().startCommand(0, 1);
		Await.until(() -> server.online(me));

		other.say(me, "晚上见");
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Await.until(() -> shadowOf(notifications).getNotification(10000) != null);
		assertEquals(other.nickname + "说：晚上见", shadowOf(shadowOf(notifications).getNotification(10000)).getContentText().toString());

		// The chat tab counts it, and its list shows the conversation with one unread.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ViewGroup tabBar = (ViewGroup) main.findViewById(R.id.tabBar);
		tabBar.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Await.until(() -> "1".equals(badge(tabBar.getChildAt(3))));
		ListView chats = (ListView) main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.t_listView);
		Await.until(() -> row(chats, other.nickname) != null);
		View row = row(chats, other.nickname);
		assertEquals("晚上见", ((TextView) row.findViewById(R.id.tv_last_msg)).getText().toString());
		assertEquals("1", badge(row));

		// A long press offers to delete the conversation and opens nothing.
		for (int i = 0; i < chats.getChildCount(); i++) {
			if (chats.getChildAt(i) instanceof ChatListItemView) longPress(chats.getChildAt(i));
		}
		assertEquals("删除聊天纪录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Opening it shows the message and reads it: the count is gone when the user comes back.
		row.performClick();
		controller.pause();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) chat.findViewById(R.id.list_view);
		Await.until(() -> text(rows, R.id.tv_chatcontent).equals("[晚上见]"));
		controller.resume();
		Await.until(() -> badge(tabBar.getChildAt(3)) == null);

		// A third user's message is not this chat's: it is told of as before, and not shown here.
		OtherPhone third = new OtherPhone();
		third.say(me, "插话");
		Await.until(() -> (third.nickname + "说：插话").equals(shadowOf(shadowOf(notifications).getNotification(10000)).getContentText().toString()));
		assertEquals("[晚上见]", text(rows, R.id.tv_chatcontent));
	}

	@Test
	public void aFailedRefreshStopsRefreshing() throws Exception {
		// No network: nothing answers at the API's address.
		System.setProperty("utracker.api_url", "http://127.0.0.1:1/api");
		try {
			Intent intent = new Intent(context, ChatActivity.class).putExtra("uid", 1).putExtra("nickname", "某人");
			ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
			Await.until(() -> ShadowToast.shownToastCount() == 1);
			// a finger pulls the history down and lifts
			XListView rows = (XListView) chat.findViewById(R.id.list_view);
			pullDown(rows);
			assertEquals(chat.getString(R.string.xlistview_refreshing) + " ", texts(rows.getAdapter().getView(0, null, rows)));
			Await.until(() -> ShadowToast.shownToastCount() == 2);
			assertEquals("", texts(rows.getAdapter().getView(0, null, rows)));
		} finally {
			Main.shared();
		}
	}

	@Test
	public void aDestroyedHelperServiceTellsOfNoMoreMessages() throws Exception {
		int me = Accounts.firstStart().getUserId();
		OtherPhone other = new OtherPhone();
		Robolectric.buildService(HelperService.class).create().startCommand(0, 1).destroy();
		Await.until(() -> server.online(me));
		List<String> heard = new CopyOnWriteArrayList<>();
		USocket.getInstance().addListen(heard::add);
		other.say(me, "晚上见");
		other.say(me, "在吗");
		Await.until(() -> heard.size() == 2);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(notifications).getNotification(10000));
	}

	@Test
	public void theTipsOfAnEmptyChatListGoWhenARefreshBringsAConversation() throws Exception {
		int me = Accounts.firstStart().getUserId();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.tabBar)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ChatFragment chats = (ChatFragment) main.getSupportFragmentManager().findFragmentByTag("tab3");
		View tips = chats.getView().findViewById(R.id.tipsLayout);
		Await.until(() -> tips.getVisibility() == View.VISIBLE);

		OtherPhone other = new OtherPhone();
		other.say(me, "你好");
		Await.until(() -> Accounts.<Integer>answer(RestHttpClient::getUnReadChats) == 1);
		chats.onRefresh();
		ListView list = (ListView) chats.getView().findViewById(R.id.t_listView);
		Await.until(() -> row(list, other.nickname) != null);
		assertEquals(View.GONE, tips.getVisibility());
	}

	@Test
	public void aSocketOpenedBeforeSignInIsSignedInWhenTheServerAsks() throws Exception {
		// On a first start the services open the socket while the guest account is still being made.
		Robolectric.buildService(HelperService.class).create().startCommand(0, 1);
		Await.until(() -> !USocket.getInstance().isClose());
		int me = Accounts.firstStart().getUserId();
		OtherPhone other = new OtherPhone();
		assertFalse(server.online(me));

		// The first message meets "need/login": HelperService signs the socket in, and answers arrive.
		Intent intent = new Intent(context, ChatActivity.class).putExtra("uid", other.userId).putExtra("nickname", other.nickname);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		((EditText) chat.findViewById(R.id.msgTxt)).setText("你好");
		chat.findViewById(R.id.sendBtn).performClick();
		Await.until(() -> server.online(me));
		other.say(me, "在吗");
		ListView rows = (ListView) chat.findViewById(R.id.list_view);
		Await.until(() -> text(rows, R.id.tv_chatcontent).equals("[你好, 在吗]"));
	}

	/** A finger held on the view past the long-press time, then lifted. */
	public static void longPress(View view) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout()));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger pulls the list 200 px down and lifts, as a pull to refresh does. */
	public static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 220, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 220, 0));
	}

	/** The texts of the views with this id in the list's rows, as "[a, b]". */
	static String text(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView view = row == null ? null : (TextView) row.findViewById(id);
			if (view != null) texts.add(view.getText().toString());
		}
		return texts.toString();
	}

	/** The text of the badge shown on a view inside this one, or null when none shows. */
	static String badge(View view) {
		if (view instanceof BadgeView) return view.getVisibility() == View.VISIBLE ? ((BadgeView) view).getText().toString() : null;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = badge(((ViewGroup) view).getChildAt(i));
			if (text != null) return text;
		}
		return null;
	}

	/** The row of the list whose user name reads name, as the list shows it, or null. */
	static View row(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView user = row == null ? null : (TextView) row.findViewById(R.id.to_user_name);
			if (user != null && name.equals(user.getText().toString())) return row;
		}
		return null;
	}
}
