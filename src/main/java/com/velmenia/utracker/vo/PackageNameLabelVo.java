/*
 * Pairs a package name with its display label.
 */
package com.velmenia.utracker.vo;

/**
 * app名称和包对象
 *
 */
public class PackageNameLabelVo implements IVo{

    public String packageName;
    public String labelName;

}
