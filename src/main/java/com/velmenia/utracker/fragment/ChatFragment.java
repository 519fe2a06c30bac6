/*
 * Shows the list of people the user has chatted with, loaded from RestHttpClient.getPeopleTalked
 * into an XListView that supports pull-to-refresh but not paging. Each load sorts the MsgVo
 * entries by lasttime with newest first, assuming compareTwoDates orders earlier dates first. If
 * the admin uid is not among them, getAdmin fetches that user's profile and inserts a help entry
 * at the top. An empty result shows the tips layout in place of the list.
 */
package com.velmenia.utracker.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.USearchUserActivity;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.item.ProgressInfoItem;
import com.velmenia.utracker.ui.list.ChatListItemView;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.IntervalUtil;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.MsgVo;
import com.velmenia.utracker.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatFragment extends Fragment implements XListView.IXListViewListener {
    private TopTitleBarView topBar;
    private XListView mListView = null;
    private UXlistAdapter mListAdapter;
    private ProgressInfoItem progressBar;
    private LinearLayout tipsLayout;
    /**
     * Set to true only when a loaded entry matches UConfig.adminUid and never set back to false,
     * so once the admin has appeared, later refreshes skip getAdmin.
     */
    private boolean isAdmin = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_char_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topBar = (TopTitleBarView) view.findViewById(R.id.top_bar);
        topBar.setTitle("私聊列表");
        topBar.setActionName("");
        // The title bar is configured but hidden, so its action image and title do not show in
        // this layout.
        topBar.setVisibility(View.GONE);
        progressBar = (ProgressInfoItem) view.findViewById(R.id.pbar);
        topBar.setActionImageCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), USearchUserActivity.class);
                startActivity(intent);
            }
        }, R.drawable.user_normal);

        tipsLayout = (LinearLayout)view.findViewById(R.id.tipsLayout);
        tipsLayout.setVisibility(View.GONE);

        tipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), USearchUserActivity.class);
                startActivity(intent);
            }
        });

        topBar.setBackButtonVisible(View.GONE);
        mListView = (XListView) view.findViewById(R.id.t_listView);
        // Paging is off, which matches the empty onLoadMore.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mListAdapter = new UXlistAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        loadData();
    }


    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        stopRefresh();
        loadData();
    }

    private void stopRefresh() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    //load json data
    private void loadData() {
        RestHttpClient.getPeopleTalked(new OnJsonResultListener<MsgVo[]>() {

            @Override
            public void onSuccess(MsgVo[] volist) {
                List<IVo> list = new ArrayList<IVo>();
                for (int i = 0; i < volist.length; i++) {
                    list.add(volist[i]);
                    if (volist[i].userId == UConfig.adminUid) {
                        isAdmin = true;
                    }
                }

                if (!isAdmin) {
                    getAdmin();
                }
                // Passing rhs's time first reverses the order of IntervalUtil.compareTwoDates. The
                // casts hold because every element was copied from the MsgVo array.
                Collections.sort(list, new Comparator<IVo>() {
                    @Override
                    public int compare(IVo lhs, IVo rhs) {
                        final MsgVo aMsgVo = (MsgVo) lhs;
                        final MsgVo bMsgVo = (MsgVo) rhs;
                        return IntervalUtil.compareTwoDates(bMsgVo.lasttime, aMsgVo.lasttime);
                    }
                });

                mListAdapter.setData(list);
                // With no conversations, the tips view is shown; tapping it opens user search. A
                // later load with conversations hides it again.
                if (list == null || list.size() <= 0) {
                    progressBar.hide();
                    tipsLayout.setVisibility(View.VISIBLE);
                } else {
                    progressBar.hide();
                    tipsLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                progressBar.hide();
            }

        });
    }

    private void getAdmin() {
        // The synthetic entry gets a nickname, logo, userId and a fixed prompt message but no
        // lasttime, and goes in at adapter position 0. On failure nothing is added, and a later
        // refresh tries again only while isAdmin is still false.
        final MsgVo chatUserVo = new MsgVo();
        RestHttpClient.getUserInfo("" + UConfig.adminUid, new OnJsonResultListener<UserInfoVo>() {
            @Override
            public void onSuccess(UserInfoVo item) {
                chatUserVo.nickName = item.user.getNickname();
                chatUserVo.ulogo = item.user.getImage();
                chatUserVo.userId = item.user.getUserId();
                chatUserVo.lastmsg = "点我~帮你解决使用用遇到的问题";
                mListAdapter.addData(0, chatUserVo);
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
    }

    private class UXlistAdapter extends UBaseListAdapter {

        public UXlistAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View ret = convertView;
            IVo vo = getItem(position);
            if (vo != null) {
                if (vo instanceof MsgVo) {
                    ChatListItemView.deleStatus = 1;
                    ret = new ChatListItemView(getActivity(), null);
                }
                ((IData) ret).setData(vo);
                ((IData) ret).setCallHandler(callBackHandler);
            }
            return ret;
        }


    }
}
