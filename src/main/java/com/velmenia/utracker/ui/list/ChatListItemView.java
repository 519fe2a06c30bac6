/*
 * Renders one row of a user list and binds its taps by the kind of IVo it receives: a chat
 * summary, a vote user or a digg user. Every kind fills the name, avatar, a relative time and a
 * text line. Chat rows also show an unread badge, open ChatActivity on tap and offer deletion on
 * long press. Deletion calls RestHttpClient.deleteChats and, on success, posts a message with
 * what=1 carrying the MsgVo to the handler from setCallHandler, so that handler must be set before
 * a delete runs.
 */
package com.velmenia.utracker.ui.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.activity.ChatActivity;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.widget.BadgeView;
import com.velmenia.utracker.utils.IntervalUtil;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.DiggUserInfo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.MsgVo;
import com.velmenia.utracker.vo.ResultNull;
import com.velmenia.utracker.vo.VoteUserInfo;

public class ChatListItemView extends RelativeLayout implements IData {
	private TextView chatTime;
	/**
	 * Created only when a chat row has unread messages and null until then, which is why the click
	 * listener checks it before hiding it.
	 */
	private BadgeView badge;
	/**
	 * 用户图标
	 */
	private ImageView userIcon;
	/**
	 * 用户名
	 */
	private TextView userName;
	private RelativeLayout mChatsList;
	/**
	 * Set only for MsgVo rows; the chat click listener and quitChat read it, so they depend on
	 * setData having received a MsgVo.
	 */
	private MsgVo data;
	private TextView lastMsg;
	private RelativeLayout rlChats;
	/**
	 * Static and shared by every instance. The chat lists set it to 1 and HomepageActivity to 0;
	 * SlideView picks quitChat or quitGoal by its content's class, not by this.
	 */
	public static int deleStatus = 1;
	/**
	 * Receives the removal message from doQuitChat.
	 */
	private Handler mHandler;
	private Context mContext;

	public ChatListItemView(Context context) {
		super(context);
		initView(context);
		// initView uses the constructor argument directly because mContext is assigned only after
		// it returns.
		mContext=context;
	}

	public ChatListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		mContext=context;
	}

	public ChatListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		mContext=context;
	}

	private void initView(Context context) {
		// Inflating with this as root attaches the layout and returns this view itself, so
		// mChatsList is the row rather than a child.
		mChatsList = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.chat_list_item_view, this);
		userIcon = (ImageView) findViewById(R.id.user_icon);

		userName = (TextView) findViewById(R.id.to_user_name);
		chatTime = (TextView) findViewById(R.id.chat_time);
		rlChats = (RelativeLayout) findViewById(R.id.r_top);
		lastMsg = (TextView) findViewById(R.id.tv_last_msg);
	}

	@Override
	public void setData(IVo mvo) {

		if (mvo instanceof MsgVo) {
			data = (MsgVo) mvo;
			userName.setText(data.nickName);
			UUtils.setUserIcon(mContext, userIcon, data.ulogo);
			chatTime.setText(IntervalUtil.getInterval(data.lasttime));
			// If the layout has no tv_last_msg, findViewById returned null and the text line is
			// skipped.
			if (lastMsg != null) {
				lastMsg.setText(data.lastmsg);
			}
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (badge != null) {
						badge.hide();
						badge.setText("");
					}
					Intent intent = new Intent(mContext, ChatActivity.class);
					// ChatActivity gets the chat partner's uid and nickname under these extra
					// keys.
					intent.putExtra("uid", data.userId);
					intent.putExtra("nickname", data.nickName);
					mContext.startActivity(intent);
				}
			});
			setLongClickable(true);
			setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					openDiaogChatUi("删除聊天纪录", "确定要删除这条聊天纪录吗?");
					// Consumed, so lifting the finger does not also fire the click listener.
					return true;
				}
			});
			// A zero count adds no badge; each bind with a non-zero count creates a new BadgeView
			// on the avatar, so unread 3 shows "3".
			if (data.unread != 0) {
				badge = new BadgeView(mContext, userIcon);
				badge.setBadgePosition(2);
				badge.setText(Integer.toString(data.unread));
				badge.show();
			}
		} else if (mvo instanceof VoteUserInfo) {
			// Vote rows get no badge and no long press; a tap opens the voter's home page through
			// UUtils.
			final VoteUserInfo votevo = (VoteUserInfo) mvo;
			userName.setText(votevo.nickname);
			UUtils.setUserIcon(mContext, userIcon, votevo.image);
			chatTime.setText(IntervalUtil.getInterval(votevo.lasttime));
			if (lastMsg != null) {
				lastMsg.setText(votevo.content);
			}
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					UUtils.changeToUserHomeActivity(view.getContext(),
							votevo.uid);
				}
			});
		} else if (mvo instanceof DiggUserInfo) {
			final DiggUserInfo dvo = (DiggUserInfo) mvo;
			userName.setText(dvo.nickname);
			UUtils.setUserIcon(mContext, userIcon, dvo.image);
			chatTime.setText(IntervalUtil.getInterval(dvo.lasttime));
			if (lastMsg != null) {
				lastMsg.setText(dvo.content);
			}
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Digg rows also open ChatActivity, passing postId as well as uid and
					// nickname.
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("postId", dvo.postId);
					intent.putExtra("uid", dvo.uid);
					intent.putExtra("nickname", dvo.nickname);
					mContext.startActivity(intent);
				}
			});
		}
	}

	/**
	 * 创建提示删除聊天界面的窗口
	 * 
	 * @param title
	 * @param msg
	 */
	private void openDiaogChatUi(String title, String msg) {
		// Confirming calls quitChat and then closes the dialog; cancelling only closes it.
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		dialog.setTitle(title).setIcon(null).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						quitChat();
						dialog.cancel();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * 创建提示删除支持列表界面的窗口
	 * 
	 * @param title
	 * @param msg
	 */
	private void openDiaogDiggUi(String title, String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		dialog.setTitle(title).setIcon(null).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						quitChat();
						dialog.cancel();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * 删除这个聊天
	 */
	public void quitChat() {
		// The row is not removed here, only in the success callback; a failed request shows a
		// short toast and changes nothing else.
		RestHttpClient.deleteChats(data.userId,
				new OnJsonResultListener<ResultNull>() {

					@Override
					public void onSuccess(ResultNull data) {

						doQuitChat();
					}

					@Override
					public void onFailure(int errorCode) {
						Toast.makeText(mContext, "网络问题，无法进行删除，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 通知列表移除该条目
	 */
	private void doQuitChat() {
		// what=1 with the MsgVo as obj tells the owning list which entry to drop; mHandler is null
		// unless setCallHandler ran first.
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}

	@Override
	public void setCallHandler(Handler mhandler) {
		this.mHandler = mhandler;
	}

}
