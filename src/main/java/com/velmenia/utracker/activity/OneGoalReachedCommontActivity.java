/*
 * Collects one comment from a chat box fragment and returns it to the launching activity as a
 * result. A send finishes with result code 11, carrying the message and the chosen icon. The close
 * button finishes with code 12 and no extras.
 */
package com.velmenia.utracker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velmenia.utracker.R;
import com.velmenia.utracker.fragment.ChatBoxFragmentTwo;
import com.velmenia.utracker.vo.MsgVo;

public class OneGoalReachedCommontActivity extends FragmentActivity {

	private ChatBoxFragmentTwo mChatBox;

	private final int CommontBackCode = 11;
	private final int HistoryBackCode = 12;

	private Handler sendMsgCallBack = new Handler() {
		public void handleMessage(Message msg) {
			MsgVo mvo = (MsgVo) msg.obj;
			sendTxt(mvo);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_goal_reached_commont_main);

		init();
	}

	private void init() {

		mChatBox = (ChatBoxFragmentTwo) getSupportFragmentManager()
				.findFragmentById(R.id.chatBox);
		mChatBox.setSendMsgCallBackHandler(sendMsgCallBack);

		findViewById(R.id.colseBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						setResult(HistoryBackCode, intent);
						finish();
					}
				});

	}

	/**
	 * The extras are keyed "commont" and "image", so the caller must read these keys alongside
	 * result code 11.
	 */
	private void sendTxt(MsgVo msgVo) {
		Intent intent = new Intent();
		intent.putExtra("commont", msgVo.msg);
		intent.putExtra("image", msgVo.chooseIcon);
		setResult(CommontBackCode, intent);
		finish();
	}

}
