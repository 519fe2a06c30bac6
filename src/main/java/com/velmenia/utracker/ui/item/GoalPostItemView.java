/*
 * Renders one feed post from a GoalPostVo and runs its actions. The constructor inflates the
 * layout once, and setData finds and fills its children by post type (achievement or normal post),
 * then sets listeners for the author row, share, comments, like, report and, for admins or the
 * post's author, a long-press delete. Like, report and delete go through RestHttpClient callbacks.
 * A successful like updates both the view and the bound GoalPostVo through incrementDiggCnt. A
 * successful delete notifies the Handler from setCallHandler with what code 1 and the post.
 * setData resets visibility and listeners each time, so one instance can be rebound to other
 * posts.
 */
package com.velmenia.utracker.ui.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.operating.AchieveMoneyActivity;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.manager.OperationActivityManager;
import com.velmenia.utracker.manager.SceneManager;
import com.velmenia.utracker.utils.IntervalUtil;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.ActivityVo;
import com.velmenia.utracker.vo.DiggUserInfo;
import com.velmenia.utracker.vo.GoalPostVo;
import com.velmenia.utracker.vo.IData;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.ResultNull;

import java.util.List;

public class GoalPostItemView extends RelativeLayout implements IData {

	// ui
	private Context mContext;
	// data
	protected GoalPostVo data; // 传进来的数据

	private RelativeLayout rUserInfo;

	private LinearLayout shareBtn, diggBtn;// 分享按钮，点赞按钮

	private Handler mHandler;

	// 点赞
	private PraiseLineView praiseV;

	// 举报
	private ImageButton reportBtn;
	
	//删除
	private Boolean isDelete = true;

	// 头像
	private ImageView userIcon;
	
	private LinearLayout rootLayout;

