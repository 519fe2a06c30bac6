/*
 * Hosts a ViewPager of TimeLineFragment pages, one per day. onViewCreated fills it with the last
 * five days ending today and opens today's page. SlidePageAdapter keeps the pages in a list and
 * serves them to the pager by index. createFragmentAccordingly finds the page for a given day or
 * inserts a new one at the front. onResume resets shared UConfig top-cell fields each time this
 * fragment resumes, with the "all" status set and the others cleared.
 */
package com.velmenia.utracker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.animation.DepthPageTransformer;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.utils.ULog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 用来封装时间轴页面的Fragment，它包裹了一个ViewPage，每页放置一个TimeLineFragment
 * 请注意当前只显示5个TimeLineFragment。
 */
public class TimePageFrament extends Fragment {
    //region properties
    private static final int DEFAULT_NUM_PAGES = 5;
    private SlidePageAdapter mPagerAdapter;
    private ViewPager mPager;
    // endregion

    // region  life circle.

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_time_view, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // These UConfig fields are static and shared, so the values set here apply wherever they
        // are read after each resume.
        UConfig.USER_TOP_CELL_TEXT = "记录经历，创建习惯，改变生活";
        UConfig.TOP_CELL_ALL_STATUS = true;
        UConfig.TOP_CELL_APP_STATUS = false;
        UConfig.TOP_CELL_GOAL_STATUS = false;
        UConfig.TOP_CELL_STEPS_STATUS = false;
        UConfig.TOP_CELL_PIC_STATUS = false;
        UConfig.TOP_CELL_LOCATION_STATUS = false;
        if (UConfig.chooseDate != null) {
            ULog.log("SlidePageAdapter is not!");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        mPagerAdapter = new SlidePageAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setPageTransformer(true, new DepthPageTransformer());
        // add preset five fragment pages.
        Calendar calendar = Calendar.getInstance();
        // With five pages the calendar starts four days back, and the loop adds a day after each
        // page. The pages are dated today minus 4 through today, oldest at index 0.
        calendar.add(Calendar.DAY_OF_MONTH, -(DEFAULT_NUM_PAGES - 1));
        for (int i = 0; i < DEFAULT_NUM_PAGES; i++) {
            // 生成Fragment
            TimeLineFragment fragment =
                    TimeLineFragment.newInstance(calendar.getTime());

            mPagerAdapter.addFragment(fragment);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        mPagerAdapter.notifyDataSetChanged();
        // Index 4 is the last page, which is today's.
        mPager.setCurrentItem(DEFAULT_NUM_PAGES - 1);
    }

    // endregion

    /**
     * 对应于TimeLineFragment的FragmentAdapter，支持动态添加页面。
     */
    private class SlidePageAdapter extends FragmentStatePagerAdapter {
        private ArrayList<TimeLineFragment> mFragments;

        public SlidePageAdapter(FragmentManager fm) {
            super(fm);
            mFragments = new ArrayList<>();
        }

        public void addFragment(TimeLineFragment fragment) {
            mFragments.add(fragment);
        }

        /**
         * @param date
         * @return 换到数组中的位置, 从0开始计算
         */
        public int createFragmentAccordingly(Date date) {
            // The search runs from the newest end backward, compares by calendar day, and skips
            // pages with a null date. If no page matches, a new page is inserted at index 0 and 0
            // is returned, which shifts every existing page up by one index.
            for (int i = mFragments.size() - 1; i >= 0; i--) {
                Date d = mFragments.get(i).getDate();
                if (d != null) {
                    if (DateUtil.isSameDay(d, date)) {
                        return i;
                    }
                }
            }
            TimeLineFragment fragment =
                    TimeLineFragment.newInstance(date);
            mFragments.add(0, fragment);
            notifyDataSetChanged();
            return 0;
        }

        public TimeLineFragment getFragment(int pos) {
            // Returns null for an index at or past the end of the list instead of throwing.
            if (pos < mFragments.size()) {
                return mFragments.get(pos);
            } else {
                return null;
            }
        }

        @Override
        public Fragment getItem(int position) {
            if (position < mFragments.size()) {
                return mFragments.get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            // The count is the list size, so notifyDataSetChanged after adding pages makes the
            // pager show them.
            return mFragments.size();
        }

    }

}
