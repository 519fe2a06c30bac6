/*
 * Logging entry point whose body is empty, so calls produce no output.
 */
package com.velmenia.utracker.utils;

public class ULog {

    public static void log(String str) {
    }
}
