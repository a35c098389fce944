/*
 * Gathers shared keys and values: admin-panel API endpoints, intent and bundle keys, SQL ORDER BY
 * and WHERE fragments, delays, and ad layout numbers. It also holds a few mutable statics
 * (gifName, gifPath, arrayList) that act as process-wide shared state. No field belongs to an
 * instance, so implementing Serializable carries nothing, because static fields are never
 * serialized.
 */
package com.galnono.apps.chiranjeevi.wallpapers.utils;

import com.galnono.apps.chiranjeevi.wallpapers.models.Wallpaper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Constant implements Serializable {

    public static final String URL_PRIVACY_POLICY = Config.ADMIN_PANEL_URL + "/api/api.php?action=get_privacy_policy";
    /**
     * This URL and URL_DOWNLOAD_COUNT end in "id=", so callers must append the wallpaper id, for
     * example "...&id=42".
     */
    public static final String URL_VIEW_COUNT = Config.ADMIN_PANEL_URL + "/api/api.php?action=view_count&id=";
    public static final String URL_DOWNLOAD_COUNT = Config.ADMIN_PANEL_URL + "/api/api.php?action=download_count&id=";
    public static final String URL_SETTINGS = Config.ADMIN_PANEL_URL + "/api/api.php?action=get_settings&JSN=" + Config.JSN;

    /**
     * Mutable statics shared across the process, with an empty string as the starting value; any
     * writer's value is seen by every later reader.
     */
    public static String gifName ="";
    public static String gifPath="";

    public static final String POSITION = "POSITION_ID";

    public static final int SORT_RECENT = 0;

    public static final int DELAY_SET_WALLPAPER = 2000;
    public static final int DELAY_TIME = 0;

    // Key
    public static final String EXTRA_OBJC = "key.EXTRA_OBJC";
    public static final String ARRAY_LIST = "key.ARRAY_LIST";
    public static final String BUNDLE = "key.BUNDLE";

    /**
     * A single shared list instance. Code that adds to or clears it affects every screen that
     * holds this reference.
     */
    public static List<Wallpaper> arrayList = new ArrayList<>();

    /**
     * Raw SQL fragments keyed to a table aliased "g". ORDER_FEATURED starts with "AND", so it must
     * follow an existing WHERE condition rather than stand alone.
     */
    public static final String ORDER_RECENT = "ORDER BY g.id DESC";
    public static final String ORDER_POPULAR = "ORDER BY g.view_count DESC";
    public static final String ORDER_RANDOM = "ORDER BY RAND()";
    public static final String ORDER_FEATURED = "AND g.featured = 'yes' ORDER BY g.last_update DESC";
    public static final String ORDER_LIVE = "ORDER BY g.id DESC ";


    public static final String FILTER_ALL = "g.image_extension != 'all'";

    /**
     * Restricts results to rows whose image_extension is the GIF or MP4 MIME type.
     */
    public static final String FILTER_LIVE = "g.image_extension IN ('image/gif' , 'video/mp4')";

    public static final String UNITY = "unity";
    public static final int UNITY_ADS_BANNER_WIDTH = 320;
    public static final int UNITY_ADS_BANNER_HEIGHT = 50;

    public static final int STARTAPP_IMAGE_MEDIUM = 3;

    public static final int NATIVE_AD_INDEX_2_COLUMNS_or_4_COLUMNS = 12;
    public static final int LOAD_MORE_2_COLUMNS_or_4_COLUMNS = 16;

    public static final int NATIVE_AD_INDEX_3_COLUMNS = 15;
    public static final int LOAD_MORE_3_COLUMNS = 21;


}
