/*
 * Stand-in for QQ Connect's error answer. The stand-ins never fail, so none is made.
 */
package com.tencent.tauth;

public class UiError {
}
