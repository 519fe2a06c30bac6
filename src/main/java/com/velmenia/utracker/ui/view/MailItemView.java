/*
 * Renders one message row in a list: an icon chosen by message type, the content parsed as HTML
 * and its timestamp. setData binds a MailItemVo and, for some types, a tap action that opens the
 * sender's home or the commented post. A long press asks for confirmation and then sends a delete
 * request for the bound item's mid. On success it posts a message to the Handler given through
 * setCallHandler so the owner can drop the row; on failure it shows a toast. Without a handler set
 * first, a successful delete reaches the server but nobody is told.
 */
package com.velmenia.utracker.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.manager.SceneManager;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.MailExtraVal;
import com.velmenia.utracker.vo.MailItemVo;
import com.velmenia.utracker.vo.ResultNull;

public class MailItemView extends RelativeLayout implements IData {
	private ImageView mUserIcon;
	private TextView mContent;
	private TextView mTimestamp;
	
	/**
	 * Set by the owner through setCallHandler and used only to report a successful delete.
	 */
	private Handler mHandler;
	
	/**
	 * The item from the latest setData; the click and delete code read this field when they run,
	 * so they act on whatever is bound at that moment.
	 */
	private MailItemVo data;
	private Context mContext;
	
	public MailItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.mail_item_view, this);
		initView(context);
		mContext = context;
	}
	
	public MailItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.mail_item_view, this);
		initView(context);
		mContext = context;
	}
	
	private void initView(Context context) {
		mUserIcon = (ImageView) findViewById(R.id.user_icon);
		mContent = (TextView) findViewById(R.id.content);
		mTimestamp = (TextView) findViewById(R.id.timestamp);
		
		setLongClickable(true);
		setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showDeleteUi();
				// Consumed, so a click listener set in setData does not also run when the finger
				// lifts.
				return true;
			}
		});
	}
	
	@Override
	public void setData(IVo data) {
		this.data = (MailItemVo) data;
		// The content goes through Html.fromHtml, so markup in it is rendered rather than shown as
		// text.
		mContent.setText(Html.fromHtml(this.data.content));
		mTimestamp.setText(this.data.date);
		// Types 0 and 1 share the same icon. Only types 2 and 3 attach a click listener; a row
		// bound again drops the one it had. Any other type leaves the icon as it was.
		setOnClickListener(null);
		setClickable(false);
		switch (this.data.type) {
		case MailItemVo.MAIL_TYPE_NORMAL:
			mUserIcon.setImageResource(R.drawable.icons_mail_red);
			break;
		case MailItemVo.MAIL_TYPE_SYSTEM:
			mUserIcon.setImageResource(R.drawable.icons_mail_red);
			break;
		case MailItemVo.MAIL_TYPE_DIGG:
			mUserIcon.setImageResource(R.drawable.icons_like);
			
			setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// uid is kept as a string; Integer.parseInt throws NumberFormatException if it
					// is not a plain decimal integer.
					UUtils.changeToUserHomeActivity(mContext, Integer.parseInt(MailItemView.this.data.uid));
				}
			});
			break;
		case MailItemVo.MAIL_TYPE_COMMENT:
			setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// val holds JSON that is parsed into MailExtraVal on every tap; its post field
					// picks the post to open with its comments.
					Gson gson = new GsonBuilder().create();
					MailExtraVal mailExtraVal = gson.fromJson(
							MailItemView.this.data.val,
							MailExtraVal.class);
					SceneManager.gotoOnePostWithComments(mContext, mailExtraVal.post);
				}
			});
			break;
		}
	}
	
	private void showDeleteUi() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("删除消息纪录").setIcon(null).setMessage("确定要删除这条消息吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteMaill();
				dialog.cancel();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});		
		builder.create().show();
	}
	
	private void deleteMaill() {
		// With nothing bound yet, confirming the dialog sends no request.
		if (data != null) {
			RestHttpClient.deleteMailById(data.mid,
					new OnJsonResultListener<ResultNull>() {

						@Override
						public void onSuccess(ResultNull input) {
							if (mHandler != null) {
								Message msg = mHandler.obtainMessage();
								// what 1 with the item as obj lets the owner's handler tell a
								// completed delete apart and find which row to remove.
								msg.what = 1;
								msg.obj = data;
								mHandler.sendMessage(msg);
							}
						}

						@Override
						public void onFailure(int errorCode) {
							// The handler is not told on failure, so the row stays in the list.
							Toast.makeText(mContext, "删除消息失败，请稍后重试！",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	@Override
	public void setCallHandler(Handler mHandler) {
		this.mHandler = mHandler;
		
	}

}
