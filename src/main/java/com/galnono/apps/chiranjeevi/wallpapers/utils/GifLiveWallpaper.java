/*
 * Each wallpaper surface gets an engine that asks Glide to decode the GIF file. Once the drawable
 * is ready, the engine becomes its callback, so each frame change leads to a draw. The visible
 * flag and the holder are shared between the system's visibility and surface calls and the frame
 * callback, and together they decide whether a frame is drawn.
 */
package com.galnono.apps.chiranjeevi.wallpapers.utils;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * Live wallpaper that plays the GIF at Constant.gifPath/Constant.gifName, scaled to the screen.
 * Glide decodes it; each new frame is drawn on the wallpaper's surface while it is visible.
 */
public class GifLiveWallpaper extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new GifEngine();
    }

    class GifEngine extends Engine implements Drawable.Callback {

        /**
         * Null before onSurfaceCreated and after onSurfaceDestroyed; draw checks it before
         * locking.
         */
        private SurfaceHolder holder;
        private GifDrawable gif;
        /**
         * The last visibility the system reported, remembered even before the GIF has loaded.
         */
        private boolean visible;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            this.holder = holder;
            // The file is read when the surface is created, so Constant.gifPath and gifName must
            // already point at it by then.
            Glide.with(getApplicationContext()).asGif().load(new File(Constant.gifPath, Constant.gifName))
                    .into(new CustomTarget<GifDrawable>() {
                        @Override
                        public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                            gif = resource;
                            // Each new frame calls invalidateDrawable, which draws it.
                            gif.setCallback(GifEngine.this);
                            // Loops without end instead of stopping after the count stored in the
                            // file.
                            gif.setLoopCount(GifDrawable.LOOP_FOREVER);
                            // Replays the remembered visibility, because the system may have
                            // reported it while the decode was still running.
                            onVisibilityChanged(visible);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (gif == null) {
                return;
            }
            if (visible) {
                gif.start(); // draws the frame in view through invalidateDrawable
            } else {
                gif.stop();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            onVisibilityChanged(false);
            this.holder = null;
        }

        /** The GIF has a new frame. */
        @Override
        public void invalidateDrawable(@NonNull Drawable who) {
            if (visible) {
                draw();
            }
        }

        // GifDrawable times its frames itself and schedules nothing through its callback.
        @Override
        public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        }

        private void draw() {
            // lockCanvas can return null, for instance while the surface is not ready; the frame
            // is then skipped.
            Canvas canvas = holder == null ? null : holder.lockCanvas();
            if (canvas != null) {
                try {
                    // Bounds are reset to the canvas on every draw, so the GIF is stretched to
                    // fill the surface at whatever size it has.
                    gif.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    gif.draw(canvas);
                } finally {
                    // Posting in finally keeps the surface from staying locked if drawing throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
