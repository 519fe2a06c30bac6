/*
 * Holds one app record as mutable fields with no behaviour of its own: three constructors set no
 * field, only the id, or every field, and each field has a plain getter and setter. Nothing is
 * checked or derived, so a getter returns exactly what was last set or passed in.
 */
package com.velmenia.utracker.dao;

public class AppInfo {
    private Long id;
    private String aid;
    private String appname;
    private String packagename;
    private Integer icon;
    /**
     * Unlike the boxed fields around it, ischeck is a primitive int, so it starts at 0 and cannot
     * hold "not set".
     */
    private int ischeck;
    private Long playdate;
    private Long installdate;
    private Long playtimes;
    private Long playspent;
    /**
     * Boxed Boolean, so it can be null as well as true or false, and unboxing getDeleted() while
     * it is still null throws a NullPointerException.
     */
    private Boolean deleted;
    private String uid;
    private String plugin;

    /**
     * Leaves every reference field null and ischeck at 0, so callers fill the object through the
     * setters.
     */
    public AppInfo() {
    }

    /**
     * Sets only id; every other reference field stays null and ischeck stays 0.
     */
    public AppInfo(Long id) {
        this.id = id;
    }

    /**
     * Takes all thirteen fields in declaration order and assigns each as given, nulls included,
     * with no checks.
     */
    public AppInfo(Long id, String aid, String appname, String packagename, Integer icon, int ischeck, Long playdate, Long installdate, Long playtimes,
            Long playspent, Boolean deleted, String uid, String plugin) {
        this.id = id;
        this.aid = aid;
        this.appname = appname;
        this.packagename = packagename;
        this.icon = icon;
        this.ischeck = ischeck;
        this.playdate = playdate;
        this.installdate = installdate;
        this.playtimes = playtimes;
        this.playspent = playspent;
        this.deleted = deleted;
        this.uid = uid;
        this.plugin = plugin;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public Integer getIcon() {
        return icon;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public int getIscheck() {
        return ischeck;
    }

    public void setIscheck(int ischeck) {
        this.ischeck = ischeck;
    }

    public Long getPlaydate() {
        return playdate;
    }

    public void setPlaydate(Long playdate) {
        this.playdate = playdate;
    }

    public Long getInstalldate() {
        return installdate;
    }

    public void setInstalldate(Long installdate) {
        this.installdate = installdate;
    }

    public Long getPlaytimes() {
        return playtimes;
    }

    public void setPlaytimes(Long playtimes) {
        this.playtimes = playtimes;
    }

    public Long getPlayspent() {
        return playspent;
    }

    public void setPlayspent(Long playspent) {
        this.playspent = playspent;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }
}
