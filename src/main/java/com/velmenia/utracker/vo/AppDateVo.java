/*
 * Per-package daily usage; TipsUtils.getAllTips fills userCount and userTimes here.
 */
package com.velmenia.utracker.vo;

import java.util.Date;

public class AppDateVo implements IVo {
    public String packageName = null;
    public Date date = null;
    public int userCount = 0;
    public long userTimes = 0;
}
