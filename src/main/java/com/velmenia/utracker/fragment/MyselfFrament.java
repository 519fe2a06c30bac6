/*
 * Shows the profile screen of the user stored in DBHelper. This covers a title bar with the
 * nickname, a settings action, a category-search action with a red dot, a header filled from the
 * server, and a two-page pager of NewsFragments. init builds all of it only when a stored user
 * exists, so with no user every view field stays null. typeList links pager positions to page
 * types, and switchTab is keyed by type rather than position. onResume re-reads the user to keep
 * the title current. onStart and onStop bracket the screen for StatService page tracking.
 */
package com.velmenia.utracker.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.stat.StatService;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.activity.USearchCategoryActivity;
import com.velmenia.utracker.activity.UserSettingActivity;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.item.UserInfoTopItem;
import com.velmenia.utracker.ui.view.RedPointTagImageView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.vo.UserInfoVo;

import java.util.ArrayList;

public class MyselfFrament extends Fragment {
	/**
	 * Entry i is the type given to the NewsFragment at pager position i; switchTab's case labels
	 * must match these values for the tab highlight to work.
	 */
	private int typeList[] = { 1, 4 };

	private ViewPager mPager;
	private SlidePageAdapter mPagerAdapter;
	
	private TextView txtBtn0, txtBtn1;
	private UserInfoTopItem userInfoLayout;
	/**
	 * Read once in init and read again in each onResume; refreshUserInfo and loadUserInfo use
	 * whichever record was read last.
	 */
	private UserTable userVo;
	private TopTitleBarView barView;
	private ProgressDialog progressDialog;
	private ImageView[] actionBarsBackground;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.myself_frament, container, false);
	}
		
	@Override
	public void onStart() {
		super.onStart();
		// Paired with trackEndPage in onStop under the same page name, so each visible stretch is
		// counted as one page view.
		StatService.trackBeginPage(getActivity(), "MyselfFrament");
	}

	@Override
	public void onStop() {
		super.onStop();
		StatService.trackEndPage(getActivity(), "MyselfFrament");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		init(view);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Re-reading here lets a nickname changed while the screen was in the background show up
		// in the title.
		userVo = DBHelper.getInstance().getUser();		
		if(userVo != null && barView != null) {
			barView.setTitle(userVo.getNickname());
		}
	}
	
	private void init(View v) {
		userVo = DBHelper.getInstance().getUser();
		
		// With no stored user, no views are bound and no listeners are set. barView stays null,
		// which showBack and onResume check for.
		if (userVo != null) {
			barView = (TopTitleBarView)v.findViewById(R.id.top_bar);
			barView.setBackButtonVisible(View.GONE);
			
			barView.setTitle(userVo.getNickname());
			barView.setActionImageCallback(new View.OnClickListener() {  
			    @Override  
			    public void onClick(View v) {  
			    	Intent intent = new Intent(getActivity(), UserSettingActivity.class);
			    	startActivity(intent);
			    }  
			}, R.drawable.setting_blue_icon);
			
			barView.setSecondImageAndCallback(R.drawable.user_normal, new View.OnClickListener() {
				@Override  
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), USearchCategoryActivity.class);
					startActivity(intent);
					
					getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);

					// The red dot is removed once the category search has been opened.
					barView.hideSecondActionButtonPointTag(RedPointTagImageView.RED_TAG_2);
				}  
			});
			// The red dot is shown each time init runs, that is, each time the view is created.
			barView.showSecondActionButtonPointTag(RedPointTagImageView.RED_TAG_2);

			txtBtn0 = (TextView)v.findViewById(R.id.txtBtn0);
			txtBtn1 = (TextView)v.findViewById(R.id.txtBtn1);

			userInfoLayout = (UserInfoTopItem)v.findViewById(R.id.userInfoLayout);		

			actionBarsBackground = new ImageView[2];
			actionBarsBackground[0] = (ImageView)v.findViewById(R.id.iv_tab_bg0);
			actionBarsBackground[1] = (ImageView)v.findViewById(R.id.iv_tab_bg1);
			
			mPager = (ViewPager)v.findViewById(R.id.my_viewpager);
			mPagerAdapter = new SlidePageAdapter(getChildFragmentManager());
			mPager.setAdapter(mPagerAdapter);

			// init progress bar
			progressDialog = new ProgressDialog(getActivity());
			
			// add page view
			for (int i = 0; i < typeList.length; ++i) {
				NewsFragment mFrag = new NewsFragment();
				// The user is read again for each page; a stored user without a server id gives
				// the page a uid of -1.
				UserTable userTable = DBHelper.getInstance().getUser();
				if(userTable != null && userTable.getUserId() != null)
				{
					mFrag.setUid(userTable.getUserId());
				}
				else
				{
					mFrag.setUid(-1);
				}
				
				// Page i gets type typeList[i], so position 0 is type 1 and position 1 is type 4.
				mFrag.setType(typeList[i]);
				mPagerAdapter.addFragment(mFrag);
			}
			
			// other views
			mPagerAdapter.notifyDataSetChanged();

			// switchTab takes a type, so type 1 here highlights the first tab.
			switchTab(typeList[0]); // set first tab

			// monitoring
			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Converts the position to its type before highlighting; for example, position
					// 1 gives type 4, which lights up txtBtn1.
					int type = typeList[position];
					switchTab(type);
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			txtBtn0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switchTab(typeList[0]);

					mPager.setCurrentItem(0);
				}
			});

			txtBtn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switchTab(typeList[1]);

					mPager.setCurrentItem(1);
				}
			});

			v.findViewById(R.id.refreshBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A user the server has not registered yet (a first start with no network) has
					// no id to ask for, and no request would hide the dialog.
					if (userVo.getUserId() == null) {
						Toast.makeText(getActivity(), "用户信息读取失败！", Toast.LENGTH_SHORT).show();
						return;
					}
					// The request is sent before the dialog is shown; the dialog cannot be
					// cancelled, so it stays up until one of refreshUserInfo's callbacks hides it.
					refreshUserInfo();

					// show progress
					progressDialog.setMessage("正在更新新中...");
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			});

			loadUserInfo();

			this.showMsgTag();
		}
	}

	private void showMsgTag() {
	}
	
	private void refreshUserInfo() {
		// getUserId returns a nullable number, and it is unboxed here; the click handler checks it
		// for null before calling.
		String userId = Integer.toString(userVo.getUserId());
		RestHttpClient.getUserInfo(userId, new OnJsonResultListener<UserInfoVo>() {
			@Override
			public void onSuccess(UserInfoVo input) {
				// A successful refresh redraws the header with the server's data and then closes
				// the dialog.
				userInfoLayout.setData(input);
				progressDialog.hide();
			}

			@Override
			public void onFailure(int errorCode) {
				// A failure that comes after the screen is left has no screen to tell.
				if (isAdded()) {
					Toast.makeText(getActivity(), "用户信息读取失败！", Toast.LENGTH_SHORT).show();
				}
				progressDialog.hide();
			}
		});
	}
	
	private void loadUserInfo() {
		// Without a server id there is nothing to request, and the header keeps its layout
		// defaults.
		if(userVo == null || userVo.getUserId() == null) {
			return;
		}
		
		String userId = Integer.toString(userVo.getUserId());
		RestHttpClient.getUserInfo(userId, new OnJsonResultListener<UserInfoVo>() {
			@Override
			public void onSuccess(UserInfoVo input) {
				userInfoLayout.setData(input);
			}

			@Override
			public void onFailure(int errorCode) {
				// If the request fails, the header is filled from the local user record alone,
				// wrapped in a UserInfoVo.
				try {
					UserInfoVo ui = new UserInfoVo();
					ui.user = userVo;
					userInfoLayout.setData(ui);
				}
				catch(Error e) {
					e.printStackTrace();
				}
				
				if (isAdded()) {
					Toast.makeText(getActivity(), "用户信息读取失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Maps a type to its tab: for example, 1 highlights txtBtn0 and its background, 4 highlights
	 * txtBtn1, and any other value leaves both tabs grey.
	 */
	private void switchTab(int type) {
		txtBtn0.setTextColor(getResources().getColor(R.color.light_grey));
		txtBtn1.setTextColor(getResources().getColor(R.color.light_grey));
		
		actionBarsBackground[0].setVisibility(View.GONE);
		actionBarsBackground[1].setVisibility(View.GONE);
		
		switch (type) {
		case 1:
			txtBtn0.setTextColor(getResources().getColor(R.color.bottom_bar_color));
			actionBarsBackground[0].setVisibility(View.VISIBLE);
			break;
		case 4:
			txtBtn1.setTextColor(getResources().getColor(R.color.bottom_bar_color));
			actionBarsBackground[1].setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Only ever shows the back button: false leaves it as it is, and with no stored user there is
	 * no title bar to change.
	 */
	public void showBack(Boolean isShowBack)
	{
		if(isShowBack && barView != null)
		{
			barView.setBackButtonVisible(View.VISIBLE);
		}
	}

	/**
	 * Holds NewsFragment rather than plain Fragment so getFragment can hand back pages with their
	 * own type; positions follow the order in which pages were added.
	 */
	private class SlidePageAdapter extends FragmentStatePagerAdapter {
		private ArrayList<NewsFragment> mFragments = new ArrayList<NewsFragment>();

		public SlidePageAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(NewsFragment fragment) {
			mFragments.add(fragment);
		}
		
		/**
		 * Same bounds rule as getItem, so a position past the end returns null.
		 */
		public NewsFragment getFragment(int position)
		{
			return (position < mFragments.size()) ? mFragments.get(position) : null;
		}
		
		@Override
		public Fragment getItem(int position) {
			return (position < mFragments.size()) ? mFragments.get(position) : null;
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}
}
