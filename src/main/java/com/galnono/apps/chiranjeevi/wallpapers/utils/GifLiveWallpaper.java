package com.galnono.apps.chiranjeevi.wallpapers.utils;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;

/**
 * Live wallpaper that plays the GIF at Constant.gifPath/Constant.gifName, scaled to the screen.
 */
public class GifLiveWallpaper extends WallpaperService {

    private static final long FRAME_DELAY = 20;

    @Override
    public Engine onCreateEngine() {
        return new GifEngine();
    }

    class GifEngine extends Engine {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable drawFrame = this::draw;
        private Movie movie;
        private boolean visible;
        private long start;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            movie = Movie.decodeFile(new File(Constant.gifPath, Constant.gifName).getAbsolutePath());
            start = SystemClock.uptimeMillis();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            handler.removeCallbacks(drawFrame);
            if (visible) {
                draw();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(drawFrame);
        }

        private void draw() {
            if (movie == null) {
                return;
            }
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    int duration = Math.max(movie.duration(), 1);
                    movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
                    canvas.save();
                    canvas.scale((float) canvas.getWidth() / movie.width(), (float) canvas.getHeight() / movie.height());
                    movie.draw(canvas, 0, 0);
                    canvas.restore();
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            if (visible) {
                handler.postDelayed(drawFrame, FRAME_DELAY);
            }
        }
    }
}
