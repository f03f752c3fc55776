/*
 * Adds one fixed pixel gap on every side of each RecyclerView item.
 */
package com.miratra.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int mItemOffset;

    public SpacesItemDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    /**
     * Resolves a dimension resource to whole pixels for the current screen density before storing
     * it.
     */
    public SpacesItemDecoration(Context context, int itemOffsetId) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The same offset on all four sides means two adjacent items end up separated by twice the
        // offset, while the list edges get only one.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }

}
