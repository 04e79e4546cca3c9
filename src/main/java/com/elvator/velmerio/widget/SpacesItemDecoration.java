/*
 * Gives every RecyclerView item the same mSpace pixels on all four sides, so neighbouring items
 * end up 2 × mSpace apart and outer items sit mSpace from the edges.
 */
package com.elvator.velmerio.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 给RecyclerView的每一项四周留出相同的间距。
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpace;

    public SpacesItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
