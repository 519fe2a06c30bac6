/*
 * Static helpers that read through the DBHelper singleton, system services and the content
 * resolver; the only shared state is one Random, fixed lookup tables and the device id cached in
 * UConfig.UUID by getUUid. Usage statistics arrive as AppStat rows, each a start Date plus a
 * duration in seconds, and become totals, weekly arrays, per-package summaries and sorted lists of
 * distinct days. getNoActivityStatistics and getSegmentedTimeLineItems both walk those rows in
 * start order via BY_START and treat a long gap after the latest end seen as rest.
 * getSegmentedTimeLineItems then adds places thinned by getUniqueLocations, step counts and goal
 * records, and sorts everything into one newest-first list. The goal helpers turn server goals
 * into local ones, give them random colors and rewrite stored positions so a chosen goal sorts
 * first.
 */
package com.velmenia.utracker.utils;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velmenia.utracker.BuildConfig;
import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.ErrorCode;
import com.velmenia.utracker.R;
import com.velmenia.utracker.UConfig;
import com.velmenia.utracker.activity.HomepageActivity;
import com.velmenia.utracker.activity.OtherHomepageActivity;
import com.velmenia.utracker.dao.AppLabel;
import com.velmenia.utracker.dao.AppLocation;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.dao.StepCounter;
import com.velmenia.utracker.dao.UserTable;
import com.velmenia.utracker.goal.GoalFactory;
import com.velmenia.utracker.interfaces.MyAsyncHttpResponseHandler;
import com.velmenia.utracker.interfaces.OnJsonResultListener;
import com.velmenia.utracker.ui.item.UserTopCellView;
import com.velmenia.utracker.vo.AppDateVo;
import com.velmenia.utracker.vo.AppTotalStatVo;
import com.velmenia.utracker.vo.GoalVo;
import com.velmenia.utracker.vo.IVo;
import com.velmenia.utracker.vo.ImageInfoVo;
import com.velmenia.utracker.vo.PhoneVo;
import com.velmenia.utracker.vo.TimeLineVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The app's shared helpers: screen units, input checks, network, bitmaps, packages, and the
 * statistics, locations and goals that the time line and the goal screens are built from.
 * Durations are in seconds, distances in metres.
 */
public class UUtils {

    /**
     * One generator shared by both randomGoalColor overloads.
     */
    private static final Random random = new Random();

    /**
     * Indexed directly by goal type in getGoalTypeStr, so each entry's position is its type
     * number; the empty entry holds type 7's place so that types 8 to 14 keep their numbers.
     */
    private static final String[] GOAL_TYPE_NAMES = {"记录应用使用时间", "记录应用类别使用时间", "到达地点",
            "记录步数", "点击签到", "拍照", "记录移动距离", "", "安装应用", "记录手机使用时间", "扫描二维码",
            "按时起床", "发图文", "TODO签到", "投票"};

    /**
     * Twelve entries, fewer than the goal type names; colorResIdFromGoalType wraps types past the
     * end, so type 13 shares type 1's color.
     */
    private static final int[] GOAL_TYPE_COLORS = {R.color.goal_color_0, R.color.goal_color_1,
            R.color.goal_color_2, R.color.goal_color_3, R.color.goal_color_4, R.color.goal_color_5,
            R.color.goal_color_6, R.color.goal_color_7, R.color.goal_color_8, R.color.goal_color_9,
            R.color.goal_color_10, R.color.goal_color_11};

    /**
     * Orders by start Date ascending. Both gap scans depend on this order, because each compares a
     * use's start only with the latest end seen before it.
     */
    private static final Comparator<AppStat> BY_START = new Comparator<AppStat>() {
        @Override
        public int compare(AppStat a, AppStat b) {
            return a.getStart().compareTo(b.getStart());
        }
    };

    // ------------------------------ device, user and network ------------------------------

    /**
     * The device's id. On the first start it is made, and a user row holding it is stored, so
     * that UserRegisterProxy.userLogin registers this device as a guest.
     */
    public static String getUUid() {
        // UConfig.UUID is the process-wide cache; once it is set, neither the database nor the
        // UUID generator is touched again.
        if (UConfig.UUID == null) {
            UserTable user = DBHelper.getInstance().getUser();
            // No stored user row means a first start: a random UUID is made and written in a new
            // row, so later starts read the same id back.
            if (user == null) {
                user = new UserTable();
                user.setUuid(UUID.randomUUID().toString());
                DBHelper.getInstance().createNewUserVo(user);
            }
            // When a row already exists, its stored uuid is reused unchanged.
            UConfig.UUID = user.getUuid();
        }
        return UConfig.UUID;
    }

