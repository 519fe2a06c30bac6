/*
 * Shows one kind of user list, picked by the USER_LIST_TYPE extra: fans or followed users of the
 * "uid" user, phone-contact friends, recommended users or newest users. init sets up the list and
 * then calls all five show methods. Each does nothing unless its type matches, so at most one
 * request is made. Every result replaces the adapter data in one go, and both success and failure
 * hide the progress item.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.item.ProgressInfoItem;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.FollowUserInfo;
import com.velmenia.utracker.vo.PhoneVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserListActivity extends Activity {
	/**
	 * Values for the USER_LIST_TYPE extra, each one matched by exactly one show method.
	 */
	public static int USER_LIST_TYPE_FANS = 0;
	public static int USER_LIST_TYPE_FOLLOW = 1;
	public static int USER_LIST_TYPE_PHONE = 2;
	public static int USER_LIST_TYPE_RECOMMEND = 3;
	public static int USER_LIST_TYPE_JOIN = 4;

	public static String USER_LIST_TYPE = "USER_LIST_TYPE";

	private ProgressInfoItem progressBar;
	private XListView listView;
	private TopTitleBarView topBar;

	/**
	 * -1 matches no type, so a missing extra sends no request.
	 */
	private int type = -1;

	private int userId;

	private UBaseListAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list_main);
		init();
	}

	private void init() {
		type = getIntent().getIntExtra(USER_LIST_TYPE, -1);
		// Only the fans and follow lists use this id, and they send it as a string.
		userId = getIntent().getIntExtra("uid", -1);
		progressBar = (ProgressInfoItem) findViewById(R.id.pbar);
		topBar = (TopTitleBarView) findViewById(R.id.top_bar);
		listView = (XListView) findViewById(R.id.slist);
		// Both pulls are off, so the list is loaded once and never paged or refreshed.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		mAdapter = new UBaseListAdapter(this);
		listView.setAdapter(mAdapter);
		// The action image opens the category search screen with a fade transition.
		topBar.setActionImageCallback(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(UserListActivity.this, USearchCategoryActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}, R.drawable.user_normal);

		// The order does not matter, since only the method whose type matches does any work.
		showFans();
		showFollow();
		showPhone();
		showRecommend();
		showJoin();
	}

	private void showFans() {
		if (type == USER_LIST_TYPE_FANS) {
			topBar.setTitle("粉丝列表");
			RestHttpClient.getFansForUser(Integer.toString(userId), new OnJsonResultListener<FollowUserInfo[]>() {

				@Override
				public void onSuccess(FollowUserInfo[] input) {
					// Arrays.asList wraps the array as a fixed-size list with no copy.
					List<FollowUserInfo> list = Arrays.asList(input);
					mAdapter.setData(list);
					progressBar.hide();
				}

				@Override
				public void onFailure(int errorCode) {
					Toast.makeText(UserListActivity.this, "获取粉丝数据失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					progressBar.hide();
				}
			});
		}
	}

	private void showFollow() {
		if (type == USER_LIST_TYPE_FOLLOW) {
			topBar.setTitle("关注列表");
			RestHttpClient.getFollowingUsersForUser(Integer.toString(userId), new OnJsonResultListener<FollowUserInfo[]>() {

				@Override
				public void onSuccess(FollowUserInfo[] input) {
					List<FollowUserInfo> list = Arrays.asList(input);
					mAdapter.setData(list);
					progressBar.hide();
				}

				@Override
				public void onFailure(int errorCode) {
					Toast.makeText(UserListActivity.this, "获取关注数据失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					progressBar.hide();
				}
			});
		}
	}

	private void showPhone() {
		if (type == USER_LIST_TYPE_PHONE) {
			topBar.setTitle("手机通讯录好友");
			// Contacts need no user id.
			RestHttpClient.getContacts(new OnJsonResultListener<FollowUserInfo[]>() {

				@Override
				public void onSuccess(FollowUserInfo[] input) {

					// Every server user is kept. For each one, all local contacts are scanned, and
					// any contact whose number matches gives the user its phoneName. When several
					// match, the last one wins. Example: 5 users and 200 contacts take 1000
					// comparisons.
					List<FollowUserInfo> list = new ArrayList<FollowUserInfo>();
					ArrayList<PhoneVo> phoneList = UUtils.getPhoneContacts(UserListActivity.this);
					for (int i = 0; i < input.length; i++) {
						FollowUserInfo fvo = input[i];
						for (int j = 0; j < phoneList.size(); j++) {
							// Numbers must be equal as strings; this code does no formatting or
							// normalizing.
							if (fvo.phone.equals(phoneList.get(j).phoneNumber)) {
								fvo.phoneName = phoneList.get(j).phoneName;
							}
						}
						list.add(fvo);
					}

					// Users with no matching contact stay in the list with phoneName left as it
					// was.
					mAdapter.setData(list);
					progressBar.hide();
				}

				@Override
				public void onFailure(int errorCode) {
					Toast.makeText(UserListActivity.this, "获取手机通讯录好友数据失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					progressBar.hide();
				}
			});
		}
	}

	private void showRecommend() {
		if (type == USER_LIST_TYPE_RECOMMEND) {
			topBar.setTitle("推荐用户");
			// Recommended users come from the popular-users request, which takes no user id.
			RestHttpClient.getPopularUsers(new OnJsonResultListener<FollowUserInfo[]>() {

				@Override
				public void onSuccess(FollowUserInfo[] input) {
					List<FollowUserInfo> list = Arrays.asList(input);
					mAdapter.setData(list);
					progressBar.hide();
				}

				@Override
				public void onFailure(int errorCode) {
					Toast.makeText(UserListActivity.this, "获取用户数据失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					progressBar.hide();
				}
			});
		}
	}

	private void showJoin() {
		if (type == USER_LIST_TYPE_JOIN) {
			topBar.setTitle("最新加入");
			// Newest users likewise take no user id.
			RestHttpClient.getNewestUsers(new OnJsonResultListener<FollowUserInfo[]>() {

				@Override
				public void onSuccess(FollowUserInfo[] input) {
					List<FollowUserInfo> list = Arrays.asList(input);
					mAdapter.setData(list);
					progressBar.hide();
				}

				@Override
				public void onFailure(int errorCode) {
					Toast.makeText(UserListActivity.this, "获取用户数据失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					progressBar.hide();
				}
			});
		}
	}
}
