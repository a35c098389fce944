/*
 * Plays a video file as the live wallpaper. setToWallPaper opens the system preview for this
 * service. Each engine creates a MediaPlayer bound to its surface, then pauses and resumes it as
 * visibility changes. The player is the engine's only state and is released when the surface or
 * the engine goes away.
 */
package com.galnono.apps.chiranjeevi.wallpapers.utils;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

/**
 * Live wallpaper that plays files/file.mp4 (the copy ActivityVideo makes) looped and muted.
 */
public class VideoLiveWallpaper extends WallpaperService {

    public static final String VIDEO_FILE = "file.mp4";

    public static void setToWallPaper(Context context) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, VideoLiveWallpaper.class));
        context.startActivity(intent);
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {

        MediaPlayer mediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            mediaPlayer = new MediaPlayer();
            // setSurface comes before prepare and start, so playback renders onto the wallpaper
            // surface.
            mediaPlayer.setSurface(holder.getSurface());
            try {
                mediaPlayer.setDataSource(new File(getFilesDir(), VIDEO_FILE).getAbsolutePath());
                mediaPlayer.setLooping(true);
                // A volume of 0 on both channels mutes the wallpaper.
                mediaPlayer.setVolume(0, 0);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                // A missing or unreadable file releases the player and sets it to null, so later
                // visibility calls do nothing.
                release();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // No player exists after a failed load or after release.
            if (mediaPlayer == null) {
                return;
            }
            if (visible) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            release();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            release();
        }

        private void release() {
            // The null check lets release run from both onSurfaceDestroyed and onDestroy without
            // releasing twice.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
