/*
 * Plain data holder for one row of user_table with nineteen fields, which UserTableDao copies to
 * and from the table's columns in declaration order. String and wrapper fields may be null and map
 * to nullable columns; the int fields active, loginState and encrypt map to NOT NULL columns.
 * Nothing here validates or transforms a value: each setter stores what it is given and each
 * getter returns it.
 */
package com.velmenia.utracker.dao;

import com.velmenia.utracker.vo.IVo;

/**
 * The single local user row; also the user object that the server's JSON maps to.
 */
public class UserTable implements IVo {

    /**
     * Local row key, separate from userId; null until insert, after which UserTableDao sets it to
     * the generated row id.
     */
    private Long id;
    /**
     * Integer rather than int, so a row can be saved without one; its column allows NULL.
     */
    private Integer userId;
    private String account;
    private String password;
    private String nickname;
    private String gender;
    private String sign;
    private String image;
    private String background;
    private String uuid;
    /**
     * The only primitive fields: they cannot be null, UserTableDao binds them on every write, and
     * a new object holds 0 in each.
     */
    private int active;
    private int loginState;
    private int encrypt;
    /**
     * height and weight are nullable; no unit or range is checked in this class.
     */
    private Integer height;
    private Integer weight;
    private String phone;
    private String sinaUid;
    private String tencentOpenId;
    private String sessionToken;

    /**
     * Leaves every wrapper and String field null and the three int fields 0.
     */
    public UserTable() {
    }

    /**
     * Parameters follow the column order in which UserTableDao.readEntity passes cursor values;
     * many are adjacent Strings, so a swapped pair would compile and silently store values in the
     * wrong fields.
     */
    public UserTable(Long id, Integer userId, String account, String password, String nickname, String gender, String sign, String image, String background, String uuid, int active, int loginState, int encrypt, Integer height, Integer weight, String phone, String sinaUid, String tencentOpenId, String sessionToken) {
        this.id = id;
        this.userId = userId;
        this.account = account;
        this.password = password;
        this.nickname = nickname;
        this.gender = gender;
        this.sign = sign;
        this.image = image;
        this.background = background;
        this.uuid = uuid;
        this.active = active;
        this.loginState = loginState;
        this.encrypt = encrypt;
        this.height = height;
        this.weight = weight;
        this.phone = phone;
        this.sinaUid = sinaUid;
        this.tencentOpenId = tencentOpenId;
        this.sessionToken = sessionToken;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSinaUid() {
        return sinaUid;
    }

    public void setSinaUid(String sinaUid) {
        this.sinaUid = sinaUid;
    }

    public String getTencentOpenId() {
        return tencentOpenId;
    }

    public void setTencentOpenId(String tencentOpenId) {
        this.tencentOpenId = tencentOpenId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
