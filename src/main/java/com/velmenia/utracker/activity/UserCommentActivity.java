/*
 * Shows one goal post with its comments in a pull-to-refresh list and lets the user post a new
 * comment. init reads the post id and wires the title bar, chat box and list, then loadPostInfo
 * fetches the post once and hands over to loadCommentList for the page in mPage. Page 0 replaces
 * the list with the post followed by its comments, and later pages are appended. Text sent from
 * the chat box arrives through the sendMsgCallBack handler, is published, and the returned comment
 * is added at the bottom.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.chat.ChatBoxItem;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.item.GoalPostItemView;
import com.velmenia.utracker.ui.item.UserCommentItem;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.vo.CommentVo;
import com.velmenia.utracker.vo.GoalPostVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.MsgVo;

import java.util.ArrayList;
import java.util.List;

public class UserCommentActivity extends Activity {

	private XListView mListView = null;
	private XListAdapter adapter = null;
	/**
	 * Fetched once and kept, so a refresh reuses it and does not ask for it again.
	 */
	private GoalPostVo postVo;
	private ChatBoxItem chatBoxItem;
	/**
	 * Single view reused for the post row at the top of the list.
	 */
	private GoalPostItemView goalPostView;
	private int postId;
	/**
	 * Comment page to request; 0 also means the list is rebuilt with the post on top.
	 */
	private int mPage = 0;

	private XListView.IXListViewListener xlistListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// The indicators are cleared at once; the results come back later through the
			// callbacks.
			stopRefresh();
			mPage = 0;
			// The post is asked for again first if it has not arrived, as page 0 shows it on top.
			loadPostInfo(postId);
		}

		@Override
		public void onLoadMore() {
			stopRefresh();
			// The page number is moved on before the request so that loadCommentList sends the
			// next page.
			mPage++;
			loadCommentList(postId);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_comment_main);
		init();
	}

	private void init() {
		// A missing extra gives -1, which skips all view setup below.
		postId = getIntent().getIntExtra("pid", -1);
		if (postId >= 0) {
			TopTitleBarView topBar = (TopTitleBarView) findViewById(R.id.top_bar);
			topBar.setTitle("评论");
			topBar.hideActionTxt();
			chatBoxItem = (ChatBoxItem) findViewById(R.id.chat_box);
			chatBoxItem.setShowImage(View.GONE);
			// Messages sent from the chat box come back through this handler and are uploaded as
			// comments.
			chatBoxItem.setSendMsgCallBackHandler(sendMsgCallBack);

			mListView = (XListView) findViewById(R.id.list_view);
			mListView.setPullLoadEnable(true);
			mListView.setPullRefreshEnable(true);
			mListView.setXListViewListener(xlistListener);
			adapter = new XListAdapter(this);
			mListView.setAdapter(adapter);
			loadPostInfo(postId);
		}
	}

	/**
	 * Only ids above zero load anything, so an id of 0 passes init's check but shows nothing.
	 */
	private void loadPostInfo(int pid) {
		if (pid > 0) {
			if (postVo == null) {
				RestHttpClient.getOnePost(pid, new OnJsonResultListener<GoalPostVo>() {

					@Override
					public void onSuccess(GoalPostVo input) {
						postVo = input;
						postVo.isClickComment = false;
						// Comments are requested only once the post is held, so page 0 always has
						// a post to put at index 0.
						loadCommentList(postId);
					}

					@Override
					public void onFailure(int errorCode) {
						ErrorCode.showErrorMsg(UserCommentActivity.this, errorCode);
					}
				});
			} else {
				loadCommentList(postId);
			}
		}
	}

	private void loadCommentList(int pid) {
		// The guard tests the field, and every caller passes that same field as pid.
		if (postId > 0) {
			RestHttpClient.getComments(pid, mPage, new OnJsonResultListener<CommentVo[]>() {

				@Override
				public void onSuccess(CommentVo[] input) {
					List<IVo> list = new ArrayList<IVo>();
					for (int i = 0; i < input.length; i++) {
						list.add(input[i]);
					}
					// Example: page 0 with three comments gives [post, c1, c2, c3] and replaces
					// the adapter data, while page 1 appends only its comments.
					if (mPage == 0) {
						list.add(0, postVo);
						adapter.setData(list);
					} else {
						adapter.addDatas(list);
					}
				}

				@Override
				public void onFailure(int errorCode) {
					ErrorCode.showErrorMsg(UserCommentActivity.this, errorCode);
				}
			});
		}
	}

	private void doUploadComment(String msg) {
		RestHttpClient.publishComment(postId, msg, new OnJsonResultListener<CommentVo>() {

			@Override
			public void onSuccess(CommentVo input) {
				adapter.addData(input);
				// Scrolls to the end so that the comment just added is in view.
				mListView.setSelection(adapter.getCount());
			}

			@Override
			public void onFailure(int errorCode) {
				ErrorCode.showErrorMsg(UserCommentActivity.this, errorCode);
			}
		});
	}

	private Handler sendMsgCallBack = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a MsgVo, and only its text is sent.
			MsgVo mvo = (MsgVo) msg.obj;
			doUploadComment(mvo.msg);
		}
	};

	private void stopRefresh() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	private class XListAdapter extends UBaseListAdapter {

		public XListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			IVo vo = getItem(position);
			if (vo != null) {
				if (vo instanceof GoalPostVo) {
					// The post row is created once and cached, while each comment row gets a new
					// view and the recycled view is not reused.
					if (goalPostView == null) {
						goalPostView = new GoalPostItemView(context, null);
					}
					view = goalPostView;
				} else if (vo instanceof CommentVo) {
					((CommentVo) vo).index = position;
					view = new UserCommentItem(context, null);
				}
				((IData) view).setData(vo);
				((IData) view).setCallHandler(callBackHandler);
			}
			// A null item returns the recycled view unchanged.
			return view;
		}

	}
}
