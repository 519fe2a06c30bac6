/*
 * Shows the posts for one goal in a two-page pager and lets the user publish a new post from an
 * embedded chat box. onCreate reads the goal id and name from the intent, then init wires up the
 * tab labels, the chat box and the pager. Each page is a goal list built for one entry of
 * typeList, and switchTab keeps the tab highlight in step with the page. A send in the chat box
 * reaches doUpload through a Handler. A successful upload refreshes the pages and, when the server
 * marks the goal done, stores an achievement record, plays a sound and posts an event.
 */
package com.velmenia.utracker.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.events.GoalSequenceChangedEvent;
import com.velmenia.utracker.fragment.ChatBoxFragment;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.manager.SoundManager;
import com.velmenia.utracker.ui.item.OneGoalList;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.vo.MsgVo;
import com.velmenia.utracker.vo.ResultGoalPost;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class OneGoalNewsActivity extends FragmentActivity {

	private TopTitleBarView barView;
	private ChatBoxFragment mChatBox;
	private ViewPager mPager;
	private SmileyPagerAdapter mPagerAdapter;
	private TextView txtBtn0, txtBtn1;
	private Context mContext;

	/**
	 * Goal id from the "goalId" extra, 0 when the extra is absent; every page list and every
	 * upload uses it.
	 */
	private int gid = 0;
	private String gname = "";

	/**
	 * OneGoalList types shown in the two tabs
	 */
	private int[] typeList = { 1, 4 };

	/**
	 * Tab underline images: index 0 sits under txtBtn0 and index 1 under txtBtn1. switchTab hides
	 * both and then shows at most one.
	 */
	private ImageView[] actionBarsBackground;

	/**
	 * Receives the chat box's send as a Message whose obj is a MsgVo. The Handler is created on
	 * the main thread during field initialization, so doUpload runs on the UI thread.
	 */
	private Handler sendMsgCallBack = new Handler() {
		public void handleMessage(Message msg) {
			MsgVo mvo = (MsgVo) msg.obj;
			doUpload(mvo.chooseIcon, mvo.msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_goal_news_main);
		mContext = this;
		gid = getIntent().getIntExtra("goalId", 0);
		gname = getIntent().getStringExtra("GOALNAME");
		setTitleBar();
		init();
	}

	private void setTitleBar() {
		barView = (TopTitleBarView) findViewById(R.id.top_bar);
		barView.setTitle(gname);
		barView.hideActionTxt();
	}

	private void init() {

		txtBtn0 = (TextView) findViewById(R.id.txtBtn0);
		txtBtn1 = (TextView) findViewById(R.id.txtBtn1);

		// Must be filled before switchTab is first called below, because switchTab indexes both
		// slots.
		actionBarsBackground = new ImageView[2];
		actionBarsBackground[0] = (ImageView) findViewById(R.id.iv_tab_bg0);
		actionBarsBackground[1] = (ImageView) findViewById(R.id.iv_tab_bg1);

		mChatBox = (ChatBoxFragment) getSupportFragmentManager()
				.findFragmentById(R.id.chatBox);
		mChatBox.setSendMsgCallBackHandler(sendMsgCallBack);

		mPager = (ViewPager) findViewById(R.id.news_viewpager);
		mPagerAdapter = new SmileyPagerAdapter();
		mPager.setAdapter(mPagerAdapter);

		// The page listener is attached only after this point, so the first highlight is set here
		// by hand rather than through onPageSelected.
		switchTab(typeList[0]);
		mPager.setCurrentItem(0);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The page position indexes typeList; for example, page 1 gives type 4, which
				// highlights the second tab.
				switchTab(typeList[position]);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		txtBtn0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchTab(typeList[0]);
				mPager.setCurrentItem(0);
			}
		});
		txtBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchTab(typeList[1]);
				mPager.setCurrentItem(1);
			}
		});
	}

	/**
	 * Greys both labels and hides both underlines, then highlights the one matching type; a type
	 * other than 1 or 4 leaves no tab highlighted.
	 */
	private void switchTab(int type) {
		txtBtn0.setTextColor(getResources().getColor(R.color.light_grey));
		txtBtn1.setTextColor(getResources().getColor(R.color.light_grey));
		actionBarsBackground[0].setVisibility(View.GONE);
		actionBarsBackground[1].setVisibility(View.GONE);

		switch (type) {
		case 1:
			txtBtn0.setTextColor(getResources().getColor(
					R.color.bottom_bar_color));
			actionBarsBackground[0].setVisibility(View.VISIBLE);
			break;
		case 4:
			txtBtn1.setTextColor(getResources().getColor(
					R.color.bottom_bar_color));
			actionBarsBackground[1].setVisibility(View.VISIBLE);
			break;
		}
	}

	private class SmileyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Each page view is built fresh from gid and its list type whenever the pager
			// instantiates that page.
			OneGoalList view = new OneGoalList(container.getContext(), null);
			view.setData(gid, typeList[position]);
			container.addView(view);
			return view;

		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public int getCount() {
			return typeList.length;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// The key returned by instantiateItem is the page view itself, so a view matches its
			// key when the two are equal.
			return v.equals(o);
		}

	}

	/**
	 * Refreshes the pages currently attached to the pager by walking child indices up to the page
	 * count. An index with no attached child gives null and is skipped, and each child is cast to
	 * OneGoalList because the adapter adds no other view type.
	 */
	public void updateCell() {
		for (int i = 0; i < mPagerAdapter.getCount(); i++) {
			OneGoalList oneGoalList = (OneGoalList) mPager.getChildAt(i);
			if (oneGoalList != null) {
				oneGoalList.updateGoalList();
			}
		}
	}

	/**
	 * A null picture or message becomes empty, and the request is sent only when at least one of
	 * them is non-empty. For example, pic null with msg "hi" sends a text-only post, while both
	 * null sends nothing.
	 */
	public void doUpload(String pic, String msg) {
		ULog.log("publishGoalPost" + pic + msg);
		if (pic == null) {
			pic = "";
		}
		if (msg == null) {
			msg = "";
		}
		if (!pic.equals("") || !msg.equals("")) {

			RestHttpClient.publishGoalPost(gid, msg, pic, null,
					new OnJsonResultListener<ResultGoalPost>() {

						@Override
						public void onFailure(int errorCode) {
							Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT)
									.show();
							// The send button is re-enabled on failure as well as on success, so a
							// failed post can be sent again.
							mChatBox.setSendButtonEnabled(true);
						}

						@Override
						public void onSuccess(ResultGoalPost item) {
							updateCell();

							if (item.done) {
								// 检查是否应当生成勋章了
								Goal goal = DBHelper.getInstance()
										.getGoalFromId(gid);
								// The achievement is recorded only for a goal found in the local
								// database. It gets local id 0, the current time as its finish
								// date, and sync already set to true.
								if (goal != null) {
									GoalAchievementRecord rc = new GoalAchievementRecord();
									rc.setLocalGoalId(0L);
									rc.setGoalId(gid);
									rc.setFinishDate(new Date());
									rc.setSync(true);
									DBHelper.getInstance().insertGoalAchievement(
											rc);
									
									SoundManager.getInstance().playEffect(SoundManager.GOAL_ACHIEVE_EFFECT);

									// Posted after the record insert, so subscribers reacting to
									// the event can already read the new achievement.
									EventBus.getDefault().post(
											new GoalSequenceChangedEvent(false,
													false, gid, -1));
								}

							}

							Toast.makeText(mContext, "发布成功", Toast.LENGTH_SHORT)
									.show();
							mChatBox.setSendButtonEnabled(true);
						}
					});

		}

	}

}
