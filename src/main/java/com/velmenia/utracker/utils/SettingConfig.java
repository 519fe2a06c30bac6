/*
 * Stores the on/off sound flag in the SharedPreferences file named by UConfig.SHARED_SYS_SETTING,
 * under the key held in sysAudio. The static context must be assigned first: until then
 * setSysAudio does nothing and getSysAudio reports true.
 */
package com.velmenia.utracker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velmenia.utracker.UConfig;

public class SettingConfig {
    public static Context context;
    public static String sysAudio = "sysAudio";

    /**
     * 设置系统声音
     * @param audio
     */
    public static void setSysAudio(Boolean audio){
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(UConfig.SHARED_SYS_SETTING, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(sysAudio, audio);
            // commit writes synchronously before returning.
            editor.commit();
        }

    }

    public static Boolean getSysAudio(){
        if (context == null) {
            return true;
        } else {
            SharedPreferences sp = context.getSharedPreferences(UConfig.SHARED_SYS_SETTING, 0);
            // True is also the default when no value has been saved yet.
            return sp.getBoolean(sysAudio, true);
        }
    }
}
