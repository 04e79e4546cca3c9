/*
 * Base holder that gives every widget row a way to show itself or collapse to nothing.
 */
package com.elvator.velmerio.tgwidgetgroup.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class TGWidgetBaseViewHolder extends RecyclerView.ViewHolder {
    public TGWidgetBaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Hiding sets the size to 0 by 0 as well as GONE, so the list leaves no space for the row;
     * showing restores wrap-content height and full width. itemView must already have layout
     * params.
     */
    public void setVisibility(boolean isVisible) {
        ViewGroup.LayoutParams param = itemView.getLayoutParams();
        if (isVisible) {
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            param.height = 0;
            param.width = 0;
            itemView.setVisibility(View.GONE);
        }
        itemView.setLayoutParams(param);
    }
}
