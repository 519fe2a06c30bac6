/*
 * Holds app-wide constants and mutable static state shared across screens: server addresses,
 * timing intervals, result codes, image-loader presets, goal and app type ids, and UI toggles.
 * Final fields are fixed values. The non-final statics, such as isLogin, UUID, QINIU_UPLOAD_TOKEN,
 * screen size, chooseDate and the typefaces, are assigned at runtime and read globally. The
 * intervals are written as products in milliseconds, and RECONNECT_GAP is the delay USocket waits
 * before retrying its socket.
 */
package com.velmenia.utracker;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;
import java.util.Map;

public class UConfig {
	
	public static Boolean isLogin = false;
	public static String ROLE_STRING = "";
	public static int smsAuthCodeTime = 90;
	public static int moneyToUbi = 10;
	public static String Ubi = "积分";
	public static Boolean showMsgTag = false;
	public static int MAX_MONEY_POINT = 40;

	//UNI CODE
	public static String UUID = null;
	public static final String DEBUG_TAG = "UTRACKER";
	
	//BASE URL
	public static final String BASE_URL = "http://s1.apphost.example/gamecenter/public/index.php";

	public static final String DEBUG_BASE_URL = "http://s1.apphost.example/gamecenter/public/index.php";
	
	public static final int HTTP_TIMEOUT = 6000;
	
	/**
	 * 3600 * 1000 = 3,600,000 ms, which is one hour. The no-activity gap below is three hours, or
	 * 10,800,000 ms, which still fits in an int before widening to long.
	 */
	public static final long TIMELINE_GAP = 3600 * 1000;
	public static final long TIMELINE_NO_ACTIVITY_GAP = 3600 * 3 * 1000;
	/**
	 * Unlike its neighbours this value has no * 1000 factor, so it is not in the same millisecond
	 * form as the gaps above.
	 */
	public static final long TIMELINE_SINGLE_APP_DURATION = 600;

	//GAP TIME
	public static final long UPLOAD_STATS_INTERVAL = 300 * 1000;
	/**
	 * 120 * 1000 = 120,000 ms, which is two minutes. The stats upload interval above is 300,000
	 * ms, which is five minutes.
	 */
	public static final long PRIVATE_MESSAGE_GAP = 120 * 1000;
	
	/**
	 * 60,000 ms: USocket posts its reconnect Runnable with this delay after a failed connect or a
	 * closed socket.
	 */
	public static final long RECONNECT_GAP = 60 * 1000;
	
	public static final long STEP_COUNTER_GAP = 300;
	
	//qiniu
	public static final String QINIU_BUCKET_NAME = "timeplus";
	public static final String QINIU_DOMAIN = "timeplus.qiniudn.com";

	/**
	 * Null until assigned at runtime, so any reader has to handle the case where no upload token
	 * has been set yet.
	 */
	public static String QINIU_UPLOAD_TOKEN = null;

	public static String SRC_FILE_HEAD = "file://";
	public static final String SHARE_URL_HEADER = "http://sharehost.example/cn/share.html?k=";

	//RESULT TYPE
	public static final int RESULT_LOAD_IMAGE = 1;
	/**
	 * The result codes run from 1 to 12 and no two are alike, so a new code needs an unused value.
	 */
	public static final int RESULT_CAMERA_IMAGE = 2;
	public static final int RESULT_CLIP_IMAGE = 3;
	public static final int RESULT_LOGIN_MSG = 4;
	public static final int RESULT_QR_CODE = 5;
	public static final int RESULT_EDIT_TXTINFO = 6;
	public static final int RESULT_DELETE_GOAL = 7;
	public static final int RESULT_CHOOSE_GOAL = 8;
	public static final int RESULT_UPDATE_POST = 9;
	public static final int RESULT_CHOOSE_APP = 10;
	public static final int RESULT_GOAL_ADD_COMMON = 11;
	public static final int RESULT_GOAL_CANCAL_COMMON = 12;
	
	//手机图片,头像的大小
	public static final int PHOTO_SIZE = 1080;
	public static final int PORTRAIT_SIZE = 200;

	public static final int COMMUNITY_STATIC_GOAL_ID = 1000;
	
	public static final String URL_ASSETES_USER_HEAD = "userIcon/";
	public static final String IMAGE_HEADER = System.getProperty("utracker.image_host", "http://g.apphost.example");

