package com.velmenia.utracker.vo;

/**
 * 数据对象
 *
 */
public interface IVo {
}
