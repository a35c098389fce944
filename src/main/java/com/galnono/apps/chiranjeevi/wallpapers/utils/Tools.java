/*
 * Static helpers used by the screens: theme, toasts, ad requests, HTTP reads, and moving image
 * bytes out of the app. The share, set-with and GIF paths all take bytes that are already
 * downloaded and write them to a file first. The first two hand a content URI to another app; the
 * GIF path hands the file to GifLiveWallpaper through Constant's static fields. Downloads go
 * through DownloadManager instead and land under Pictures.
 */
package com.galnono.apps.chiranjeevi.wallpapers.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galnono.apps.chiranjeevi.wallpapers.R;
import com.google.android.gms.ads.AdRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Tools {

    /**
     * Subfolder under the app-named Pictures folder, used for auto-wallpaper downloads.
     */
    public static final String AUTO_WALLPAPERS_FOLDER = "Auto Wallpapers";

    private final Activity activity;

    public Tools(Activity activity) {
        this.activity = activity;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Must run before setContentView, since a theme set later does not restyle views that are
     * already inflated.
     */
    public static void getTheme(Activity activity) {
        if (new SharedPref(activity).getIsDarkTheme()) {
            activity.setTheme(R.style.AppThemeDark);
        } else {
            activity.setTheme(R.style.AppTheme);
        }
    }

    public static void toastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The activity is not used; every request is a plain default one.
     */
    public static AdRequest getAdRequest(Activity activity) {
        return new AdRequest.Builder().build();
    }

    /**
     * The body of a GET request, or null when it fails.
     */
    public static String getJSONString(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream input = connection.getInputStream()) {
                // The body is decoded as UTF-8 whatever charset the server names. A 4xx or 5xx
                // status makes getInputStream throw, which also yields null.
                return new String(readAll(input), "UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The file name at the end of a URL, e.g. "https://host/upload/a%20b.jpg" gives "a b.jpg".
     */
    public static String createName(String url) {
        // With no slash, lastIndexOf gives -1, so the whole string is decoded; a trailing slash
        // gives an empty name.
        return Uri.decode(url.substring(url.lastIndexOf('/') + 1));
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        try (InputStream input = new FileInputStream(file)) {
            return readAll(input);
        }
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            // Only count bytes are copied, because the last read usually fills only part of the
            // buffer.
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }

    private static Uri writeShared(Activity activity, byte[] bytes, String name) throws IOException {
        // Every shared file goes to cache/shared under its given name, so a later file with the
        // same name overwrites the earlier one.
        File directory = new File(activity.getCacheDir(), "shared");
        directory.mkdirs();
        File file = new File(directory, name);
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(bytes);
        }
        // The authority is the package name plus ".provider"; getUriForFile needs a provider with
        // that authority that covers this folder.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
    }

    public static void shareImage(Activity activity, byte[] bytes, String name, String mimeType) throws IOException {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, writeShared(activity, bytes, name));
        // Without this grant, the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title)));
    }

    public static void setWallpaperFromOtherApp(Activity activity, byte[] bytes, String name, String mimeType) throws IOException {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        // ACTION_ATTACH_DATA carries the image as data with its type, so the chooser lists the
        // apps that handle that type.
        intent.setDataAndType(writeShared(activity, bytes, name), mimeType);
        intent.putExtra("mimeType", mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.set_with_title)));
    }

    /**
     * Writes the GIF into the app's files, points Constant.gifPath/gifName at it and opens the
     * live-wallpaper picker for the GIF wallpaper that plays it.
     */
    public static void setGifWallpaper(Activity activity, byte[] bytes, String name, String mimeType) throws IOException {
        // The GIF is written to filesDir, not the cache, because the live wallpaper reads it later
        // from this path.
        File directory = new File(activity.getFilesDir(), "gif");
        directory.mkdirs();
        try (FileOutputStream output = new FileOutputStream(new File(directory, name))) {
            output.write(bytes);
        }
        // GifLiveWallpaper reads these static fields when its surface is created, so they must be
        // set before the picker opens.
        Constant.gifPath = directory.getAbsolutePath();
        Constant.gifName = name;
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, GifLiveWallpaper.class));
        activity.startActivity(intent);
    }

    public static void downloadImageLegacy(Activity activity, String name, String url, String extension) {
        // Saves to Pictures/<app name>/<name><extension>; e.g. name "sunset" with ".jpg" gives
        // Pictures/<app name>/sunset.jpg.
        download(activity, name, url, activity.getString(R.string.app_name) + File.separator + name + extension);
    }

    public static void downloadImageLegacyAutoWall(Activity activity, String name, String url, String extension) {
        // Same as above with one more folder, e.g. Pictures/<app name>/Auto Wallpapers/sunset.jpg.
        download(activity, name, url, activity.getString(R.string.app_name) + File.separator + AUTO_WALLPAPERS_FOLDER + File.separator + name + extension);
    }

    private static void download(Activity activity, String name, String url, String path) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        // The notification stays up while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, path);
        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