	/**
	 * The layout is attached here once; setData only looks up and fills its children, so it can
	 * run many times on the same instance.
	 */
	public GoalPostItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.goal_post_item_view,
				this);
	}

	@Override
	public void setData(IVo vo) {
		data = (GoalPostVo) vo;

		// 配置ui
		TextView userNameView = (TextView) findViewById(R.id.tv_user_name);
		TextView contentView = (TextView) findViewById(R.id.tv_action);
		TextView goalNameTxt = (TextView) findViewById(R.id.tv_goal_name);

		LinearLayout tvLayout = (LinearLayout) findViewById(R.id.tvLayout);

		ImageView imageView = (ImageView) findViewById(R.id.iv_image);
		rootLayout = (LinearLayout) findViewById(R.id.r_content);
		
		// The attached image is forced to a square whose sides equal UConfig.screenWidth.
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.width = UConfig.screenWidth;
		lp.height = UConfig.screenWidth;
		
		imageView.setLayoutParams(lp);

		userNameView.setText(data.userName);
		// Every optional block is hidden first and only the branch for the post's type shows its
		// parts again; a post whose type matches neither constant shows only the common parts.
		tvLayout.setVisibility(View.GONE);
		findViewById(R.id.achieveLayout).setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		// 成就类型
		if (data.postType == UConfig.TYPE_ACHIEVEMENT) {
			LinearLayout aLp = (LinearLayout) findViewById(R.id.achieveLayout);
			TextView txt1 = (TextView) findViewById(R.id.achieveTxt1);
			TextView txt2 = (TextView) findViewById(R.id.achieveTxt2);
			TextView txt3 = (TextView) findViewById(R.id.achieveTxt3);
			TextView txt4 = (TextView) findViewById(R.id.achieveTxt4);
			TextView txt5 = (TextView) findViewById(R.id.achieveTxt5);
			TextView txt6 = (TextView) findViewById(R.id.commontTxt);
			TextView txt7= (TextView) findViewById(R.id.achieveTxt7);
			RelativeLayout medalLayout = (RelativeLayout) findViewById(R.id.medalLayout);
			ImageView view1 = (ImageView) findViewById(R.id.reachedImg);
			aLp.setVisibility(View.VISIBLE);
			txt1.setText(data.goalName);
			txt1.setTextColor(mContext.getResources()
					.getColor(UUtils.colorResIdFromGoalType(data.goalType)));
			txt2.setText("连续达成");
			// Streaks of 7 or more show the medal with the number inside and clear the day label;
			// shorter streaks hide the medal and put the count with a day suffix in txt7, e.g. 3
			// gives "3天".
			if (data.continuous >= 7) {
				medalLayout.setVisibility(View.VISIBLE);
				txt3.setText(""+data.continuous);
				txt7.setText("");
			} else {
				medalLayout.setVisibility(View.GONE);
				txt7.setText(data.continuous+"天");
			}
			txt4.setText("累积达成");
			txt5.setText(data.totalAchieve + "天");
			// Null and empty content are treated alike and hide the comment line.
			if (data.content != null && !data.content.equals("")) {
				txt6.setVisibility(View.VISIBLE);
				txt6.setText(data.content);
			} else {
				txt6.setVisibility(View.GONE);
			}

			// Achievement images go to the loader as stored, with no host prefix added, unlike
			// normal posts below.
			if (data.img != null && !data.img.equals("")) {
				imageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(data.img, imageView,
						UConfig.attachedImgLoaderOptions);
			}

		} else if (data.postType == UConfig.TYPE_NORMAL_POST) {
			// 非成就类型
			if (data.content != null && !data.content.equals("")) {
				tvLayout.setVisibility(View.VISIBLE);
				// The goal name is hidden here, so only the post text shows in the text row.
				goalNameTxt.setVisibility(View.GONE);
				contentView.setText(data.content);
			} else {
				tvLayout.setVisibility(View.GONE);
			}

			if (data.img != null && !data.img.equals("")) {
				imageView.setVisibility(View.VISIBLE);
				String url = data.img;
				// A value containing "http:" anywhere is used unchanged; anything else is taken as
				// a path and prefixed with the fixed image host, e.g. "/a.jpg" becomes the host
				// followed by "/a.jpg".
				if (!data.img.contains("http:")) {
					url = "http://images.example"+url;
				}
				ImageLoader.getInstance().displayImage(url, imageView,
						UConfig.attachedImgLoaderOptions);
			}
		}

		userIcon = (ImageView) findViewById(R.id.iv_user_icon);
		// setUserHead skips a null or empty logo, so in that case a reused view keeps the previous
		// author's picture.
		setUserHead(data.userLogo);

		rUserInfo = (RelativeLayout) findViewById(R.id.r_user_info);
		// The listener reads data when clicked, so after a rebind it opens the home page of the
		// post now bound.
		rUserInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UUtils.changeToUserHomeActivity(mContext, data.userId);
			}
		});

		TextView timeTxt = (TextView) findViewById(R.id.tv_time);
		// The timestamp is shown as a relative interval formatted by IntervalUtil.
		timeTxt.setText(IntervalUtil.getInterval(data.timestamp));

		// 分享按钮
		shareBtn = (LinearLayout) findViewById(R.id.btn_share);
		shareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sharePost();
			}
		});

		// 评论按钮
		LinearLayout chatBtn = (LinearLayout) findViewById(R.id.btn_chat);
		TextView chatNumTxt = (TextView) findViewById(R.id.chatNumTxt);
		// The count line is first shown or hidden with the button and then hidden again when there
		// are no comments, so it appears only if both hold, e.g. 4 comments gives "查看全部4条评论".
		if (!data.isClickComment) {
			chatBtn.setVisibility(View.GONE);
			chatNumTxt.setVisibility(View.GONE);
		} else {
			chatBtn.setVisibility(View.VISIBLE);
			chatNumTxt.setVisibility(View.VISIBLE);
		}
		if (data.commentNum > 0) {
			chatNumTxt.setText("查看全部" + data.commentNum + "条评论");
		} else {
			chatNumTxt.setVisibility(View.GONE);
		}
		chatBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				chatWithThisGuy();
			}
		});

		// The count line and the button open the same post-with-comments screen.
		chatNumTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				chatWithThisGuy();
			}
		});

		// 点赞按钮
		diggBtn = (LinearLayout) findViewById(R.id.btn_like);
		praiseV = (PraiseLineView) findViewById(R.id.praiseV);
		diggBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				likeThisPost();
			}
		});
		// The like row starts hidden and is shown only when the post already has likers; the like
		// button starts enabled and drawn as not liked.
		praiseV.setVisibility(View.GONE);
		// The like button is reset on each bind because a previous post may have disabled it.
		diggBtn.setEnabled(true);
		findViewById(R.id.likeImg).setBackgroundColor(0xFFBDBDBD);
		// When the current user is among the likers, the button is disabled and drawn as liked, so
		// this view sends no second like for that post.
		if (data.diggusers != null && data.diggusers.length > 0) {
			praiseV.setVisibility(View.VISIBLE);
			praiseV.removeAllIcon();
			praiseV.addIcon(data.postId, data.diggusers, data.diggcnt, -1);

			for (int i = 0; i < data.diggusers.length; ++i) {
				if (UUtils.isOwner(data.diggusers[i].uid)) {
					diggBtn.setEnabled(false);
					View v = findViewById(R.id.likeImg);
					v.setBackgroundResource(R.drawable.icons_like);
				}
			}
		}

		// 举报按钮
		reportBtn = (ImageButton) findViewById(R.id.btn_report);
		reportBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				postReport();
			}
		});

		// 屏蔽 如果不是自己的goal，或者不是管理员，就屏蔽删除按钮
		if (UConfig.ROLE_STRING.equals("admin") || UConfig.ROLE_STRING.equals("unico") || ((DBHelper.getInstance().getUser() != null)&&DBHelper.getInstance().getUser().getUserId()!=null && (DBHelper.getInstance().getUser().getUserId().intValue() == data.userId))) {//设置可长按
			setLongClickable(true);
			setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					openDiaogUi();
					// The long press is consumed, so the release does not also run the row's click.
					return true;
				}
			});
		} else {
			// The listener is cleared explicitly so a view rebound from a deletable post does not
			// keep the old long press.
			setOnLongClickListener(null);
			setLongClickable(false);
		}
		
		//标记tag
		showTag();
	}
	
	private void openDiaogUi(){
		// isDelete starts true; setIsDelete(false) makes the long press do nothing without
		// removing the listener.
		if(isDelete){
			new AlertDialog.Builder(getContext())
			.setTitle("删除帖子纪录")
			.setIcon(null)
			.setMessage("确定要删除这条帖子吗?")
			.setPositiveButton(
				"确定",new DialogInterface.OnClickListener() {
									// The dialog closes at once, while the post leaves the list
									// only after the server confirms, through delePost's handler
									// message.
									public void onClick(DialogInterface dialog,
										int which) {
									
									    //在此进行删除的操作
										delePost();
										//关闭dialog
					                    dialog.cancel();
									}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 关闭dialog									
									dialog.cancel();
								}
							}).create().show();
		}
	}
	
	private void showTag(){
		if(data!=null){
			// The tag layout is shown when the post's goal is absent from the local database.
			Goal vo = DBHelper.getInstance().getGoalFromId(data.goalId);
			if(vo==null){
				findViewById(R.id.tagLayout).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.tagLayout).setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Adds one tappable line per activity that OperationActivityManager returns for the post's
	 * goal, each opening AchieveMoneyActivity; a null list leaves the layout unchanged.
	 */
	private void showActivitysView(){
		LinearLayout layout = (LinearLayout) findViewById(R.id.activityLayout);
		List<ActivityVo> list = OperationActivityManager.getInstance(null).goalActivitys(data.goalId);
		if(list!=null){
			layout.setVisibility(View.VISIBLE);
			for(int i=0;i<list.size();++i){
				View view = LayoutInflater.from(mContext)
						.inflate(R.layout.post_activity_item, null);
				TextView  txt = (TextView) view.findViewById(R.id.txt);
				txt.setText("活动#"+list.get(i).aName+"#");
				layout.addView(view);
				txt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(mContext,AchieveMoneyActivity.class);
						mContext.startActivity(i);
					}
				});
			}
		}
	}
	/**
	 * Only a successful delete reaches the handler, and only if one was set; a failure is only
	 * logged and the post stays shown.
	 */
	private void delePost(){
		RestHttpClient.deletePost(data.postId,
				new OnJsonResultListener<ResultNull>() {
					@Override
					public void onSuccess(ResultNull reult) {
						if ((mHandler != null)) {
							Message msg = mHandler.obtainMessage();
							msg.what = 1;
							msg.obj = data;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(int code) {
						ULog.log("error");
					}
				});
	}

	public void hidePraiseView() {
		View v = findViewById(R.id.praiseV);
		v.setVisibility(View.GONE);
	}
	
	public void hideActionBtn() {
		View v = findViewById(R.id.r_button);
		v.setVisibility(View.GONE);
	}
	/**
	 * Lets the owner turn off the delete dialog for this view while keeping the long press.
	 */
	public void setIsDelete(Boolean b){
		isDelete = b;
	}
	
	private void postReport() {
		// One EditText is made per report dialog and used by the nested free-text dialog.
		final EditText input = new EditText(mContext);
		// Picking one of the three fixed reasons sends it at once and closes the list; the
		// positive button instead opens a second dialog whose typed text is sent on confirm.
		new AlertDialog.Builder(mContext)
				.setTitle("请输入举报原因：")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(
						new String[] { "色情", "政治", "版权" }, 0,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									doPostReport("色情");
									break;

								case 1:
									doPostReport("政治");
									break;
								case 2:
									doPostReport("版权");
									break;
								default:
									break;
								}
								dialog.dismiss();
							}

						})
				.setNegativeButton("取消", null)
				.setPositiveButton("以上都没有",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int i) {

								new AlertDialog.Builder(mContext)
										.setTitle("请输入举报原因：")
										.setView(input)
										.setPositiveButton(
												"举报",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// 举报这个贴子
														Editable value = input
																.getText();
														// Empty text is still sent, since doPostReport only
														// skips a null reason.
														doPostReport(value
																.toString());
													}
												})
										.setNegativeButton(
												"不用了",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												}).show();
							}
						}).show();
	}

	private void doPostReport(String reason) {
		if (reason != null) {
			RestHttpClient.postReport(data.postId, reason,
					new OnJsonResultListener<ResultNull>() {
						@Override
						public void onSuccess(ResultNull reult) {

							Toast.makeText(mContext, "举报成功，感谢你的配合！",
									Toast.LENGTH_SHORT).show();
						}

						// A failed report shows no message to the user.
						@Override
						public void onFailure(int code) {

						}
					});
		}

	}

	@Override
	public void setCallHandler(Handler handler) {
		mHandler = handler;
	}

	private void sharePost() {
		SceneManager.gotoShareActivityWithPostId(mContext, data.postId);
	}

	private void chatWithThisGuy() {
		SceneManager.gotoOnePostWithComments(mContext, data.postId);
	}

	private void likeThisPost() {
		// The view changes only after the server accepts the like, so a failed request leaves the
		// button enabled for another try.
		RestHttpClient.digg(data.postId, new OnJsonResultListener<ResultNull>() {
			@Override
			public void onSuccess(ResultNull resultNull) {
				Toast.makeText(mContext, "点赞成功！", Toast.LENGTH_SHORT).show();
				incrementDiggCnt();

			}

			@Override
			public void onFailure(int code) {
				Toast.makeText(mContext, "网络问题，点赞失败，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Marks the post as liked locally: the count rises by one, the button is disabled and the like
	 * row shown; the liker icon and the stored list change only when the logged-in user has an id.
	 */
	public void incrementDiggCnt() {
		++data.diggcnt;
		diggBtn.setEnabled(false);
		View v = findViewById(R.id.likeImg);
		v.setBackgroundResource(R.drawable.icons_like);
		praiseV.setVisibility(View.VISIBLE);
		UserTable uvo = DBHelper.getInstance().getUser();
		if (uvo.getUserId() != null) {
			DiggUserInfo vo = new DiggUserInfo();
			vo.uid = uvo.getUserId();
			vo.image = uvo.getImage();
			DiggUserInfo[] vos = { vo };
			praiseV.addIcon(data.postId, vos, data.diggcnt, 0);
			// The post keeps the new liker first, so a later bind of it shows the like as given.
			DiggUserInfo[] all = new DiggUserInfo[data.diggusers == null ? 1 : data.diggusers.length + 1];
			all[0] = vo;
			if (data.diggusers != null) System.arraycopy(data.diggusers, 0, all, 1, data.diggusers.length);
			data.diggusers = all;
		}
	}

	/**
	 * A null or empty url leaves the current icon as it is.
	 */
	public void setUserHead(String url) {
		if (url != null && !url.equals("")) {

			UUtils.setUserIcon(mContext, userIcon, url);
		}
	}
}
