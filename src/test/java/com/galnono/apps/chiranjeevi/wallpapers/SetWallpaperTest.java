/*
 * Runs the set-wallpaper flows of the image screens against the stub server and reads the results
 * from Robolectric's shadow WallpaperManager. A test opens a screen through Fixtures, taps its set
 * button, picks an option in the dialog, then checks the bitmap stored for home or lock, the
 * latest toast, or the intent the screen started. The helpers set and assertSet are used in pairs:
 * set waits until any wallpaper bitmap exists, and assertSet clears the shadow afterwards so the
 * next set in the same test waits for a new bitmap.
 */
package com.galnono.apps.chiranjeevi.wallpapers;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.galnono.apps.chiranjeevi.wallpapers.auto.ActivityImageSliderNewUpdate;
import com.galnono.apps.chiranjeevi.wallpapers.models.Wallpaper;
import com.galnono.apps.chiranjeevi.wallpapers.utils.Config;
import com.galnono.apps.chiranjeevi.wallpapers.utils.Constant;
import com.galnono.apps.chiranjeevi.wallpapers.utils.GifLiveWallpaper;
import com.galnono.apps.chiranjeevi.wallpapers.utils.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetWallpaperTest extends ServerTest {

    /**
     * The shadow keeps one bitmap per flag, which is how the helpers tell home and lock apart.
     */
    private static ShadowWallpaperManager wallpapers() {
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** Taps set (after the click guard's window), picks an option, and waits until a wallpaper is set. */
    private static void set(View setButton, int option) {
        // Moving the main looper clock forward 1.1 seconds also runs any main-thread messages that
        // fall due in that time.
        later(1100);
        setButton.performClick();
        choose(option);
        // Ends on the first bitmap for either flag, so a bitmap left over from an earlier set
        // would end it at once; assertSet's reset prevents that.
        Loading.until(() -> wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM) != null
                || wallpapers().getBitmap(WallpaperManager.FLAG_LOCK) != null);
    }

    private static void assertSet(boolean home, boolean lock, int width, int height) {
        // Home's bitmap is measured whenever home is expected, so for the Both option the lock
        // bitmap's size is not checked.
        Bitmap bitmap = wallpapers().getBitmap(home ? WallpaperManager.FLAG_SYSTEM : WallpaperManager.FLAG_LOCK);
        assertEquals(home, wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertEquals(lock, wallpapers().getBitmap(WallpaperManager.FLAG_LOCK) != null);
        // Sizes are compared exactly, so any scaling or cropping of the image makes the test fail.
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        // Lets 2.5 seconds of delayed main-thread work run before the latest toast is read.
        later(2500);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_success), lastToast());
        // Without this reset, the next set() call would see these bitmaps and return before the
        // new wallpaper is set.
        ShadowWallpaperManager.reset();
    }

    /**
     * The chooser carries the intent that the user picks a target for as EXTRA_INTENT; that inner
     * intent is returned after checking the outer action.
     */
    private static Intent chooserTarget(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void imageScreenWaitsThenSetsHomeLockOrBothFromTheDownloadedImage() throws Exception {
        // Opened without waiting for readySet, so the first tap comes before the image is ready
        // and must give the msg_set toast instead of a dialog.
        ActivityImageSlider activity = Fixtures.open(ActivityImageSlider.class, Fixtures.sample(), 0);
        activity.findViewById(R.id.setwall).performClick();
        assertEquals(activity.getString(R.string.msg_set), lastToast());
        Loading.until(() -> activity.readySet);
        View setButton = activity.findViewById(R.id.setwall);
        set(setButton, R.id.Home);
        // The three options run on one screen; each result is 720 by 1280, and assertSet resets
        // the shadow between them.
        assertSet(true, false, 720, 1280);
        set(setButton, R.id.Lock);
        assertSet(false, true, 720, 1280);
        set(setButton, R.id.Both);
        assertSet(true, true, 720, 1280);
    }

    @Test
    public void fullScreenPreferenceCropsToTheScreen() throws Exception {
        // commit writes at once, so the preference is stored before the screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPref.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(SharedPref.KEY_FULL_SCREEN, true).commit();
        ActivityImageSlider activity = openImage(0);
        Point screen = new Point();
        // getRealSize includes the system bars, and the lock bitmap must match that full size.
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        set(activity.findViewById(R.id.setwall), R.id.Lock);
        assertSet(false, true, screen.x, screen.y);
    }

    @Test
    public void cropOpensSetAsWallpaperOnTheCachedFileAndItsButtonSetsIt() throws Exception {
        ActivityImageSlider activity = openImage(0);
        Intent crop = started(activity, R.id.setwall, R.id.crop);
        assertEquals(ActivitySetAsWallpaper.class.getName(), crop.getComponent().getClassName());
        // The extra carries the path of the downloaded file in the app cache, not a remote
        // address.
        assertEquals(cache("sunrise.jpg").getPath(), crop.getStringExtra("WALLPAPER_IMAGE_URL"));
        ActivitySetAsWallpaper setAs = Robolectric.buildActivity(ActivitySetAsWallpaper.class, crop).setup().get();
        // The crop view must show a decoded bitmap before its set button is tapped.
        Loading.until(() -> shows(setAs.findViewById(R.id.crop_image)));
        setAs.findViewById(R.id.btn_set_crop).performClick();
        // No wait follows the tap: the home wallpaper must be set, and the screen finishing, by
        // the time the click returns.
        assertNotNull(wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(setAs.isFinishing());
    }

    @Test
    public void otherAppGetsTheImageUnlessTheConfigHidesTheOption() throws Exception {
        ActivityImageSlider activity = openImage(0);
        Intent attach = chooserTarget(started(activity, R.id.setwall, R.id.Otherapp));
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content", attach.getData().getScheme());
        assertEquals("image/jpeg", attach.getType());
        // The content URI path names the copy under cacheDir/shared, which must match the server's
        // upload byte for byte.
        assertEquals("/shared/sunrise.jpg", attach.getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/upload/sunrise.jpg").toPath()),
                Files.readAllBytes(new File(activity.getCacheDir(), "shared/sunrise.jpg").toPath()));
        // The flag is static and shared by every test in the process, so the finally block puts it
        // back even when an assertion fails.
        Config.ENABLE_SET_WALLPAPER_WITH_OTHER_APPS = false;
        try {
            later(1100);
            activity.findViewById(R.id.setwall).performClick();
            assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.Otherapp).getVisibility());
        } finally {
            Config.ENABLE_SET_WALLPAPER_WITH_OTHER_APPS = true;
        }
    }

    @Test
    public void gifGoesToTheGifLiveWallpaper() throws Exception {
        // Item 4 of the sample is spark.gif; a GIF skips the option dialog, so the picker intent
        // is awaited without choose().
        ActivityImageSlider activity = openImage(4);
        later(1100);
        activity.findViewById(R.id.setwall).performClick();
        Intent picker = nextStarted(activity);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(activity, GifLiveWallpaper.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The screen leaves the GIF's name and folder in these static fields, and the GIF live
        // wallpaper test sets the same fields directly.
        assertEquals("spark.gif", Constant.gifName);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/upload/spark.gif").toPath()),
                Files.readAllBytes(new File(Constant.gifPath, Constant.gifName).toPath()));
    }

    @Test
    public void pagerSetsTheCurrentPageAndCropsFromItsUrl() throws Exception {
        List<Wallpaper> items = new ArrayList<>(Fixtures.sample().subList(0, 2));
        ActivityImageSliderNewUpdate activity = Fixtures.open(ActivityImageSliderNewUpdate.class, items, 0);
        ((ViewPager) activity.findViewById(R.id.image_slider)).setCurrentItem(1);
        View setButton = activity.findViewById(R.id.btn_set);
        later(2100);
        setButton.performClick();
        choose(R.id.Home);
        Loading.until(() -> wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertNull(wallpapers().getBitmap(WallpaperManager.FLAG_LOCK));
        // The second item's wallpaper is 1080 pixels wide.
        assertEquals(1080, wallpapers().getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        later(2500);
        assertEquals(activity.getString(R.string.msg_success), lastToast());
        // From this screen the crop screen gets the remote URL of the current item, unlike the
        // image screen, which passes the cached file's path.
        assertEquals("https://wallpapers.example/upload/ocean.png",
                started(activity, R.id.btn_set, R.id.crop).getStringExtra("WALLPAPER_IMAGE_URL"));
        Intent attach = chooserTarget(started(activity, R.id.btn_set, R.id.Otherapp));
        // The MIME type follows the current item's PNG file.
        assertEquals("image/png", attach.getType());
    }
}
