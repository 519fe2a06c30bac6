/*
 * Shows one of two help messages in an AlertDialog that uses this view as its content. The h1
 * guide has a single acknowledge button. The h2 guide offers cancel and share, where share opens
 * ShareActivity for goalId when it is zero or more. isShow records in the private "help"
 * preferences that a guide name has been seen.
 */
package com.velmenia.utracker.ui.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmenia.utracker.R;
import com.velmenia.utracker.activity.ShareActivity;

/**
 * 帮助指南
 */
public class UHelpPopupView extends RelativeLayout {
	/**
	 * Names passed to show; they also serve as keys in the "help" preferences read by isShow.
	 */
	public static String helpName1 = "h1";
	public static String helpName2 = "h2";
	/**
	 * Stays -1 unless a caller sets it, in which case the share button only dismisses the dialog.
	 */
	public int goalId = -1;
	private String helpName;
	private Context mContext;
	private AlertDialog popW;
	private Animation shake1;
	private TextView msgTxt1, msgTxt2;

	public UHelpPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.u_help_popup_view, this);

		init();
	}

	private void init() {
		msgTxt1 = (TextView) findViewById(R.id.msgTxt1);
		msgTxt2 = (TextView) findViewById(R.id.msgTxt2);
	}

	/**
	 * Names other than the two known ones produce no dialog.
	 */
	public void show(String helpName) {
		this.helpName = helpName;
		if (isShow()) {

			if (this.helpName.equals(helpName1)) {
				msgTxt1.setText("    这里显示的是你追踪的目标!");
				msgTxt2.setText("小技巧：长按会有惊喜!");
				popW = new AlertDialog.Builder(mContext).setView(this).setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						close();
					}
				}).show();
			}

			else if (this.helpName.equals(helpName2)) {
				msgTxt1.setText("    恭喜你达成了目标哦！赶紧将这份惊喜分享给小伙伴吧！");
				msgTxt2.setText("提示：右上角也可以点击分享按钮！");
				popW = new AlertDialog.Builder(mContext).setView(this).setNeutralButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						close();
					}
				}).setPositiveButton("分享", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						close();
						if (goalId >= 0) {
							Intent intent = new Intent(mContext, ShareActivity.class);
							intent.putExtra("goalId", goalId);
							mContext.startActivity(intent);
						}
					}
				}).show();
			}
		}
	}

	/**
	 * Dismisses the dialog created by the most recent show call.
	 */
	public void close() {
		popW.dismiss();

	}

	/**
	 * The first time a name other than h2 is checked, 1 is committed under that name, so later
	 * reads find it already set.
	 */
	public Boolean isShow() {
		Boolean b = false;
		if (helpName == helpName2) {
			return true;
		} else {
			SharedPreferences sp = getContext().getSharedPreferences("help", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			int h = sp.getInt(helpName, 0);
			if (h <= 0) {
				editor.putInt(helpName, 1);
				editor.commit();
				b = true;
			} else {
				b = true;
			}
		}
		return b;
	}
}
