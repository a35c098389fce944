/*
 * Checks favourite toggling on the image and video screens, the pager's like button as the page
 * changes, and the info dialog's fields and tag chips. Every case uses the sample wallpaper list
 * and checks the favourites database through DBHelper.
 */
package com.galnono.apps.chiranjeevi.wallpapers;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galnono.apps.chiranjeevi.wallpapers.auto.ActivityImageSliderNewUpdate;
import com.galnono.apps.chiranjeevi.wallpapers.models.DBHelper;
import com.galnono.apps.chiranjeevi.wallpapers.models.Wallpaper;
import com.like.LikeButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavouriteInfoTest extends ServerTest {

    private static int star(Activity activity) {
        // Returns the drawable resource id the favourite icon was created from, so the star state
        // can be compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.favorite)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favouriteStarAddsAndRemovesOnceAClickWindowHasPassed() throws Exception {
        List<Wallpaper> items = Fixtures.sample();
        for (Class<? extends Activity> screen : List.of(ActivityImageSlider.class, ActivityVideo.class)) {
            // Item 5 of the sample is a video and item 0 an image, so each screen opens on an item
            // of its own kind.
            int position = screen == ActivityVideo.class ? 5 : 0;
            DBHelper favourites = new DBHelper(org.robolectric.RuntimeEnvironment.getApplication());
            Activity activity = Fixtures.open(screen, items, position);
            // Waits past the click window before the first click, so that click counts.
            later(1100);
            activity.findViewById(R.id.favorite).performClick();
            assertTrue(favourites.isFavoritesExist(items.get(position).image_id));
            assertEquals(R.drawable.ic_star_red, star(activity));
            // A second click straight away falls inside the window: the row stays, and a newly
            // opened screen still shows the red star.
            activity.findViewById(R.id.favorite).performClick();
            assertTrue(favourites.isFavoritesExist(items.get(position).image_id));
            assertEquals(R.drawable.ic_star_red, star(Fixtures.open(screen, items, position)));
            later(1100);
            // After another 1100 ms the click counts again and removes the favourite.
            activity.findViewById(R.id.favorite).performClick();
            assertFalse(favourites.isFavoritesExist(items.get(position).image_id));
            assertEquals(R.drawable.ic_star_white, star(activity));
        }
    }

    @Test
    public void pagerLikeFollowsThePage() throws Exception {
        // The first two sample items have the ids "1" and "2".
        List<Wallpaper> items = Fixtures.sample().subList(0, 2);
        ActivityController<ActivityImageSliderNewUpdate> controller = Robolectric.buildActivity(ActivityImageSliderNewUpdate.class,
                Fixtures.intent(ActivityImageSliderNewUpdate.class, items, 0)).setup();
        ActivityImageSliderNewUpdate activity = controller.get();
        LikeButton like = activity.findViewById(R.id.btn_favorite);
        ViewPager pager = activity.findViewById(R.id.image_slider);
        DBHelper favourites = new DBHelper(activity);
        like.performClick();
        assertTrue(favourites.isFavoritesExist("1"));
        // Turning the page resets the like button from the database for that page's item.
        pager.setCurrentItem(1);
        assertFalse(like.isLiked());
        like.performClick();
        assertTrue(favourites.isFavoritesExist("2"));
        pager.setCurrentItem(0);
        assertTrue(like.isLiked());
        like.performClick();
        assertFalse(favourites.isFavoritesExist("1"));
        pager.setCurrentItem(1);
        // After pause and resume, the button still follows page 1's saved state, so this click
        // removes "2".
        controller.pause().resume();
        like.performClick();
        assertFalse(favourites.isFavoritesExist("2"));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void infoDialogShowsTheItemAndOneChipPerTag() throws Exception {
        ActivityImageSlider activity = Fixtures.open(ActivityImageSlider.class, Fixtures.sample(), 0);
        activity.findViewById(R.id.info).performClick();
        later(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expected values come from item 0 of stubs/server/data/wallpapers.json.
        assertEquals("1", text(dialog, R.id.itemid));
        assertEquals("Classic", text(dialog, R.id.txt_category_name));
        assertEquals("720 x 1280", text(dialog, R.id.txt_resolution));
        assertEquals("14 KB", text(dialog, R.id.txt_size));
        assertEquals("image/jpeg", text(dialog, R.id.txt_mime_type));
        assertEquals("120", text(dialog, R.id.txt_view_count));
        assertEquals("14", text(dialog, R.id.txt_download_count));
        RecyclerView tags = dialog.findViewById(R.id.recycler_view_tags);
        // Three tags give three chips, in the order they are listed.
        assertEquals(3, tags.getChildCount());
        assertEquals("orange", ((TextView) tags.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lyt_tags).getVisibility());

        // Item 1 has no tags, so the whole tag row is hidden.
        ActivityImageSlider untagged = Fixtures.open(ActivityImageSlider.class, Fixtures.sample(), 1);
        untagged.findViewById(R.id.info).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.lyt_tags).getVisibility());
    }

    @Test
    public void videoInfoHidesCategoryAndDownloads() throws Exception {
        ActivityVideo activity = Fixtures.open(ActivityVideo.class, Fixtures.sample(), 5);
        later(1100);
        activity.findViewById(R.id.info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("6", text(dialog, R.id.itemid));
        assertEquals("108 KB", text(dialog, R.id.txt_size));
        assertEquals("video/mp4", text(dialog, R.id.txt_mime_type));
        // For a video, the category and download rows are hidden while the tag row stays visible.
        assertEquals(View.GONE, dialog.findViewById(R.id.linerCategory).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.linerDownload).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lyt_tags).getVisibility());
    }
}
