package com.galnono.apps.chiranjeevi.wallpapers.auto;

import android.content.Context;

/**
 * The auto-wallpaper data of the pager screens; they only create it.
 */
public class DataManger {

    private final Context context;

    public DataManger(Context context) {
        this.context = context;
    }
}
