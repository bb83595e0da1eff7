/*
 * Registers as a broadcast receiver whose onReceive ignores every intent, so delivering a
 * broadcast to it has no effect.
 */
package com.dalrerio.android.driver.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GaoDeLocationBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
