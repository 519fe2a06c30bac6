/*
 * Renders one list cell for a points-earning money activity and handles its sign-up flow. setData
 * converts the activity's time strings to numbers, derives a state from the server time, and hands
 * it to setState, which finds every view again, resets buttons and tags, fills texts, and wires
 * click listeners. Applying needs a local goal: joinGoal first joins the goal if it is missing,
 * then openPayDialog asks for confirmation and applyActivity registers with the server. The apply
 * button is disabled on click and re-enabled on cancel or failure, and each success path calls
 * setState again so the cell redraws from the updated ActivityVo and goal fields.
 */
package com.velmenia.utracker.ui.operation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.MoreStuffActivity;
import com.velmenia.utracker.activity.RegisterActivity;
import com.velmenia.utracker.activity.operating.MoneyStatusActivity;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.events.GoalSequenceChangedEvent;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.manager.SceneManager;
import com.velmenia.utracker.utils.IntervalUtil;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.utils.WeiXinUtil;
import com.velmenia.utracker.vo.ActivityVo;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.ResultNull;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Properties;

public class AchieveMoneyCellItem extends LinearLayout implements IData{

	/**
	 * Activity shown by this cell; setData casts the input to it and the server callbacks change
	 * its joined flag and participant count in place.
	 */
	private ActivityVo vo;
	
	/**
	 * Looked up again on every setState call; setAllBtnVisible and setTagVisible use them, so they
	 * must be assigned before those helpers run.
	 */
	private ImageView applyBtn,stateBtn,shareBtn,tagDoingImg,tagFaildImg,tagEndImg,tagJoinImg,tagStartImg;
	/**
	 * Sent to the statistics screen as extras; nothing shown in this class changes them from zero.
	 */
	private int achieveNum = 0;
	private int notAchieveNum = 0;
	
