/*
 * Builds short Chinese tip strings for a date from usage and goal data read through
 * DBHelper.getInstance(). Each tip method reads its records and reduces them to one number: a
 * record count, a completion ratio or an app count. It then picks a message by three nested tests:
 * whether the date is today, whether DateUtil.isWeekDate is true, and which numeric band the
 * number falls in. Branches for today return full sentences, and branches for past dates return
 * short labels. Every call queries the database again, and no state is kept between calls.
 */
package com.velmenia.utracker.utils;

import android.content.Context;

import com.velmenia.utracker.DBHelper;
import com.velmenia.utracker.dao.AppStat;
import com.velmenia.utracker.dao.Goal;
import com.velmenia.utracker.dao.GoalAchievementRecord;
import com.velmenia.utracker.vo.AppDateVo;

import java.util.Date;
import java.util.List;

public class TipsUtils {

    ////////////////////////////////// 首页tips start///////////////////////////////////
    public static String getAllTips(Context context, Date date) {
        // Only the records for this app's own package, taken from the Context, are counted.
        String packageName = context.getPackageName();
        List<AppStat> list = DBHelper.getInstance().getStatsAtDate(packageName, date);

        AppDateVo avo = new AppDateVo();
        // userCount is the number of AppStat rows for that package on the date, not a time total.
        avo.userCount = list.size();
        long userTimes = UUtils.calculateTotalTime(list);

        avo.userTimes = userTimes;

        if (DateUtil.isSameDay(date, new Date())) {

            // Messages in the true branch speak of rest and free time, and the else branch, marked
            // as workday, speaks of being busy.
            if (DateUtil.isWeekDate(date)) {
                // Bands are fewer than 10 records, 10 to 30 inclusive, and more than 30. For
                // example, 30 records stays in the middle band and 31 moves to the last.
                if (avo.userCount < 10) {
                    return "您今天休息很充足喔，起来活动活动吧!";
                } else if (avo.userCount >= 10 && avo.userCount <= 30) {
                    return "劳逸结合才能更好地生活，您今天表现不错!";
                } else {
                    return "您今天手机时间过长，看看窗外，让眼睛休息下!";
                }

                //工作日
            } else {
                if (avo.userCount < 10) {
                    return "您今天一定很忙吧？别老坐着，起来活动活动!";
                } else if (avo.userCount >= 10 && avo.userCount <= 30) {
                    return "劳逸结合才能更好地工作，您今天表现不错!";
                } else {
                    return "您今天使用手机时间过长，看看窗外，让眼睛休息下!";
                }
            }

        } else { //过去日
            // For past dates the result is a short label; the top band gives the same label on
            // both sides of the isWeekDate test.
            if (DateUtil.isWeekDate(date)) {
                if (avo.userCount < 10) {
                    return "休息充足";
                } else if (avo.userCount >= 10 && avo.userCount <= 30) {
                    return "适当娱乐";
                } else {
                    return "使用手机时间长";
                }
            } else {
                if (avo.userCount < 10) {
                    return "工作较忙";
                } else if (avo.userCount >= 10 && avo.userCount <= 30) {
                    return "安排合理";
                } else {
                    return "使用手机时间长";
                }
            }
        }
    }

    ////////////////////////////////// 首页tips END///////////////////////////////////

    ////////////////////////////////// 个人目标tips start///////////////////////////////////

