/*
 * Converts one dp to pixels once at construction and adds that width as a right offset to item
 * views, which spaces adjacent tabs apart.
 */
package com.elvator.velmerio.tgwidgetgroup.ItemDecoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvator.velmerio.utils.SizeUtil;

/**
 * A 1 dp gap after every tab but the last.
 */
public class TabBarItemItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;

    public TabBarItemItemDecoration(Context context) {
        mSpace = SizeUtil.dip2px(context, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 4 items, positions 0, 1 and 2 get the gap, and position 3 gets none.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.right = mSpace;
        }
    }
}
