package com.velmenia.utracker.vo;

/**
 * 占位数据
 *
 */
public class BottomCellVo implements IVo {
}
