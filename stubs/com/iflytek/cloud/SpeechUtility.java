package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for iFlytek's speech SDK set-up (a speech service, not rebuilt).
 */
public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
