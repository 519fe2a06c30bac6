/*
 * Activity that lists the LocationVo items passed in the "INPUT" extra and lets the user pick one
 * or type a tag. Tapping a row copies its tag into the edit text and remembers the row index in
 * currentIndex. OK returns the typed text under "tag", plus the remembered LocationVo under "IVO",
 * with result code RESULT_EDIT_TXTINFO. Cancel, or any touch the activity itself receives, closes
 * the screen with no result set.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.LocationVo;

import java.util.ArrayList;
import java.util.List;

public class UAutoCompleteTextView extends Activity {
	private EditText editText;
	private XListAdapter mListAdapter;
	private XListView mListView;
	private Context mContext;
	/**
	 * Index of the last tapped row, or -1 when none has been tapped; it is not reset if the user
	 * edits the text afterwards.
	 */
	private int  currentIndex=-1;
	
	private PopupWindow popW;
	protected void onStart() {
        super.onStart();
        
    }
    protected void onStop() {
        super.onStop();
        
    }
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.u_auto_complete_text_view);
		mContext = this;
		init();
	}
	private void init(){
		editText=(EditText)findViewById(R.id.etInput);
		mListAdapter = new XListAdapter(this);
		mListView = (XListView)findViewById(R.id.list_view);
		mListView.setAdapter(mListAdapter);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		
		findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			Intent intent = new Intent();
			intent.putExtra("tag", editText.getText().toString());
			// The "IVO" extra is attached only after a row tap, and it is the tapped item even if
			// the text was edited later.
			if(currentIndex>=0){
				Bundle  bundle = new Bundle ();
				bundle.putParcelable("IVO",(LocationVo)mListAdapter.getItem(currentIndex));
				intent.putExtras(bundle);
				}
			setResult(UConfig.RESULT_EDIT_TXTINFO, intent);
			finish();
				
			}
		});
		findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reuses onTouchEvent, which finishes without reading its event argument, so
				// passing null works here.
				onTouchEvent(null);				
			}
		});
			ArrayList<LocationVo> input=getIntent().getParcelableArrayListExtra("INPUT");
			List<IVo> list = new ArrayList<IVo>();
			// The "INPUT" extra must be present; a missing list would make this loop throw.
			for (LocationVo vo : input) {
				list.add(vo);

			} 
			addListData(list);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	private void setOnClickListItem(int position) {
		IVo ivo=mListAdapter.getItem(position);
		if(ivo instanceof LocationVo)
			editText.setText(((LocationVo)ivo).tag);
		currentIndex=position;
	}
	public void addListData(List<IVo> volist) {

		mListAdapter.addDatas(0, volist);
	}
	private class XListAdapter extends UBaseListAdapter {

		public XListAdapter(Context context) {
			super(context);			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IVo  ivo = getItem(position);
			if(ivo instanceof LocationVo){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.location_item, null);
		TextView nameTxt =(TextView)convertView.findViewById(R.id.nameTxt);
		TextView locationTxt =(TextView)convertView.findViewById(R.id.locationTxt);
				nameTxt.setText(((LocationVo)ivo).tag);
				locationTxt.setText(((LocationVo)ivo).locationInfo);
			}			
			// The row position is kept in the view's tag so the shared click listener can look up
			// the tapped item.
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener( ) {
				
				@Override
				public void onClick(View v) {
					setOnClickListItem((Integer)v.getTag());
					
				}});
			return convertView;
		}
	}

}
