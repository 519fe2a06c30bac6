/*
 * A list row for one comment. setData binds a CommentVo's floor number, author nickname, text and
 * avatar into the inflated layout, and a tap on the row opens the author's home page.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmenia.utracker.R;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.CommentVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;

public class UserCommentItem extends LinearLayout implements IData {

	private Context mContext;
	private CommentVo cvo;
	public UserCommentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.user_comment_item, this);
	}

	@Override
	public void setData(IVo v) {
		cvo = (CommentVo) v;
		TextView tvUserName = (TextView) findViewById(R.id.tv_user_name);
		TextView tvContent = (TextView) findViewById(R.id.tv_action);
		ImageView userIcon = (ImageView) findViewById(R.id.iv_user_icon);
		TextView floorNum = (TextView) findViewById(R.id.tv_time);
		// The floor label is the index followed by 楼; for example, index 3 shows 3楼.
		floorNum.setText(cvo.index + "楼");
		tvUserName.setText(cvo.userNickname);
		tvContent.setText(cvo.content);
		UUtils.setUserIcon(mContext, userIcon, cvo.userImage);
		
		// The listener reads cvo when tapped, so it follows the most recent setData call.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					UUtils.changeToUserHomeActivity(mContext, cvo.userId);
			}
		});
	}

	/**
	 * The handler is ignored because taps are handled directly by this row.
	 */
	@Override
	public void setCallHandler(Handler mHandler) {

	}

}
