package com.miratra.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldera.app.R;

/**
 * Divider for a grid with spanCount columns: a line below every cell and a line right of every
 * cell that is not in the last column.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private int mSpanCount;

    public GridDividerItemDecoration(Context context, int spanCount) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.recyclerview_divider);
        mSpanCount = spanCount;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The drawable's intrinsic height is the thickness of both lines.
        int size = mDivider.getIntrinsicHeight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(child.getLeft(), top, child.getRight(), top + size);
            mDivider.draw(c);

            int position = parent.getChildAdapterPosition(child);
            if (position % mSpanCount != mSpanCount - 1) {
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, child.getTop(), left + size, child.getBottom());
                mDivider.draw(c);
            }
        }
    }
}
