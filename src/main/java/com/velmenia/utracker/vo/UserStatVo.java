/*
 * Plain holder of per-user counters: points, posts, comments, likes received, completed goals and
 * UBI; every field defaults to zero.
 */
package com.velmenia.utracker.vo;

public class UserStatVo {
    /**
     * 用户获得的tpoint
     */
    public int tpoint;

    /**
     * 用户发帖数量
     */
    public int posts;

    /**
     * 用户评论数量
     */
    public int chats;

    /**
     * 用户被赞数量
     */
    public int digged;

    /**
     * 用户完成的目标数量数量
     */
    public int goals;

    /**
     * 用户拥有的UBI数量
     */
    public int moneypoint;
}
