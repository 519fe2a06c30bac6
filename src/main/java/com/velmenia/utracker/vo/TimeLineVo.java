/*
 * Holds one timeline entry; the type constant chooses which public fields matter, such as location
 * and address, app package and duration, or steps and goal. The images and apps lists stay null
 * until the first add creates them. addApp records each package once and adds up only the
 * durations of distinct packages.
 */
package com.velmenia.utracker.vo;

import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 时间轴界面数据对象
 */
public class TimeLineVo implements IVo {
	/**
	 * 类型：一次定位记录
	 */
	public static final int TYPE_LOCATION = 0;
	
	/**
	 * 类型：单个应用记录
	 */
	public static final int TYPE_SINGLE_APP = 1;
	
	/**
	 * 类型：组应用使用记录
	 */
	public static final int TYPE_GROUP_APP = 2;
	
	/**
	 * 类型：原始统计数据（日期）
	 */
	public static final int TYPE_RAW_STAT = 3;
	
	/**
	 * 类型：步数统计（目标）
	 */
	public static final int TYPE_STEP_COUNTER = 4;
	
	/**
	 * 类型: 无活动描述
	 */
	public static final int TYPE_NO_ACTIVITY = 5;

	/**
	 * 类型: 随机显示的话
	 */
	public static final int TYPE_RANDOM_TEXT = 6;

	/**
	 * 类型: 成就时间轴
	 */
	public static final int TYPE_ACHIEVEMENT = 7;

	/**
	 * 标志: 持续时间最大
	 */
	public static final int FLAGS_MAX_DURATION = 1 << 0;
	
	/**
	 * 类型编号
	 */
	public int type;
	
	/**
	 * 类型为目标时的目标编号
	 */
	public int goalId;
	
	/**
	 * 类型为目标时的目标名称
	 */
	public String goalName;
	
	/**
	 * 定位的地理位置
	 */
	public LatLng geoPoint;
	
	/**
	 * 定位时的地址信息
	 */
	public String address;
	
	/**
	 * 定位时间
	 */
	public Date startDate;
	
	/**
	 * 应用程序的包名
	 */
	public String packageName;
	
	/**
	 * 图片信息
	 */
	public ArrayList<ImageInfoVo> images;
	
	/**
	 * 应用使用时长
	 */
	public long duration;
	
	/**
	 * 应用使用包名列表
	 */
	public ArrayList<String> apps;

	/**
	 * 步数
	 */
	public long steps;
	
	/**
	 * 统计数据结束日期（类型为Type：3-4）
	 */
	public Date stepEndDate;
	
	/**
	 * 特殊标志位
	 */
	public int flags;
	
	/**
	 * 添加图片
	 * @param images
	 */
	public void addImages(List<ImageInfoVo> images) {
		// A null list is ignored; each element goes through addImage, so the list is created on
		// demand.
		if (images != null) {
			for (ImageInfoVo imageInfoVo : images) {
				addImage(imageInfoVo);
			}
		}
	}
	
	/**
	 * 添加图片
	 * @param imageInfoVo
	 */
	public void addImage(ImageInfoVo imageInfoVo) {
		// Until an image is added, images is null, so readers must allow for null.
		if (images == null) {
			images = new ArrayList<ImageInfoVo>();
		}
		images.add(imageInfoVo);
	}
	
	/**
	 * 添加记录的App
	 * @param app
	 * @param duration
	 */
	public void addApp(String app, long duration) {
		if (apps == null) {
			apps = new ArrayList<String>();
		}
		// contains uses String equals, so a repeated package adds nothing; starting from zero,
		// adding "a" with 10 and then "a" with 5 leaves duration at 10.
		if (!apps.contains(app)) {
			apps.add(app);
			this.duration += duration;
		}
	}
}
