/*
 * Shows one installed app with a checkbox in the app chooser. setData inflates
 * choose_app_item_view, fills in the icon and label from the package name, and restores the saved
 * check state. Each change the limit does not reject updates data.isCheck and goes to the Handler
 * from setCallHandler as CHECK_OK or CHECK_NO with the package name. That handler must therefore
 * be set before the user can toggle. New checks are refused once ChooseAppActivity.ChooseAppNum
 * reaches UConfig.CHOOSE_APP_MAX.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.ChooseAppActivity;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;

public class ChooseAppItemView extends RelativeLayout implements IData{
	
	private Context mContext;
	private ChooseAppActivity.AppItemVo data;
	private Handler mHandler;
	private CheckBox cbo;

	public ChooseAppItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public void setData(IVo vo) {
		data = (ChooseAppActivity.AppItemVo) vo;
		
		LayoutInflater.from(mContext).inflate(R.layout.choose_app_item_view, this);
		
		// set app icon
		ImageView app_icon = (ImageView) findViewById(R.id.iv_app_icon);
		Drawable icon_drawable = UUtils.getPackageIconDrawable(mContext, data.packageName);
		app_icon.setImageDrawable(icon_drawable);
		
		// set app name
		TextView app_name = (TextView) findViewById(R.id.tv_app_label);
		app_name.setText(UUtils.getPackageLabel(data.packageName, mContext));
		
		// set checkbox onclick callback
		cbo = (CheckBox) findViewById(R.id.cb_check);
		// The saved state is applied before the listener is attached, so restoring it sends no
		// message.
		cbo.setChecked(data.isCheck);
		cbo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onChecked(isChecked);
			}
		});
		
		// clicking the whole item toggles the checkbox
		ChooseAppItemView.this.setOnClickListener(new MyOnClickListener());
	}

	@Override
	public void setCallHandler(Handler handler) {
		mHandler = handler;
	}
	
	private void onChecked(boolean isChecked)
	{
		// Only new checks are limited. Once the shared count reaches the maximum, a check is
		// undone, while unchecking always passes.
		if(isChecked == true && ChooseAppActivity.ChooseAppNum >= UConfig.CHOOSE_APP_MAX)
		{
			ErrorCode.showErrorMsg(mContext, ErrorCode.MSG_TYPE_ERROR_105);
			// Clearing the box fires the listener again with false. This path therefore ends by
			// sending CHECK_NO and storing isCheck as false.
			cbo.setChecked(false);
			return;
		}
		
		Message msg = mHandler.obtainMessage();
		if(isChecked == true)
			msg.what = ChooseAppActivity.CHECK_OK;
		else
			msg.what = ChooseAppActivity.CHECK_NO;
		data.isCheck = isChecked;
		msg.obj = data.packageName;
		mHandler.sendMessage(msg);
	}
	
	class MyOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View view) {
			
			// The checkbox's change listener reports the new state.
			cbo.setChecked(!cbo.isChecked());
		}
		
	}

}
