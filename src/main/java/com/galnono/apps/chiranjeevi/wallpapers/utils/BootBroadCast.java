/*
 * Starts the VideoLiveWallpaper service through the given context whenever this receiver gets a
 * broadcast, whatever the intent's action or extras.
 */
package com.galnono.apps.chiranjeevi.wallpapers.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        context.startService(new Intent(context, VideoLiveWallpaper.class));
    }
}
