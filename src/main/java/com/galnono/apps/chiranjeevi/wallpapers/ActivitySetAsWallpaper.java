/*
 * Loads one image into a zoomable PhotoView; the set button then makes the wallpaper from what the
 * view shows at that moment. Data moves from the intent extra through Glide into the view, and
 * later from the view into a bitmap and then WallpaperManager, so the user's zoom and pan decide
 * the crop.
 */
package com.galnono.apps.chiranjeevi.wallpapers;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.galnono.apps.chiranjeevi.wallpapers.utils.Tools;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.IOException;

/**
 * Shows the image of WALLPAPER_IMAGE_URL (a local path or a URL); the user zooms and moves it,
 * and the set button makes the part in view the wallpaper.
 */
public class ActivitySetAsWallpaper extends AppCompatActivity {

    PhotoView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_as_wallpaper);
        imageView = findViewById(R.id.crop_image);
        String image = getIntent().getStringExtra("WALLPAPER_IMAGE_URL");
        // A leading slash marks a file path on the device. Anything else goes to Glide as a URL
        // with its spaces encoded, e.g. "a b.jpg" becomes "a%20b.jpg".
        if (image.startsWith("/")) {
            Glide.with(this).load(new File(image)).into(imageView);
        } else {
            Glide.with(this).load(image.replace(" ", "%20")).into(imageView);
        }
        findViewById(R.id.btn_set_crop).setOnClickListener(view -> setCroppedWallpaper());
    }

    private void setCroppedWallpaper() {
        // The bitmap has the view's own size, so the wallpaper matches the visible area rather
        // than the source image.
        Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
        imageView.draw(new Canvas(bitmap));
        try {
            WallpaperManager.getInstance(this).setBitmap(bitmap);
            Tools.toastMessage(this, getString(R.string.msg_success));
            finish();
        } catch (IOException e) {
            Tools.toastMessage(this, getString(R.string.msg_failed));
        }
    }
}
