package com.elvator.velmerio.tgwidgetgroup.ItemDecoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Horizontal spacing of a product row: the space before every cell and after the last one.
 * count is the number of products the decoration was made for.
 */
public class ThemeProductItemItemDecoration extends RecyclerView.ItemDecoration {

    public int count;
    private int mSpace;

    public ThemeProductItemItemDecoration(int count, int space) {
        this.count = count;
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = mSpace;
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.right = mSpace;
        }
    }
}
