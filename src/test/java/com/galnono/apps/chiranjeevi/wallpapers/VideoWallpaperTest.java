/*
 * Tests the video screen, the video and GIF live wallpapers, and the boot receiver. The video test
 * drives ActivityVideo through an ActivityController: it waits for playback, fires the first-frame
 * callback, taps set, checks that the clip was copied to files/file.mp4 and that the live
 * wallpaper picker opened, then runs the activity back through stop and resume and expects
 * playback to start again. The engine tests build each service's engine directly on the local
 * Holder surface and check MediaPlayer state or drawn pixels and post counts as visibility
 * changes. The GIF test shares the static Constant.gifPath and Constant.gifName with the screens
 * that set them.
 */
package com.galnono.apps.chiranjeevi.wallpapers;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.galnono.apps.chiranjeevi.wallpapers.utils.Constant;
import com.galnono.apps.chiranjeevi.wallpapers.utils.GifLiveWallpaper;
import com.galnono.apps.chiranjeevi.wallpapers.utils.VideoLiveWallpaper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoWallpaperTest extends ServerTest {

    @Test
    public void setCopiesThePlayingVideoOpensThePickerAndReplaysOnReturn() throws Exception {
        // The controller is kept so the activity can later be taken through pause, stop, restart
        // and resume.
        ActivityController<ActivityVideo> controller = Robolectric.buildActivity(ActivityVideo.class,
                Fixtures.intent(ActivityVideo.class, Fixtures.sample(), 5)).setup();
        ActivityVideo activity = controller.get();
        VideoView videoView = activity.findViewById(R.id.videoView);
        ShadowVideoView player = shadowOf(videoView);
        Loading.until(() -> player.getCurrentVideoState() == ShadowVideoView.START);
        // Robolectric plays no real video, so the screen's info listener is read from VideoView's
        // field and called by hand with a null player.
        MediaPlayer.OnInfoListener firstFrame = ReflectionHelpers.getField(videoView, "mOnInfoListener");
        firstFrame.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // The copy and the picker are checked right after the tap, with no click-guard wait, no
        // dialog and no polling.
        activity.findViewById(R.id.setwall).performClick();
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/upload/clip.mp4").toPath()),
                Files.readAllBytes(new File(activity.getFilesDir(), "file.mp4").toPath()));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(activity, VideoLiveWallpaper.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        controller.pause().stop();
        // Moves the shadow out of START, so the wait below only passes if resuming starts playback
        // again.
        videoView.stopPlayback();
        controller.restart().start().resume();
        Loading.until(() -> player.getCurrentVideoState() == ShadowVideoView.START);
    }

    @Test
    public void liveWallpaperPlaysTheCopyLoopedAndMutedAndStopsWhenHidden() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "file.mp4");
        Files.copy(new File("stubs/server/data/upload/clip.mp4").toPath(), video.toPath());
        // ShadowMediaPlayer must have info registered for a data source before it can play it;
        // here the clip lasts 2000 ms with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        VideoLiveWallpaper service = Robolectric.setupService(VideoLiveWallpaper.class);
        VideoLiveWallpaper.Engine engine = service.onCreateEngine();
        // The engine opens its player when the surface is created; the Holder has no bitmap, so
        // lockCanvas gives null in this test.
        engine.onSurfaceCreated(new Holder());
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(engine, "mediaPlayer");
        ShadowMediaPlayer shadow = Shadow.extract(mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        // The engine plays the file that the video screen copies, files/file.mp4.
        assertEquals(DataSource.toDataSource(video.getAbsolutePath()), shadow.getDataSource());
        assertTrue(mediaPlayer.isLooping());
        // A left volume of 0 means the player is muted.
        assertEquals(0f, shadow.getLeftVolume(), 0f);
        engine.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
        engine.onVisibilityChanged(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        // Destroying the surface must release the player, which the shadow reports as END.
        engine.onSurfaceDestroyed(null);
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    /**
     * Native graphics mode makes Canvas and Bitmap hold real pixels, which the pixel comparison
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gifLiveWallpaperDrawsTheGifScaledToTheSurfaceWhileVisibleAndStopsWhenHidden() throws Exception {
        // Points the engine at the stub server's own copy of the GIF, with no download.
        Constant.gifPath = "stubs/server/data/upload";
        Constant.gifName = "spark.gif";
        byte[] gif = Files.readAllBytes(new File(Constant.gifPath, Constant.gifName).toPath());
        Bitmap firstFrame = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        GifLiveWallpaper.Engine engine = Robolectric.setupService(GifLiveWallpaper.class).onCreateEngine();
        Holder holder = new Holder();
        // A bitmap twice the GIF's width and height expects a scale of 2: source pixel (20, 260)
        // covers target pixels 40 to 41 by 520 to 521, and (41, 521) is sampled inside that block.
        holder.bitmap = Bitmap.createBitmap(firstFrame.getWidth() * 2, firstFrame.getHeight() * 2, Bitmap.Config.ARGB_8888);
        engine.onSurfaceCreated(holder);
        engine.onVisibilityChanged(true);
        Loading.until(() -> holder.posts > 0);
        for (int x : new int[]{20, 40, 80, 140}) {
            assertEquals(firstFrame.getPixel(x, 260), holder.bitmap.getPixel(2 * x + 1, 2 * 260 + 1));
        }
        int shown = holder.posts;
        // Each pass advances the main looper 50 ms; a further post shows that drawing continues
        // while the wallpaper is visible.
        Loading.until(() -> {
            later(50);
            return holder.posts > shown;
        });
        engine.onVisibilityChanged(false);
        int hidden = holder.posts;
        // Two seconds of looper time in 100 ms steps, with short real sleeps so work on other
        // threads gets a chance to run; the post count must not change once the engine is hidden.
        for (int i = 0; i < 20; i++) {
            later(100);
            Thread.sleep(10);
        }
        assertEquals(hidden, holder.posts);
    }

    @Test
    public void bootStartsTheLiveWallpaperService() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast before the started service is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VideoLiveWallpaper.class.getName(), started.getComponent().getClassName());
    }

    /** The surface the system hands a wallpaper engine. */
    private static class Holder implements SurfaceHolder {
        private final Surface surface = new Surface(new SurfaceTexture(0));
        /** What the canvas draws into, when set, and how many times it was posted. */
        Bitmap bitmap;
        int posts;

        public Surface getSurface() {
            return surface;
        }

        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public boolean isCreating() {
            return false;
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }

        /**
         * A canvas is given only when a test sets a bitmap, and drawing lands in that bitmap.
         */
        public Canvas lockCanvas() {
            return bitmap == null ? null : new Canvas(bitmap);
        }

        /**
         * The dirty-rectangle form always gives null.
         */
        public Canvas lockCanvas(Rect dirty) {
            return null;
        }

        /**
         * Counts posts; the drawn pixels stay in the bitmap.
         */
        public void unlockCanvasAndPost(Canvas canvas) {
            posts++;
        }

        public Rect getSurfaceFrame() {
            // The frame is a fixed 1080 by 1920 whatever the size of the bitmap.
            return new Rect(0, 0, 1080, 1920);
        }
    }
}
