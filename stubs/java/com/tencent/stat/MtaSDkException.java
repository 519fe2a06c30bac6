/*
 * Stand-in for the failure that Tencent's analytics SDK (MTA) reports when it cannot start.
 * StatService here never throws it.
 */
package com.tencent.stat;

public class MtaSDkException extends Exception {
}
