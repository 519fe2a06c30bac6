/*
 * Shows a summary of one day, which is yesterday when the launching intent has no "date" extra.
 * onCreate inflates the layout and runs init2. init2 compares that day's goal achievement records
 * with the total number of goals and picks one of four messages. It also wires the close, copy and
 * points-info buttons. init builds a larger statistics panel from local database queries and one
 * asynchronous REST count, and registers the activity with the share fragment, whose getShareBm
 * call renders cutView to a bitmap.
 */
package com.velmenia.utracker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.AppLocation;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.dao.StepCounter;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.item.ShareCommonFrament;
import com.velmenia.utracker.utils.DateUtil;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.ImageInfoVo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DaySummaryActivity extends FragmentActivity implements ShareCommonFrament.IShare{
	
	/**
	 * Day being summarised: taken from the "date" extra, or set to one day before now.
	 */
	private Date cDate;
	/**
	 * View that getShareBm renders; it is assigned only in init.
	 */
	private View cutView;
	private Context mContext;
	/**
	 * Value of the "newUser" extra; 0 selects the welcome text in init2.
	 */
	private int newUser;
	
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
		setContentView(R.layout.day_summary2_main);
		mContext=this;
		init2();
	}	
	
	/**
	 * Fills five statistic rows for cDate from DBHelper queries and UUtils helpers. Each row is
	 * HTML with its number inside a coloured font tag. It then asks the server for the all-time
	 * achievement count without waiting for it.
	 */
	private void init(){
		View mainL=findViewById(R.id.mainLayout);
		cutView=findViewById(R.id.rl_layout);
		TextView nameTxt=(TextView) findViewById(R.id.tv_nickname);
		TextView  dayTxt=(TextView) findViewById(R.id.tv_date);
		ImageView headImg=(ImageView) findViewById(R.id.user_icon);
		TextView infoTxt1=(TextView) findViewById(R.id.infoTxt1);
		TextView infoTxt2=(TextView) findViewById(R.id.infoTxt2);
		TextView infoTxt3=(TextView) findViewById(R.id.infoTxt3);
		TextView infoTxt4=(TextView) findViewById(R.id.infoTxt4);
		TextView infoTxt5=(TextView) findViewById(R.id.infoTxt5);
		final TextView allNumTxt=(TextView) findViewById(R.id.allNumTxt); 
		Animation am=AnimationUtils.loadAnimation(this, R.anim.scale_in_slop);
		mainL.startAnimation(am);
		cDate=(Date) getIntent().getSerializableExtra("date");
		// Calendar.add with -1 on DATE rolls the month and year back when needed, so on the first
		// of a month this gives the last day of the previous month.
		if(cDate==null){
			Calendar cal=Calendar.getInstance();
			cal.add(Calendar.DATE, -1);
			cDate=cal.getTime();
		}
		dayTxt.setTypeface(UConfig.tf1);
		dayTxt.setText(DateUtil.formatDate2(cDate));
		UserTable userVo=DBHelper.getInstance().getUser();
		nameTxt.setText(userVo.getNickname());
		UUtils.setUserIcon(this, headImg, userVo.getImage());
		//达成目标
		List<GoalAchievementRecord> goalAchievement=DBHelper.getInstance().
				getGoalAchievementRecordsAtDate(cDate);
		infoTxt1.setText(Html.fromHtml("累计达成目标<font color='#ee2121'>"
				+goalAchievement.size()+"</font>个"));
		//app开启
		List<AppStat> list2=DBHelper.getInstance().
				getStatsAtDate(cDate);
		// The count shown is the size of the de-duplicated list, not the number of raw rows.
		List<AppStat> nlist=UUtils.removeDuplicateWithOrder(list2);
		infoTxt2.setText(Html.fromHtml("累计开启应用<font color='#f3bb00'>"+nlist.size()+"</font>次"));
		//步数
		List<StepCounter> list3=DBHelper.getInstance().
				getSteps(cDate, false);
		int steps=0;
		for(int i=0;i<list3.size();i++){
			steps+=list3.get(i).getSteps();
		}
		// Calories use a flat 0.047 per step, so 10000 steps show about 470 Kcal. The double is
		// joined into the string unformatted, so it can show many decimals.
		infoTxt3.setText(Html.fromHtml("累计步数<font color='#82bd00'>"+steps+"</font>步<br/>消耗热量<font color='#82bd00'>"+steps*0.047+"</font>Kcal"));
		//移动距离
		List<AppLocation> list4=DBHelper.getInstance().
				getLocationsAtDay(cDate);
		list4=UUtils.getUniqueLocations(list4);
		double dis=0;
		// Sums straight-line distances between consecutive unique locations in list order. The
		// reference check skips the first element, which only serves as the start point. With
		// fewer than two locations dis stays 0.
		if(list4!=null&&list4.size()>0){
			AppLocation loc0=list4.get(0);
			for(AppLocation location:list4){
				if(loc0!=location){
					dis+=UUtils.getLocationDistance(loc0.getLontitude(), loc0.getLatitude(), location.getLontitude(), location.getLatitude());
					loc0=location;
				}
			}
		}
		String disInfo;
		// Values above 1000 are divided down, so 2500 becomes 2.5km; 1000 or less stays in m. Each
		// branch closes the font tag that infoTxt4's text opens.
		if(dis>1000){
			disInfo=dis/1000+"</font>km";
		}else{
			disInfo=dis+"</font>m";
		}
		infoTxt4.setText(Html.fromHtml("累计移动路程<font color='#008aff'>"+disInfo));
		//照片
		List<ImageInfoVo> list5=UUtils.getImagesAtDay(this, cDate);
		infoTxt5.setText(Html.fromHtml("累计保存照片<font color='#ba5beb'>"+list5.size()+"</font>张"));
		
		//累计完成
		RestHttpClient.getAllGoalAchieveNum(new OnJsonResultListener<Integer>() {
			
			@Override
			public void onSuccess(Integer input) {
				// Runs when the request ends. allNumTxt is declared final so this anonymous
				// listener can use it.
				allNumTxt.setText(""+input);
				
			}
			
			@Override
			public void onFailure(int errorCode) {
				allNumTxt.setText("未知");
			}
		});
		ShareCommonFrament share=(ShareCommonFrament) 
				getSupportFragmentManager().findFragmentById(R.id.shareFragment);
		// Gives the fragment this activity as its IShare source, so it can call getShareBm.
		share.setShareClass(this);
		//关闭按钮
		findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	/**
	 * Called from onCreate. Hides layout0 and layout1 when there is nothing to report. Otherwise
	 * it shows the achieved count and, when goals remain, how many are left; for example, 2
	 * records against 3 goals set txt1 to 1 remaining goal.
	 */
	private void init2(){
		TextView txt0=(TextView)findViewById(R.id.txt0);	
		TextView txt1=(TextView)findViewById(R.id.txt1);
		TextView txt2=(TextView)findViewById(R.id.txt2);
		TextView txt3=(TextView)findViewById(R.id.txt3);
		LinearLayout layout0 = (LinearLayout)findViewById(R.id.layout0);
		LinearLayout layout1 = (LinearLayout)findViewById(R.id.layout_1);
		// A missing extra defaults to 1, so only an explicit 0 shows the welcome text.
		newUser=getIntent().getIntExtra("newUser", 1);
		if(newUser==0){	
			layout0.setVisibility(View.GONE);
			layout1.setVisibility(View.GONE);
			txt2.setText(Html.fromHtml("小知在此恭候多时喽^_^<br>每天小知会在此坚持向主人汇报目标的达成情况哦！</br>"));
		}else{	
				cDate=(Date) getIntent().getSerializableExtra("date");
				if(cDate==null){
					Calendar cal=Calendar.getInstance();
					cal.add(Calendar.DATE, -1);
					cDate=cal.getTime();
				}
				List<GoalAchievementRecord> goalAchievement=DBHelper.getInstance().
						getGoalAchievementRecordsAtDate(cDate);
				List<Goal> goals=DBHelper.getInstance().getGoals();
				// Null lists count as zero, so the comparisons below still work when the tables
				// are empty.
				int goalAchievmentNum=goalAchievement==null?0:goalAchievement.size();
				int goalNum=goals==null?0:goals.size();			
				if(goalAchievmentNum<=0){
					layout0.setVisibility(View.GONE);
					layout1.setVisibility(View.GONE);
					txt2.setText("555~昨天既然没有达成一个目标，要努力坚持哦！");					
				}else{
					txt0.setText(goalAchievmentNum+"个目标^__^");
					// Any count at or above the goal total counts as all done and hides the
					// remaining-goals row.
					if(goalAchievmentNum>=goalNum){
						layout1.setVisibility(View.GONE);
						txt2.setText("太完美了!very good!继续保持哦！");					
					}else{
						txt1.setText((goalNum-goalAchievmentNum)+"个目标");
						txt2.setText("万事开头难，一定要努力坚持哦!");						
					}
				}
		}		
		findViewById(R.id.colseBtn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		//积分部分
		txt3.setText(Html.fromHtml("积分功能正式上线啦！连续达成目标可以挣取丰厚的积分兑换礼品。<br>关注微信公众号,一起传递正能量！</br>"));
		findViewById(R.id.copyWeixinBtn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Puts the account name on the clipboard, then tells the user to search for it in
				// the messaging app.
				UUtils.copyToClipboard(mContext, "dailygoal");
				Toast.makeText(mContext, "公众号dailygoal已经复制成功，请到微信中搜索进行添加(*^__^*)", Toast.LENGTH_LONG).show();
			}});
		findViewById(R.id.moneyInfoBtn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				//积分系统详情
				Intent mIntent=new Intent(mContext,MoreStuffActivity.class);
				mIntent.putExtra("TITLE", "积分系统");
				mIntent.putExtra("LINK", "http://mp.weixin.qq.com/s?__biz=MzA4NDkwNjYwMg==&mid=200664671&idx=1&sn=7c006635425af116b4f10f111f83c640#rd");
				mContext.startActivity(mIntent);
			}});
	}

	@Override
	public Bitmap getShareBm() {
		// Turns cutView into a Bitmap through UUtils for the share fragment.
		return UUtils.viewToBitmap(cutView);
	}

}
