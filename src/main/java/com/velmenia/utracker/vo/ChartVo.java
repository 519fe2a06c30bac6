/*
 * Chart point holding a name, which defaults to empty, and a double value.
 */
package com.velmenia.utracker.vo;

public class ChartVo {
    public String pName = "";
    public double pNum;
}
