/*
 * Runs a private chat with one other user, whose id comes from the "uid" extra. Older history
 * arrives from RestHttpClient one page at a time and is inserted at the top, either at start-up or
 * when the user pulls to refresh. Live messages come from USocket through socketListener, which is
 * registered only between onResume and onPause, and are added through a main-thread Handler. Text
 * typed in ChatBoxItem reaches doUpload through mSendMessageCallback, is sent over the socket and
 * is appended locally. When a postId is given, that post is added as a GoalPostVo row, and
 * UXlistAdapter draws message bubbles and post rows differently.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.USocket;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.chat.ChatBoxItem;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.interfaces.OnSocketListener;
import com.velmenia.utracker.manager.SceneManager;
import com.velmenia.utracker.ui.item.GoalPostItemView;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.IntervalUtil;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.GoalPostVo;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.MsgVo;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends Activity {

	private TopTitleBarView topBar;

	private XListView mListView;
	private UXlistAdapter mListAdapter;
	private ChatBoxItem mChatBox;
	/**
	 * The other user's id. It filters incoming socket messages and is the toid of every message
	 * sent.
	 */
	private int mThatUesrId;
	private String mThatUesrName;
	private Context context;

	/**
	 * Stays -1 when no "postId" extra is passed; loadPostInfo fetches only when it is above 0.
	 */
	private int postId = -1;

	/**
	 * Index of the next history page to request. It starts at 0 and grows only after a non-empty
	 * result, so an empty page is asked for again on the next pull.
	 */
	private int page = 0;

	/**
	 * ChatBoxItem posts a MsgVo holding chooseIcon and msg, and only those two fields are passed
	 * on.
	 */
	private Handler mSendMessageCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MsgVo mvo = (MsgVo) msg.obj;
			doUpload(mvo.chooseIcon, mvo.msg);
		}
	};

	/**
	 * Only "private" messages from the user of this chat are taken here, and those return false;
	 * everything else returns true. Rows are added through socketCallHandler, which was created on
	 * the main thread.
	 */
	private OnSocketListener socketListener = new OnSocketListener() {
		@Override
		public boolean onMessage(String dataJson) {
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			boolean bContinue = true;
			MsgVo vo = gson.fromJson(dataJson, MsgVo.class);
			// The message must be parsed (vo is not null), be marked "private" and come from
			// mThatUesrId.
			if (vo != null && vo.c != null && vo.c.equals("private") && vo.userId == mThatUesrId) {
				Message msg = new Message();
				msg.obj = vo;
				// The row is added through socketCallHandler, which was created with the activity,
				// so the adapter is changed on that thread and not on the socket's.
				socketCallHandler.sendMessage(msg);
				bContinue = false;
			}
			return bContinue;
		}
	};

	private Handler socketCallHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MsgVo msgVo = (MsgVo) msg.obj;
			if (msgVo != null) {
				mListAdapter.addData(msgVo);
				// Selecting position getCount() scrolls to the bottom so the new message is
				// visible.
				mListView.setSelection(mListAdapter.getCount());
				if (msgVo.chatId >= 0) {
					// Only messages with a chatId of 0 or more are reported as read to the server.
					RestHttpClient.readChat(msgVo.chatId);
				}
			}
		}
	};

	private XListView.IXListViewListener xlistListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// Pulling down loads the next older page, which loadHistoryMsg inserts above the
			// current rows.
			loadHistoryMsg();
		}

		@Override
		public void onLoadMore() {
		}
	};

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
		setContentView(R.layout.activity_chat);
		context = this;
		init();
	}

	private void init() {

		topBar = (TopTitleBarView) findViewById(R.id.top_bar);
		topBar.hideActionTxt();

		mListAdapter = new UXlistAdapter(this);

		mListView = (XListView) this.findViewById(R.id.list_view);
		mListView.setAdapter(mListAdapter);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(xlistListener);

		mChatBox = (ChatBoxItem) this.findViewById(R.id.chat_box);
		mChatBox.setShowImage(View.GONE);
		mChatBox.setSendMsgCallBackHandler(mSendMessageCallback);

		Intent intent = getIntent();

		boolean fromNotification = intent.getBooleanExtra("NOTIFICATION", false);
		if (fromNotification) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The chat notification is cleared only when the screen was opened from a notification.
			mNotificationManager.cancel(UConfig.NOTIFICATION_CHAT_MESSAGE_ID);
		}

		postId = getIntent().getIntExtra("postId", -1);
		mThatUesrId = intent.getIntExtra("uid", -1);
		mThatUesrName = intent.getStringExtra("nickname");
		// A missing "uid" leaves the default of -1, so a toast is shown and the activity is
		// finished.
		if (mThatUesrId < 0) {
			Toast.makeText(this, "What's up! Wrong...", Toast.LENGTH_SHORT).show();
			finish();
		}

		topBar.setTitle(mThatUesrName);

		// Both loads are asynchronous, so the post row is appended after whatever rows exist when
		// its response arrives.
		loadHistoryMsg();
		loadPostInfo();
		topBar.setActionImageCallback(new View.OnClickListener() {
			public void onClick(View v) {
				UUtils.changeToUserHomeActivity(context, mThatUesrId);
			}
		}, R.drawable.user_normal);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// While paused, no listener is registered, so live messages are not added to this screen.
		USocket.getInstance().addListen(socketListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		USocket.getInstance().removeListen(socketListener);
	}

	public void doUpload(String pic, String msg) {
		ULog.log("publishGoalPost" + pic + msg);
		// A null pic or msg becomes "" so the test below needs only equals. If both are empty,
		// nothing is sent or shown.
		if (pic == null) {
			pic = "";
		}

		if (msg == null) {
			msg = "";
		}

		if (!pic.equals("") || !msg.equals("")) {
			UserTable uvo = DBHelper.getInstance().getUser();
			MsgVo vo = new MsgVo();
			vo.userId = uvo.getUserId();
			vo.ulogo = uvo.getImage();
			vo.nickName = uvo.getNickname();
			vo.msg = msg;
			vo.c = "private";
			vo.toid = mThatUesrId;

			// The message is sent before the success check. isSendSucceed becomes true only when
			// the network check passes and the socket is open. Otherwise the row is drawn with the
			// resend button.
			USocket.getInstance().sendMsg(vo);

			mChatBox.setSendButtonEnabled(true);

			if (UUtils.checkNetContent(context) && !USocket.getInstance().isClose()) {
				vo.isSendSucceed = true;
			}

			UUtils.hideSoftInput(ChatActivity.this, mChatBox);
			mListAdapter.addData(vo);
			mListView.setSelection(mListAdapter.getCount());
		}
	}

	private void loadHistoryMsg() {
		RestHttpClient.getChatHistory(mThatUesrId, page, new OnJsonResultListener<MsgVo[]>() {
			@Override
			public void onSuccess(MsgVo[] input) {
				if (input.length > 0) {
					List<IVo> adataList = new ArrayList<IVo>();
					// The array is reversed and the block is inserted at position 0, so it sits
					// above the rows already shown. For input [m0, m1, m2], the top of the list
					// becomes m2, m1, m0.
					for (int i = input.length - 1; i >= 0; i--) {
						input[i].isSendSucceed = true;
						adataList.add(input[i]);
					}
					mListAdapter.addDatas(0, adataList);
					// Only the first page scrolls to the bottom; older pages are added without
					// moving the view.
					if (page == 0) {
						mListView.setSelection(mListAdapter.getCount());
					}
					page++;
				}
				// Called on both success and failure so the refresh indicator always stops.
				listOnLoaded();
			}

			@Override
			public void onFailure(int errorCode) {
				Toast.makeText(context, ErrorCode.getCodeMsg(ErrorCode.MSG_TYPE_ERROR_100), Toast.LENGTH_SHORT).show();
				listOnLoaded();
			}
		});
	}

	private void loadPostInfo() {
		if (postId > 0) {
			RestHttpClient.getOnePost(postId, new OnJsonResultListener<GoalPostVo>() {
				@Override
				public void onSuccess(GoalPostVo input) {
					mListAdapter.addData(mListAdapter.getCount(), input);
				}

				@Override
				public void onFailure(int errorCode) {
				}
			});
		}
	}

	private void repeatSendMsg(MsgVo vo) {
		Toast.makeText(context, "消息重复发送中，请勿重复点击！", Toast.LENGTH_SHORT).show();
		// vo.index is the position stored the last time getView drew this row. The old row is
		// removed and doUpload appends a new one at the end.
		mListAdapter.remoeData(vo.index);
		doUpload(vo.chooseIcon, vo.msg);
	}

	private void listOnLoaded() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	private void gotoGold(MsgVo vo) {
		if (vo != null && vo.msg != null) {
			// At least three '#'-separated parts are needed, and the second part is the goal name.
			// For example, "a#Run#b" looks up "Run", and no goal is opened if the database has
			// none by that name.
			String[] s = vo.msg.split("#");
			if (s.length > 2) {
				String gName = s[1];
				Goal goal = DBHelper.getInstance().getGoalFromName(gName);
				if (goal != null) {
					SceneManager.gotoOneGoalActivity(this, goal);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Image-picker, camera and crop results are passed to the chat box, even though its image
		// button is hidden in init.
		switch (requestCode) {
			case UConfig.RESULT_LOAD_IMAGE:
				if (data != null && data.getData() != null) {
					mChatBox.startPhotoZoom(data.getData());
				}
				break;
			case UConfig.RESULT_CAMERA_IMAGE:
				mChatBox.startPhotoZoom(null);
				break;
			case UConfig.RESULT_CLIP_IMAGE:
				if (data != null) {
					mChatBox.callChoosePic(null);
				}
				break;
		}
	}

	private class UXlistAdapter extends UBaseListAdapter {

		public UXlistAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			IVo ivo = getItem(position);
			// MsgVo rows always inflate a new layout: the right-hand layout when the sender is the
			// current user, and the left-hand one otherwise.
			if (ivo instanceof MsgVo) {
				final MsgVo vo = (MsgVo) ivo;
				// Records the row's position so repeatSendMsg can remove it.
				vo.index = position;
				// custom layout
				if (UUtils.isOwner(vo.userId)) {
					// 设置布局文件listview的Item
					view = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_right, null);
				} else {
					// 设置布局文件listview的Item
					view = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_left, null);
				}

				final TextView chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent);
				final TextView name = (TextView) view.findViewById(R.id.tv_username);
				final ImageView usericon = (ImageView) view.findViewById(R.id.iv_userhead);
				final TextView timeTxt = (TextView) view.findViewById(R.id.tv_sendtime);
				final ImageView errorBtn = (ImageView) view.findViewById(R.id.errorBtn);

				chatcontent.setText(vo.msg);
				name.setText(vo.nickName);

				UUtils.setUserIcon(view.getContext(), usericon, vo.ulogo);
				timeTxt.setText(IntervalUtil.getInterval(vo.lasttime));

				// For a failed send, tapping either the error icon or the text resends it. The
				// error toast appears every time the row is drawn.
				if (vo.isSendSucceed == false) {
					// 发送失败
					if (errorBtn != null) {
						errorBtn.setVisibility(View.VISIBLE);
						Toast.makeText(context, ErrorCode.getCodeMsg(ErrorCode.MSG_TYPE_ERROR_103), Toast.LENGTH_SHORT).show();
						errorBtn.setTag(vo);
						errorBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								repeatSendMsg((MsgVo) errorBtn.getTag());
							}
						});
						chatcontent.setTag(vo);
						chatcontent.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								repeatSendMsg((MsgVo) chatcontent.getTag());
							}
						});
					}
				} else {
					// For a sent message, tapping the text tries to open the goal named inside it.
					chatcontent.setTag(vo);
					chatcontent.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							gotoGold((MsgVo) chatcontent.getTag());
						}
					});
				}

				usericon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						UUtils.changeToUserHomeActivity(context, vo.userId);
					}
				});
			} else if (ivo instanceof GoalPostVo) {
				// A post row uses the adapter's callBackHandler and hides the praise view and
				// action button.
				GoalPostItemView oItemView = new GoalPostItemView(context, null);
				view = oItemView;

				oItemView.setData(ivo);
				oItemView.setCallHandler(this.callBackHandler);
				oItemView.hidePraiseView();
				oItemView.hideActionBtn();
				oItemView.setIsDelete(false);
			}
			return view;
		}
	}

}
