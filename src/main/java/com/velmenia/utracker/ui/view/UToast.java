/*
 * Builds and shows a custom short toast near the bottom of the screen reporting the points a goal
 * just earned, with either a consecutive-days message counted by DBHelper or a daily-limit notice.
 */
package com.velmenia.utracker.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.vo.AchievableGoalVo;

public class UToast {
	
	public static void showAddMoneyPointToast(Context context, AchievableGoalVo vo) {
		
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_add_money_point, null);
		
		// Looked up even when the limit branch below does not use it.
		int anum = DBHelper.getInstance().getConsecutiveGoals(vo.gid);
		TextView tv0 = (TextView) toastRoot.findViewById(R.id.txt0);
		TextView tv1 = (TextView) toastRoot.findViewById(R.id.txt1);
		
		// daily point limit reached
		if (vo.moneyPointMax >= UConfig.MAX_MONEY_POINT && vo.moneyPointTemp <= 0) {
			// Reached only when the stored max is at or above UConfig.MAX_MONEY_POINT and this
			// award is zero or less, so tv1 reads like +0.
			tv0.setText("每日最多只能获取" + UConfig.MAX_MONEY_POINT + "积分哦!");
			tv1.setText("+" + vo.moneyPointTemp);
		} else {
			tv0.setText("恭喜你连续达成" + anum + "天");
			tv1.setText("+" + vo.moneyPointTemp);
		}
		
		Toast toast = new Toast(context);
		// Sits 150 px above the bottom edge.
		toast.setGravity(Gravity.BOTTOM, 0, 150);
		toast.setView(toastRoot);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
}
