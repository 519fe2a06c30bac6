/*
 * Lists the people the current user has chatted with, fetched once from
 * RestHttpClient.getPeopleTalked. Each returned MsgVo is copied into the adapter's data, and each
 * row is drawn by a new ChatListItemView. The progress view is hidden whether the request succeeds
 * or fails.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.item.ProgressInfoItem;
import com.velmenia.utracker.ui.list.ChatListItemView;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.MsgVo;

import java.util.ArrayList;
import java.util.List;

public class ChatListActivity extends Activity {
    private ProgressInfoItem progressBar;
    private TopTitleBarView topBar;
    private XListView commentList = null;

    private ChatListItemView chatsListView;
    private UBaseListAdapter commentAdapter;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_char_list);
        init();
    }

    private void init() {
        progressBar = (ProgressInfoItem) findViewById(R.id.pbar);

        topBar = (TopTitleBarView) findViewById(R.id.top_bar);
        topBar.setTitle("私聊列表");
        topBar.setActionName("");

        commentList = (XListView) findViewById(R.id.t_listView);
        commentList.setPullLoadEnable(false);
        // The list is fetched once, so both refresh and load-more are turned off.
        commentList.setPullRefreshEnable(false);

        commentAdapter = new UXlistAdapter(this);
        // The request starts before the adapter is attached, and the rows are set later in
        // onSuccess through setData.
        loadData();
        commentList.setAdapter(commentAdapter);
    }

    private void loadData(){
        RestHttpClient.getPeopleTalked(new OnJsonResultListener<MsgVo[]>() {
            @Override
            public void onSuccess(MsgVo[] input) {
                List<IVo> adataList = new ArrayList<IVo>();
                // The elements are copied in server order into the List<IVo> that the adapter
                // expects.
                for (int i = 0; i < input.length; i++) {
                    adataList.add(input[i]);
                }
                // setData supplies the full row set from this single request.
                commentAdapter.setData(adataList);
                progressBar.hide();
            }

            @Override
            public void onFailure(int errorCode) {
                // On failure, only the progress view is hidden and the list stays empty.
                progressBar.hide();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class UXlistAdapter extends UBaseListAdapter {

        public UXlistAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            IVo vo = getItem(position);
            if (vo != null) {
                if (vo instanceof MsgVo) {
                    // Sets the static ChatListItemView.deleStatus to 1 before each row view is
                    // created. The field is shared by all instances, and its effect lies inside
                    // ChatListItemView.
                    ChatListItemView.deleStatus = 1;
                    // A new item view is built for every MsgVo row; convertView is not reused for
                    // these rows.
                    view = new ChatListItemView(
                            ChatListActivity.this, null);
                }
                ((IData) view).setData(vo);
                ((IData) view).setCallHandler(this.callBackHandler);
            }
            return view;
        }

    }
}
