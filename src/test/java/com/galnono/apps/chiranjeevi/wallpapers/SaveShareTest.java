/*
 * Covers saving, sharing and setting wallpapers from the single-image screen and the pager screens
 * against the stub wallpaper server. Downloads are checked as the DownloadManager request the
 * screen enqueues, followed by a saved or added toast and a raised download count on the server.
 * Sharing is checked through the chooser intent the screen starts, and offline sharing through a
 * toast. Other tests cover the set-wallpaper flow, adding to the auto wallpaper folder behind a
 * confirmation dialog, reloading a cached file and opening the cached image full screen.
 */
package com.galnono.apps.chiranjeevi.wallpapers;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnono.apps.chiranjeevi.wallpapers.auto.ActivityImageSliderNewUpdate;
import com.galnono.apps.chiranjeevi.wallpapers.auto.ActivityImageSliderNewUpdateHome;
import com.galnono.apps.chiranjeevi.wallpapers.models.Wallpaper;
import com.galnono.apps.chiranjeevi.wallpapers.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.WallpaperServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaveShareTest extends ServerTest {

    /** The one download requested so far. */
    private static void assertRequest(String url, String path) {
        // Fails unless exactly one request is queued, its URI equals url and its destination path
        // ends with path; the path doubles as the failure message. Because it counts all requests
        // on the application's download manager, a test can use it for only one download.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(0));
        assertEquals(url, request.getUri().toString());
        assertTrue(request.getDestination().getPath(), request.getDestination().getPath().endsWith(path));
    }

    @Test
    public void imageScreenDownloadsIntoPicturesThenSaysSavedAndCountsAndALaterSetSucceeds() throws Exception {
        ActivityImageSlider activity = openImage(0);
        // The server count for id 1 is read before the download, so the wait below can look for
        // exactly one increment.
        int downloads = WallpaperServer.count("download_count", "1");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.downlaod));
        assertRequest("https://wallpapers-admin.example/upload/sunrise.jpg", "/Pictures/Chiranjeevi Wallpapers/sunrise.jpg");
        later(5000);
        assertEquals(activity.getString(R.string.snack_bar_saved), lastToast());
        Loading.until(() -> WallpaperServer.count("download_count", "1") == downloads + 1);
        // Setting the wallpaper picks the Home option and then waits until Robolectric's wallpaper
        // shadow holds a system bitmap before the success toast is checked.
        activity.findViewById(R.id.setwall).performClick();
        choose(R.id.Home);
        Loading.until(() -> shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        later(2500);
        assertEquals(activity.getString(R.string.msg_success), lastToast());
    }

    @Test
    public void pagerDownloadsTheCurrentPage() throws Exception {
        List<Wallpaper> items = Fixtures.sample().subList(0, 2);
        // The screen opens at page 1, so the download button must fetch the second item,
        // ocean.png, and raise the count for id 2 rather than id 1.
        ActivityImageSliderNewUpdateHome activity = Fixtures.open(ActivityImageSliderNewUpdateHome.class, items, 1);
        int downloads = WallpaperServer.count("download_count", "2");
        activity.findViewById(R.id.btn_download).performClick();
        assertRequest("https://wallpapers.example/upload/ocean.png", "/Pictures/Chiranjeevi Wallpapers/ocean.png");
        later(5000);
        assertEquals(activity.getString(R.string.snack_bar_saved), lastToast());
        Loading.until(() -> WallpaperServer.count("download_count", "2") == downloads + 1);
    }

    @Test
    public void addToAutoWallpapersAsksThenDownloadsIntoTheAutoFolder() throws Exception {
        // Dark theme is stored before the screen opens; the added toast is then expected in the
        // light text colour.
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPref.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(SharedPref.KEY_DARK_THEME, true).commit();
        List<Wallpaper> items = Fixtures.sample().subList(0, 2);
        ActivityImageSliderNewUpdate activity = Fixtures.open(ActivityImageSliderNewUpdate.class, items, 0);
        int downloads = WallpaperServer.count("download_count", "1");
        activity.findViewById(R.id.btn_add_autoWall).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        later(0);
        assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        activity.findViewById(R.id.btn_add_autoWall).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        later(0);
        // Accepting it downloads into the Auto Wallpapers subfolder of the same pictures folder
        // the plain download uses.
        assertRequest("https://wallpapers.example/upload/sunrise.jpg", "/Pictures/Chiranjeevi Wallpapers/Auto Wallpapers/sunrise.jpg");
        later(5000);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(activity.getString(R.string.str_added), toast.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.light), toast.getCurrentTextColor());
        Loading.until(() -> WallpaperServer.count("download_count", "1") == downloads + 1);
        // After the add, the home pager opened on the same list shows no add button.
        ActivityImageSliderNewUpdateHome home = Fixtures.open(ActivityImageSliderNewUpdateHome.class, items, 0);
        assertEquals(android.view.View.GONE, home.findViewById(R.id.btn_add_autoWall).getVisibility());
    }

    @Test
    public void homePagerSharesAndSetsThePageInView() throws Exception {
        ActivityImageSliderNewUpdateHome activity = Fixtures.open(ActivityImageSliderNewUpdateHome.class, Fixtures.sample().subList(0, 2), 0);
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.image_slider)).setCurrentItem(1);
        activity.findViewById(R.id.btn_share).performClick();
        Intent send = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals("https://wallpapers.example/upload/ocean.png",
                started(activity, R.id.btn_set, R.id.crop).getStringExtra("WALLPAPER_IMAGE_URL"));
    }

    @Test
    public void reloadDeletesTheCachedFileAndDownloadsItAgain() throws Exception {
        ActivityImageSlider activity = openImage(0);
        // A three-byte file is written at the cached path; reload has to delete it and download
        // again until the file reaches the full 14676 bytes.
        File cached = cache("sunrise.jpg");
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.reload));
        Loading.until(() -> cached.length() == 14676);
    }

    @Test
    public void shareSendsTheImageWithItsMimeTypeOrSaysOffline() throws Exception {
        // Item 0 is a JPEG and item 1 a PNG, so the send intent's type must follow the file. The
        // stream is offered through a content URI rather than a file path.
        for (int position : new int[]{0, 1}) {
            ActivityImageSlider activity = openImage(position);
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
            Intent chooser = nextStarted(activity);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(position == 0 ? "image/jpeg" : "image/png", send.getType());
            assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        }
        ActivityImageSlider offline = openImage(0);
        // With no active network the share shows the alert toast and starts nothing; peek leaves
        // the started-activity queue untouched.
        shadowOf((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        offline.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        assertEquals(offline.getString(R.string.alert_share), lastToast());
        assertNull(shadowOf(offline).peekNextStartedActivity());
    }

    @Test
    public void tappingTheImageOpensItFullScreen() throws Exception {
        ActivityImageSlider activity = openImage(0);
        activity.findViewById(R.id.img).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageView.class.getName(), full.getComponent().getClassName());
        // The full-screen screen receives the cached file's path, not the remote URL, and the
        // cached bytes must match the server's file byte for byte.
        assertEquals(cache("sunrise.jpg").getPath(), full.getStringExtra("fullscreen"));
        FullScreenImageView screen = Robolectric.buildActivity(FullScreenImageView.class, full).setup().get();
        Loading.until(() -> shows(screen.findViewById(R.id.full_image)));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/upload/sunrise.jpg").toPath()), Files.readAllBytes(cache("sunrise.jpg").toPath()));
    }
}
