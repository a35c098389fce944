/*
 * Builds Wallpaper lists, either by hand or from the sample JSON file, and turns a list plus a
 * position into the Intent extras the detail screens read. open then starts a screen with that
 * Intent and drains the main looper, so tests see the screen after its posted work has run.
 */
package com.galnono.apps.chiranjeevi.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.galnono.apps.chiranjeevi.wallpapers.models.Wallpaper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Wallpaper lists and the Intent that starts a screen, as the app's list screens build it. */
public class Fixtures {

    public static Wallpaper wallpaper(String id, String type, String upload, String size, String resolution) {
        Wallpaper wallpaper = new Wallpaper();
        wallpaper.image_id = id;
        wallpaper.image_name = "wallpaper " + id;
        wallpaper.type = type;
        wallpaper.image_upload = upload;
        wallpaper.size = size;
        wallpaper.resolution = resolution;
        // The mime comes from the extension: anything not ending in ".mp4" is treated as a JPEG.
        wallpaper.mime = upload.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        wallpaper.views = 10;
        wallpaper.downloads = 3;
        wallpaper.category_name = "Movies";
        wallpaper.tags = "hero,classic";
        return wallpaper;
    }

    /** A wallpaper list in the JSON form of stubs/server/data/wallpapers.json (fields named as in Wallpaper). */
    public static List<Wallpaper> read(File json) throws Exception {
        JSONArray array = new JSONArray(new String(Files.readAllBytes(json.toPath()), "UTF-8"));
        List<Wallpaper> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Wallpaper wallpaper = new Wallpaper();
            // Walks Wallpaper's public fields by reflection: long fields take getLong and every
            // other field takes getString. A key missing from an object leaves the field's
            // default: "" for most strings, null for image_id and image_name, and 0 for the
            // counts.
            for (Field field : Wallpaper.class.getFields()) {
                if (object.has(field.getName())) {
                    field.set(wallpaper, field.getType() == long.class ? object.getLong(field.getName()) : object.getString(field.getName()));
                }
            }
            items.add(wallpaper);
        }
        return items;
    }

    public static List<Wallpaper> sample() throws Exception {
        // The path is relative to the working directory the tests run in.
        return read(new File("stubs/server/data/wallpapers.json"));
    }

    public static List<Wallpaper> twoImages() {
        List<Wallpaper> items = new ArrayList<>();
        items.add(wallpaper("1", "upload", "upload/one.jpg", "12 KB", "120 x 200"));
        items.add(wallpaper("2", "upload", "upload/two.jpg", "20 KB", "240 x 400"));
        return items;
    }

    public static Intent intent(Class<? extends Activity> screen, List<Wallpaper> items, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("POSITION_ID", position);
        // key.EXTRA_OBJC carries the item at position, so position must be a valid index of items.
        intent.putExtra("key.EXTRA_OBJC", items.get(position));
        Bundle bundle = new Bundle();
        // Copying into an ArrayList makes the value serializable even when items is a subList
        // view.
        bundle.putSerializable("key.ARRAY_LIST", new ArrayList<>(items));
        intent.putExtra("key.BUNDLE", bundle);
        return intent;
    }

    public static <T extends Activity> T open(Class<T> screen, List<Wallpaper> items, int position) {
        // setup takes the activity from create through resume.
        T activity = Robolectric.buildActivity(screen, intent(screen, items, position)).setup().get();
        // Runs the tasks posted to the main looper during startup before the test touches the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
