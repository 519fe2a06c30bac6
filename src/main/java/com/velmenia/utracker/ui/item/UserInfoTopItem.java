/*
 * Renders a user's profile header from a UserInfoVo and wires up its taps: counts, follow state
 * and navigation to related screens. The constructor inflates the layout and shows or hides a
 * red-point tag. setData then looks up the child views, fills in the text, chooses the owner or
 * visitor arrangement and attaches click listeners. followUser and cancelFollowUser use the two
 * buttons that setData stores, so setData must run with non-null data before either button can be
 * tapped. The listeners read the data field at tap time, so a later setData call changes what they
 * send.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.MessageActivity;
import com.velmenia.utracker.activity.MoreStuffActivity;
import com.velmenia.utracker.activity.UserGoalListActivity;
import com.velmenia.utracker.activity.UserListActivity;
import com.velmenia.utracker.activity.operating.AchieveMoneyActivity;
import com.velmenia.utracker.events.UnreadMailEvent;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.view.RedPointTagImageView;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.ResultNull;
import com.velmenia.utracker.vo.UserInfoVo;

import de.greenrobot.event.EventBus;

public class UserInfoTopItem extends RelativeLayout implements IData{
    /**
     * Context passed to the constructor; it is used for inflation, for toasts and to start every
     * activity opened from this header.
     */
    private Context mContext;
    /**
     * Holds the last value passed to setData. Click listeners read it when tapped instead of
     * capturing it, so they always act on the latest data.
     */
    private UserInfoVo data;
    /**
     * These are assigned in setData, not in the constructor, so they stay null until setData
     * receives non-null data.
     */
    private Button followBtn;
    private Button cancelFollowBtn;
    public UserInfoTopItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initview();
    }

    private void initview() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.user_info_top_item, this);

        // Shows or hides the red point for RED_TAG_3. The ub click listener later hides it using
        // the same tag and view, so the two calls must stay matched.
        RedPointTagImageView.isShow(getContext(), RedPointTagImageView.RED_TAG_3, findViewById(R.id.redPointV0));
    }

    /**
     * Sends a follow request with the shown user's ID as a decimal string. The button is disabled
     * while the request is pending, so repeated taps send no second request. Both callbacks
     * re-enable it, but only success swaps it for the cancel button.
     */
    private void followUser(){
        followBtn.setEnabled(false);
        RestHttpClient.followUser(Integer.toString(data.user.getUserId()), new OnJsonResultListener<ResultNull>() {
            @Override
            public void onSuccess(ResultNull input) {
                followBtn.setEnabled(true);
                followBtn.setVisibility(GONE);
                cancelFollowBtn.setVisibility(VISIBLE);
            }

            @Override
            public void onFailure(int errorCode) {
                followBtn.setEnabled(true);
                // On failure the follow button stays visible and is enabled again so the user can
                // retry; the error code is not shown.
                Toast.makeText(mContext, "关注失败，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Works like followUser: it disables the cancel button during the unfollow request, and on
     * success hides it and shows the follow button again.
     */
    private void cancelFollowUser(){
        cancelFollowBtn.setEnabled(false);
        RestHttpClient.unfollowUser(Integer.toString(data.user.getUserId()), new OnJsonResultListener<ResultNull>() {
            @Override
            public void onSuccess(ResultNull input) {
                cancelFollowBtn.setEnabled(true);
                cancelFollowBtn.setVisibility(GONE);
                followBtn.setVisibility(VISIBLE);
            }

            @Override
            public void onFailure(int errorCode) {
                cancelFollowBtn.setEnabled(true);
                Toast.makeText(mContext, "取消关注失败，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void setData(IVo vo) {
        // The cast throws ClassCastException for any other IVo type. A null argument returns
        // early, leaving the views as inflated and attaching no listeners.
        this.data = (UserInfoVo)vo;
        if (this.data == null) return;

        ImageView headIcon = (ImageView)findViewById(R.id.iv_user_icon);
        LinearLayout ubLayout = (LinearLayout)findViewById(R.id.ubLayout);
        TextView ubTxt = (TextView) findViewById(R.id.ubTxt);
        LinearLayout newsLayout = (LinearLayout) findViewById(R.id.newsLayout);
        TextView newsTxt = (TextView) findViewById(R.id.newsTxt);
        LinearLayout followLayout = (LinearLayout)findViewById(R.id.followLayout);
        TextView followTxt = (TextView) findViewById(R.id.followTxt);
        LinearLayout fansLayout = (LinearLayout)findViewById(R.id.fansLayout);
        TextView fansTxt = (TextView) findViewById(R.id.fansTxt);
        // Kept in fields because followUser and cancelFollowUser change them from network
        // callbacks.
        followBtn = (Button)findViewById(R.id.followBtn);
        cancelFollowBtn = (Button)findViewById(R.id.cancelFollowBtn);
        LinearLayout storeLayout = (LinearLayout)findViewById(R.id.storeLayout);
        LinearLayout msgLayout = (LinearLayout)findViewById(R.id.msgLayout);
        LinearLayout activityLayout = (LinearLayout)findViewById(R.id.activityLayout);
        ImageView line1 = (ImageView)findViewById(R.id.line1);
        ImageView line2 = (ImageView)findViewById(R.id.line2);
        TextView txtTips0 = (TextView)findViewById(R.id.txtTips0);
        TextView txtId = (TextView)findViewById(R.id.txtId);

        UUtils.setUserIcon(mContext, headIcon, this.data.user.getImage());
        // Each count becomes a String through concatenation with an empty string, since setText
        // with a bare int would be read as a string resource ID.
        ubTxt.setText(this.data.moneypoint + "");
        newsTxt.setText(this.data.newscnt+"");
        followTxt.setText(this.data.followerscnt+"");
        fansTxt.setText(this.data.fanscnt+"");
        // For the owner, this shows the ID line (for example ID:42 for user 42) and keeps the
        // money, store, message and activity entries. For a visitor it hides those entries, shows
        // the tips text, and makes visible the follow button when isfollow is 0 or the cancel
        // button for any other value.
        Boolean isOwer = UUtils.isOwner(this.data.user.getUserId());
        if(isOwer){
            txtId.setVisibility(VISIBLE);
            txtId.setText("ID:" + this.data.user.getUserId());
        }else{
            ubLayout.setVisibility(GONE);
            line1.setVisibility(GONE);
            storeLayout.setVisibility(GONE);
            msgLayout.setVisibility(GONE);
            txtTips0.setVisibility(VISIBLE);
            line2.setVisibility(GONE);
            activityLayout.setVisibility(GONE);
            if(this.data.isfollow == 0){
                followBtn.setVisibility(VISIBLE);
            }else{
                cancelFollowBtn.setVisibility(VISIBLE);
            }
        }

        // Listeners are attached to every layout, including those hidden for visitors; a GONE view
        // receives no taps, so the hidden entries stay inert. Each setData call replaces the
        // earlier listeners.
        ubLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MoreStuffActivity.class);
                intent.putExtra("TITLE", "积分系统");
                intent.putExtra("LINK", "http://mp.weixin.qq.com/s?__biz=MzA4NDkwNjYwMg==&mid=200664671&idx=1&sn=7c006635425af116b4f10f111f83c640#rd");
                mContext.startActivity(intent);

                RedPointTagImageView.hide(getContext(), RedPointTagImageView.RED_TAG_3, findViewById(R.id.redPointV0));
            }
        });

        newsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserGoalListActivity.class);
                // The extra key uid carries the int user ID. The follow and fans lists below use
                // the same key, and the list-type extra tells them apart.
                intent.putExtra("uid", data.user.getUserId());
                mContext.startActivity(intent);
            }
        });

        followLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserListActivity.class);
                intent.putExtra(UserListActivity.USER_LIST_TYPE, UserListActivity.USER_LIST_TYPE_FOLLOW);
                intent.putExtra("uid", data.user.getUserId());
                mContext.startActivity(intent);
            }
        });

        fansLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserListActivity.class);
                intent.putExtra(UserListActivity.USER_LIST_TYPE, UserListActivity.USER_LIST_TYPE_FANS);
                intent.putExtra("uid", data.user.getUserId());
                mContext.startActivity(intent);
            }
        });

        followBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                followUser();
            }
        });

        cancelFollowBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                 cancelFollowUser();
            }
        });

        storeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext, "敬请期待积分商城！", Toast.LENGTH_SHORT).show();
            }
        });

        msgLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts an unread-mail event with count 0 to the default EventBus before clearing
                // the flag and opening the message screen.
                EventBus.getDefault().post(new UnreadMailEvent(0));
                UConfig.showMsgTag=false;//点击消息点按钮就隐藏消息红点
                Intent intent = new Intent(mContext, MessageActivity.class);
                mContext.startActivity(intent);
            }
        });

        activityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AchieveMoneyActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void setCallHandler(Handler handler) {

    }
}