    public static boolean isOwner(int userId) {
        UserTable user = DBHelper.getInstance().getUser();
        // True only when a user row exists, it has a server user id, and that id equals userId; a
        // row without a user id is never the owner.
        return user != null && user.getUserId() != null && user.getUserId() == userId;
    }

    /**
     * Opens the user's home page: one's own (also for -1) or another user's.
     */
    public static void changeToUserHomeActivity(Context context, int userId) {
        Intent intent;
        // -1 stands for the current user and skips the isOwner lookup.
        if (userId == -1 || isOwner(userId)) {
            intent = new Intent(context, HomepageActivity.class);
            Integer own = DBHelper.getInstance().getUser().getUserId();
            // The uid extra is a String on both pages; for one's own page it is null while the
            // stored row has no server user id yet.
            intent.putExtra("uid", own == null ? null : own.toString());
        } else {
            intent = new Intent(context, OtherHomepageActivity.class);
            intent.putExtra("uid", Integer.toString(userId));
        }
        context.startActivity(intent);
    }

    /**
     * A copy of the user row; to is not changed.
     */
    public static UserTable copyUserVo(UserTable from, UserTable to) {
        // Copies every field through the constructor in its parameter order; a field added to
        // UserTable has to be passed here as well to be carried over.
        return new UserTable(from.getId(), from.getUserId(), from.getAccount(), from.getPassword(),
                from.getNickname(), from.getGender(), from.getSign(), from.getImage(), from.getBackground(),
                from.getUuid(), from.getActive(), from.getLoginState(), from.getEncrypt(), from.getHeight(),
                from.getWeight(), from.getPhone(), from.getSinaUid(), from.getTencentOpenId(), from.getSessionToken());
    }

