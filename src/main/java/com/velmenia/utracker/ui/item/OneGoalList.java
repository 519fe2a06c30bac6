/*
 * A pull-to-refresh, load-more list of posts for one goal, fetched page by page through the REST
 * client. setData stores the goal id and type and requests the current page. onRefresh resets to
 * page 0 and replaces the rows; onLoadMore advances the page and appends only posts whose postId
 * is not already listed. When the type is 0, achievement posts of locally stored vote-type goals
 * are dropped. Scroll deltas are broadcast on EventBus as GoalTopViewDisplayEvent, and item views
 * send deletes, moves and reload requests back through the adapter's handler.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.events.GoalTopViewDisplayEvent;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.vo.GoalPostVo;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OneGoalList  extends LinearLayout implements
        XListView.IXListViewListener,XListView.OnXScrollListener {

    private Context mContext;
    /**
     * Page to request next. Page 0 replaces the adapter's rows and any higher page appends to
     * them.
     */
    private int mPage=0;

    private int gid=0;
    private int gType=0;

    private XListView mListView;
    private UGoalDetailsListAdapter mListAdapter;
    private ProgressInfoItem progressBar;

    public OneGoalList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.one_goal_list, this);

        init();
    }

    private void init(){
        progressBar = (ProgressInfoItem) findViewById(R.id.pbar);

        mListView = (XListView) findViewById(R.id.list_view);
        mListAdapter = new UGoalDetailsListAdapter(getContext());
        mListView.setAdapter(mListAdapter);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setOnScrollListener(this);
    }


    /**
     * Requests whatever page mPage currently holds, which is 0 on a new view.
     */
    public void setData(GoalVo vo,int type){
        this.gid=vo.goalId;
        this.gType = type;
        updateGoalList();
    }

    public void setData(int id,int type){
        this.gid=id;
        this.gType = type;
        updateGoalList();
    }

    public void updateGoalList() {

        // The result arrives asynchronously and is handled according to mPage at callback time.
        RestHttpClient.getGoalPosts(mPage,gType,gid, new OnJsonResultListener<GoalPostVo[]>() {

            @Override
            public void onSuccess(GoalPostVo[] wrapper) {

                List<IVo> list = new ArrayList<IVo>();


                if("goal".equals("community")){
                    for (int i=0;i<wrapper.length;i++){
                        GoalPostVo pvo = wrapper[i];
                        if(pvo.postType==UConfig.TYPE_NORMAL_POST)
                            list.add(pvo);
                    }
                } else {
                    for (int i=0;i<wrapper.length;i++){
                        GoalPostVo pvo = wrapper[i];

                        // Only type 0 filters. It looks up each post's goal locally and skips
                        // achievement posts of vote-type goals; posts whose goal is not stored
                        // locally are kept.
                        if (gType == 0) {
                            Goal g = DBHelper.getInstance().getGoalFromId(pvo.goalId);
                            if (g != null && g.getType() == UConfig.GOAL_TYPE_VOTE && pvo.postType == UConfig.TYPE_ACHIEVEMENT) {
                                continue;
                            }
                        }

                        list.add(pvo);
                    }
                }


                // Page 0 replaces the list, so a refresh drops old rows; later pages go through
                // the postId de-duplication.
                if(mPage==0) // clear
                    mListAdapter.setData(list);
                else
                    mListAdapter.appendUniquePosts(list);

                // The check is on the page just fetched: an empty page keeps the progress item
                // visible with a prompt, and otherwise the item is hidden.
                if(list.size()<=0) {
                    progressBar.setMsg("快快抢沙发啦~~~~");
                }else {
                    progressBar.hide();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // On failure the rows stay as they were and only the indicator is hidden.
                progressBar.hide();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Both list indicators stop immediately instead of waiting for the response.
        stopRefresh();
        mPage++;
        updateGoalList();
    }

    @Override
    public void onRefresh() {
        stopRefresh();
        mPage=0;
        updateGoalList();
    }

    private void stopRefresh(){
        mListView.stopLoadMore();
        mListView.stopRefresh();
    }

    @Override
    public void onXScrolling(View view) {
    }

    @Override
    public void onDeltaScrolling(float deltaY) {

        // Deltas above 60 post true and deltas below -40 post false; anything in between, e.g. 50
        // or -30, posts nothing, which keeps small jitters from toggling the view.
        if (deltaY > 60.0F) {
            EventBus.getDefault().post(new GoalTopViewDisplayEvent(true));
        }

        if (deltaY < -40.0F) {
            EventBus.getDefault().post(new GoalTopViewDisplayEvent(false));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 判断滚动到底部
                if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
                }

                // 判断滚动到顶部
                if (mListView.getFirstVisiblePosition() == 0) {
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private class UGoalDetailsListAdapter extends UBaseListAdapter {

        /**
         * Message codes from item views: 1 removes msg.obj, 3 moves it to position 1, and 1000
         * reloads the current page. The Handler is bound to the looper of the thread that creates
         * the adapter.
         */
        protected Handler callBackHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1://delete
                        IVo vo = (IVo) msg.obj;
                        removeData(vo);
                        break;
                    case 3:
                        IVo voSRC = (IVo) msg.obj;
                        removeData(voSRC);
                        addData(1, voSRC);
                        break;
                    case 1000:
                        updateGoalList();
                        break;
                }
            }
        };


        public UGoalDetailsListAdapter(Context context) {
            super(context);
        }

        /**
         * Linear scan comparing postId against every current row, which are all cast to
         * GoalPostVo.
         */
        private boolean isUnique(GoalPostVo postVo) {
            boolean unique = true;
            if (listInfo != null) {
                for (int i = 0; i < listInfo.size(); i++) {
                    GoalPostVo post = (GoalPostVo) listInfo.get(i);
                    if (post.postId == postVo.postId) {
                        unique = false;
                        break;
                    }
                }
            }
            return unique;
        }

        /**
         * Keeps only incoming posts whose postId is not already among the rows, then appends them
         * in their original order.
         */
        public void appendUniquePosts(List<IVo> input) {
            List<IVo> list = new ArrayList<IVo>();
            for (IVo postVo : input) {
                if (isUnique((GoalPostVo) postVo)) {
                    list.add(postVo);
                }
            }
            addDatas(list);
        }

        public void setAll(GoalPostVo[] input) {
            List<IVo> posts = new ArrayList<IVo>(Arrays.asList(input));
            mListAdapter.setData(posts);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            IVo vo = getItem(position);

            if (vo != null) {
                if(vo instanceof GoalPostVo){
                    // Poll posts get PollPostItemView and every other post type gets
                    // GoalPostItemView. A new view is built on each call.
                    switch (((GoalPostVo) vo).postType) {
                        case UConfig.TYPE_POLL_POST:
                            view= new PollPostItemView(context, null);
                            break;

                        default:
                            view = new GoalPostItemView(context, null);
                            break;
                    }
                    ((IData)view).setData(vo);
                }
                ((IData)view).setCallHandler(callBackHandler);
            }

            return view;
        }
    }//end of inner class
}
