/*
 * Checks that ItemOffsetDecoration pads each side of each RecyclerView item by the pixel size of
 * the chips_space dimension. The test builds a list with a vertical LinearLayoutManager, the
 * decoration and an adapter of three fixed-size blank views. It then measures and lays out the
 * list by hand at 300 by 600 pixels and reads the insets the layout manager recorded for each
 * child.
 */
package com.galnono.apps.chiranjeevi.wallpapers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnono.apps.chiranjeevi.wallpapers.utils.ItemOffsetDecoration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ItemOffsetDecorationTest {

    @Test
    public void everySideOfEveryItemGetsTheDimensionsOffset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layout = new LinearLayoutManager(activity);
        list.setLayoutManager(layout);
        list.addItemDecoration(new ItemOffsetDecoration(activity, R.dimen.chips_space));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                // Fixed 100 by 50 pixel items keep the layout independent of any content.
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 50));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // The list is never attached to a window, so measure and layout are called directly;
        // without them no children exist and no insets are computed.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 600);
        // The expected value is the dimension in whole pixels, as getDimensionPixelSize gives it.
        int offset = activity.getResources().getDimensionPixelSize(R.dimen.chips_space);
        // All three items must be laid out, or the loop below would check fewer of them.
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            assertEquals(offset, layout.getLeftDecorationWidth(item));
            assertEquals(offset, layout.getTopDecorationHeight(item));
            assertEquals(offset, layout.getRightDecorationWidth(item));
            assertEquals(offset, layout.getBottomDecorationHeight(item));
        }
    }
}
