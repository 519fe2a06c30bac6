package com.velmenia.utracker.vo;

import com.google.gson.annotations.SerializedName;

/**
 * 上传用户活动原子数据
 */
public class UploadLocationStatsVo {
	/**
	 * 时间戳
	 */
	@SerializedName("s")
	public long start;

	/**
	 * 坐标 经度
	 */
	@SerializedName("lng")
	public float longitude;

	/**
	 * 坐标 纬度
	 */
	@SerializedName("lat")
	public float latitude;

	/**
	 * 地址
	 */
	public String address;
}
