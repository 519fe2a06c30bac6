/*
 * Contact phone number and name sent to the server.
 */
package com.velmenia.utracker.vo;

/**
 * 从通讯录得到的, 发给server电话信息
 *
 */
public class PhoneVo implements IVo {

    public String phoneNumber;

    public String phoneName;

}
