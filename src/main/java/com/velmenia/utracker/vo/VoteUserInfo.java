package com.velmenia.utracker.vo;

/**
 * choice defaults to 0, meaning oppose rather than unselected (-1).
 */
public class VoteUserInfo extends  DiggUserInfo {
    /***
     * 竞赛投票类型
     * -1 未选
     * 0 反对
     * 1 支持
     */
    public int choice;
}