    public static boolean checkNetContent(Context context) {
        // getActiveNetworkInfo returns null when no network is active, so the null check has to
        // come before isConnected.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Connected mobile data or any other non-Wi-Fi type gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Asks BuildConfig.UPDATE_VERSION_URL for the latest version, whose data is {"versionCode",
     * "versionName", "url", "info"}, and offers a newer one. Otherwise it tells so only when
     * showResult is set.
     */
    public static void checkUpdateVersion(final Context context, final boolean showResult) {
        // The request returns at once and the listener runs later, so context is used after this
        // method has returned and must still be able to show a dialog or toast then.
        new AsyncHttpClient().get(BuildConfig.UPDATE_VERSION_URL, new MyAsyncHttpResponseHandler<JsonObject>(new OnJsonResultListener<JsonObject>() {
            @Override
            public void onSuccess(JsonObject version) {
                // Compares the reply's integer versionCode with the running build's; an equal or
                // lower code counts as up to date.
                if (version.get("versionCode").getAsInt() > BuildConfig.VERSION_CODE) {
                    // Read before building the dialog so the click listener can capture it as a
                    // final local.
                    final String url = version.get("url").getAsString();
                    new AlertDialog.Builder(context).setTitle("发现新版本" + version.get("versionName").getAsString())
                            .setMessage(version.get("info").getAsString())
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_VIEW on the url hands the download to whichever app
                                    // handles that url.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                }
                            }).setNegativeButton("取消", null).show();
                } else if (showResult) {
                    Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // A background check stays silent on failure; only a check with showResult set
                // reports the error code.
                if (showResult) {
                    ErrorCode.showErrorMsg(context, errorCode);
                }
            }
        }, JsonObject.class));
    }

    public static ArrayList<PhoneVo> getPhoneContacts(Context context) {
        ArrayList<PhoneVo> list = new ArrayList<PhoneVo>();
        // Each row of this uri is one phone number, so a contact with several numbers gives
        // several PhoneVo entries; a null cursor gives an empty list.
        Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                PhoneVo vo = new PhoneVo();
                // Column indexes follow the projection order: 0 is NUMBER, 1 is DISPLAY_NAME.
                vo.phoneNumber = c.getString(0);
                vo.phoneName = c.getString(1);
                list.add(vo);
            }
            c.close();
        }
        return list;
    }

    // ------------------------------ input checks ------------------------------

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean phoneFormat(String s) {
        // matches needs the whole string to fit, so 12345678901 passes while 12 digits, spaces or
        // a leading + fail.
        return s.matches("1\\d{10}");
    }

    /** Printable ASCII only, no spaces. */
    public static boolean pwFormat(String s) {
        // The range 0x21 to 0x7E runs from '!' to '~', so a space (0x20), a tab or any non-ASCII
        // letter fails, and the + rejects an empty string.
        return s.matches("[\\x21-\\x7E]+");
    }

    public static boolean emailFormat(String s) {
        return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** Digits only, few enough for Integer.valueOf. */
    public static boolean judgeNumber(String s) {
        // At most 9 digits keeps the value at or below 999999999, under Integer.MAX_VALUE of
        // 2147483647, so Integer.valueOf cannot overflow; 10 digits, a sign or an empty string
        // fail.
        return s.matches("\\d{1,9}");
    }

    // ------------------------------ views and bitmaps ------------------------------

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest for positive values: 10 dp at density 2.75
        // is 27.5 + 0.5, which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        // Same rounding in the other direction: 28 px at density 2.75 is 10.18 + 0.5, cast to 10
        // dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean closeEnough(float a, float b) {
        // Absolute tolerance of 0.001 regardless of magnitude: 1.0005 and 1.0 count as equal,
        // 1.002 and 1.0 do not.
        return Math.abs(a - b) < 0.001f;
    }

    /** Two digits, e.g. 7 gives "07". */
    public static String convertNumToTime(int n) {
        // Only pads to a width of two: 123 stays "123" and -7 gives "-7".
        return String.format("%02d", n);
    }

    public static void hideSoftInput(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void copyToClipboard(Context context, String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
    }

    /** A short press-in of the view. */
    public static void buttonOnClickAnimation(Context context, View view) {
        // Scales to 90 percent about the view's centre, 0.5 of its own width and height.
        ScaleAnimation anim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(100);
        // One reverse repeat plays the shrink and then the return, 200 ms in all, so the view ends
        // at full size.
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        view.startAnimation(anim);
    }

    /** A url without a host is on UConfig.IMAGE_HEADER. */
    public static void setUserIcon(Context context, ImageView view, String url) {
        // A null or empty url leaves the view showing whatever it had before.
        if (url != null && !url.equals("")) {
            // Any url starting with http, https included, is loaded as is; any other gets
            // UConfig.IMAGE_HEADER prefixed before loading.
            ImageLoader.getInstance().displayImage(url.startsWith("http") ? url : UConfig.IMAGE_HEADER + url, view, UConfig.userIconLoaderOptions);
        }
    }

    public static void setUserIcon(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }

    public static Bitmap viewToBitmap(View view) {
        // The view must be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** FileUtil.writeImage at full quality (PNG for a .png name); the path, or null when not written. */
    public static String saveBitmapToLocal(File file, Bitmap bitmap) {
        // The quality of 100 matters only for JPEG; compress ignores it for PNG.
        return FileUtil.writeImage(bitmap, file.getAbsolutePath(), 100) ? file.getAbsolutePath() : null;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned rather than a new one, so recycling the result
            // also empties the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Color and shape drawables report -1 as intrinsic size; Math.max(1, ...) turns that into
        // a 1 by 1 bitmap the drawable fills.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set before draw, or the drawable would draw into its empty default bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the 100 is ignored and any transparency survives in the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The file path behind a file: or content: uri. */
    public static String formatUri(Context context, Uri uri) {
        // Only content uris go through the resolver; a file uri, or any other scheme, returns its
        // path part directly.
        if ("content".equals(uri.getScheme())) {
            String path = null;
            Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (c != null) {
                // No matching row, or a null cursor, leaves path null.
                if (c.moveToFirst()) {
                    path = c.getString(0);
                }
                c.close();
            }
            return path;
        }
        return uri.getPath();
    }

    /** The photos taken on the day of date, oldest first. */
    public static List<ImageInfoVo> getImagesAtDay(Context context, Date date) {
        List<ImageInfoVo> images = new ArrayList<ImageInfoVo>();
        // The window is from the start of date's day up to, not including, the start of the next,
        // in milliseconds like DATE_TAKEN.
        long from = DateUtil.getStartOfDay(date).getTime();
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(from);
        // Adding one calendar day rather than a fixed 86400000 ms keeps the window right on a
        // daylight-saving day.
        to.add(Calendar.DAY_OF_MONTH, 1);
        // The bounds go in as selection arguments, and the DATE_TAKEN ascending sort order gives
        // the oldest-first result.
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN},
                MediaStore.Images.Media.DATE_TAKEN + " >= ? AND " + MediaStore.Images.Media.DATE_TAKEN + " < ?",
                new String[]{Long.toString(from), Long.toString(to.getTimeInMillis())}, MediaStore.Images.Media.DATE_TAKEN + " ASC");
        if (c != null) {
            while (c.moveToNext()) {
                ImageInfoVo vo = new ImageInfoVo();
                // Column indexes follow the projection: 0 is _ID, 1 is DATA, 2 is DATE_TAKEN.
                vo.imageId = c.getString(0);
                vo.imagePath = c.getString(1);
                vo.dateTaken = c.getLong(2);
                images.add(vo);
            }
            c.close();
        }
        return images;
    }

    /** A static map picture of one place, longitude first. */
    public static String createStaticMapUrl(double lon, double lat) {
        // Defaults: zoom 15 and a 600 by 300 picture.
        return createStaticMapUrl(lon, lat, 15, 600, 300);
    }

    public static String createStaticMapUrl(double lon, double lat, int zoom, int width, int height) {
        // The same lon,lat string, six decimals each, places both the map centre and the marker.
        String location = String.format("%.6f,%.6f", lon, lat);
        // Each side is capped at 1024, so a 2000 by 300 request asks for 1024*300.
        return "http://restapi.amap.com/v3/staticmap?location=" + location + "&zoom=" + zoom + "&size="
                + Math.min(width, 1024) + "*" + Math.min(height, 1024) + "&markers=mid,,A:" + location;
    }

    // ------------------------------ packages ------------------------------

    /** The installed app's label, else the one saved in AppLabel, else the package name. */
    public static String getPackageLabel(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which is what routes to the saved label.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            AppLabel label = DBHelper.getInstance().getAppLabel(packageName);
            return label != null ? label.getLabelName() : packageName;
        }
    }

    /** The installed app's icon, else the one saved in AppLabel, else the default icon. */
    public static Drawable getPackageIconDrawable(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            AppLabel label = DBHelper.getInstance().getAppLabel(packageName);
            // Saved icon bytes are decoded as an image; when they do not decode, decodeByteArray
            // gives null and the drawable holds no bitmap.
            if (label != null && label.getIconData() != null) {
                byte[] data = label.getIconData();
                return new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
            }
            return pm.getDefaultActivityIcon();
        }
    }

    public static void displayPackageIcon(Context context, String packageName, ImageView view) {
        // Goes through the same fallbacks, so an uninstalled package still gets a drawable.
        view.setImageDrawable(getPackageIconDrawable(context, packageName));
    }

    /**
     * Boxed, but only true or false is returned: an unknown package lands in the catch as false.
     */
    public static Boolean isInstallApp(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ------------------------------ lists ------------------------------

    /** Drops repeated elements, keeping the first of each in order. */
    public static <T> List<T> removeDuplicateWithOrder(List<T> list) {
        // Uses T's equals and hashCode, so [b, a, b, c, a] becomes [b, a, c]; the input list is
        // left unchanged.
        return new ArrayList<T>(new LinkedHashSet<T>(list));
    }

    public static <T> List<T> objectListToArray(T[] input) {
        // Arrays.asList is fixed in size; copying it into an ArrayList gives a list that can grow.
        return new ArrayList<T>(Arrays.asList(input));
    }

    // ------------------------------ app statistics ------------------------------

    public static long calculateTotalTime(List<AppStat> stats) {
        // A sum of durations in seconds; an empty list gives 0.
        long total = 0;
        for (AppStat stat : stats) {
            total += stat.getDuration();
        }
        return total;
    }

    public static long calculateTotalStepsAtDate(Date date) {
        long total = 0;
        // Adds up the step counts of each counter row DBHelper returns for date.
        for (StepCounter sc : DBHelper.getInstance().getSteps(date, false)) {
            total += sc.getSteps();
        }
        return total;
    }

    /**
     * Rest: each gap longer than UConfig.TIMELINE_NO_ACTIVITY_GAP between the end of one use and
     * the start of the next. userCount counts them, userTimes adds them up.
     */
    public static AppDateVo getNoActivityStatistics(List<AppStat> stats) {
        AppDateVo vo = new AppDateVo();
        // Sorts a copy, so the caller's list keeps its order.
        List<AppStat> sorted = new ArrayList<AppStat>(stats);
        Collections.sort(sorted, BY_START);
        // 0 means no use seen yet, so the first use can never open a gap.
        long lastEnd = 0;
        for (AppStat stat : sorted) {
            long start = stat.getStart().getTime();
            // The gap is compared in milliseconds but stored in seconds: an end at 10:00:00 and a
            // next start at 10:40:00 give 2400000 ms, and if that is over the limit, userCount
            // grows by 1 and userTimes by 2400.
            if (lastEnd > 0 && start - lastEnd > UConfig.TIMELINE_NO_ACTIVITY_GAP) {
                vo.userCount++;
                vo.userTimes += (start - lastEnd) / 1000;
            }
            // Taking the max keeps a long use that encloses later short ones as the end; otherwise
            // a short use inside it would pull lastEnd back and fake a gap. Durations are seconds,
            // hence the factor 1000.
            lastEnd = Math.max(lastEnd, start + stat.getDuration() * 1000);
        }
        return vo;
    }

    /**
     * Use of the package (rest for NO_ACTIVITY_FAKE_PACKAGE_NAME) on each day of date's week,
     * Sunday first, then the week's total at index 7.
     */
    public static long[] getWeekStats(String packageName, Date date) {
        // Eight slots: 0 to 6 for the days, 7 for their sum.
        long[] result = new long[8];
        Calendar day = Calendar.getInstance();
        // Which weekday opens the week is up to DateUtil.getStartOfWeek; the loop only steps seven
        // calendar days forward from it.
        day.setTime(DateUtil.getStartOfWeek(date));
        for (int i = 0; i < 7; i++) {
            // For the rest pseudo-package the day's value is the rest seconds that
            // getNoActivityStatistics finds among all stats of that day.
            if (UConfig.NO_ACTIVITY_FAKE_PACKAGE_NAME.equals(packageName)) {
                result[i] = getNoActivityStatistics(DBHelper.getInstance().getStatsAtDate(day.getTime())).userTimes;
            } else {
                result[i] = calculateTotalTime(DBHelper.getInstance().getStatsAtDate(packageName, day.getTime()));
            }
            result[7] += result[i];
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }

    /**
     * One AppTotalStatVo a package: its uses and time on the day of date (all days when date is
     * null), for the given packages (all used ones when null); the maxima are over the list.
     */
    public static List<IVo> getTotalStatInfo(List<String> apps, Date date) {
        // A null date reads every stored stat; otherwise only that day's.
        List<AppStat> stats = date == null ? DBHelper.getInstance().getAllStats() : DBHelper.getInstance().getStatsAtDate(date);
        // A LinkedHashMap keeps the order of apps when given, else the order in which packages
        // first appear in the stats.
        Map<String, AppTotalStatVo> totals = new LinkedHashMap<String, AppTotalStatVo>();
        // Pre-filling makes each given package appear even with no use, at count 0 and duration 0;
        // a package repeated in apps collapses into one entry.
        if (apps != null) {
            for (String app : apps) {
                totals.put(app, new AppTotalStatVo());
            }
        }
        for (AppStat stat : stats) {
            AppTotalStatVo vo = totals.get(stat.getPackagename());
            // Stats of packages outside apps are skipped; only when apps is null does an unseen
            // package get a new entry.
            if (vo == null && apps == null) {
                vo = new AppTotalStatVo();
                totals.put(stat.getPackagename(), vo);
            }
            if (vo != null) {
                vo.count++;
                vo.duration += stat.getDuration();
            }
        }
        // Each entry receives the same list-wide maxima; with no entries the list returned is
        // simply empty.
        long maxDuration = 0;
        int maxCount = 0;
        for (Map.Entry<String, AppTotalStatVo> e : totals.entrySet()) {
            // packageName is filled here from the key, once per entry, rather than when each entry
            // is created.
            e.getValue().packageName = e.getKey();
            maxDuration = Math.max(maxDuration, e.getValue().duration);
            maxCount = Math.max(maxCount, e.getValue().count);
        }
        for (AppTotalStatVo vo : totals.values()) {
            vo.maxDuration = maxDuration;
            vo.maxCount = maxCount;
        }
        return new ArrayList<IVo>(totals.values());
    }

    public static List<IVo> getTotalStatInfoAtDate(Date date) {
        return getTotalStatInfo(null, date);
    }

    /** The days with any use, oldest first. */
    public static List<Date> getAllDaysWithStats() {
        return daysOf(DBHelper.getInstance().getAllStats());
    }

    /** The days the package was used, oldest first; every used day for the rest page. */
    public static List<Date> getAllDaysWithStatsWithPackage(String packageName) {
        // Rest has no package of its own, so every day with any use is offered for it.
        if (UConfig.NO_ACTIVITY_FAKE_PACKAGE_NAME.equals(packageName)) {
            return getAllDaysWithStats();
        }
        return daysOf(DBHelper.getInstance().getAllStatsWithPackage(packageName));
    }

    private static List<Date> daysOf(List<AppStat> stats) {
        // The TreeSet removes repeats of the same day and keeps the days sorted by Date, which
        // gives the oldest-first list.
        TreeSet<Date> days = new TreeSet<Date>();
        for (AppStat stat : stats) {
            days.add(DateUtil.getStartOfDay(stat.getStart()));
        }
        return new ArrayList<Date>(days);
    }

    // ------------------------------ the time line ------------------------------

    /**
     * The day's time line, newest first. Uses of at least UConfig.TIMELINE_SINGLE_APP_DURATION,
     * or with photos taken during them, stand alone (the longest one flagged); shorter ones join a
     * group until a gap of UConfig.TIMELINE_GAP; a gap over UConfig.TIMELINE_NO_ACTIVITY_GAP is a
     * rest. Then places, walks and achieved goals. The photo filter keeps only uses with photos;
     * an empty day of the whole time line gets a random saying.
     */
    public static List<IVo> getSegmentedTimeLineItems(Context context, int type, List<AppStat> stats, List<AppLocation> locations,
                                                      List<ImageInfoVo> images, List<StepCounter> steps, List<GoalAchievementRecord> goals) {
        List<TimeLineVo> items = new ArrayList<TimeLineVo>();
        // Sorting a copy by start is what the gap checks rely on: each use is compared only with
        // the latest end before it.
        List<AppStat> sorted = new ArrayList<AppStat>(stats);
        Collections.sort(sorted, BY_START);
        // group is the open group gathering short uses; null means the next short use starts a new
        // group.
        TimeLineVo group = null;
        TimeLineVo longest = null;
        long lastEnd = 0;
        for (AppStat stat : sorted) {
            // Uses below UConfig.APP_STAT_MIN_DURATION are skipped outright, so they neither join
            // nor split groups and do not move lastEnd.
            if (stat.getDuration() < UConfig.APP_STAT_MIN_DURATION) {
                continue;
            }
            long start = stat.getStart().getTime();
            // Durations are in seconds while times are in milliseconds.
            long end = start + stat.getDuration() * 1000;
            // A rest item starts at the previous end and lasts the gap in seconds: an end at
            // 09:00:00 and a next start at 10:00:00 give a 3600-second rest at 09:00, when that
            // exceeds TIMELINE_NO_ACTIVITY_GAP.
            if (lastEnd > 0 && start - lastEnd > UConfig.TIMELINE_NO_ACTIVITY_GAP) {
                items.add(newItem(TimeLineVo.TYPE_NO_ACTIVITY, new Date(lastEnd), (start - lastEnd) / 1000));
            }
            // A gap over TIMELINE_GAP closes the open group, so the next short use starts a new
            // one.
            if (lastEnd > 0 && start - lastEnd > UConfig.TIMELINE_GAP) {
                group = null;
            }
            TimeLineVo one = newItem(TimeLineVo.TYPE_SINGLE_APP, stat.getStart(), stat.getDuration());
            one.packageName = stat.getPackagename();
            for (ImageInfoVo image : images) {
                // A photo counts for the use if taken from its start until 5 seconds after its
                // end; a photo can attach to more than one overlapping use.
                if (start <= image.dateTaken && image.dateTaken < end + 5000) {
                    one.addImage(image);
                }
            }
            // A use with any attached photo stands alone even when short. A standalone use also
            // closes the open group, so short uses after it start a fresh group.
            if (one.images != null || stat.getDuration() >= UConfig.TIMELINE_SINGLE_APP_DURATION) {
                items.add(one);
                group = null;
                // Strictly greater, so among equally long uses the earliest keeps the flag.
                if (longest == null || one.duration > longest.duration) {
                    longest = one;
                }
            } else {
                if (group == null) {
                    // A group starts at its first use's time with duration 0 and that use's
                    // package as its name; addApp then receives each member's package and
                    // duration.
                    group = newItem(TimeLineVo.TYPE_GROUP_APP, stat.getStart(), 0);
                    group.packageName = stat.getPackagename();
                    items.add(group);
                }
                group.addApp(stat.getPackagename(), stat.getDuration());
            }
            // Updated only after the checks, so gaps are measured against earlier uses; the max
            // keeps an enclosing longer use as the end.
            lastEnd = Math.max(lastEnd, end);
        }
        // Only standalone uses compete for the flag; grouped uses never get it.
        if (longest != null) {
            longest.flags |= TimeLineVo.FLAGS_MAX_DURATION;
        }
        for (TimeLineVo item : items) {
            // A group whose apps hold a single entry is shown as a single use instead.
            if (item.type == TimeLineVo.TYPE_GROUP_APP && item.apps.size() == 1) {
                item.type = TimeLineVo.TYPE_SINGLE_APP;
            }
        }
        // The photo filter runs before places, walks and goals are added, so those stay; rest
        // items and groups, which have no photos, are dropped with the photo-less uses.
        if (type == UserTopCellView.TIMELINE_FILTER_PIC) {
            List<TimeLineVo> withImages = new ArrayList<TimeLineVo>();
            for (TimeLineVo item : items) {
                if (item.images != null) {
                    withImages.add(item);
                }
            }
            items = withImages;
        }
        // Locations are thinned first in the order given, so only moves of at least
        // SAME_LOCATION_LIMIT show up.
        for (AppLocation location : getUniqueLocations(locations)) {
            TimeLineVo item = newItem(TimeLineVo.TYPE_LOCATION, location.getDate(), 0);
            // LatLng takes latitude first.
            item.geoPoint = new LatLng(location.getLatitude(), location.getLontitude());
            item.address = location.getAddress();
            items.add(item);
        }
        for (StepCounter sc : steps) {
            // A walk's duration is the seconds between its start and end.
            TimeLineVo item = newItem(TimeLineVo.TYPE_STEP_COUNTER, sc.getStart(), DateUtil.getBetweenSeconds(sc.getStart(), sc.getEnd()));
            item.stepEndDate = sc.getEnd();
            item.steps = sc.getSteps();
            items.add(item);
        }
        for (GoalAchievementRecord record : goals) {
            TimeLineVo item = newItem(TimeLineVo.TYPE_ACHIEVEMENT, record.getFinishDate(), 0);
            item.goalId = record.getGoalId();
            // A record whose goal is no longer stored still shows, with an empty name.
            Goal goal = DBHelper.getInstance().getGoalFromId(record.getGoalId());
            item.goalName = goal == null ? "" : goal.getName();
            items.add(item);
        }
        // Newest first by start; Collections.sort is stable, so items with equal starts keep the
        // order they were added in.
        Collections.sort(items, new Comparator<TimeLineVo>() {
            @Override
            public int compare(TimeLineVo a, TimeLineVo b) {
                return b.startDate.compareTo(a.startDate);
            }
        });
        // Only the unfiltered time line gets the placeholder item; an empty photo-filtered list
        // stays empty.
        if (items.isEmpty() && type == UserTopCellView.TIMELINE_FILTER_ALL) {
            items.add(newItem(TimeLineVo.TYPE_RANDOM_TEXT, new Date(), 0));
        }
        return new ArrayList<IVo>(items);
    }

    private static TimeLineVo newItem(int type, Date startDate, long duration) {
        TimeLineVo vo = new TimeLineVo();
        vo.type = type;
        vo.startDate = startDate;
        vo.duration = duration;
        return vo;
    }

    // ------------------------------ locations ------------------------------

    /**
     * Drops each location closer than UConfig.SAME_LOCATION_LIMIT to the one kept before it.
     */
    public static List<AppLocation> getUniqueLocations(List<AppLocation> locations) {
        List<AppLocation> unique = new ArrayList<AppLocation>();
        AppLocation last = null;
        // Each location is compared with the last one kept, not the last one seen, so a drift of
        // small steps adds a new point once it has moved SAME_LOCATION_LIMIT from that kept point.
        for (AppLocation loc : locations) {
            // Arguments go longitude first, matching getLocationDistance.
            if (last == null || getLocationDistance(last.getLontitude(), last.getLatitude(), loc.getLontitude(), loc.getLatitude()) >= UConfig.SAME_LOCATION_LIMIT) {
                unique.add(loc);
                last = loc;
            }
        }
        return unique;
    }

    /** The great-circle distance in metres, longitude first for each point. */
    public static double getLocationDistance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        // Haversine formula: a is the squared sine of half the central angle, and 2 atan2(sqrt a,
        // sqrt(1 - a)) is that angle in radians.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // With this radius in metres, one degree of latitude along a meridian comes out at about
        // 111319 m.
        return 6378137 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------ goals ------------------------------

    /** The resource id of the goal type's color. */
    public static int colorResIdFromGoalType(int type) {
        // Math.abs before the modulo keeps ordinary negatives in range: -3 reads index 3, and 13
        // wraps to index 1.
        return GOAL_TYPE_COLORS[Math.abs(type) % GOAL_TYPE_COLORS.length];
    }

    /** How a goal of this type is reached, as the join tips say it. */
    public static String getGoalTypeStr(int type) {
        // Bounds-checked, so an unknown type gives an empty string instead of throwing, the same
        // text as type 7.
        return type >= 0 && type < GOAL_TYPE_NAMES.length ? GOAL_TYPE_NAMES[type] : "";
    }

    /**
     * Gives the goal one of UConfig.colors at random; the caller saves it.
     */
    public static void randomGoalColor(Goal goal) {
        // nextInt(length) picks an index from 0 to length - 1 with equal chance; two goals can get
        // the same color.
        goal.setColor(UConfig.colors[random.nextInt(UConfig.colors.length)]);
    }

    /**
     * Gives the stored goal with this id a random color and returns it, or null when none is
     * stored; the caller saves it.
     */
    public static Goal randomGoalColor(int goalId) {
        // The color is changed on the loaded object only.
        Goal goal = DBHelper.getInstance().getGoalFromId(goalId);
        if (goal != null) {
            randomGoalColor(goal);
        }
        return goal;
    }

    /**
     * A local goal from the server's; shown, unpaused and first in order, with no color yet.
     */
    public static Goal convertGoalVoToGoal(GoalVo vo) {
        // Only the listed fields come from the server; createdDate is the local time of
        // conversion.
        Goal goal = new Goal();
        goal.setGoalId(vo.goalId);
        goal.setType(vo.type);
        goal.setModifier(vo.modifier);
        goal.setExtra(vo.extra);
        goal.setValue1(vo.value1);
        goal.setValue2(vo.value2);
        goal.setName(vo.name);
        goal.setLogo(vo.logo);
        goal.setShow(true);
        goal.setCreatedDate(new Date());
        return goal;
    }

    /**
     * Stores a goal just joined on the server, with a random color, at the top of the list.
     */
    public static void addThisDownloadedGoalToLocalDatabase(GoalVo vo) {
        // The color is set before addGoal so the stored row has it; moveGoalToTop then renumbers
        // every stored goal, this one included.
        Goal goal = convertGoalVoToGoal(vo);
        randomGoalColor(goal);
        DBHelper.getInstance().addGoal(goal);
        moveGoalToTop(goal);
    }

    /**
     * Gives the goal position 0 and the other stored goals 1, 2, ... in their order, and saves
     * them.
     */
    public static void moveGoalToTop(Goal goal) {
        // The others get 1, 2, ... in getSortedGoals order, closing any gaps: goals at positions
        // 0, 1, 2 with the last one moved become 1, 2, 0.
        int position = 1;
        for (Goal g : DBHelper.getInstance().getSortedGoals()) {
            // Goals are matched by goalId, so it is the stored copy of the moved goal that gets 0
            // and is saved.
            g.setPosition(g.getGoalId() == goal.getGoalId() ? 0 : position++);
            DBHelper.getInstance().updateGoal(g);
        }
        // The caller's own object gets position 0 as well, since the loop updated the stored
        // copies.
        goal.setPosition(0);
    }

    /** The goals complete on date. */
    public static List<Goal> getGoalFinished(List<Goal> goals, Date date) {
        List<Goal> finished = new ArrayList<Goal>();
        for (Goal goal : goals) {
            // getCompletePercent is a fraction where 1 means complete; values above 1 count as
            // finished too.
            if (GoalFactory.createGoalAchievement(goal, date).getCompletePercent() >= 1) {
                finished.add(goal);
            }
        }
        return finished;
    }
}
