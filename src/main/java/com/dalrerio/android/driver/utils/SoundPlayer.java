/*
 * Plays sound resources through one shared SoundPool with a volume fixed at creation. The instance
 * is built lazily from the app context the first time getInstance is called. playSound loads a
 * resource and plays it once the pool reports that loading has finished.
 */
package com.dalrerio.android.driver.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.vellavex.utilslibrary.utils.ContextUtil;
import com.vellavex.utilslibrary.utils.LogUtil;

public class SoundPlayer {

    public static SoundPlayer instance;
    private SoundPool soundPool;
    private int maxStreams = 10;
    float volume = 1.0f;
    Context context;

    private SoundPlayer(Context c) {
        context = c;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume is the media stream's ratio when the instance is created, for example 6 of 15
        // gives 0.4, and is never refreshed.
        this.volume = volume / maxVolume;
        LogUtil.YJJOut("媒体音量" + volume + "MAX:" + maxVolume + "::" + this.volume);
        // At most 10 sounds can play at the same time.
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 5);
    }

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer(ContextUtil.context);
        }
        return instance;
    }

    public void playSound(int resID) {

        // Every call loads the resource again and gets a new sample id, with nothing reused or
        // unloaded.
        soundPool.load(context, resID, 0);

        // Each call replaces the pool's single listener, which plays whichever sample finishes
        // loading without checking its status.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays once, with no loop, at normal speed.
                soundPool.play(sampleId, volume, volume, 0, 0, 1f);
            }
        });
    }

}
