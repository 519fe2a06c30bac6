/*
 * A user row showing an avatar and nickname, with a chat link that opens ChatActivity and a row
 * tap that opens the user's home page. setData accepts either a UserTable or a FollowUserInfo,
 * from which it takes the UserTable and an optional contacts name. Both listeners read data at tap
 * time, so they use the latest bound user.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmenia.utracker.R;
import com.velmenia.utracker.activity.ChatActivity;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.FollowUserInfo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;

/**
 * 显示用户信息item
 */
public class UserInfoItmeView extends RelativeLayout implements IData {

	private RelativeLayout mChatsList;
	private Context mContext;
	private ImageView userIcon;
	private TextView userName, tvChat;
	private UserTable data;
	
	public UserInfoItmeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// mContext is assigned after initView; this works because the listeners only read it when
		// clicked.
		initView(context);
		mContext = context;
	}

	private void initView(Context context) {
		mChatsList = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.user_info_list_item, this);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		userName = (TextView) findViewById(R.id.to_user_name);
		tvChat = (TextView) findViewById(R.id.tv_chat);
		tvChat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chat screen receives the user id under the uid extra and the nickname under
				// the nickname extra.
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("uid", data.getUserId());
				intent.putExtra("nickname", data.getNickname());
				mContext.startActivity(intent);
			}
		});
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					UUtils.changeToUserHomeActivity(mContext, data.getUserId());
			}
		});
	}

	@Override
	public void setData(IVo v) {

		// Any other IVo type leaves data as it was before the call.
		if(v instanceof UserTable) {
			data = (UserTable) v;
		} else if(v instanceof FollowUserInfo) {
			FollowUserInfo fvo = (FollowUserInfo) v;
			data = fvo.getUserTable();
			// The contacts row is shown only for a non-null, non-empty phoneName, prefixed with
			// 通讯录：. Otherwise it is hidden, so a reused row does not keep an old name.
			if(fvo.phoneName != null && !fvo.phoneName.equals("")) {
				findViewById(R.id.phoneLayout).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.phoneName)).setText("通讯录：" + fvo.phoneName);
			} else {
				findViewById(R.id.phoneLayout).setVisibility(View.GONE);
			}
		}
		UUtils.setUserIcon(mContext, userIcon, data.getImage());
		userName.setText(data.getNickname());
	}

	/**
	 * Left empty because this row sends no handler messages.
	 */
	@Override
	public void setCallHandler(Handler mHandler) {

	}
}
