/*
 * Lets a signed-in user view and edit their profile (nickname, gender, height, weight, head
 * picture), and links to help, sharing, games, bug reports and account switching. Edits only
 * change the on-screen views until the save button, shown by any edit row, sends them. If a new
 * picture was cropped, saving first uploads a snapshot of the head image, then stores its address
 * in the user record. The server is then updated, and on success so is the local database. The
 * fields uvo, isCrop and the upload counters are shared by the dialogs, the activity-result
 * routing, uploadPic, allPicLoaded and saveUserData.
 */
package com.velmenia.utracker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamead.QihooAdAgent;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.soundcloud.android.crop.Crop;
import com.tencent.stat.StatService;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.NameUtil;
import com.velmenia.utracker.utils.SettingConfig;
import com.velmenia.utracker.utils.ULog;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.utils.WeiXinUtil;
import com.velmenia.utracker.vo.SaveUserResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public class UserSettingActivity extends Activity {

	private TopTitleBarView topBar;

	private Context mContext;

	private ImageView ivUserIcon;
	private Button userReq;
	private Button saveUser;
	private TextView txtVersion;

	/**
	 * Where the camera app writes the full photo. It is then handed to the crop screen.
	 */
	private Uri cameraUri = null;
	/**
	 * Where the crop screen writes its square output; onActivityResult decodes the head picture
	 * from here.
	 */
	private Uri photoUri = null;

	private int EDIT_HEAD = 1;
	/**
	 * Counts finished upload callbacks against maxUpLoadPicNum; both are reset at the start of
	 * each uploadPic run.
	 */
	private int upLoadPicNum = 0;
	private int maxUpLoadPicNum = 0;
	private String temporaryUrl = "";
	private ProgressDialog loading = null;
	private boolean isLogin = false;
	/**
	 * Raised once a cropped picture is shown and cleared at the start of saveUserData. While
	 * raised, the save button uploads first and setUserHead(String) leaves the preview alone.
	 */
	private Boolean isCrop = false;

	private int mHeight = -1;
	private int mWeight = -1;

	private TextView nickname;
	private RelativeLayout rlIcon;
	private RelativeLayout rlNickname;
	private TextView gender;
	private RelativeLayout rlSex;
	private TextView userHeight;
	private RelativeLayout rlHeight;
	private TextView userWeight;
	private RelativeLayout rlWeight;
	private RelativeLayout sendBug;
	private Button switchAccount;
	/**
	 * Working user record that saveUserData fills from the views and sends; oldUvo is a separate
	 * copy taken at creation and refreshed from the database after a successful save.
	 */
	private UserTable uvo;
	private UserTable oldUvo;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reload after returning from login or registration. isLogin is only ever raised here,
		// never cleared. Back from a picture pick (or anything else) with the same user signed in,
		// the edits not saved yet stay.
		boolean sameUser = isLogin && uvo.getUserId().equals(DBHelper.getInstance().getUser().getUserId());
		// uvo is replaced by a fresh record even for the same user, so a later save writes the
		// kept on-screen edits into this new object.
		uvo = DBHelper.getInstance().getUser();
		if(uvo.getActive() ==1){
			switchAccount.setText("切换账号");
			userReq.setVisibility(View.GONE);
			isLogin = true;
		}else{
			switchAccount.setText("登  陆");
		}
		// Refills every field from the stored record of the user now signed in.
		if (!sameUser) {
			initOwer();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		StatService.trackBeginPage(this, "UserSettingActivity");
	}

	@Override
	protected void onStop() {
		super.onStop();
		StatService.trackEndPage(this, "UserSettingActivity");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		
		topBar = (TopTitleBarView) findViewById(R.id.top_bar);
		topBar.setTitle("个人设置");
		mContext = this;
		
		uvo = DBHelper.getInstance().getUser();

		// Only an active record (active == 1) may edit; every edit row checks isLogin and shows a
		// toast otherwise.
		if(uvo.getActive() ==1){
			isLogin = true;
		}else{
			isLogin = false;
		}
		// Baseline copy of the user as loaded.
		oldUvo = UUtils.copyUserVo(uvo, oldUvo);
		topBar.setActionName("");
		init();
	}

	private void init() {
		loading = new ProgressDialog(this);
		loading.setCancelable(false);

		// Both files have fixed names in external storage, so each new photo or crop overwrites
		// the last one.
		cameraUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.png"));
		photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp1.png"));
		ivUserIcon = (ImageView) findViewById(R.id.user_icon);
		nickname = (TextView) findViewById(R.id.user_name);
		gender = (TextView) findViewById(R.id.user_sex);
		userHeight = (TextView) findViewById(R.id.user_height);
		userWeight = (TextView) findViewById(R.id.user_weight);
		saveUser = (Button) findViewById(R.id.user_save);
		txtVersion = (TextView) findViewById(R.id.tv_version);
		userReq = (Button)findViewById(R.id.user_req);
		View moreGameBtn = findViewById(R.id.r_more_game);
		View moreGameBtn2 = findViewById(R.id.r_more_game2);

		// The register button is only offered while the stored user is not active.
		if (uvo.getActive() == 1) {
			userReq.setVisibility(View.GONE);
		}else{
			userReq.setVisibility(View.VISIBLE);
		}
		userReq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSettingActivity.this,RegisterActivity.class);
				startActivity(intent);
			}
		});
		
		rlIcon = (RelativeLayout) findViewById(R.id.r_user_icon);
		rlIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each edit row shows the save button before its dialog opens, so the button stays
				// visible even if the dialog is cancelled.
				if (!isLogin) {
					Toast.makeText(UserSettingActivity.this, "请先登录！才能修改数据", Toast.LENGTH_LONG).show();
				} else {
					showSaveBtn();
					CharSequence[] items = { "手机相册","拍照" };
					choosePicHandler(items);
				}
			}
		});
		rlNickname = (RelativeLayout) findViewById(R.id.r_nickename);
		rlNickname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLogin) {
					Toast.makeText(UserSettingActivity.this, "请先登录！才能修改数据", Toast.LENGTH_LONG).show();
				} else {
					showSaveBtn();
					final EditText input = new EditText(UserSettingActivity.this);
					input.setText(nickname.getText());
					AlertDialog.Builder builder = new AlertDialog.Builder(UserSettingActivity.this).setTitle("请输入昵称：").setView(input);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String value = input.getText().toString();
							// An empty name is rejected first; otherwise NameUtil.contrastName
							// decides. Only an accepted name reaches the view, and nothing is
							// stored until save.
							if(value.equals("")){
								Toast.makeText(UserSettingActivity.this, "不可为空", Toast.LENGTH_LONG).show();
							}else if(NameUtil.contrastName(value)){
								nickname.setText(value);
							}else{
								Toast.makeText(UserSettingActivity.this, "昵称不合法", Toast.LENGTH_LONG).show();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					builder.show();
				}
			}
		});
		rlSex = (RelativeLayout) findViewById(R.id.r_sex);
		rlSex.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isLogin) {
					Toast.makeText(UserSettingActivity.this, "请先登录！才能修改数据", Toast.LENGTH_LONG).show();
				} else {
					showSaveBtn();
					AlertDialog.Builder builder = new AlertDialog.Builder(UserSettingActivity.this);
					builder.setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(new String[] { "男", "女" }, 0, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										gender.setText("男");
										break;
									case 1:
										gender.setText("女");
										break;
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null);
					builder.show();
				}
			}
		});
		rlHeight = (RelativeLayout) findViewById(R.id.r_height);
		rlHeight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLogin) {
					Toast.makeText(UserSettingActivity.this, "请先登录！才能修改数据", Toast.LENGTH_LONG).show();
				} else {
					showSaveBtn();
					LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = factory.inflate(R.layout.edit_text, null);
					final EditText input = (EditText) view.findViewById(R.id.xml_edit_txt);
					input.setText(userHeight.getText());
					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(UserSettingActivity.this).setTitle("请输入身高(cm)：").setView(view);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String value = input.getText().toString();
							boolean isEmpty = value.equals("");
							if (isEmpty) {
								Toast.makeText(UserSettingActivity.this, "不可为空", Toast.LENGTH_LONG).show();
							} else if (UUtils.judgeNumber(value.toString())) {
								// The accepted range is 100 to 220 inclusive: "250" shows the
								// too-large toast, "99" the too-small one, and "175" is assigned.
								if (Integer.valueOf(value.toString()) > 220) {
									Toast.makeText(UserSettingActivity.this, "输入数字过大", Toast.LENGTH_LONG).show();
								} else if (Integer.valueOf(value.toString()) < 100) {
									Toast.makeText(UserSettingActivity.this, "输入数字过小", Toast.LENGTH_LONG).show();
								} else {
									assignHeight(value.toString());
								}
							} else {
								Toast.makeText(UserSettingActivity.this, "请输入数字！", Toast.LENGTH_LONG).show();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					builder.show();
				}
			}

		});
		rlWeight = (RelativeLayout) findViewById(R.id.r_weight);
		rlWeight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLogin) {
					Toast.makeText(UserSettingActivity.this, "请先登录！才能修改数据", Toast.LENGTH_LONG).show();
				} else {
					showSaveBtn();
					LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = factory.inflate(R.layout.edit_text, null);
					final EditText input = (EditText) view.findViewById(R.id.xml_edit_txt);
					input.setText(userWeight.getText());
					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(UserSettingActivity.this).setTitle("请输入体重(kg)：").setView(view);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String value = input.getText().toString();
							boolean isEmpty = value.equals("");
							if (isEmpty) {
								Toast.makeText(UserSettingActivity.this, "不可为空", Toast.LENGTH_LONG).show();
							} else if (UUtils.judgeNumber(value.toString())) {
								// The accepted range is 30 to 300 inclusive: "301" is too large,
								// "29" too small, and "65" is assigned.
								if (Integer.valueOf(value.toString()) > 300) {
									Toast.makeText(UserSettingActivity.this, "输入数字过大", Toast.LENGTH_LONG).show();
								} else if (Integer.valueOf(value.toString()) < 30) {
									Toast.makeText(UserSettingActivity.this, "输入数字过小", Toast.LENGTH_LONG).show();
								} else {
									assignWeight(value.toString());
								}
							} else {
								Toast.makeText(UserSettingActivity.this, "请输入数字！", Toast.LENGTH_LONG).show();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					builder.show();
				}
			}
		});
		moreGameBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSettingActivity.this,MoreGameActivity.class);
				startActivity(intent);
				
				Properties prop = new Properties();
				// An empty Properties object is sent, so only the event name is logged.
				StatService.trackCustomKVEvent(mContext, "click_more_game1", prop); 
			}
		});
		moreGameBtn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands the second games entry to the ad library's own screen; no activity of this
				// app is started.
				QihooAdAgent.loadAd(UserSettingActivity.this);
				Properties prop = new Properties();
				StatService.trackCustomKVEvent(mContext, "click_more_game2", prop); 
			}
		});
		
		findViewById(R.id.r_help_us).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSettingActivity.this,MoreStuffActivity.class);
				intent.putExtra("TITLE", "新手帮助");
				intent.putExtra("LINK", "http://mp.weixin.qq.com/s?__biz=MzA4NDkwNjYwMg==&mid=200615313&idx=1&sn=2177c5fa15e7b7e93ef80ee22e47e606#rd");
				startActivity(intent);
				Properties prop = new Properties();
				StatService.trackCustomKVEvent(mContext, "click_setting_help", prop); 
			}
		});
		findViewById(R.id.r_join_us).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSettingActivity.this,MoreStuffActivity.class);
				intent.putExtra("TITLE", "加入我们");
				intent.putExtra("LINK", UConfig.JOIN_US_URL);
				startActivity(intent);
			}
		});
		findViewById(R.id.r_game_web).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSettingActivity.this,MoreStuffActivity.class);
				intent.putExtra("TITLE", "休闲一刻");
				intent.putExtra("LINK", UConfig.JOIN_WEB_GAME_URL);
				startActivity(intent);
				Properties prop = new Properties();
				StatService.trackCustomKVEvent(mContext, "click_game_web", prop); 
			}
		});
		sendBug = (RelativeLayout) findViewById(R.id.r_send_bug);
		sendBug.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(UserSettingActivity.this, ReportBUGActivity.class);
				startActivity(intent);
			}
		});
		// The result of this request code is not routed in onActivityResult; the screen is
		// refreshed by onRestart when the user comes back.
		switchAccount = (Button) findViewById(R.id.user_quit);
		switchAccount.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(UserSettingActivity.this, LoginActivity.class);
				intent.putExtra("LOGIN_TYPE", LoginActivity.TYPE_SWITCH);
				startActivityForResult(intent, 100);
			}
		});
		if(uvo.getActive() ==1){
			switchAccount.setText("切换账号");
		}else{
			switchAccount.setText("登  陆");
		}

		switchAccount.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// This local uvo shadows the field and is read fresh from the database only for
				// the toast.
				UserTable uvo = DBHelper.getInstance().getUser();
				if(uvo!=null){
					Toast.makeText(UserSettingActivity.this, "UID: "+Integer.toString(uvo.getUserId()), Toast.LENGTH_SHORT).show();
				}
				
				RestHttpClient.getRoles(new OnJsonResultListener<String>() {

					@Override
					public void onSuccess(String input) {
						// The role string is kept in the shared UConfig field; on failure it is
						// reset to empty.
						UConfig.ROLE_STRING = input;
						Toast.makeText(UserSettingActivity.this, "ROLE: "+input, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int errorCode) {
						UConfig.ROLE_STRING = "";
						Toast.makeText(UserSettingActivity.this, "Are you part of Acme? Contact Captain Lin :)", Toast.LENGTH_LONG).show();
					}
				});
				
				return true;
			}
		});
		
		
		findViewById(R.id.iv_qrcode_weixin).setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long-pressing the code image or the group text copies a fixed id to the
				// clipboard and tells the user where to paste it.
				UUtils.copyToClipboard(UserSettingActivity.this, "example_account");
				Toast.makeText(UserSettingActivity.this, "公众号example_account已经复制成功，请到微信中进行添加", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		findViewById(R.id.tv_qq_group).setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				UUtils.copyToClipboard(UserSettingActivity.this, "100000001");
				Toast.makeText(UserSettingActivity.this, "QQ群100000001已经复制成功，请到QQ中进行添加", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		
		findViewById(R.id.r_share_app).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WeiXinUtil.sendWebpage(mContext, "http://app-site.example/cn/index.html", 1,
						"今日目标", "首款完全免费自动记录你的运动、工作、学习、起居的智能小助手正式上线啦,强大的自主创建、自动跟踪目标的功能，轻轻松松帮助你养成好习惯，从此登上人生高峰！");
				Properties prop = new Properties();
				StatService.trackCustomKVEvent(mContext, "UserSettingShare", prop);
				
			}
		});
		
		final CheckBox sysAudioBox = (CheckBox)findViewById(R.id.sysAudioBox);
		// The checkbox reflects the stored sound setting, and each change is written at once
		// through SettingConfig, apart from the save button.
		sysAudioBox.setChecked(SettingConfig.getSysAudio());
		sysAudioBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				/**
				 * 声音开关总控制
				 */
				SettingConfig.setSysAudio(isChecked);
			}
		});
		
		initOwer();
	}

	/**
	 * The view text is what saveUserData reads back; mHeight keeps the parsed number as well.
	 */
	private void assignHeight(String value) {
		mHeight = Integer.valueOf(value);
		userHeight.setText(mHeight + "");
	}

	private void assignWeight(String value) {
		mWeight = Integer.valueOf(value);
		userWeight.setText(value);
	}

	/**
	 * Each call replaces the button's listener with an equivalent new one, so repeated edits don't
	 * stack handlers.
	 */
	private void showSaveBtn() {
		saveUser.setVisibility(View.VISIBLE);
		saveUser.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Upload only when a new picture has been picked since the last save; otherwise
				// only the text fields are sent.
				if (isCrop) {
					// The upload token is cached in a static UConfig field: it is fetched once,
					// then reused by later saves.
					if (UConfig.QINIU_UPLOAD_TOKEN != null) {
						uploadPic();
					} else {
						RestHttpClient.getUploadToken(new OnJsonResultListener<String>() {
							
							@Override
							public void onSuccess(String input) {
								UConfig.QINIU_UPLOAD_TOKEN = input;
								uploadPic();
							}
							
							@Override
							public void onFailure(int errorCode) {
								// Nothing is saved: the edits stay, with the save button to try again.
								ErrorCode.showErrorMsg(mContext, errorCode);
								saveUser.setVisibility(View.VISIBLE);
							}
						});
					}
				} else {
					saveUserData();
				}
				// This runs right after the asynchronous work starts, so the button hides at once;
				// a failed token fetch can later show it again.
				saveUser.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Fills the views from uvo. Any gender other than "female" shows as male. A null height or
	 * weight leaves that view's current text unchanged.
	 */
	private void initOwer() {
		nickname.setText(uvo.getNickname());
		if ("female".equals(uvo.getGender())) {
			gender.setText("女");
		} else {
			gender.setText("男");
		}
		setUserHead(uvo.getImage());
		if (uvo.getHeight() != null) {
			userHeight.setText(Integer.toString(uvo.getHeight()));
		}
		if ((userWeight != null) && (uvo.getWeight() != null)) {
			userWeight.setText(Integer.toString(uvo.getWeight()));
		}
		// getVersionName gives an empty string on failure, so the label then shows empty brackets.
		txtVersion.setText("检测更新(" + getVersionName() + ")");
		findViewById(R.id.r_version).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UUtils.checkUpdateVersion(v.getContext(), true);
			}
		});
	}

	/**
	 * Skipped while a cropped picture is pending so a refresh can't replace the preview with the
	 * stored picture; a null or empty url also leaves the image as is.
	 */
	private void setUserHead(String url) {
		if (!isCrop) {
			if ((url != null) && (!"".equals(url))) {
				uvo.setImage(url);
				UUtils.setUserIcon(mContext, ivUserIcon, url);
			}
		}
	}

	/**
	 * Shows the cropped bitmap at once; the record's image address changes only after an upload
	 * succeeds.
	 */
	private void setUserHead(Bitmap bitmap, String url) {
		if (bitmap != null) {
			UUtils.setUserIcon(ivUserIcon, bitmap);
			if (url != null) {
				temporaryUrl = url;
			}
		}
	}

	/**
	 * Item 0 opens the gallery and item 1 the camera; each request code is routed in
	 * onActivityResult on to the crop screen.
	 */
	private void choosePicHandler(CharSequence[] items) {
		AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: {
					Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
					pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(pickIntent, UConfig.RESULT_LOAD_IMAGE);
					break;
				}
				case 1: {
					Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
					startActivityForResult(captureIntent, UConfig.RESULT_CAMERA_IMAGE);
					break;
				}
				}
			}
		}).create();
		dlg.show();
	}

	/**
	 * Only an Error thrown while starting the crop is caught. It is printed and the crop screen
	 * simply doesn't open.
	 */
	public void startPhotoZoom(Uri uri) {
		try{
			new Crop(uri).output(photoUri).asSquare().start(this);
		}catch(Error e){
			e.printStackTrace();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery results are cropped from the chosen uri, camera results from cameraUri, and crop
		// results are decoded from photoUri.
		switch (requestCode) {
		case UConfig.RESULT_LOAD_IMAGE:
			if ((data != null) && (data.getData() != null)) {
				startPhotoZoom(data.getData());
			}
			break;
		case UConfig.RESULT_CAMERA_IMAGE:
			startPhotoZoom(cameraUri);
			break;
		case UConfig.RESULT_CLIP_IMAGE:
		case Crop.REQUEST_CROP: {
			if (data != null) {
				try {
					Bitmap photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(photoUri));
					// The crop is square, so only the width is checked: a crop wider than
					// PORTRAIT_SIZE is scaled to PORTRAIT_SIZE on both sides, while one at or
					// under it is kept as is.
					if (photo.getWidth() > UConfig.PORTRAIT_SIZE) {
						photo = Bitmap.createScaledBitmap(photo, UConfig.PORTRAIT_SIZE, UConfig.PORTRAIT_SIZE, false);
					}
					isCrop = true;
					// isCrop, set above, is what makes the save button upload the picture first.
					setUserHead(photo, "a");
					ULog.log("Image Size:" + photo.getWidth() + "," + photo.getHeight());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// A crop that returns no data leaves isCrop and the preview unchanged.
				ULog.log("Crop.REQUEST_CROP Data == null");
				Toast.makeText(mContext, "没想到图片裁剪居然失败了。。。", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Any failure looking up the package is swallowed and the empty string is returned.
	 */
	private String getVersionName() {
		String version = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * 上传图片
	 */
	private void uploadPic() {
		// The dialog is hidden before its message changes and then shown again, so the new text
		// appears.
		loading.hide();
		loading.setMessage("正在上传图片");
		loading.setCancelable(false);
		loading.show();

		upLoadPicNum = 0;
		maxUpLoadPicNum = 0;

		// The uploaded file is a snapshot of the head ImageView as drawn, written to a fixed
		// temporary file, not the crop output at photoUri.
		File tempFile = new File(Environment.getExternalStorageDirectory(), "temp_upload.png");
		String path = null;
		// One upload per save: maxUpLoadPicNum becomes 1, and the first callback of either kind
		// leads on to the save.
		maxUpLoadPicNum++;
		path = UUtils.saveBitmapToLocal(tempFile, UUtils.viewToBitmap(ivUserIcon));
		if (path != null) {

			PutExtra extra = new PutExtra();
			extra.params = new HashMap<String, String>();
			Uri uri = Uri.fromFile(new File(path));
			// IO.UNDEFINED_KEY lets the storage service name the file; the name used in the
			// address is taken from the returned hash.
			IO.putFile(mContext, UConfig.QINIU_UPLOAD_TOKEN, IO.UNDEFINED_KEY, uri, extra, new JSONObjectRet() {

				@Override
				public void onProcess(long current, long total) {
				}

				@Override
				public void onSuccess(JSONObject resp) {
					String hash = resp.optString("hash", "");
					// A response without a hash gives the bare bucket address with nothing after
					// the slash.
					String result = "http://media-bucket.example/" + hash;
					uvo.setImage(result);
					allPicLoaded();
				}

				@Override
				public void onFailure(Exception ex) {
					// On failure the record keeps its earlier image address, but the other fields
					// are still saved.
					allPicLoaded();
				}
			});
		} else {
			// The snapshot could not be written: as with a failed upload, the other fields are saved.
			allPicLoaded();
		}
	}

	/**
	 * With maxUpLoadPicNum at 1, the first call raises upLoadPicNum from 0 to 1, and since 1 >= 1
	 * the data is saved.
	 */
	private void allPicLoaded() {
		upLoadPicNum++;
		if (upLoadPicNum >= maxUpLoadPicNum) {
			loading.hide();
			this.saveUserData();
		}
	}

	private void saveUserData() {
		// isCrop is cleared before the request, so pressing save again after a server error sends
		// the fields again without another upload.
		isCrop = false;
		loading.hide();
		loading.setMessage("数据正在保存中...");
		loading.show();
		// One try covers all four fields. Height text that doesn't parse as an integer stops it
		// there, so neither height nor weight is set, while nickname and gender are already set;
		// the request is sent either way.
		try {
			uvo.setNickname(nickname.getText().toString());
			if (gender.getText().toString().equals("男")) {
				uvo.setGender("male");
			} else if (gender.getText().toString().equals("女")) {
				uvo.setGender("female");
			}
			uvo.setHeight(Integer.valueOf(userHeight.getText().toString()));
			uvo.setWeight(Integer.valueOf(userWeight.getText().toString()));

		} catch (Exception e) {
			e.printStackTrace();
		}
		RestHttpClient.saveUserData(uvo, new OnJsonResultListener<SaveUserResult>() {

			@Override
			public void onSuccess(SaveUserResult result) {
				// A msg of 0 is success: only then is the record written to the local database and
				// oldUvo re-read from it. Any other value shows its error text and leaves the
				// database unchanged.
				if (result.msg == 0) {
					Toast.makeText(mContext, "数据修改成功!", Toast.LENGTH_SHORT).show();
					loading.hide();
					// 更新成功以后，对数据进行存储。
					DBHelper.getInstance().saveUserVo(uvo);
					oldUvo = DBHelper.getInstance().getUser();
				} else {
					Toast.makeText(mContext, ErrorCode.getCodeMsg(result.msg), Toast.LENGTH_SHORT).show();
					loading.hide();
				}
			}

			@Override
			public void onFailure(int errorCode) {
				// A transport failure always shows the message for the fixed code -100, whatever
				// errorCode was passed in.
				Toast.makeText(mContext, ErrorCode.getCodeMsg(-100), Toast.LENGTH_SHORT).show();
				loading.hide();
			}
		});
	}

}
