/*
 * App listing entry holding a package, label, description, icon and download URLs.
 */
package com.velmenia.utracker.vo;

public class AppVo implements IVo {
    public String pkgName;
    public String labelName;
    public String describe;
    public String iconUrl;
    public String downUrl;
    public int appId;

}
