/*
 * Lists the goals stored locally and, depending on the "type" extra, either returns the tapped
 * goal's id to the caller or attaches the passed image to that goal. A tap reaches the adapter's
 * handler, which stores targetVo and then calls sendPic and chooseGoal; each of them acts only in
 * its own mode. In image mode the picture goes through CropImageActivity, onActivityResult uploads
 * the crop with the qiniu IO client, and doUpload publishes the returned address for the goal
 * through RestHttpClient before finishing. targetVo and loading are shared by these callbacks, so
 * a goal must be tapped before any upload starts.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.adapter.UBaseListAdapter;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.goal.GoalAchievement;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.item.GoalListItemView;
import com.velmenia.utracker.ui.list.XListView;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.ImageInfoVo;
import com.velmenia.utracker.vo.ResultGoalPost;
import com.velmenia.utracker.vo.TargetVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GoalsListActivity extends Activity{

	private XListView commentList;// 目标列表
	private UXlistAdapter commentAdapter = null;// 目标列表的适配器
	/**
	 * Compared with the "type" extra. The default of -1 matches neither constant, so a tap then
	 * has no effect.
	 */
	public static int TYPE_SEND_INAGE = 0;
	public static int TYPE_CHOOSE_GOAL = 1;
	private String imagePath;
	
	private Uri photoUri;

	private TopTitleBarView topBar;

	private ArrayList<ImageInfoVo> images;
	
	private ProgressDialog loading = null;
	private TargetVo targetVo;
	private int type = -1;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected  void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goals_list);
		
		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
		// Only the first image's path is used. The progress dialog exists only when images were
		// passed, and it cannot be cancelled, so only the upload callbacks close it.
		images = intent.getParcelableArrayListExtra("images");
		if(images != null){
			imagePath = images.get(0).imagePath;
			loading = new ProgressDialog(this);
			loading.setCancelable(false);
		}
		init();
	}


	/**
	 * 初始化
	 */
	private void init() {
		//设置顶部的action bar
		topBar = (TopTitleBarView) this.findViewById(R.id.top_bar);
		topBar.setActionName("");
		topBar.setTitle("目标列表");


		commentList = (XListView) findViewById(R.id.t_listView);
		commentList.setPullLoadEnable(false);

		commentList.setPullRefreshEnable(false);

		commentAdapter = new UXlistAdapter(this);
		// The data is set before the adapter is attached to the list.
		loaddata();
		commentList.setAdapter(commentAdapter);
	}

	private TargetVo getTargetVoFromGoal(Goal goal){
		TargetVo tv = new TargetVo();
		tv.title = goal.getName();
		// The completion percent is taken for today as a fraction and truncated to a whole
		// percent; for example 0.456 becomes 45.
		tv.int1 = (int)goal.getValue1();

		GoalAchievement goalInfo = GoalFactory.createGoalAchievement(goal, new Date());
		
		float percent = goalInfo.getCompletePercent();
		tv.int2 = (int)(percent * 100);
		
		tv.goal = goal;
		
		return tv;
	}

	private void loaddata(){

		// Each stored goal becomes one row, in the order DBHelper returns them.
		List<Goal> goals = DBHelper.getInstance().getGoals();
		
		List<IVo> goalsList = new ArrayList<IVo>();
		
		for (int i=0;i<goals.size();i++)
		{
			goalsList.add(getTargetVoFromGoal(goals.get(i)));
		}
		
		
		commentAdapter.setData(goalsList);
		
	}

	
	private void sendPic(){
		if (type==TYPE_SEND_INAGE){
			loading.setMessage("图片发送中...");
			loading.show();
			// The crop is saved at photoUri, and that same Uri is uploaded later in
			// onActivityResult.
			photoUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "temp_1000010000.png"));
			startPhotoZoom(Uri.parse(UConfig.SRC_FILE_HEAD + imagePath));
		}
		
	}
	
	private void chooseGoal(){
		if (type==TYPE_CHOOSE_GOAL){
			//返回选中的目标
			
			Intent intent=new Intent();
			
			// The result carries the server goal id under result code 8.
			intent.putExtra("gid", (long) targetVo.goal.getGoalId());
			
			// The result must be set before finish so that the caller receives the chosen goal.
			this.setResult(UConfig.RESULT_CHOOSE_GOAL, intent);
			this.finish();
			
			
		}
	}
	
	
	public void startPhotoZoom(Uri uri) {   
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("path", UUtils.formatUri(this, uri));  
		intent.putExtra("save", photoUri);  
		// The crop result comes back in onActivityResult under RESULT_CLIP_IMAGE.
		startActivityForResult(intent, UConfig.RESULT_CLIP_IMAGE);   
	}
	
	
	/**
	 * 上传图片
	 * @param uri
	 */
	private void uploadPictureFile(Uri uri)
	{
		
		PutExtra extra = new PutExtra();
		extra.params = new HashMap<String, String>();
		IO.putFile(this, UConfig.QINIU_UPLOAD_TOKEN, IO.UNDEFINED_KEY, uri,
				extra, new JSONObjectRet() {
					@Override
					public void onProcess(long current, long total) {
					}

					@Override
					public void onSuccess(JSONObject resp) {
						 // An absent hash gives an empty string. The address built from it is
						 // posted with an empty message for the goal tapped earlier.
						 String hash = resp.optString("hash", "");
						 String result = "http://cdn.example/" + hash;
						 doUpload(result, "", targetVo.goal.getGoalId());
					}
					@Override
					public void onFailure(Exception ex) {
						// A failed upload only closes the dialog, so the activity stays open.
						loading.hide();
					}
				});
	}

	
	public void doUpload(String pic, String msg, long id) {
		ULog.log("publishGoalPost" + pic + msg);
		if (pic == null) {
			pic = "";
		}
		if (msg == null) {
			msg = "";
		}
		// When both the picture and the message are empty, no request is sent.
		if (pic.equals("") && msg.equals("")) {
			return;
		}

		final int goalid = (int) id;

		RestHttpClient.publishGoalPost(goalid, msg, pic, null,
				new OnJsonResultListener<ResultGoalPost>() {
					@Override
					public void onSuccess(ResultGoalPost resultGoalPost) {
						// When the server reports the goal done, an unsynced achievement dated now
						// is stored locally with local goal id 0.
						if(resultGoalPost.done){
							GoalAchievementRecord achie = new GoalAchievementRecord();
							achie.setLocalGoalId(0l);
							achie.setGoalId(goalid);
							achie.setFinishDate(new Date());
							achie.setSync(false);
							DBHelper.getInstance().insertGoalAchievement(achie);
						}
						loading.hide();
						
						Toast.makeText(GoalsListActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
						GoalsListActivity.this.finish();
						
						
					}
					@Override
					public void onFailure(int cod) {
						// A failed post keeps the activity open so the user can retry.
						loading.hide();
						Toast.makeText(GoalsListActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});


	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case UConfig.RESULT_CLIP_IMAGE: 
			// Without a result Intent from the crop screen, nothing is uploaded and the user is
			// told the image was lost.
			if(data != null){
				// 上传至服务器
				uploadPictureFile(photoUri);
			}
			else{
				loading.hide();
				Toast.makeText(this, "图片丢失了:(", Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}
	private class UXlistAdapter extends UBaseListAdapter{

		public UXlistAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = convertView;
			IVo vo = getItem(position);
			if(vo != null){
				// Every TargetVo row gets a new GoalListItemView; convertView is reused only for
				// other item types.
				if (vo instanceof TargetVo){
					mView = new GoalListItemView(GoalsListActivity.this, null, false);
				}
				((IData)mView).setData(vo);
				((IData)mView).setCallHandler(callBackHandler);
			}
			return mView;
		}
		protected Handler callBackHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case CALL_CHOOSE_GOAL:		//choose 该Goal
					{
						// targetVo must be set before sendPic and chooseGoal read it.
						targetVo = (TargetVo)msg.obj;
						
						sendPic();
						chooseGoal();
						
					}
						break;
				}
			}
		};
	}
}
