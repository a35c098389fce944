/*
 * Exercises RateDialog on a bare Robolectric activity. Tapping a star fills that star and every
 * one before it and shows a rating label; submit or later then decide what the host activity does.
 * A rating of four opens the app's store page, a rating of two sends a feedback mail through a
 * chooser, and submit without a rating does nothing. The exit flag passed to the constructor
 * decides whether submitting finishes the activity, while later finishes it either way.
 */
package com.galnono.apps.chiranjeevi.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnono.apps.chiranjeevi.wallpapers.utils.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    /**
     * Star ids are ordered so that index n - 1 holds rating n.
     */
    private static final int[] STARS = {R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5};

    /**
     * Builds and shows a dialog; exit is passed straight to the RateDialog constructor.
     */
    private static RateDialog show(Activity activity, boolean exit) {
        RateDialog dialog = new RateDialog(activity, exit);
        dialog.show();
        return dialog;
    }

    @Test
    public void starsFillUpToTheTappedOneAndNameTheRating() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RateDialog dialog = show(activity, false);
        String[] names = {"Very bad", "Poor", "Just okay", "Good", "Excellent"};
        for (int tapped = 1; tapped <= 5; tapped++) {
            dialog.findViewById(STARS[tapped - 1]).performClick();
            for (int star = 1; star <= 5; star++) {
                ImageView view = dialog.findViewById(STARS[star - 1]);
                // Filled and blurred stars are told apart by the drawable resource each ImageView
                // was created from. Tapping star 3, for example, expects ic_star on stars 1 to 3
                // and ic_star_blur on stars 4 and 5.
                assertEquals(star <= tapped ? R.drawable.ic_star : R.drawable.ic_star_blur, shadowOf(view.getDrawable()).getCreatedFromResId());
            }
            assertEquals(names[tapped - 1], ((TextView) dialog.findViewById(R.id.tvRating)).getText().toString());
        }
    }

    @Test
    public void highRatingOpensTheStoreAndLowRatingMailsFeedback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RateDialog dialog = show(activity, false);
        // Submit before any star is tapped starts nothing and leaves the dialog open.
        dialog.findViewById(R.id.tv_submit).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.star_4).performClick();
        dialog.findViewById(R.id.tv_submit).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.galnono.apps.chiranjeevi.wallpapers", store.getDataString());
        assertFalse(dialog.isShowing());

        RateDialog low = show(activity, false);
        low.findViewById(R.id.star_2).performClick();
        low.findViewById(R.id.tv_submit).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{activity.getString(R.string.app_email)}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(low.isShowing());
        // With exit false, mailing feedback leaves the activity running; the dialog shown next
        // with exit true finishes it.
        assertFalse(activity.isFinishing());

        RateDialog exiting = show(activity, true);
        exiting.findViewById(R.id.star_1).performClick();
        exiting.findViewById(R.id.tv_submit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterFinishesTheActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        show(activity, false).findViewById(R.id.tv_later).performClick();
        assertTrue(activity.isFinishing());
    }
}
