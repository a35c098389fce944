/*
 * Opens a local image file, named by its path in the "fullscreen" extra, in a zoomable PhotoView;
 * the close button finishes the screen.
 */
package com.galnono.apps.chiranjeevi.wallpapers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

/**
 * Shows the local image file of the "fullscreen" extra over the whole screen.
 */
public class FullScreenImageView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        PhotoView imageView = findViewById(R.id.full_image);
        // Glide gets a File, so the extra must be a path on the device, not a URL.
        Glide.with(this).load(new File(getIntent().getStringExtra("fullscreen"))).into(imageView);
        findViewById(R.id.full_close).setOnClickListener(view -> finish());
    }
}
