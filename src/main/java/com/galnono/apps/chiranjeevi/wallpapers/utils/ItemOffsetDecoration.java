/*
 * Adds equal spacing on all four sides of every RecyclerView item, using a size read once from a
 * dimension resource.
 */
package com.galnono.apps.chiranjeevi.wallpapers.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    private ItemOffsetDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    /**
     * getDimensionPixelSize converts the resource to whole pixels. Because adjacent items each add
     * the offset, the gap between two items is twice this value.
     */
    public ItemOffsetDecoration(Context context, int resItemOffset) {
        this(context.getResources().getDimensionPixelSize(resItemOffset));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, recyclerView, state);
        // Replaces whatever the superclass call wrote into outRect.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }

}
