package com.galnono.apps.chiranjeevi.wallpapers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.galnono.apps.chiranjeevi.wallpapers.models.Wallpaper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import hk.ids.gws.android.sclick.SClick;
import stubserver.WallpaperServer;

import static org.robolectric.Shadows.shadowOf;

/** Screens against the stub server; state that the app keeps process-wide is cleared after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    @Before
    public void startServer() throws Exception {
        WallpaperServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Downloads and counts a test started finish inside it, so their results do not land in the next one.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Loading.until(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        Glide.tearDown();
        // Snackbars queue in a process-wide manager; one left showing by a test would hold back the next.
        Object snackbars = ReflectionHelpers.callStaticMethod(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "getInstance");
        ReflectionHelpers.setField(snackbars, "currentSnackbar", null);
        ReflectionHelpers.setField(snackbars, "nextSnackbar", null);
        // Each test's clock starts again from the same time; earlier clicks would block its first ones.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(SClick.class, "lastClicks")).clear();
        // FileProvider keeps each authority's roots, made from the first test's files folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ShadowWallpaperManager.reset();
    }

    static File cache(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "Chiranjeevi Wallpapers/cache/" + name);
    }

    static boolean shows(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable;
    }

    /** The image screen on the sample list, once its full image is ready. */
    static ActivityImageSlider openImage(int position) throws Exception {
        List<Wallpaper> items = Fixtures.sample();
        ActivityImageSlider activity = Fixtures.open(ActivityImageSlider.class, items, position);
        Loading.until(() -> activity.readySet);
        return activity;
    }

    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps set (after the click guard's window), picks an option and returns the screen that it starts. */
    static Intent started(Activity activity, int setButton, int option) {
        later(2100);
        activity.findViewById(setButton).performClick();
        choose(option);
        return nextStarted(activity);
    }

    /** The next screen that the activity starts, once it has started one. */
    static Intent nextStarted(Activity activity) {
        Loading.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void choose(int option) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
