/*
 * Plays short sound effects from one shared SoundPool, using the effect constants as keys. init
 * must run before playEffect: it creates the pool, loads each raw resource, and stores the pool's
 * sound id under its effect constant. Calling playEffect before init throws a
 * NullPointerException. Playback is skipped entirely when the system audio setting is off, and an
 * unknown effect id plays nothing.
 */
package com.velmenia.utracker.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.velmenia.utracker.R;
import com.velmenia.utracker.UTrackerApplication;
import com.velmenia.utracker.utils.SettingConfig;

import java.util.HashMap;

public class SoundManager {

    // effect声音定义
    public final static int MAX_SOUND_NUM = 1;

    public final static int ADD_EFFECT = 1;

    public final static int MESSAGE_SEND_EFFECT = 2;

    public final static int MESSAGE_RECEIVED_EFFECT = 3;

    public final static int SYS_BROADCAST_EFFECT = 4;

    public final static int GOAL_ACHIEVE_EFFECT = 5;

    public final static int GOAL_ONCLICK = 6;
    
    public final static int MSG_ZHIGENGNIAO1 = 7;

    private HashMap<Integer, Integer> mSoundHashMap;

    private SoundPool mSoundPool;

    private static SoundManager sInstance = null;

    public static SoundManager getInstance() {
        if (sInstance == null) {
            sInstance = new SoundManager();
        }

        return sInstance;
    }

    private SoundManager() {

    }

    public void init(Context ctx) {
        mSoundPool = new SoundPool(MAX_SOUND_NUM, AudioManager.STREAM_MUSIC, 100);

        mSoundHashMap = new HashMap<Integer, Integer>();

        // SoundPool loads asynchronously, so an effect played right after init may stay silent
        // until loading finishes.
        mSoundHashMap.put(ADD_EFFECT, mSoundPool.load(ctx, R.raw.add, 0));
        mSoundHashMap.put(MESSAGE_SEND_EFFECT, mSoundPool.load(ctx, R.raw.message_sent, 0));
        mSoundHashMap.put(MESSAGE_RECEIVED_EFFECT, mSoundPool.load(ctx, R.raw.message_received, 0));
        mSoundHashMap.put(SYS_BROADCAST_EFFECT, mSoundPool.load(ctx, R.raw.sys_broadcast, 0));
        mSoundHashMap.put(GOAL_ACHIEVE_EFFECT, mSoundPool.load(ctx, R.raw.goal_achieve, 0));
        mSoundHashMap.put(GOAL_ONCLICK, mSoundPool.load(ctx, R.raw.click, 0));
        mSoundHashMap.put(MSG_ZHIGENGNIAO1, mSoundPool.load(ctx, R.raw.zhigenniao1, 0));
        
    }

    public void playEffect(int id) {
        boolean audio = SettingConfig.getSysAudio();
        if (!audio) {
            return;
        }
        Integer sid = mSoundHashMap.get(id);
        float volume = 1f;
        if (sid != null) {
            // 这两种音效按系统音量比例播放
            if (id == GOAL_ACHIEVE_EFFECT || id == GOAL_ONCLICK) {
                float streamMaxVolume = UTrackerApplication.mAudioManager
                        .getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
                float streamVolumeCurrent = UTrackerApplication.mAudioManager
                        .getStreamVolume(AudioManager.STREAM_SYSTEM);
                // For example, a current level of 5 out of a maximum of 15 gives about 0.33 on
                // both channels; every other effect plays at full volume 1.
                volume = streamVolumeCurrent / streamMaxVolume;
            }
            // Priority 0 and loop 0 play the sound once, and rate 1 keeps it at normal speed.
            mSoundPool.play(sid, volume, volume, 0, 0, 1f);
        }
    }
}
