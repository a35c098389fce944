/*
 * Holds app-wide settings as static fields: display text, feature switches, ad placement switches,
 * ad unit identifiers and first-load flags. Only SPLASH_TIME, url and ADMIN_PANEL_URL are final.
 * Every other field can be reassigned at runtime, and every reader then sees the new value.
 * Constant builds its API endpoint strings from ADMIN_PANEL_URL and JSN when Constant is first
 * initialised.
 */
package com.galnono.apps.chiranjeevi.wallpapers.utils;

public class Config {

    public static String APP_NAME = "Chiranjeevi Wallpapers";
    public static final int SPLASH_TIME = 1000;
    /**
     * Appended verbatim as the JSN query parameter of Constant.URL_SETTINGS. That field is static
     * final and JSN is not a compile-time constant, so the value present when Constant initialises
     * is fixed there. Later assignments here do not reach it.
     */
    public static String JSN = "example.wallx.wallpapers4k";
    /**
     * String.valueOf(7) yields the text "7", so readers get a String rather than an int.
     */
    public static String APP_VERSION = String.valueOf(7);
    public static final String url = "https://admin.example/";
    /**
     * Constant appends paths that begin with "/api/", so a trailing slash here would produce
     * "//api" in every endpoint.
     */
    public static final String ADMIN_PANEL_URL = "https://admin.example"; // admin panel url without / at the end

    public static int NUM_OF_COLUMNS_Category_Detail = 2;
    public static String AUTHOR = "ExampleDev";
    public static String EMAIL = "contact@mail.example";
    public static String DEVELOPED_BY = "Example Developer";
    public static boolean APP_IN_STARTUP = false;
    public static boolean ENABLE_SET_WALLPAPER_WITH_OTHER_APPS = true;
    public static boolean SHOW_VIEW_COUNT = true;
    public static boolean SHOW_FAVORITE = true;

    public static String EXIT_DIALOG = "2";

    /**
     * ADS
     */
    public static boolean BANNER_ON_MAIN_PAGE = true;
    public static boolean BANNER_ON_WALLPAPER_DETAIL = true;
    public static boolean BANNER_ON_SEARCH = true;
    public static boolean BANNER_ON_IMAGE_SLIDER = true;

    /**
     * Each interstitial placement has its own switch, separate from its banner switch, so one
     * screen can show one ad kind without the other.
     */
    public static boolean INTERSTITIAL_ON_MAIN_PAGE = true;
    public static boolean INTERSTITIAL_ON_WALLPAPER_DETAIL = true;
    public static boolean INTERSTITIAL_ON_SEARCH = true;
    public static boolean INTERSTITIAL_ON_IMAGE_SLIDER = true;
    public static boolean INTERSTITIAL_ON_SET_WALLPAPER = true;

    public static boolean NATIVE_ON_WALLPAPER_DETAIL = true;
    public static String AD_STATUS = "on";
    public static String AD_TYPE = "admob";
    public static String ADMOB_APP_OPEN_AD_UNIT_ID = "YOUR_ADMOB_APP_OPEN_AD_UNIT_ID";
    public static String ADMOB_BANNER_UNIT_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static String ADMOB_INTERSTITIAL_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static String ADMOB_NATIVE_UNIT_ID = "YOUR_ADMOB_NATIVE_UNIT_ID";
    public static String APPLOVIN_BANNER_UNIT_ID = "";
    public static String APPLOVIN_INTERSTITIAL_UNIT_ID = "";
    public static String APPLOVIN_NATIVE_UNIT_ID = "";
    public static String STARTAPP_APP_ID = "";
    public static int INTERSTITIAL_AD_INTERVAL = 3;

    public static boolean FIRST_LOAD_TRENDING = false;
    public static boolean FIRST_LOAD_LIVE = false;
    public static boolean FIRST_LOAD_CATEGORY = false;
    public static boolean FIRST_LOAD_FEATURED = false;
    public static boolean FIRST_LOAD_RANDOM = false;
}
