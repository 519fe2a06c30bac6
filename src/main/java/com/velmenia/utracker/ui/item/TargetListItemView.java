/*
 * Meets the IData contract with empty methods: setData and setCallHandler ignore their arguments,
 * so the view shows only what its layout declares.
 */
package com.velmenia.utracker.ui.item;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;

public class TargetListItemView extends LinearLayout implements IData {
	
	public TargetListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setData(IVo data) {

	}

	@Override
	public void setCallHandler(Handler handler) {
		
	}

}
