/*
 * Builds an app usage-limit goal from three user choices and sends it to the server. The apps come
 * back from ChooseAppActivity as a package-name list in mCheckedApps. The daily allowance is
 * either one of the preset minute values or a custom value picked in a time dialog, and
 * setConditionInfo rebuilds the summary text whenever either choice changes. The title-bar action
 * validates the name, apps and time and asks for confirmation; then onCreateAppGoal posts the
 * goal, which is saved locally only after the server returns an id.
 */
package com.velmenia.utracker.activity.goal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.stat.StatService;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.RestHttpClient;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.ChooseAppActivity;
import com.velmenia.utracker.activity.MainActivity;
import com.velmenia.utracker.activity.NewCreateGoalActivity;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.view.TopTitleBarView;
import com.velmenia.utracker.utils.UUtils;
import com.velmenia.utracker.vo.PackageNameLabelVo;

import java.util.ArrayList;
import java.util.Date;

/**
 * 应用限制目标创建
 * 
 */
public class CreateAppGoalActivity extends Activity {

	private EditText goalNameTxt;
	private TextView goalInfoTxt;
	private ImageView[] appIcons;
	private TextView[] appNames;
	private RadioGroup timeGropuBtn;
	private RadioButton moreTimeBtn;
	private View[] appLayouts;
	/**
	 * Package names picked in ChooseAppActivity; null until that screen returns a result.
	 */
	private ArrayList<String> mCheckedApps;
	private String[] packageNames;
	/**
	 * Custom allowance in minutes from the time dialog; 0 means the dialog has not set a value
	 * yet, and it becomes the goal value only when chooseTimeIndex equals moreTimeIndex.
	 */
	private int chooseTimeNum = 0;
	/**
	 * Selected radio option: -1 before any choice, which blocks creation; 0 to 2 index
	 * defaultTimes; 3 (moreTimeIndex) means the custom chooseTimeNum applies.
	 */
	private int chooseTimeIndex = -1;
	private int[] defaultTimes = { 30, 60, 90 };
	private ProgressDialog loading = null;
	private Goal goal;
	private String goalName = "";
	private final int moreTimeIndex = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_app_goal_main);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		StatService.trackBeginPage(this, "CreateAppGoalActivity");
	}

	@Override
	protected void onStop() {
		super.onStop();
		StatService.trackEndPage(this, "CreateAppGoalActivity");
	}

	/**
	 * 初始化
	 */
	private void init() {
		TopTitleBarView topbar = (TopTitleBarView) findViewById(R.id.top_bar);
		topbar.setTitle(getResources().getString(R.string.goal_type_name0));
		topbar.setActionName("创建");
		topbar.setActionButtonCallback(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCreateAppGoalHandler();
			}
		});

		loading = new ProgressDialog(this);
		goalNameTxt = (EditText) findViewById(R.id.goalNameTxt);
		goalInfoTxt = (TextView) findViewById(R.id.goalInfoTxt);
		timeGropuBtn = (RadioGroup) findViewById(R.id.timeGropuBtn);
		// The fourth radio button is the custom option, and its text is overwritten with the
		// chosen minutes after the time dialog closes.
		moreTimeBtn = (RadioButton) timeGropuBtn.getChildAt(3);
		appIcons = new ImageView[3];
		appIcons[0] = (ImageView) findViewById(R.id.appIcon0);
		appIcons[1] = (ImageView) findViewById(R.id.appIcon1);
		appIcons[2] = (ImageView) findViewById(R.id.appIcon2);

		appNames = new TextView[3];
		appNames[0] = (TextView) findViewById(R.id.appName0);
		appNames[1] = (TextView) findViewById(R.id.appName1);
		appNames[2] = (TextView) findViewById(R.id.appName2);

		appLayouts = new View[3];
		appLayouts[0] = findViewById(R.id.appLyout0);
		appLayouts[1] = findViewById(R.id.appLyout1);
		appLayouts[2] = findViewById(R.id.appLyout2);

		packageNames = new String[3];

		// goalName may be null when the launching intent carries no name, and the field then stays
		// empty for the user to fill in.
		goalName = getIntent().getStringExtra(NewCreateGoalActivity.GOAL_NAME);
		if (goalName != null && !goalName.equals("")) {
			goalNameTxt.setText(goalName);
		}

		findViewById(R.id.chooseAppLayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openChooseAppActivity();
					}
				});
		timeGropuBtn
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int index) {
						// The timeR3 case opens the time dialog instead of refreshing the summary
						// here; the summary is refreshed when that dialog closes.
						switch (index) {
						case R.id.timeR0:
							chooseTimeIndex = 0;
							setConditionInfo();
							break;
						case R.id.timeR1:
							chooseTimeIndex = 1;
							setConditionInfo();
							break;
						case R.id.timeR2:
							chooseTimeIndex = 2;
							setConditionInfo();
							break;
						case R.id.timeR3:
							chooseTimeIndex = 3;
							openChooseTime();
							break;
						}
					}
				});
	}

	/**
	 * 打开选择应用界面
	 */
	private void openChooseAppActivity() {
		Intent chooseApp = new Intent(this, ChooseAppActivity.class);
		// Hands over the current selection, which is null before the first pick, under the same
		// "apps" key that onActivityResult reads back.
		chooseApp.putStringArrayListExtra("apps", mCheckedApps);
		startActivityForResult(chooseApp, UConfig.RESULT_CHOOSE_APP);
	}

	/**
	 * 设置选择后的应用
	 */
	private void setChooseApp() {

		if (mCheckedApps != null) {
			// Fills the three fixed slots. Each slot is first reset to the add icon with an empty
			// name, then given the icon and label of the app at that position if the list is long
			// enough, so apps past the third are not shown. With an empty list the summary is not
			// refreshed here.
			for (int i = 0; i < appIcons.length; i++) {
				appIcons[i].setImageResource(R.drawable.add_norma_btn);
				appNames[i].setText("");
				if (i < mCheckedApps.size()) {
					String pname = mCheckedApps.get(i);
					appIcons[i].setImageDrawable(UUtils.getPackageIconDrawable(
							this, pname));
					appNames[i]
							.setText(UUtils.getPackageLabel(pname, this));
					setConditionInfo();
				}
			}
		}
	}

	/**
	 * 打开选择时长
	 */
	private void openChooseTime() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		View view = LayoutInflater.from(this).inflate(R.layout.choose_time_0,
				null);
		final TextView txt = (TextView) view.findViewById(R.id.txt);
		final TextView txt1 = (TextView) view.findViewById(R.id.txt1);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		// On first open the picker starts at 2:00; later it reopens at the last custom value, e.g.
		// 150 minutes shows hour 2 and minute 30.
		if (chooseTimeNum == 0) {

			timePicker.setCurrentHour(2);
			timePicker.setCurrentMinute(0);
		} else {
			timePicker.setCurrentHour((int) Math.floor(chooseTimeNum / 60));
			timePicker.setCurrentMinute(chooseTimeNum % 60);
		}
		txt.setText(timePicker.getCurrentHour() + "小时"
				+ timePicker.getCurrentMinute() + "分钟");
		// Stores the starting value at once, so closing without touching the picker still records
		// it (120 minutes on first open).
		chooseTimeNum = (timePicker.getCurrentHour() * 60 + timePicker
				.getCurrentMinute());
		txt1.setText("合计：" + chooseTimeNum + "分钟");
		timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hour,
							int minute) {
						txt.setText(hour + "小时" + minute + "分钟");
						chooseTimeNum = (hour * 60 + minute);
						txt1.setText("合计：" + chooseTimeNum + "分钟");
					}
				});
		dlg.setContentView(view);
		// Back-press cancel and the close button apply the same update, so the chosen time is kept
		// either way; a picker set to 0:00 falls back to 120 minutes.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (chooseTimeNum == 0)
					chooseTimeNum = 120;
				moreTimeBtn.setText(chooseTimeNum + "分钟");
				setConditionInfo();
			}
		});
		view.findViewById(R.id.closeBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (chooseTimeNum == 0)
							chooseTimeNum = 120;
						moreTimeBtn.setText(chooseTimeNum + "分钟");
						setConditionInfo();
						dlg.dismiss();
					}
				});
	}

	/**
	 * 设置描述信息
	 */
	private void setConditionInfo() {
		// Builds the summary as "使用" plus each non-null app label followed by a comma, then the
		// total. For example, apps A and B with the 60-minute option give "使用A,B,合计60分钟". Without
		// a time choice only the app part is shown.
		String str = "使用";
		if (mCheckedApps != null) {
			for (int i = 0; i < mCheckedApps.size(); i++) {
				if (mCheckedApps.get(i) != null) {
					str += UUtils.getPackageLabel(mCheckedApps.get(i), this)
							+ ",";
				}
			}
		} else {
			str += "未知应用";
		}
		if (chooseTimeIndex >= 0) {
			if (chooseTimeIndex == moreTimeIndex) {
				str += "合计" + chooseTimeNum + "分钟";
			} else {
				str += "合计" + defaultTimes[chooseTimeIndex] + "分钟";
			}
		}
		goalInfoTxt.setText(str);
	}

	/**
	 * 创建应用限制目标
	 */
	private void onCreateAppGoalHandler() {
		// Checks run in the order name, apps, time; each failure shows a toast and stops before
		// the confirmation dialog.
		if (goalNameTxt.getText().toString().equals("")) {
			Toast.makeText(this, "请输入目标名称!", Toast.LENGTH_LONG).show();
			return;
		}
		if (mCheckedApps != null && mCheckedApps.size() > 0) {
			if (chooseTimeIndex < 0) {
				Toast.makeText(this, "请选择使用时间!", Toast.LENGTH_LONG).show();
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				String str = "创建成功后无法再修改!确定要创建目标:"
						+ goalNameTxt.getText().toString() + "吗?";
				dialog.setTitle("创建目标").setIcon(null).setMessage(str)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// onCreateAppGoal relies on the checks above: mCheckedApps is
								// non-empty and chooseTimeIndex is at least 0 when it runs.
								onCreateAppGoal();
								dialog.cancel();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
			}
		} else {
			Toast.makeText(this, "请至少选择一款应用!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 创建应用限制目标
	 */
	private void onCreateAppGoal() {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();

		// Serialises the selection as a JSON array of package-name and label pairs, which is
		// stored in the goal's extra field.
		PackageNameLabelVo[] wrapper = new PackageNameLabelVo[mCheckedApps
				.size()];
		for (int i = 0; i < mCheckedApps.size(); i++) {
			wrapper[i] = new PackageNameLabelVo();
			wrapper[i].packageName = mCheckedApps.get(i);
			wrapper[i].labelName = UUtils.getPackageLabel(mCheckedApps.get(i),
					this);
		}

		goal = new Goal();
		goal.setName(goalNameTxt.getText().toString());
		goal.setType(UConfig.GOAL_TYPE_APP);
		goal.setCreatedDate(new Date());
		// value2 carries the daily allowance in minutes, taken from the custom value or from the
		// preset array.
		if (chooseTimeIndex == moreTimeIndex) {
			goal.setValue2(chooseTimeNum);
		} else {
			goal.setValue2(defaultTimes[chooseTimeIndex]);
		}
		goal.setExtra(gson.toJson(wrapper, PackageNameLabelVo[].class));
		loading.setMessage("正在创建中...");
		// The user cannot dismiss the progress dialog, so the screen stays blocked until one of
		// the callbacks hides it.
		loading.setCancelable(false);
		loading.show();
		RestHttpClient.createGoal(goal, new OnJsonResultListener<Integer>() {
			@Override
			public void onSuccess(Integer gid) {
				loading.hide();
				finish();
				Intent myIntent = new Intent(CreateAppGoalActivity.this,
						MainActivity.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				CreateAppGoalActivity.this.startActivity(myIntent);
				if (goal != null) {
					goal.setGoalId(gid);
					if (goal.getColor() == 0) {
						UUtils.randomGoalColor(goal);
					}
					DBHelper.getInstance().addGoal(goal);
					UUtils.moveGoalToTop(goal);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				// On failure the screen stays open with its inputs, so the user can press create
				// again.
				loading.hide();
				ErrorCode.showErrorMsg(CreateAppGoalActivity.this, errorCode);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);

		// The switch is on the result code, compared with RESULT_CHOOSE_APP; a null result Intent
		// keeps the previous selection.
		switch (resultCode) {
		case UConfig.RESULT_CHOOSE_APP:
			if (result != null) {
				mCheckedApps = result.getStringArrayListExtra("apps");
				setChooseApp();
			}
			break;
		default:
			break;
		}
	}
}
