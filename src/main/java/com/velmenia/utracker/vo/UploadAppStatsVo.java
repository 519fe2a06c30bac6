package com.velmenia.utracker.vo;

import com.google.gson.annotations.SerializedName;

/**
 * 上传用户一原子
 */
public class UploadAppStatsVo {
	/**
	 * 应用程序包名
	 */
    @SerializedName("p")
    public String packageName;
    
    /**
     * 应用起始时间戳
     */
    @SerializedName("s")
    public long start;
    
    /**
     * 应用使用时长
     */
    @SerializedName("d")
    public long duration;
}
