/*
 * Declares the status-update and step-update calls that goal cards implement.
 */
package com.velmenia.utracker.ui.goal;

public interface IGoalTopCell {
	
	/**
	 * 更新当前目标状态以及进度
	 * @param goalStatus
	 */
	public void updateStatus(int goalStatus);
	
	/**
	 * 每次走路结束要更新界面上的值
	 */
	public void updateStep();
}
