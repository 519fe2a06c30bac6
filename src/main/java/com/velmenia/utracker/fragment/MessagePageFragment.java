/*
 * Builds a message screen with two tab labels over a ViewPager whose pages come from
 * SlidePageAdapter, plus a title bar whose action image opens the user search screen.
 * onViewCreated binds the views, attaches the adapter, adds a MailFragment as its page and
 * highlights tab 0. The tab labels, their background images and the pager's current page are kept
 * in step through switchTab. It runs on a swipe (onPageSelected) and on a tap (a label's click
 * handler, which also moves the pager).
 */
package com.velmenia.utracker.fragment;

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

import com.velmenia.utracker.R;
import com.velmenia.utracker.activity.USearchUserActivity;
import com.velmenia.utracker.animation.DepthPageTransformer;
import com.velmenia.utracker.ui.view.TopTitleBarView;

import java.util.ArrayList;

public class MessagePageFragment extends Fragment {
	private ViewPager mPager = null;
	private SlidePageAdapter mPagerAdapter;

	/**
	 * Each label and the background image at the same index in actionBarsBackground belong to one
	 * tab; switchTab relies on that pairing.
	 */
	private TextView txtBtn0, txtBtn1;
	private ImageView[] actionBarsBackground;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.message_page_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		txtBtn0 = (TextView)view.findViewById(R.id.txtBtn0);
		txtBtn1 = (TextView)view.findViewById(R.id.txtBtn1);

		actionBarsBackground = new ImageView[2];
		actionBarsBackground[0] = (ImageView)view.findViewById(R.id.iv_tab_bg0);
		actionBarsBackground[1] = (ImageView)view.findViewById(R.id.iv_tab_bg1);
		
		mPager = (ViewPager)view.findViewById(R.id.viewpager);
		// The child fragment manager is used because the pages are fragments nested inside this
		// fragment.
		mPagerAdapter = new SlidePageAdapter(getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		// Passing true asks the pager to draw its pages in reverse order, which the depth
		// transform uses to stack the leaving page under the incoming one.
		mPager.setPageTransformer(true, new DepthPageTransformer());

		initTopBar(view);
		
		MailFragment mFrag = new MailFragment();
		mPagerAdapter.addFragment(mFrag);

		// The adapter was attached to the pager before the page was added, so the pager must be
		// told its count changed.
		mPagerAdapter.notifyDataSetChanged();
		// The pager's listener is set only below, so the first tab is highlighted by hand here.
		switchTab(0);

		// monitoring
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab highlight in line with a swipe.
				switchTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		txtBtn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Highlights the tab immediately; if the pager then changes page, onPageSelected
				// calls switchTab again with the same position, which repeats the same result.
				switchTab(0);

				mPager.setCurrentItem(0);
			}
		});

		txtBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchTab(1);

				mPager.setCurrentItem(1);
			}
		});
	}

	private void initTopBar(View v) {
		TopTitleBarView barView = (TopTitleBarView) v.findViewById(R.id.top_bar);
        barView.setTitle("消息列表");
        
		// The action image opens the user search activity from the hosting activity.
		barView.setActionImageCallback(new View.OnClickListener() {  
		    @Override  
		    public void onClick(View v) {
		    	Intent intent = new Intent(getActivity(), USearchUserActivity.class);
		    	getActivity().startActivity(intent);
		    }  
		}, R.drawable.search_selete);
	}
	
	/**
	 * Keeps its pages in insertion order, so a pager position equals the index in mFragments and
	 * getCount is the number of pages added.
	 */
	private class SlidePageAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public SlidePageAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment fragment) {
			mFragments.add(fragment);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions at or beyond the size yield null instead of throwing.
			return (position < mFragments.size()) ? mFragments.get(position) : null;
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}
	
	/**
	 * Resets both tabs to grey with hidden backgrounds, then highlights only the given one; a
	 * position other than 0 or 1 leaves neither tab highlighted.
	 */
	private void switchTab(int position) {
		txtBtn0.setTextColor(getResources().getColor(R.color.light_grey));
		txtBtn1.setTextColor(getResources().getColor(R.color.light_grey));		
		
		actionBarsBackground[0].setVisibility(View.GONE);
		actionBarsBackground[1].setVisibility(View.GONE);
		
		switch (position) {
		case 0:
			txtBtn0.setTextColor(getResources().getColor(R.color.bottom_bar_color));
			actionBarsBackground[0].setVisibility(View.VISIBLE);
			break;
		case 1:
			txtBtn1.setTextColor(getResources().getColor(R.color.bottom_bar_color));
			actionBarsBackground[1].setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
