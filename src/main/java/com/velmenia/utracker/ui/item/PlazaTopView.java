/*
 * Builds the header of a plaza screen: a swipeable banner with dot indicators, a grid of goal
 * categories and two "hot goal" slots filled from a server request. Nothing is shown until setData
 * is called; it sizes the pager and the indicator dots from data.top, hands data.list to the grid
 * adapter, and then starts the asynchronous hot-goal request. Both inner adapters read the outer
 * data field when they build views and handle taps, so it must be set before either adapter runs.
 * Taps open a goal's details, a category search or another activity, and category taps also send a
 * custom stats event.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.OneGoalDetailsActivity;
import com.velmenia.utracker.activity.SearchGoalActivity;
import com.velmenia.utracker.activity.operating.AchieveMoneyActivity;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.manager.SceneManager;
import com.velmenia.utracker.ui.widget.NoScrollGridView;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.GoalPostVo;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.PlazaDataVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PlazaTopView extends RelativeLayout implements IData{

    private LayoutInflater mInflater;
    private Context mContext;
    private ViewPager mPager;
    private ViewPagerAdapter mPagerAdapter;
    /**
     * One dot per banner page, in page order, so a page index doubles as an index into this list.
     */
    private List<ImageView> mImageIndicators;

    /**
     * Set only by setData; the pager adapter and the grid adapter both read it.
     */
    private PlazaDataVo data;
    private NoScrollGridView gridview;
    private GoldGridAdapter gridAdapter;

    public PlazaTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // Inflates into this view itself, so the findViewById calls in init and later methods
        // search the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.item_plaza_top_view, this);
        init();
    }

    private void init() {
        mPager = (ViewPager) findViewById(R.id.view_pager);
        // The page listener keeps the dots in step with swipes; the other two callbacks are not
        // needed.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                setPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        gridview = (NoScrollGridView) findViewById(R.id.gridview);
        // The grid gets the full screen width in pixels and a fixed height of 100 px.
        gridview.setLayoutParams(new LinearLayout.LayoutParams(UConfig.screenWidth, 100));
        gridAdapter = new GoldGridAdapter();
        gridview.setAdapter(gridAdapter);
    }

    @Override
    public void setData(IVo ivo) {
        // Any IVo passed here must be a PlazaDataVo, or the cast throws ClassCastException.
        data = (PlazaDataVo)ivo;
        mImageIndicators = new ArrayList<ImageView>(data.top.length);
        // The page count is fixed when the adapter is built, so a new data object needs a new
        // adapter, as done here.
        mPagerAdapter = new ViewPagerAdapter(data.top.length);
        mPager.setAdapter(mPagerAdapter);
        //Set indicators
        LinearLayout indicators = (LinearLayout) findViewById(R.id.ll_indicator);
        for (int i = 0; i < data.top.length; i++) {
            ImageView image = new ImageView(mContext);
            // Only the first dot starts selected, which matches the pager starting on page 0.
            if (i == 0) {
                image.setImageResource(R.drawable.u_point_select);
            } else {
                image.setImageResource(R.drawable.u_point_normal);
            }
            // Each dot is 20 by 20 px with a 10 px gap on its left.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
            lp.leftMargin = 10;
            indicators.addView(image, lp);
            mImageIndicators.add(image);
        }
        setGoalTypeList();
        loadHotGoal();
    }

    @Override
    public void setCallHandler(Handler handler) {

    }

    private void setPageSelected(int selected) {
        if (mImageIndicators != null) {
            // Exactly one dot gets the selected image and every other dot is reset. For example,
            // selecting page 2 of 4 marks dot 2 and clears dots 0, 1 and 3.
            for (int i = 0; i < mImageIndicators.size(); i++) {
                if (selected == i) {
                    mImageIndicators.get(i).setImageResource(R.drawable.u_point_select);
                } else {
                    mImageIndicators.get(i).setImageResource(R.drawable.u_point_normal);
                }
            }
        }
    }

    private void setGoalTypeList() {
        if (data == null)
            return;
        // The adapter reads glist directly, so the grid redraws from the new array after
        // notifyDataSetChanged.
        gridAdapter.glist = data.list;
        gridAdapter.notifyDataSetChanged();
    }

    private void loadHotGoal()
    {
        // The result arrives in a callback. On failure nothing changes, so the hot slots keep what
        // the layout shows.
        RestHttpClient.getPlazaHotGoal(new OnJsonResultListener<GoalPostVo[]>() {
            @Override
            public void onSuccess(GoalPostVo[] result) {
                setHotView(result);
            }

            @Override
            public void onFailure(int code) {
            }
        });
    }

    /**
     * Fills two fixed layout slots from the first two entries, so the array must hold at least two
     * goals.
     */
    private void setHotView(GoalPostVo[] pvolist)
    {
        GoalPostVo pvo = pvolist[0];
        RelativeLayout ly = (RelativeLayout)findViewById(R.id.hotLyout1);
        ImageView hotImage = (ImageView)findViewById(R.id.hotImage1);
        TextView hotTxt = (TextView) findViewById(R.id.hotTitle1);
        TextView hotDesTxt = (TextView) findViewById(R.id.hotDes1);
        hotTxt.setText(pvo.goalName);
        UUtils.setUserIcon(mContext, hotImage, pvo.userLogo);
        hotDesTxt.setText(Html.fromHtml(pvo.userName + "<font color='#5c8eb3'>#达成目标#</font>"));
        // The goal is stored as the slot's tag, and the click handler reads it back from the view
        // it receives.
        ly.setTag(pvo);
        ly.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gotoGoal((GoalPostVo)v.getTag());
            }
        });

        // Same steps as above for the second slot, reusing pvo.
        pvo = pvolist[1];
        RelativeLayout ly1 = (RelativeLayout)findViewById(R.id.hotLyout2);
        ImageView hotImage1 = (ImageView)findViewById(R.id.hotImage2);
        TextView hotTxt1 = (TextView) findViewById(R.id.hotTitle2);
        TextView hotDesTxt1 = (TextView) findViewById(R.id.hotDes2);
        hotTxt1.setText(pvo.goalName);
        UUtils.setUserIcon(mContext, hotImage1, pvo.userLogo);
        hotDesTxt1.setText(Html.fromHtml(pvo.userName + "<font color='#5c8eb3'>#达成目标#</font>"));
        ly1.setTag(pvo);
        ly1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gotoGoal((GoalPostVo)v.getTag());
            }
        });
    }

    private void gotoSearchGoalsActivity(int gid, String gname)
    {
        // SearchGoalActivity receives the category id under "CATEGORY" and its display title under
        // "TITLE".
        Intent intent = new Intent(mContext, SearchGoalActivity.class);
        intent.putExtra("CATEGORY", gid);
        intent.putExtra("TITLE", gname);
        mContext.startActivity(intent);
    }

    private void gotoGoal(GoalPostVo pvo)
    {
        SceneManager.gotoOneGoalActivity(mContext, pvo);
    }

    /**
     * Pages are built on demand from data.top by position. Each page's root view is also its key
     * object.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private int mCount;
        public ViewPagerAdapter(int count)
        {
            mCount = count;
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            View view = (View)object;
            container.removeView(view);

        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The page is inflated without a parent and then added by hand, so container.addView
            // is what attaches it.
            View view = mInflater.inflate(R.layout.plaza_top_item_view, null);
            container.addView(view);
            ImageView imageView = (ImageView)view.findViewById(R.id.iv_image);
            ImageLoader.getInstance().displayImage(data.top[position].image, imageView, UConfig.attachedImgLoaderOptions);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the goal id and name are copied into the GoalVo passed to the details
                    // screen.
                    GoalVo vo = new GoalVo();
                    vo.goalId = data.top[position].goalId;
                    vo.name = data.top[position].goalName;
                    Intent intent = new Intent(mContext, OneGoalDetailsActivity.class);
                    intent.putExtra("GOAL", vo);
                    mContext.startActivity(intent);
                }
            });
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Works because instantiateItem returns the page view itself as its key.
            return view.equals(obj);
        }
    }

    /**
     * 导航的适配器
     *
     */
    public class GoldGridAdapter extends BaseAdapter {
        /**
         * Written by setGoalTypeList from the outer class. While it is null the grid shows no
         * cells.
         */
        private PlazaDataVo.PlazaListVo[] glist = null;
        @Override
        public int getCount() {
            return glist == null ? 0 : glist.length;
        }

        @Override
        public Object getItem(int i) {
            return glist[i];
        }

        @Override
        public long getItemId(int i) {
            // Every item has the same id 0, so ids cannot tell cells apart.
            return 0;
        }

        @Override
        public View getView(final int position, View v, ViewGroup viewGroup) {
            PlazaDataVo.PlazaListVo listVo = glist[position];
            if (listVo != null) {
                // A fresh cell is inflated on each call, and the recycled view passed in is not
                // reused.
                v = mInflater.inflate(R.layout.goal_type_grid_item, null);
                ImageView imageView = (ImageView) v.findViewById(R.id.gimage);
                //动态设置图像大小
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                // Splits the screen width, in dip, into three square cells after setting aside 30
                // dip. For example, if the width converts to w = 360, the cell is (360 - 30) / 3 =
                // 110 dip, converted back to px for both width and height.
                int w = UUtils.px2dip(mContext, UConfig.screenWidth);
                lp.width = UUtils.dip2px(mContext, (w - 30) / 3);
                lp.height = lp.width;
                imageView.setLayoutParams(lp);

                ImageLoader.getInstance().displayImage(listVo.image, imageView, UConfig.attachedImgLoaderOptions);
                v.setTag(listVo);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UUtils.buttonOnClickAnimation(mContext, view);
                        PlazaDataVo.PlazaListVo slistVo = (PlazaDataVo.PlazaListVo)view.getTag();
                        // Category 110 opens AchieveMoneyActivity, and every other category opens
                        // the category search.
                        if (slistVo.category == 110)
                        {
                            Intent intent = new Intent(mContext, AchieveMoneyActivity.class);
                            mContext.startActivity(intent);
                        } else {
                            gotoSearchGoalsActivity(slistVo.category, slistVo.title);
                        }

                        //自定义事件
                        Properties prop = new Properties();
                        prop.setProperty("id", "" + slistVo.category);
                        prop.setProperty("name", slistVo.title);
                        StatService.trackCustomKVEvent(mContext, "clickGoalType" + slistVo.category, prop);
                    }
                });

                // Each newly built cell plays the scale-in animation as it is returned to the
                // grid.
                Animation am1 = AnimationUtils.loadAnimation(mContext, R.anim.scale_in_1);
                v.startAnimation(am1);
            }
            return v;
        }
    }
}
