/*
 * Stand-in for Sina Weibo SDK's failure. The stand-ins never fail, so none is made.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
