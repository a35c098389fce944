package com.galnono.apps.chiranjeevi.wallpapers.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings: the dark theme and whether a wallpaper is cropped to the full screen.
 */
public class SharedPref {

    public static final String PREFS_NAME = "setting_prefs";
    public static final String KEY_DARK_THEME = "theme";
    public static final String KEY_FULL_SCREEN = "full_screen";

    private final SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public Boolean getIsDarkTheme() {
        return sharedPreferences.getBoolean(KEY_DARK_THEME, false);
    }

    public Boolean getIsFullScreen() {
        return sharedPreferences.getBoolean(KEY_FULL_SCREEN, false);
    }
}