	/**
	 * Both default to 0 until the measured screen size is assigned.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	public static Date chooseDate = null;
	
	/**
	 * Uses memory and disk caching, RGB_565 bitmaps at 2 bytes per pixel instead of 4 for
	 * ARGB_8888, and integer subsampling via IN_SAMPLE_INT. default_pic is shown both while
	 * loading and on failure.
	 */
	public static final DisplayImageOptions attachedImgLoaderOptions = new DisplayImageOptions.Builder()
    .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnLoading(R.drawable.default_pic)
    .showImageOnFail(R.drawable.default_pic).build();
	
	/**
	 * RoundedBitmapDisplayer takes a corner radius in pixels: 12 here, 5 for small user icons and
	 * 3 for locations. userIconLoaderOptions is stretched without rounding.
	 */
	public static final DisplayImageOptions gameIconLoaderOptions = new DisplayImageOptions.Builder()
    .cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(12)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	
	public static final DisplayImageOptions userIconLoaderOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
		    .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	
	public static final DisplayImageOptions userSmallIconLoaderOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
		    .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new RoundedBitmapDisplayer(5)).build();
	
	/**
	 * Caches on disk only, with no memory cache, placeholder or scale type, so the library
	 * defaults apply.
	 */
	public static final DisplayImageOptions imgOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
		    .cacheOnDisc(true).build();
	
	public static final DisplayImageOptions locationLoaderOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
		    .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(3)).build();
	
	//目标分类定义
	public static final int GOAL_TYPE_APP = 0; //应用目标
	public static final int GOAL_TYPE_CATEGORY = 1; //通用目标
	public static final int GOAL_TYPE_LOCATION = 2; //位置目标
	public static final int GOAL_TYPE_STEPS = 3; //步数目标
	public static final int GOAL_TYPE_MANUAL = 4; //手动目标
	public static final int GOAL_TYPE_PIC = 5; //照片目标
	public static final int GOAL_TYPE_DISTANCE = 6; //跑步目标
	/**
	 * No goal type uses 7, because the numbering jumps from 6 to 8.
	 */
	public static final int GOAL_TYPE_INSTALL = 8; //安装卸载目标
	public static final int GOAL_TYPE_PHONE_TIMES = 9; //手机解锁次数目标
	public static final int GOAL_TYPE_QR_CODE = 10; //二维码目标
	public static final int GOAL_TYPE_REST_GETUP = 11; //小睡目标
	public static final int GOAL_TYPE_PIC_AND_TEXT = 12;
	public static final int GOAL_TYPE_TODO = 13;
	public static final int GOAL_TYPE_VOTE = 14;
	
	//目标是否参与修改
	public static final int GOAL_MODIFIER_EVERY_DAY = 0; //每日都会修改
	public static final int GOAL_MODIFIER_EVERY_WEEK = 1; //每周计算的目标
	
	//定义目标的状态
	public static final int GOAL_STATE_NO_JOIN = 0; //未加入
	public static final int GOAL_STATE_JOINING = 1; //加入未完成
	public static final int GOAL_STATE_JOIN_UNACHIEVE = 2; //加入未完成
	public static final int GOAL_STATE_JOIN_ACHIEVE = 3; //加入已完成
	public static final int GOAL_STATE_JOIN_ACHIEVEING = 4;
	
	public static Map<Integer,String> appTypeNameMap = null;
	
	//应用类别
	public static final int APP_TYPE_DEFAULT = -1;
	/**
	 * Categories start at 1, APP_TYPE_DEFAULT above is -1, and no category uses 0.
	 */
	public static final int APP_TYPE_BOOK = 1;
	public static final int APP_TYPE_PLAY = 2;
	public static final int APP_TYPE_GAME = 3;
	public static final int APP_TYPE_SNS = 4;
	public static final int APP_TYPE_BUY = 5;
	public static final int APP_TYPE_WORK = 6;
	public static final int APP_TYPE_STUDY = 7;
	public static final int APP_TYPE_OTHER = 8;
	
	/**
	 * Only the "all" filter flag starts true, and the other five start false.
	 */
	public static boolean TOP_CELL_ALL_STATUS = true;
	public static boolean TOP_CELL_APP_STATUS = false;
	public static boolean TOP_CELL_GOAL_STATUS = false;
	public static boolean TOP_CELL_STEPS_STATUS = false;
	public static boolean TOP_CELL_PIC_STATUS = false;
	public static boolean TOP_CELL_LOCATION_STATUS = false;
	
	public static String USER_TOP_CELL_TEXT = "记录经历，创建习惯，改变生活";
	
	public static int[] colors = {-1171167,-804096,-27136,-8209152,-14958409,-16741633,-4563989,-715358,-8453889,-526563,-16716683,-16742219};
	/**
	 * The first id, 10000, equals GOAL_NOT_DELETE_ID.
	 */
	public static int[] defaultGoals = {10000 , 10080 , 10077 , 10182 , 10065};
	
	/**
	 * The ids are distinct, and Android replaces a posted notification only when a new one reuses
	 * the same id.
	 */
	public static final int NOTIFICATION_CHAT_MESSAGE_ID = 10000;
	public static final int NOTIFICATION_GOAL_MESSAGE_ID = 10001;
	
	public static final String NO_ACTIVITY_FAKE_PACKAGE_NAME = "NO_ACTIVITY_FAKE_PACKAGE_NAME";
	public static final long APP_STAT_MIN_DURATION = 3;
	
	//时间线类型
	public static final int TIMELINE_POST_TYPE_ALL = 0;
	public static final int TIMELINE_POST_TYPE_ACHIEVED = 1;
	public static final int TIMELINE_POST_TYPE_PIC = 2;
	public static final int TIMELINE_POST_TYPE_TEXT = 3;
	public static final int TIMELINE_POST_TYPE_INFO = 4;
	
	public static final int TYPE_ACHIEVEMENT = 1000;
	public static final int TYPE_NORMAL_POST = 1001;
	public static final int TYPE_POLL_POST = 1002;
	
	public static final int GOAL_NOT_DELETE_ID = 10000;
		
	public static final int SAME_LOCATION_LIMIT = 500;
	
	/**
	 * Index 0 is Sunday. A java.util.Calendar DAY_OF_WEEK value, which is 1 for Sunday and 7 for
	 * Saturday, needs 1 subtracted before indexing, and weekDesc below uses the same order.
	 */
	public static String[] weekDesc1 = {"日","一","二","三","四","五","六"};
	public static String[] weekDesc = {"周日","周一","周二","周三","周四","周五","周六"};


	public static int adminUid = 361;
	
	/**
	 * All three start null and stay null until assigned.
	 */
	public static Typeface tf1 = null;
	public static Typeface tf2 = null;
	public static Typeface tf3 = null;
	
	/**
	 * 5000 ms, which is five seconds.
	 */
	public static final long PLAZA_AUTO_ROTATE_INTERVAL = 5000;
	
	public static final int INSTALL_RECORD_TYPE_INSTALL = 0;
	public static final int INSTALL_RECORD_TYPE_UNINSTALL = 1;

	public static final String APP_SHARE_LINK = "http://s1.apphost.example/gamecenter/public/index.php/shareapp";
	public static final String activity_notice_url0 = "http://mp.weixin.qq.com/s?__biz=MzA4NDkwNjYwMg==&mid=200653764&idx=1&sn=46d3f1dee7d87b061ae7223aa433145d#rd";
	public static final String help_string = "http://mp.weixin.qq.com/s?__biz=MzA4NDkwNjYwMg==&mid=200615313&idx=1&sn=2177c5fa15e7b7e93ef80ee22e47e606#rd";
	public static final String ubi_info_string = "http://mp.weixin.qq.com/s?__biz=MzA4NDkwNjYwMg==&mid=200664671&idx=1&sn=7c006635425af116b4f10f111f83c640#rd";

	/**
	 * The limit of twenty goals matches the -1005 message in ErrorCode, and the limit of three
	 * apps matches the -105 message.
	 */
	public static int SHOW_GOAL_MAX = 20;
	public static int CHOOSE_APP_MAX = 3;

	public static String SHARED_SUMMARY_UI = "SHARED_SUMMARY_UI";
	public static String SHARED_ONE_ALERT_0 = "SHARED_ONE_ALERT_0";
	public static String SHARED_SYS_SETTING = "SHARED_SYS_SETTING";
	
	public static final double KAL_LV = 0.047;

	public static String JOIN_US_URL = "http://apphost.example/cn/?page_id=11";

	public static String JOIN_WEB_GAME_URL = "http://g.webgamehost.example/index/index.html";

	public static final String help_activity_url = "http://mp.weixin.qq.com/s?__biz=MzA4NDkwNjYwMg==&mid=200664819&idx=1&sn=76d1c7fcbfd82c97080c0ef5cd3e0a06#rd";

}
