/*
 * Contact from the address book sent to the server, with follow status and profile fields.
 */
package com.velmenia.utracker.vo;

import com.google.gson.annotations.SerializedName;
import com.velmenia.utracker.dao.UserTable;

/**
 * 从通讯录得到的, 发给server用户信息
 *
 */
public class FollowUserInfo implements IVo {

    /**
     * The JSON key phone_number maps to this field.
     */
    @SerializedName("phone_number")
    public String phone;

    public String phoneName;

    public int userId;

    public int isFollow;

    public String nickname;

    public String image;

    /**
     * Builds a new UserTable from only userId, nickname and image; phone, phoneName and isFollow
     * are not carried over.
     */
    public UserTable getUserTable() {
        UserTable user = new UserTable();
        user.setUserId(userId);
        user.setNickname(nickname);
        user.setImage(image);
        return user;
    }
}