    public static String getGoalTis(Date date) {
        List<Goal> glist = DBHelper.getInstance().getGoals();
        List<GoalAchievementRecord> dlist = DBHelper.getInstance().getGoalAchievementRecordsAtDate(date);
        // glv is the share of goals that have an achievement record on the date. For example, 3
        // records over 10 goals gives 0.3, which falls in the middle band. The cast makes this
        // float division, so with no goals the result is NaN or Infinity; that fails every range
        // test and lands in the final else.
        float glv = (float) dlist.size() / glist.size();

        if (DateUtil.isSameDay(date, new Date())) {

            if (DateUtil.isWeekDate(date)) {
                if (glv <= 0.2) {
                    return "习惯的养成在于坚持，乘着周末多完成些喔!";
                } else if (glv > 0.2 && glv < 0.8) {
                    // The remaining count is goals minus records, e.g. 10 - 3 = 7 left.
                    return "已经完成" + dlist.size() + "个目标，还有" + (glist.size() - dlist.size()) + "个目标未完成，加油!";
                } else {
                    return "果然是周末原因么？您今天目标达成情况不错呢!";
                }
            } else {
                // Only this workday branch separates 0.8 up to just below 1 from full completion;
                // a ratio of 1 or more reaches the congratulation message.
                if (glv <= 0.2) {
                    return "习惯的养成在于坚持，您今天完成的目标有点少喔!";
                } else if (glv > 0.2 && glv < 0.8) {
                    return "已经完成" + dlist.size() + "个目标，还有" + (glist.size() - dlist.size()) + "个目标未完成，加油!";
                } else if (glv >= 0.8 && glv < 1) {
                    return "再完成几个，您今天的目标就都可以完成啦!";
                } else {
                    return "恭喜你，今天的目标全部完成啦!";
                }
            }

        } else {
            // Both past-date branches return the same labels for the bands at or below 0.2,
            // between 0.2 and 0.8, and at or above 0.8.
            if (DateUtil.isWeekDate(date)) {
                if (glv <= 0.2) {
                    return "目标完成较少";
                } else if (glv > 0.2 && glv < 0.8) {
                    return "完成" + dlist.size() + "个目标";
                } else {
                    return "目标完成情况好";
                }
            } else {
                if (glv <= 0.2) {
                    return "目标完成较少";
                } else if (glv > 0.2 && glv < 0.8) {
                    return "完成" + dlist.size() + "个目标";
                } else {
                    return "目标完成情况好";
                }
            }
        }
    }

    ////////////////////////////////// 个人目标tips end///////////////////////////////////
    ////////////////////////////////// 手机使用次数tips start///////////////////////////////////
    public static String getAppUserTips(Date date) {
        List<AppStat> list = DBHelper.getInstance().getStatsAtDate(date);
        // count is the size of the list returned by UUtils.removeDuplicateWithOrder over all
        // AppStat rows of the date, not the raw row count.
        List<AppStat> nlist = UUtils.removeDuplicateWithOrder(list);
        int count = nlist.size();
        if (DateUtil.isSameDay(date, new Date())) {

            if (DateUtil.isWeekDate(date)) {
                // Bands are 5 or fewer, 6 to 14, and 15 or more. The messages for today are
                // identical for both isWeekDate results, so 15 apps always gives the
                // close-some-apps message.
                if (count <= 5) {
                    return "您今天打开的应用比较少，去看看最近什么应用火？";
                } else if (count > 5 && count < 15) {
                    return "您当前开启了" + count + "个应用，手机现在的状态还很好!";
                } else {
                    return "您今天共开启了" + count + "个应用啦，关闭一些，让手机缓口气吧。";
                }
            } else {
                if (count <= 5) {
                    return "您今天打开的应用比较少，去看看最近什么应用火？";
                } else if (count > 5 && count < 15) {
                    return "您当前开启了" + count + "个应用，手机现在的状态还很好!";
                } else {
                    return "您今天共开启了" + count + "个应用啦，关闭一些，让手机缓口气吧。";
                }
            }

        } else {
            if (DateUtil.isWeekDate(date)) {
                if (count <= 5) {
                    return "开启应用少";
                } else if (count > 5 && count < 15) {
                    return "";
                } else {
                    return "";
                }
            } else {
                // In the workday past-date branch, every band has its own label and the middle one
                // includes the count.
                if (count <= 5) {
                    return "开启应用少";
                } else if (count > 5 && count < 15) {
                    return "开启" + count + "个应用";
                } else {
                    return "开启应用多";
                }
            }
        }
    }

    ////////////////////////////////// 手机使用次数tips end///////////////////////////////////
    ////////////////////////////////// 手机位置次数tips start///////////////////////////////////
    public static String getLocationTips(Date data) {
        return "";
    }

    ////////////////////////////////// 手机位置次数tips end///////////////////////////////////
    ////////////////////////////////// 运动次数tips start///////////////////////////////////
    public static String getSprotsTips(Date date) {
        return "";
    }

    ////////////////////////////////// 运动次数tips end///////////////////////////////////
    ////////////////////////////////// 图片tips start///////////////////////////////////
    public static String getPicTips(Date date) {
        return "";
    }

    ////////////////////////////////// 图片tips end///////////////////////////////////
}
