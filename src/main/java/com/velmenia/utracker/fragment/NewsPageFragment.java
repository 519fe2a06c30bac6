/*
 * Hosts two NewsFragment feeds in a ViewPager under a title bar, with two tab labels that follow
 * the pager. Position i of the pager shows the feed type typeList[i], and switchTab highlights the
 * label and the indicator image for that type. setUid must be called before onViewCreated, because
 * the pager adapter copies uid into each page when it is built. setShowBack works whether it is
 * called before or after the view exists.
 */
package com.velmenia.utracker.fragment;

import android.content.Context;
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

import com.tencent.stat.StatService;
import com.velmenia.utracker.R;
import com.velmenia.utracker.ui.view.TopTitleBarView;

import java.util.ArrayList;

public class NewsPageFragment  extends Fragment {

    private Context mContext;
    private SlidePageAdapter mPagerAdapter;
    private ViewPager mPager;
    private TopTitleBarView barView;

    private TextView txtBtn0;
    private TextView txtBtn1;
    /**
     * Indicator images, indexed like the tab labels: 0 under txtBtn0, 1 under txtBtn1.
     */
    private ImageView[] actionBarsBackground;

    /**
     * Defaults to false, so the back button is hidden unless setShowBack(true) is called.
     */
    private Boolean isShowBack = false;

    /**
     * Maps pager position to feed type; switchTab handles only 1 and 4, so any other value would
     * leave both tabs grey.
     */
    private int[] typeList = new int[]{1, 4};

    /**
     * Passed to each NewsFragment when SlidePageAdapter is constructed; later changes do not reach
     * existing pages.
     */
    private int uid = -1;

    @Override
    public void onStart() {
        super.onStart();
        // Paired with trackEndPage in onStop under the same page name, so StatService measures the
        // time the page is visible.
        StatService.trackBeginPage(getActivity(), "NewsPageFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        StatService.trackEndPage(getActivity(), "NewsPageFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.news_page_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtBtn0 = (TextView)view.findViewById(R.id.txtBtn0);
        txtBtn1 = (TextView)view.findViewById(R.id.txtBtn1);

        actionBarsBackground = new ImageView[2];
        actionBarsBackground[0] = (ImageView)view.findViewById(R.id.iv_tab_bg0);
        actionBarsBackground[1] = (ImageView)view.findViewById(R.id.iv_tab_bg1);

        mPager = (ViewPager)view.findViewById(R.id.news_viewpager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mPagerAdapter = new SlidePageAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // 切换到第一个tab
        switchTab(typeList[0]);
        mPager.setCurrentItem(0);

        initTopBar(view);

        // Swipes go through typeList, so the highlighted label follows the visible page.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switchTab(typeList[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        txtBtn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights at once and then moves the pager; if the page changes, onPageSelected
                // calls switchTab again with the same type.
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

    private void initTopBar(View view) {
        barView = (TopTitleBarView)view.findViewById(R.id.top_bar);
        barView.setTitle("最新动态");
        barView.hideActionTxt();
        // Covers a setShowBack(true) call that came before the view existed.
        if(!isShowBack) {
            barView.setBackButtonVisible(View.GONE);
        }
    }
    public void setShowBack(Boolean back) {
        this.isShowBack = back;
        // Covers a call after the view exists; the null check skips it before onViewCreated, when
        // initTopBar applies the flag instead.
        if(isShowBack && barView != null) {
            barView.setBackButtonVisible(View.VISIBLE);
        }
    }

    public void setUid(int uid) {

        this.uid = uid;
    }
    /**
     * switch to a type tab
     *
     * @param type feed type of the tab
     */
    private void switchTab(int type) {
        // Both tabs are reset to grey first and then only the matching one is highlighted, e.g.
        // type 4 lights txtBtn1 and iv_tab_bg1.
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
        }
    }

    /**
     * 动态分页适配器
     */
    private class SlidePageAdapter extends FragmentStatePagerAdapter {
        /**
         * Pages are built once in the constructor, and getItem returns these same instances.
         */
        private ArrayList<NewsFragment> mFragments = new ArrayList<NewsFragment>();

        public SlidePageAdapter(FragmentManager fm) {
            super(fm);

            for (int i = 0; i < typeList.length; i++) {
                NewsFragment fragment = new NewsFragment();
                fragment.setUid(uid);
                fragment.setType(typeList[i]);
                mFragments.add(fragment);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the list returns null rather than throwing.
            return position < mFragments.size() ? mFragments.get(position) : null;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
