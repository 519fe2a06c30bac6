package com.velmenia.utracker.utils;

public class NameUtil {

    /**
     * A nickname may hold Chinese characters, letters, digits and underscores only.
     */
    public static boolean contrastName(String name) {
        return name.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]+");
    }
}
