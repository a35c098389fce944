/*
 * Nothing here is asserted: a load timeout is caught and reported, so the details and the picture
 * are still produced. The chosen screen decides the readiness check: video playback started, the
 * single image shown and ready, or the pager's current page loaded. readVideoSize runs before the
 * activity is built so the video screen's size metadata is already registered.
 */
package com.galnono.apps.chiranjeevi.wallpapers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.galnono.apps.chiranjeevi.wallpapers.auto.ActivityImageSliderNewUpdate;
import com.galnono.apps.chiranjeevi.wallpapers.auto.ActivityImageSliderNewUpdateHome;
import com.galnono.apps.chiranjeevi.wallpapers.models.DBHelper;
import com.galnono.apps.chiranjeevi.wallpapers.models.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.WallpaperServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: with the stub server running, opens one screen (-Dscreen=image|video|pager|home) on a
 * wallpaper list (-Dlist=JSON file, default the server's sample list) at -Dposition, waits for it
 * to load, prints what it shows and writes a picture of it to target/screen-<screen>.png. Run it
 * as the README says; the host's part (Android) is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ScreenRunner {

    @Test
    public void run() throws Exception {
        WallpaperServer.start();
        String screen = System.getProperty("screen", "image");
        int position = Integer.getInteger("position", 0);
        List<Wallpaper> items = Fixtures.read(new File(System.getProperty("list", "stubs/server/data/wallpapers.json")));
        boolean video = screen.equals("video");
        // Any screen value other than video, pager or home opens the single-image screen.
        Class<? extends Activity> type = video ? ActivityVideo.class
                : screen.equals("pager") ? ActivityImageSliderNewUpdate.class
                : screen.equals("home") ? ActivityImageSliderNewUpdateHome.class : ActivityImageSlider.class;
        if (video) {
            // This runs before the activity is built, so the metadata is registered before the
            // screen opens.
            readVideoSize(items.get(position).image_upload);
        }
        Activity activity = Robolectric.buildActivity(type, Fixtures.intent(type, items, position)).setup().get();
        BooleanSupplier ready = () -> video
                ? shadowOf((android.widget.VideoView) activity.findViewById(R.id.videoView)).getCurrentVideoState() == ShadowVideoView.START
                : type == ActivityImageSlider.class ? ((ActivityImageSlider) activity).readySet && ((ImageView) activity.findViewById(R.id.img)).getDrawable() != null : pageLoaded(activity.findViewById(R.id.image_slider));
        try {
            // An error snackbar also ends the wait, so a failed load is reported instead of
            // waiting the full 20 seconds.
            Loading.until(() -> ready.getAsBoolean() || text(activity, com.google.android.material.R.id.snackbar_text) != null);
        } catch (AssertionError notLoaded) {
            System.out.println("Not loaded within 20 s");
        }
        ViewPager pager = activity.findViewById(R.id.image_slider);
        // On pager screens the printed item is the pager's current page rather than the requested
        // position.
        Wallpaper shown = items.get(pager == null ? position : pager.getCurrentItem());
        System.out.println("Screen:      " + type.getSimpleName() + " at position " + position + " (id " + shown.image_id + ", " + shown.image_name + ")");
        // Each field prefers what the screen shows and falls back to the list's own value when the
        // view is absent.
        System.out.println("Size:        " + orElse(text(activity, R.id.size), shown.size));
        System.out.println("Resolution:  " + orElse(text(activity, R.id.resolution), shown.resolution));
        System.out.println((video ? "Views:       " : "Downloads:   ") + orElse(text(activity, R.id.downloads), String.valueOf(shown.downloads)));
        System.out.println("Favourite:   " + new DBHelper(activity).isFavoritesExist(shown.image_id));
        System.out.println((video ? "Video ready: " : "Image ready: ") + ready.getAsBoolean());
        System.out.println("Snackbar:    " + orElse(text(activity, com.google.android.material.R.id.snackbar_text), "none"));
        // Two more seconds of main-looper time let pending main-thread work settle before the
        // picture is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = activity.getWindow().getDecorView();
        // 1080 by 1920 pixels is the 360 by 640 dp configuration at xxhdpi, three pixels per dp.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/screen-" + screen + ".png");
        try (FileOutputStream output = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("Picture:     " + png.getAbsolutePath());
    }

    /**
     * The host's media framework reads a video's size from its file; here it is taken from the
     * file that the server serves (-Dstubserver.data), from its track header (MP4 "tkhd" box,
     * width and height in its last 8 bytes, 16.16 fixed).
     */
    private static void readVideoSize(String upload) throws Exception {
        byte[] mp4 = Files.readAllBytes(new File(WallpaperServer.data(), upload).toPath());
        // ISO-8859-1 maps each byte to one char, so the string index is the byte offset; the box
        // starts 4 bytes earlier, at its size field. A missing tag gives -1, hence -5, and the
        // method returns without registering metadata.
        int box = new String(mp4, StandardCharsets.ISO_8859_1).indexOf("tkhd") - 4;
        if (box < 0) {
            return;
        }
        // The box's first int is its total length, so box + length - 8 points at its last 8 bytes,
        // read as width then height.
        ByteBuffer size = ByteBuffer.wrap(mp4, box + ByteBuffer.wrap(mp4, box, 4).getInt() - 8, 8);
        // Metadata is keyed by the path where the screen's cached copy is expected under the cache
        // directory.
        String cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Chiranjeevi Wallpapers/cache/" + new File(upload).getName()).getPath();
        // Shifting right by 16 drops the fraction of the 16.16 value: a width of 320 is stored as
        // 0x01400000 and gives 320.
        ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(size.getInt() >> 16));
        ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(size.getInt() >> 16));
    }

    /** The page in view has stopped its spinner, which only its full image (or GIF) does. */
    private static boolean pageLoaded(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager's child order need not match item order, so each child's private position
            // field is read to find the page in view; no match returns false.
            if ((int) ReflectionHelpers.getField(page.getLayoutParams(), "position") == pager.getCurrentItem()) {
                return !((SwipeRefreshLayout) page).isRefreshing() && ((ImageView) page.findViewById(R.id.image)).getDrawable() != null;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns null when the view is missing or is not a TextView.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private static String orElse(String value, String fallback) {
        return value == null ? fallback : value;
    }
}