	/**
	 * Local goal for vo.gid, or null when it is not in the database; null routes an apply click
	 * through joinGoal and hides the state button during the activity.
	 */
	private Goal goal;
	
	
	private Context context;
	public AchieveMoneyCellItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.achieve_money_cell_item, this);
	}

	@Override
	public void setData(IVo svo) {
		vo = (ActivityVo) svo;
		// The goal is read before the state is drawn because setState decides on the state button
		// and the apply path by whether it is null.
		goal = DBHelper.getInstance().getGoalFromId(vo.gid);
		vo.applyStartTimeNum = IntervalUtil.getInterval1(vo.applyStartTime);
		vo.applyEndTimeNum = IntervalUtil.getInterval1(vo.applyEndTime);
		vo.startTimeNum = IntervalUtil.getInterval1(vo.startTime);
		vo.endTimeNum = IntervalUtil.getInterval1(vo.endTime);
		vo.serverTimeNum = IntervalUtil.getInterval1(vo.serverTime);
		// Keeps only the text before the first space, so a value with a date and time shows just
		// the date; a value without a space is kept whole.
		vo.startTimeStr = vo.startTime.split(" ")[0];
		vo.endTimeStr = vo.endTime.split(" ")[0];
		vo.applyStartTimeStr = vo.applyStartTime.split(" ")[0];
		vo.applyEndTimeStr = vo.applyEndTime.split(" ")[0];
		// derive the activity state from the server time
		if(vo.serverTimeNum<vo.applyStartTimeNum){
			vo.state = ActivityVo.STATE_DEFAULT;
		}else if(vo.serverTimeNum>=vo.applyStartTimeNum&&vo.serverTimeNum<=vo.applyEndTimeNum){
			vo.state = ActivityVo.STATE_APPLY_START;
		}else if(vo.serverTimeNum>vo.applyEndTimeNum){
			vo.state = ActivityVo.STATE_APPLY_END;
		}
		// Activity-window checks run after the application-window checks so they override them:
		// inside the activity window the state becomes 3, after it 5. Between the end of
		// applications and the start of the activity, the state stays 2.
		if(vo.serverTimeNum>=vo.startTimeNum&&vo.serverTimeNum<=vo.endTimeNum){
			vo.state = ActivityVo.STATE_START;
		}else if(vo.serverTimeNum>vo.endTimeNum){
			vo.state = ActivityVo.STATE_END;
		}
		this.setState(vo.state);
	}
	
	/**
	 * Rebuilds the whole cell from vo and state, so it can be called again after any change to vo
	 * or goal without leaving stale buttons or tags.
	 */
	private void setState(int state){
		ImageView img = (ImageView) findViewById(R.id.img);
		TextView 
			anameTxt = (TextView) findViewById(R.id.anameTxt),
			txt0 = (TextView) findViewById(R.id.txt0),
			txt1 = (TextView) findViewById(R.id.txt1),
			txt2 = (TextView) findViewById(R.id.txt2),
			txt3 = (TextView) findViewById(R.id.txt3),
			txt4 = (TextView) findViewById(R.id.txt4),
			txt5 = (TextView) findViewById(R.id.txt5),
			infotxt = (TextView) findViewById(R.id.infotxt),
			appNumTxt = (TextView) findViewById(R.id.appNumTxt);
			applyBtn = (ImageView) findViewById(R.id.applyBtn);
			stateBtn = (ImageView) findViewById(R.id.stateBtn);
			shareBtn = (ImageView) findViewById(R.id.shareBtn);
			tagDoingImg = (ImageView) findViewById(R.id.tagDoingImg);
			tagFaildImg = (ImageView) findViewById(R.id.tagFaildImg);
			tagEndImg = (ImageView) findViewById(R.id.tagEndImg);
			tagJoinImg = (ImageView) findViewById(R.id.tagJoinImg);
			tagStartImg = (ImageView) findViewById(R.id.tagStartImg);
		//--------------初始化
			setAllBtnVisible(View.GONE);
			setTagVisible(View.GONE);
			txt1.setTypeface(UConfig.tf1);
			txt3.setTypeface(UConfig.tf1);
			txt5.setTypeface(UConfig.tf3);
		//------------------
			anameTxt.setText(vo.aName);
			// Shows the current and maximum participant count, which refreshes after a successful
			// sign-up because that path increments currentNum and redraws.
			appNumTxt.setText(vo.currentNum+"/"+vo.maxNum);
			ImageLoader.getInstance().displayImage(vo.aPicSrc, img, UConfig.attachedImgLoaderOptions);
			
		switch(state){
			case ActivityVo.STATE_DEFAULT://未开始
				txt0.setText("距离活动报名开始只剩");
				txt1.setText(vo.applyStartTimeStr);
				txt3.setText(vo.applyEndTimeStr);
				// The countdown figure is the gap from server time to the start of applications;
				// the number values are passed to Date as milliseconds.
				txt5.setText(""+IntervalUtil.getGapCount(new Date(vo.serverTimeNum), new Date(vo.applyStartTimeNum)));
				infotxt.setText("还未开始报名！");
				break;
			case ActivityVo.STATE_APPLY_START://活动将要开始或报名开放中
				// Not yet joined users count down to the end of applications and get the apply
				// button; joined users count down to the activity start instead.
				if(vo.joined==0){
					txt0.setText("距离活动报名结束只剩");
					txt1.setText(vo.applyStartTimeStr);
					txt3.setText(vo.applyEndTimeStr);
					txt5.setText(""+IntervalUtil.getGapCount(new Date(vo.serverTimeNum), new Date(vo.applyEndTimeNum)));
					applyBtn.setVisibility(View.VISIBLE);
					tagStartImg.setVisibility(View.VISIBLE);
					infotxt.setText("赶紧报名参加挣积分活动吧！");
				}else{
					txt0.setText("距离活动开始只剩");
					txt1.setText(vo.startTimeStr);
					txt3.setText(vo.endTimeStr);
					txt5.setText(""+IntervalUtil.getGapCount(new Date(vo.serverTimeNum), new Date(vo.startTimeNum)));
					tagJoinImg.setVisibility(View.VISIBLE);
					infotxt.setText("您已报名成功，请静待活动开始！");
				}
				break;
			case ActivityVo.STATE_APPLY_END://报名结束
				// Between the end of applications and the activity start, a joined user still sees
				// a countdown to the start while others see no countdown.
				if(vo.joined==0){
					txt0.setText("报名已结束");
					txt1.setText(vo.applyStartTimeStr);
					txt3.setText(vo.applyEndTimeStr);
					infotxt.setText("很遗憾，你没有参加此活动！");
				}else{
					txt0.setText("距离活动开始只剩");
					txt1.setText(vo.startTimeStr);
					txt3.setText(vo.endTimeStr);
					txt5.setText(""+IntervalUtil.getGapCount(new Date(vo.serverTimeNum), new Date(vo.startTimeNum)));
					tagJoinImg.setVisibility(View.VISIBLE);
					infotxt.setText("活动马上就要开始啦！");
				}
				break;
			case ActivityVo.STATE_START://活动中
				txt0.setText("距离活动结束只剩");
				txt1.setText(vo.startTimeStr);
				txt3.setText(vo.endTimeStr);
				if(vo.joined==1){
					// The statistics button needs the local goal during the activity, while in the
					// ended state it is shown to any joined user.
					if(goal!=null) stateBtn.setVisibility(View.VISIBLE);
					txt5.setText(""+IntervalUtil.getGapCount(new Date(vo.serverTimeNum), new Date(vo.endTimeNum)));
					tagDoingImg.setVisibility(View.VISIBLE);
					infotxt.setText("活动正在火热进行中...！");
				}else{
					txt5.setText(""+IntervalUtil.getGapCount(new Date(vo.serverTimeNum), new Date(vo.endTimeNum)));
					infotxt.setText("很遗憾，你没有参加此活动！");
				}
				break;
			case ActivityVo.STATE_END://活动结束
				txt0.setText("活动已结束");
				txt1.setText(vo.startTimeStr);
				txt3.setText(vo.endTimeStr);
				tagEndImg.setVisibility(View.VISIBLE);
				if(vo.joined==1){
					infotxt.setText("奖励已发放，请在通知里查看！");
					stateBtn.setVisibility(View.VISIBLE);
				}else{
					infotxt.setText("敬请期待下次活动！");
				}
				break;
			default:
				break;
		}
		
		// The statistics listener is attached only when the button can be visible, that is for
		// joined users in the running or ended states.
		if(vo.joined==1 && (vo.state==ActivityVo.STATE_START || vo.state==ActivityVo.STATE_END)){
			stateBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					UUtils.buttonOnClickAnimation(context, view);
					openActivityStatistics();
				}
			});
		}
		
		// Apply is wired only for not-joined users during applications; the button is disabled on
		// click so a second tap cannot start another request before the dialog or server answers.
		if(vo.joined==0 && vo.state==ActivityVo.STATE_APPLY_START){
			applyBtn.setEnabled(true);
			applyBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					UUtils.buttonOnClickAnimation(context, view);
					applyBtn.setEnabled(false);
					// Without a local goal the user must join the goal first; joinGoal opens the
					// pay dialog itself when that succeeds.
					if(goal==null){
						joinGoal();
					}else{
						openPayDialog();
					}
				}
			});
		}
		
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				openGoal();
			}
		});
		
		findViewById(R.id.ruleBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UUtils.buttonOnClickAnimation(context, view);
				openRuleDialog();
			}
		});
		
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UUtils.buttonOnClickAnimation(context, view);
				openShareUi();
			}
		});
	}
	
	private void setAllBtnVisible(int visible){
		applyBtn.setVisibility(visible);
		stateBtn.setVisibility(visible);
	}
	
	private void setTagVisible(int visible){
		tagDoingImg.setVisibility(visible);
		tagFaildImg.setVisibility(visible);
		tagEndImg.setVisibility(visible);
		tagJoinImg.setVisibility(visible);
		tagStartImg.setVisibility(visible);
	}
	
	@Override
	public void setCallHandler(Handler handler) {
	}
	
	/**
	 * On success the downloaded goal is saved locally, a sequence-change event is posted, the goal
	 * is read back by its id, and the cell is redrawn before the pay dialog opens; on failure the
	 * apply button becomes usable again.
	 */
	private void joinGoal(){
		RestHttpClient.joinGoal(vo.gid, new OnJsonResultListener<GoalVo>() {
			@Override
			public void onSuccess(GoalVo goalVo) {
				UUtils.addThisDownloadedGoalToLocalDatabase(goalVo);
				EventBus.getDefault().post(new GoalSequenceChangedEvent(false,false, -1,-1));
				goal = DBHelper.getInstance().getGoalFromId(goalVo.goalId);
				setState(vo.state);
				openPayDialog();
			}
			@Override
			public void onFailure(int errorCode) {
				applyBtn.setEnabled(true);
				ErrorCode.showErrorMsg(context, errorCode);
			}
		});
	}
	
	private void openGoal(){
		SceneManager.gotoOneGoalActivity(context, vo.gid, vo.aName);
	}
	
	/**
	 * Registers for the activity; on success the vo is marked joined and the count grows by one,
	 * so the redraw switches the cell to the joined layout.
	 */
	private void applyActivity(){
		RestHttpClient.joinAchieveMoneyActivity(vo.id, new OnJsonResultListener<ResultNull>() {
			@Override
			public void onSuccess(ResultNull input) {
				Toast.makeText(context, "报名成功！敬请等待活动开始!", Toast.LENGTH_SHORT).show();
				vo.joined = 1; vo.currentNum++;
				applyBtn.setEnabled(false);
				setAllBtnVisible(View.GONE);
				setTagVisible(View.GONE);
				setState(vo.state);
				Properties prop = new Properties();
				StatService.trackCustomKVEvent(context, "moneyActivityJoin", prop );
			}
			@Override
			public void onFailure(int errorCode) {
				applyBtn.setEnabled(true);
				ErrorCode.showErrorMsg(context, errorCode);
				// A phone-verification error opens the register screen, and a not-enough-money
				// error copies an account name to the clipboard with a longer toast.
				if(errorCode==ErrorCode.ACTIVITY_PHONE_VERIFY){
					openLogin();
					Toast.makeText(context, "为了账号安全，请先绑定手机号!", Toast.LENGTH_SHORT).show();
				}else if(errorCode==ErrorCode.ACTIVITY_NO_MONEY){
					UUtils.copyToClipboard(context, "demo_account");
					Toast.makeText(context, "公众号demo_account已经复制成功，关注微信公众号了解最新活动动态！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Opens the statistics screen with the goal id, activity id and the two counters as extras.
	 */
	private void openActivityStatistics(){
		Intent intent = new Intent(context, MoneyStatusActivity.class);
		intent.putExtra("gid", vo.gid);
		intent.putExtra("aid", vo.id);
		intent.putExtra("achieveNum", achieveNum);
		intent.putExtra("notAchieveNum", notAchieveNum);
		context.startActivity(intent);
	}
	
	private void openLogin(){
		Intent intent = new Intent(context, RegisterActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The message shows the cost from vo.applyMoney with the currency label from UConfig. The
	 * positive button cancels and the negative button confirms, so only the negative button
	 * continues to applyActivity.
	 */
	private void openPayDialog(){
		String msg = "此次报名将花费"+vo.applyMoney+UConfig.Ubi+"!确定报名吗?";
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		dialog.setTitle("报名").setIcon(null).setMessage(msg).setPositiveButton("取消", 
			new DialogInterface.OnClickListener(){
		    	@Override
				public void onClick(DialogInterface dialog, int which) {
					applyBtn.setEnabled(true);
					dialog.cancel();
				}
		    }
		).setNegativeButton("报名", 
			new DialogInterface.OnClickListener(){
		    	@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					applyActivity();
				}
		    }
		);
		// Cancelling by back press or outside touch also re-enables the apply button, matching the
		// cancel button.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				applyBtn.setEnabled(true);
			}
		});
		dialog.create().show();
	}
	
	/**
	 * Records a share event, then sends a fixed title, description and page through WeiXinUtil.
	 */
	private void openShareUi() {
        Properties prop = new Properties();
        StatService.trackCustomKVEvent(context, "moneyActivityShare", prop);
        String title = "今日目标",description = "首款完全免费自动记录你的运动、工作、学习、起居的智能小助手正式上线啦,强大的自主创建、自动跟踪目标的功能，轻轻松松帮助你养成好习惯，从此登上人生高峰！";
        String url = "http://app-site.example/cn/index.html";
        WeiXinUtil.sendWebpage(context, url, 0, title, description);
    }
	
	/**
	 * Opens the in-app web screen with a fixed title and the rules page as extras.
	 */
	private void openRuleDialog(){
		Intent intent = new Intent(context, MoreStuffActivity.class);
		intent.putExtra("TITLE", "活动说明");
		intent.putExtra("LINK", "http://mp.weixin.qq.com/s?__biz=MzA4NDkwNjYwMg==&mid=200664819&idx=1&sn=76d1c7fcbfd82c97080c0ef5cd3e0a06#rd");
		context.startActivity(intent);
	}
}
