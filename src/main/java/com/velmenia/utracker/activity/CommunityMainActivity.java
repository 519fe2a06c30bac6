/*
 * Community screen with two tabbed pages of goal posts and a chat box for publishing a new post. A
 * ViewPager holds two OneGoalList pages, both bound to UConfig.COMMUNITY_STATIC_GOAL_ID and
 * differing only by a type from typeList. The two text buttons and page swipes both go through
 * switchTab, which keeps the highlighted button in step with the page. The chat box sends a MsgVo
 * through sendMsgCallBack to doUpload, which publishes via RestHttpClient and, on success, makes
 * every page reload. onActivityResult routes gallery, camera and crop results back into the chat
 * box.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.chat.ChatBoxItem;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.item.OneGoalList;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.MsgVo;
import com.velmenia.utracker.vo.ResultGoalPost;

public class CommunityMainActivity extends Activity {
	

	
	private TextView txtBtn0;
	private TextView txtBtn1;

	private SmileyPagerAdapter pagerAdapter;


	private View chatLayout;
	private ChatBoxItem mChatBox;
	
	private ViewPager mPager;
	/**
	 * Post type for each pager position. instantiateItem indexes this array by position, so its
	 * length must cover the 2 pages getCount reports.
	 */
	private int[] typeList={2,3};
	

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
		
		
		
		setContentView(R.layout.activity_community_main);
		
		init();
		
		UUtils.checkUpdateVersion(this,false);
	
		
	}

    public void doUpload(String pic,String msg) {
		//将这个Cell推向服务器
    	ULog.log("publishGoalPost"+pic+msg);
    	// A null picture or text is treated as empty, and a post with neither is dropped before
    	// any request is made.
    	if(pic ==null){
    		pic="";
    	}
    	if (msg ==null){
    		msg="";
    		
    	}
    	if(pic.equals("") && msg.equals("")){
    		return ;
    	}
		
		// COMMUNITY_STATIC_GOAL_ID is the same goal id that instantiateItem gives every page, so
		// the refreshed lists include the new post.
		RestHttpClient.publishGoalPost(UConfig.COMMUNITY_STATIC_GOAL_ID, msg, pic, null, new OnJsonResultListener<ResultGoalPost>() {
			
			@Override
			public void onSuccess(ResultGoalPost response) {
                // Reloads the pages so the new post shows up. Sending is re-enabled here and in
                // onFailure, so the chat box can send again either way.
                updateCell();
				Toast.makeText(CommunityMainActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
				mChatBox.setSendButtonEnabled(true);
			}
			

			@Override
			public void onFailure(int errorCode) {
				Toast.makeText(CommunityMainActivity.this, "网络异常",Toast.LENGTH_SHORT).show();
				mChatBox.setSendButtonEnabled(true);
			}
		});
	}
	
	

	private void init() {
	    TopTitleBarView mTopTitleBarView = (TopTitleBarView) findViewById(R.id.top_bar);
    	mTopTitleBarView.setBackButtonVisible(View.GONE);
    	mTopTitleBarView.setTitle(getResources().getString(R.string.app_name));
    	mTopTitleBarView.setActionImageCallback(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CommunityMainActivity.this,UserSettingActivity.class);
				// Request code 10 has no case in onActivityResult.
				CommunityMainActivity.this.startActivityForResult(intent,10);
				
			}
    	}, R.drawable.setting_blue_icon);
    	
		
		chatLayout=findViewById(R.id.chatLayout);
		mChatBox=(ChatBoxItem) findViewById(R.id.chat_box);
	
		txtBtn0=(TextView)findViewById(R.id.txtBtn0);
		txtBtn1=(TextView)findViewById(R.id.txtBtn1);
		
		//Init ViewPager
		mPager=(ViewPager)findViewById(R.id.viewpager);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int i, float x, int y) {
				
			}

			@Override
			public void onPageSelected(int i) {
				switchTab(i);
				
				
			}});
		pagerAdapter=new SmileyPagerAdapter();
		
		mPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps both pages attached, so swiping never destroys a page and loses its
		// loaded list.
		mPager.setOffscreenPageLimit(2);
		mPager.setCurrentItem(0);
		// setCurrentItem(0) on a pager already at item 0 does not fire onPageSelected, so the
		// first tab is highlighted explicitly.
		switchTab(0);
		//Init Buttons
		
			
		txtBtn0.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Highlights the tab at once; setCurrentItem then fires onPageSelected only if the
				// page actually changes.
				switchTab(0);
				mPager.setCurrentItem(0);
				
			}});
		txtBtn1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switchTab(1);
				mPager.setCurrentItem(1);
			
			}});
		
		mChatBox.setSendMsgCallBackHandler(sendMsgCallBack);
		
	}
	
	//发送消息的操作
	private Handler sendMsgCallBack=new Handler(){
		// The chat box puts a MsgVo in msg.obj. Its chooseIcon is sent as the picture and its msg
		// as the text.
		public void handleMessage(Message msg) {
			MsgVo mvo=(MsgVo)msg.obj;
			doUpload(mvo.chooseIcon, mvo.msg);
			
		}
		
	};
	

	public void updateCell() {
		OneGoalList oneGoalList;
		//更新所有页面的列表
		for (int i=0;i<pagerAdapter.getCount();i++){
			 // getChildAt follows the order in which children were added, not page position.
			 // Because both pages stay attached, indices 0 and 1 still reach both lists, and a
			 // null child is skipped.
			 oneGoalList=(OneGoalList) mPager.getChildAt(i);
			 if(oneGoalList != null)
				 oneGoalList.updateGoalList();
		}
	}
	
	
	//页面切换时更新按钮状态
	private void switchTab(int i){
		// Both buttons are reset to grey first, so positions 0 and 1 leave exactly one button
		// highlighted and any other value leaves both grey.
		txtBtn0.setTextColor(this.getResources().getColor(R.color.light_grey));
		txtBtn1.setTextColor(this.getResources().getColor(R.color.light_grey));
		
		switch(i){

		case 0: txtBtn0.setTextColor(this.getResources().getColor(R.color.add_goal_bottom));break;
		case 1: txtBtn1.setTextColor(this.getResources().getColor(R.color.add_goal_bottom));break;
		
		}
	}


	private class SmileyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view=(View)object;
			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every page shows the same goal id; only the type differs, for example position 1
			// gets type 3.
			OneGoalList view=new OneGoalList(container.getContext(),null);
			GoalVo  goalVo=new GoalVo();
			goalVo.goalId=UConfig.COMMUNITY_STATIC_GOAL_ID;
			view.setData(goalVo,typeList[position]);
			container.addView(view);
			return view;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);

		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// Each page serves as its own key, because instantiateItem returns the added view
			// itself.
			return v.equals(o);
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
        // Gallery pick: a returned Uri goes to the chat box for cropping, and a pick with no data
        // is ignored.
        case UConfig.RESULT_LOAD_IMAGE:
            if (data != null && data.getData() != null) {
                mChatBox.startPhotoZoom(data.getData());
            }
            break;
        case UConfig.RESULT_CAMERA_IMAGE:
            // Passes null instead of a Uri and runs whatever the result code is.
            mChatBox.startPhotoZoom(null);
            break;
        case UConfig.RESULT_CLIP_IMAGE:
            if (data != null) {
            	mChatBox.callChoosePic(null);
            } else {
                Toast.makeText(this, "图片丢失了:(", Toast.LENGTH_SHORT).show();
            }
            break;
        // Request code 9 refreshes both pages only when a result Intent came back.
        case 9:
        	
        	if(data !=null){
        		this.updateCell();
        	}
        	break;
            // Request code 6709 is handled like a crop result, but missing data shows no toast.
            case 6709:
                if (data != null) {
                	mChatBox.callChoosePic(null);
                }
                break;
        
        // Request code 7 rebuilds the screen by running init again, which sets a new adapter on
        // the pager.
        case 7: this.init();break;
        }
    }

	
}
