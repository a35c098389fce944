/*
 * Checks how the image, video and pager screens load from the stub server. Files land in the app's
 * cache, each screen reports a view to the server, and failures show an error snackbar whose
 * action retries. Server behaviour is tuned through stubserver system properties, either
 * throttling or dropping the connection after a byte count. Each test that sets them clears them
 * in a finally block, so later tests get a normal server. Pausing and resuming while a download
 * runs is checked not to lose the file.
 */
package com.galnono.apps.chiranjeevi.wallpapers;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.galnono.apps.chiranjeevi.wallpapers.auto.ActivityImageSliderNewUpdate;
import com.galnono.apps.chiranjeevi.wallpapers.auto.ActivityImageSliderNewUpdateHome;
import com.galnono.apps.chiranjeevi.wallpapers.models.Wallpaper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.WallpaperServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServerLoadingTest extends ServerTest {

    @Test
    public void imageScreenDownloadsShowsAndCountsUploadAndUrlItems() throws Exception {
        List<Wallpaper> items = Fixtures.sample();
        for (int position : new int[]{0, 1}) {
            Wallpaper wallpaper = items.get(position);
            // The view count is read before opening, so the wait below checks for exactly one more
            // view per opening.
            int views = WallpaperServer.count("view_count", wallpaper.image_id);
            ActivityImageSlider activity = Fixtures.open(ActivityImageSlider.class, items, position);
            Loading.until(() -> shows(activity.findViewById(R.id.img)));
            String name = position == 0 ? "sunrise.jpg" : "ocean.png";
            assertTrue(cache(name).length() > 0);
            // The screen's fileDirectory and fileName fields must join to the same cache path the
            // test inspects.
            assertEquals(cache(name).getPath(), activity.fileDirectory + "/" + activity.fileName);
            Loading.until(() -> WallpaperServer.count("view_count", wallpaper.image_id) == views + 1);
        }
        // Leaving the screen for a moment while the full image downloads does not lose it.
        cache("sunrise.jpg").delete();
        System.setProperty("stubserver.throttleMs", "200");
        try {
            ActivityController<ActivityImageSlider> controller = Robolectric.buildActivity(ActivityImageSlider.class,
                    Fixtures.intent(ActivityImageSlider.class, items, 0)).setup();
            Loading.until(() -> cache("sunrise.jpg").exists());
            controller.pause().resume();
            Loading.until(() -> controller.get().readySet);
        } finally {
            System.clearProperty("stubserver.throttleMs");
        }
    }

    @Test
    public void cachedFileOfTheWrongSizeOrADroppedDownloadShowsTheErrorAndRetryLoadsAgain() throws Exception {
        File cached = cache("sunrise.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream output = new FileOutputStream(cached)) {
            // 40 KB of zeros cannot match the 14676-byte image, so the screen must delete the file
            // and show msg_error.
            output.write(new byte[40 * 1024]);
        }
        ActivityImageSlider activity = Fixtures.open(ActivityImageSlider.class, Fixtures.sample(), 0);
        Loading.until(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.msg_error), message.getText().toString());
        assertTrue(!cached.exists());
        // The snackbar action is the retry; it downloads the full file again.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Loading.until(() -> shows(activity.findViewById(R.id.img)));
        assertEquals(14676, cached.length());
        // A download that the network drops halfway leaves no file to show.
        cached.delete();
        // Dropping the connection after 8192 bytes must leave no partial file and keep readySet
        // false.
        System.setProperty("stubserver.dropAfter", "8192");
        try {
            ActivityImageSlider dropped = Fixtures.open(ActivityImageSlider.class, Fixtures.sample(), 0);
            Loading.until(() -> dropped.findViewById(com.google.android.material.R.id.snackbar_text) != null);
            assertFalse(cached.exists());
            assertFalse(dropped.readySet);
        } finally {
            System.clearProperty("stubserver.dropAfter");
        }
    }

    @Test
    public void videoScreenDownloadsWithProgressThenPlaysTheCachedFile() throws Exception {
        List<Wallpaper> items = Fixtures.sample();
        File video = cache("clip.mp4");
        // Robolectric reports a video size only when one is registered for the exact path, here
        // the cached file's; the resolution label later shows it as 320 x 568.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "568");
        int views = WallpaperServer.count("view_count", "6");
        // This is set before setup, so the first download fails after 20000 bytes.
        System.setProperty("stubserver.dropAfter", "20000");
        ActivityController<ActivityVideo> controller = Robolectric.buildActivity(ActivityVideo.class, Fixtures.intent(ActivityVideo.class, items, 5)).setup();
        ActivityVideo activity = controller.get();
        // A LinkedHashSet records each distinct size label once, in the order shown.
        Set<String> progress = new LinkedHashSet<>();
        ((TextView) activity.findViewById(R.id.txtSize)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                progress.add(s.toString());
            }
        });
        VideoView videoView = activity.findViewById(R.id.videoView);
        ShadowVideoView player = shadowOf(videoView);
        try {
            // A download that the network drops halfway leaves no file to play, and Retry loads it again.
            Loading.until(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
            assertFalse(video.exists());
            // The retry runs unbroken but throttled, slow enough for several progress labels and
            // for the pause and resume to fall inside the download.
            System.clearProperty("stubserver.dropAfter");
            System.setProperty("stubserver.throttleMs", "40");
            // Labels from the failed attempt are dropped, so the checks below see only the retry.
            progress.clear();
            activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
            // Leaving the screen for a moment while the video downloads does not lose it.
            Loading.until(video::exists);
            controller.pause().resume();
            Loading.until(() -> player.getCurrentVideoState() == ShadowVideoView.START);
        } finally {
            System.clearProperty("stubserver.dropAfter");
            System.clearProperty("stubserver.throttleMs");
        }
        assertEquals(video.getPath(), player.getVideoURIString());
        // More than two distinct labels show that progress was reported during the download, not
        // only at its start and end.
        assertTrue(progress.size() > 2);
        assertTrue(progress.toString(), progress.contains("108.1 KB / 108 KB"));
        assertEquals(Files.size(new File("stubs/server/data/upload/clip.mp4").toPath()), video.length());
        assertEquals("320 x 568", ((TextView) activity.findViewById(R.id.resolution)).getText().toString());
        // VideoView's private info listener is fetched by reflection and called by hand with the
        // rendering-start code; readySet must be true afterwards.
        MediaPlayer.OnInfoListener firstFrame = ReflectionHelpers.getField(videoView, "mOnInfoListener");
        firstFrame.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(Boolean.TRUE, activity.readySet);
        Loading.until(() -> WallpaperServer.count("view_count", "6") == views + 1);
    }

    @Test
    public void pagerLoadsPagesSkipsItemsWithoutIdAndCountsEachPageReached() throws Exception {
        List<Wallpaper> items = new ArrayList<>(Fixtures.sample().subList(0, 5));
        int ocean = WallpaperServer.count("view_count", "2");
        int forest = WallpaperServer.count("view_count", "4");
        ActivityImageSliderNewUpdate activity = Fixtures.open(ActivityImageSliderNewUpdate.class, items, 1);
        ViewPager pager = activity.findViewById(R.id.image_slider);
        assertEquals(1, pager.getCurrentItem());
        Loading.until(() -> {
            int loaded = 0;
            for (int i = 0; i < pager.getChildCount(); i++) {
                loaded += shows(pager.getChildAt(i).findViewById(R.id.image)) ? 1 : 0;
            }
            // Every page the pager has created must show its image, and at least two pages must
            // exist.
            return loaded == pager.getChildCount() && loaded >= 2;
        });
        // Index 2 is never shown: asking for it from page 1 lands on page 3, and from page 3 it
        // lands on page 1.
        pager.setCurrentItem(2);
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals(1, pager.getCurrentItem());
        // Page 1 was reached twice, at opening and on the way back, so id 2 rises by two; page 3
        // was reached once, so id 4 rises by one.
        Loading.until(() -> WallpaperServer.count("view_count", "4") == forest + 1
                && WallpaperServer.count("view_count", "2") == ocean + 2);
        ViewPager home = Fixtures.open(ActivityImageSliderNewUpdateHome.class, items, 3).findViewById(R.id.image_slider);
        // The home pager skips the same index.
        home.setCurrentItem(2);
        assertEquals(1, home.getCurrentItem());
    }
}
