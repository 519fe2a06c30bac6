/*
 * Empty class with no fields or methods.
 */
package com.velmenia.utracker.vo;

public class StoreVo {

}
