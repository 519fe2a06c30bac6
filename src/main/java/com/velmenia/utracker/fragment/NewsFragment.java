/*
 * Shows a paged feed of goal posts fetched with RestHttpClient.getGoalsLatestNews, with
 * pull-to-refresh and load-more. setUid and setType must be called before the view is created,
 * because init reads uid and fType once in onViewCreated to work out gType and choose between the
 * cache and the network. When fType and gType are both 1, the first page is saved as JSON in
 * SharedPreferences and shown from there on the next start, with no request until the user
 * refreshes. mPage decides what a response does: page 0 replaces the list and rewrites the cache,
 * and later pages append only posts whose postId is not already shown. The nested adapter gives
 * poll posts a PollPostItemView and every other post a NewsPostItemView that opens the goal screen
 * on tap.
 */
package com.velmenia.utracker.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.manager.SceneManager;
import com.velmenia.utracker.ui.item.GoalPostItemView;
import com.velmenia.utracker.ui.item.PollPostItemView;
import com.velmenia.utracker.ui.item.ProgressInfoItem;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.GoalPostVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsFragment extends Fragment implements XListView.IXListViewListener {
    private XListView mListView;
    private UNewsListAdapter mListAdapter;
    private ProgressInfoItem progressBar;
    /**
     * Feed type sent to the server; set through setType before the view exists.
     */
    private int fType = 1;
    /**
     * Worked out in init: 0 when UUtils.isOwner(uid), 2 for any other positive uid, otherwise it
     * stays 1.
     */
    private int gType = 1;
    private int uid = -1;

    /**
     * Zero-based page index shared by the load callbacks: 0 means replace and cache, anything
     * higher means append.
     */
    private int mPage = 0;

    /**
     * Only takes effect if called before onViewCreated, since init reads uid just once.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setType(int type) {
        fType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressInfoItem) view.findViewById(R.id.pbar);

        mListAdapter = new UNewsListAdapter(getActivity());
        mListView = (XListView) view.findViewById(R.id.list_view);
        mListView.setAdapter(mListAdapter);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);

        // Runs after the adapter is attached, because both the cache path and the network callback
        // fill mListAdapter.
        init(view);
    }

    private void init(View view) {
        // isOwner is checked first, so a positive uid that belongs to the owner gets 0, not 2; for
        // example, the owner's uid gives 0, another user's uid 5 gives 2, and a non-owner uid of
        // -1 leaves gType at 1.
        if (UUtils.isOwner(uid)) {
            gType = 0;
        } else if (uid > 0) {
            gType = 2;
        }

        // Only the feed with type 1 and gType 1 is served from the cache first; every other
        // combination goes straight to the network.
        if (fType == 1 && gType == 1) {
            loadCacheAchieved();
        } else {
            loadGoals();
        }
    }

    private void loadCacheAchieved() {
        SharedPreferences sp = getActivity().getSharedPreferences("achieved_cache", Context.MODE_PRIVATE);
        // The empty default means nothing has been cached yet, which sends control to loadGoals.
        String labelJson = sp.getString("lable", "");
        if (labelJson != null && !labelJson.equals("")) {
            Gson gson = new GsonBuilder().create();
            // Reads back the JSON array that cacheAchieved wrote; the list is shown without any
            // request until the user pulls to refresh.
            GoalPostVo[] list = gson.fromJson(labelJson, (GoalPostVo[].class));
            mListAdapter.setAll(list);
            progressBar.hide();
        } else {
            loadGoals();
        }
    }

    private void cacheAchieved(GoalPostVo[] input) {
        // Same condition as in init, so other feeds never overwrite this cache.
        if (fType == 1 && gType == 1) {
            SharedPreferences sp = getActivity().getSharedPreferences("achieved_cache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            Gson gson = new GsonBuilder().create();
            // The array becomes a List before serializing; it still comes out as a JSON array,
            // which loadCacheAchieved reads as GoalPostVo[].
            List list = UUtils.objectListToArray(input);
            String json = gson.toJson(list);
            editor.putString("lable", json);
            // commit writes synchronously, so the cache is on disk before the callback returns.
            editor.commit();
        }
    }

    private void loadGoals() {
        RestHttpClient.getGoalsLatestNews(mPage, fType, gType, uid, new OnJsonResultListener<GoalPostVo[]>() {
            @Override
            public void onSuccess(GoalPostVo[] input) {
                // A page the user has left has no screen to show the posts on or cache them from.
                if (!isAdded()) {
                    return;
                }
                // Page 0 is the first load or a refresh, so the list is replaced and the cache
                // rewritten.
                if (mPage == 0) {
                    mListAdapter.setAll(input);
                    cacheAchieved(input);
                } else {
                    // Later pages drop posts already shown, matched by postId, so a post repeated
                    // across pages appears once.
                    mListAdapter.appendUniquePosts(input);
                }
                progressBar.hide();
                Toast.makeText(getActivity(), "动态更新成功！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorCode) {
                // The spinner is hidden in every case; the error message needs an attached
                // activity, so it is skipped when the fragment is detached.
                progressBar.hide();
                if (isAdded()) {
                    ErrorCode.showErrorMsg(getActivity(), errorCode);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The list's header and footer indicators are closed right away, not when the data
        // arrives.
        stopRefresh();
        mPage++;
        loadGoals();
    }

    @Override
    public void onRefresh() {
        stopRefresh();
        // Resetting to page 0 makes the next success replace the list and refresh the cache.
        mPage = 0;
        loadGoals();
    }

    private void stopRefresh() {
        mListView.stopLoadMore();
        mListView.stopRefresh();
    }

    /**
     * Row for every post type except polls; it adds a coloured goal tag and the post text on top
     * of what GoalPostItemView binds.
     */
    private class NewsPostItemView extends GoalPostItemView {

        public NewsPostItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setData(IVo vo) {
            super.setData(vo);
            TextView contentView = (TextView) findViewById(R.id.tv_action);
            TextView goalNameTxt = (TextView) findViewById(R.id.tv_goal_name);
            LinearLayout tvLayout = (LinearLayout) findViewById(R.id.tvLayout);

            // Only normal and poll posts get the goal tag, coloured by goal type and shown as
            // "#name#"; other types keep whatever the base view set.
            if (data.postType == UConfig.TYPE_NORMAL_POST ||
                    data.postType == UConfig.TYPE_POLL_POST
                    ) {
                goalNameTxt.setTextColor(getResources().getColor(UUtils.colorResIdFromGoalType(data.goalType)));
                goalNameTxt.setVisibility(View.VISIBLE);

                goalNameTxt.setText("#" + data.goalName + "#");
                tvLayout.setVisibility(View.VISIBLE);
                // Null or empty content hides the text view instead of leaving a blank line.
                if (data.content != null && !data.content.equals(""))
                    contentView.setText(data.content + "");
                else
                    contentView.setVisibility(View.GONE);
            }

            // The goal tag and the whole row both open the same goal screen for this post.
            goalNameTxt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SceneManager.gotoOneGoalActivity(getActivity(), data);
                }
            });

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SceneManager.gotoOneGoalActivity(getActivity(), data);
                }
            });
        }
    }

    private class UNewsListAdapter extends UBaseListAdapter {
        public UNewsListAdapter(Context context) {
            super(context);
        }

        /**
         * Linear scan that compares postId with ==; when listInfo is null nothing is shown yet, so
         * every post counts as unique.
         */
        private boolean isUnique(GoalPostVo postVo) {
            boolean unique = true;
            if (listInfo != null) {
                for (IVo vo : listInfo) {
                    GoalPostVo iPostVo = (GoalPostVo) vo;
                    if (iPostVo.postId == postVo.postId) {
                        unique = false;
                        break;
                    }
                }
            }
            return unique;
        }

        /**
         * Checks only against posts already in the list, so two posts with the same id inside one
         * page are both added.
         */
        public void appendUniquePosts(GoalPostVo[] input) {
            List<IVo> list = new ArrayList<IVo>();
            for (GoalPostVo postVo : input) {
                if (isUnique(postVo)) {
                    list.add(postVo);
                }
            }
            addDatas(list);
        }

        public void setAll(GoalPostVo[] input) {
            // Copied into a new ArrayList because Arrays.asList is fixed-size and
            // appendUniquePosts later grows this list through addDatas.
            listInfo = new ArrayList<IVo>(Arrays.asList(input));
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row view is built on every call; the recycled view is used only when the item
            // is null, and then it is returned untouched.
            IVo vo = getItem(position);
            if (vo != null) {
                if (vo instanceof GoalPostVo) {
                    if (vo instanceof GoalPostVo) {
                        switch (((GoalPostVo) vo).postType) {
                            // Poll posts get a PollPostItemView with isPlaze set and click-to-goal
                            // enabled; any other postType falls to NewsPostItemView.
                            case UConfig.TYPE_POLL_POST:
                                view = new PollPostItemView(context, null);
                                ((PollPostItemView) view).isPlaze = true;
                                ((PollPostItemView) view).setOnClickToGoal();
                                break;
                            default:
                                view = new NewsPostItemView(context, null);
                                break;
                        }
                    }
                }

                ((IData) view).setData(vo);
                ((IData) view).setCallHandler(callBackHandler);
            }

            return view;
        }
    }
}
