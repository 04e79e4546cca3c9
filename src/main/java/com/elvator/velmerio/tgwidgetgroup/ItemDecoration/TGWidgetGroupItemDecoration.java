/*
 * Adds a top gap of mSpace pixels above grouped items in a RecyclerView whose adapter is
 * TGWidgetGroupFraAdapter, looking each item up by adapter position in that adapter's controls
 * list. A "lineTitle" gets the gap unless it is first; "adPoster", "themeProduct" and "product"
 * cells get it unless they are first or sit directly below a "lineTitle".
 */
package com.elvator.velmerio.tgwidgetgroup.ItemDecoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvator.velmerio.tgwidgetgroup.adapter.TGWidgetGroupFraAdapter;
import com.elvator.velmerio.tgwidgetgroup.model.BaseControl;

public class TGWidgetGroupItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpace;

    public TGWidgetGroupItemDecoration(int mSpace) {
        this.mSpace = mSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        BaseControl control = ((TGWidgetGroupFraAdapter)parent.getAdapter()).controls.get(position);
        if(control.name.equals("lineTitle")){
            if(position != 0){
                outRect.top = mSpace;
            }
        } else if(control.name.equals("adPoster") || control.name.equals("themeProduct") || control.name.equals("product") ){
           // Example: controls [lineTitle, product, product] give top offsets 0, 0, mSpace, so a
           // title and its first item stay together.
           if(position != 0 && !((TGWidgetGroupFraAdapter) parent.getAdapter()).controls.get(position-1).name.equals("lineTitle")){
               outRect.top = mSpace;
           }
        }

    }

}
