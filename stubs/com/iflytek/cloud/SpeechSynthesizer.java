package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for iFlytek's speech synthesizer (a speech service, not rebuilt): it plays no sound
 * and logs each text instead, and tells its listener on the main thread when the text begins and,
 * 150 ms per character later, completes. A new text or a stop cuts off the one in progress.
 */
public class SpeechSynthesizer {

    public static final long MILLIS_PER_CHARACTER = 150;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean speaking;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer();
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        Log.i("SpeechSynthesizer", text);
        speaking = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                speaking = false;
                listener.onCompleted(null);
            }
        }, text.length() * MILLIS_PER_CHARACTER);
        return 0;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
        speaking = false;
    }

    public void pauseSpeaking() {
        stopSpeaking();
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
