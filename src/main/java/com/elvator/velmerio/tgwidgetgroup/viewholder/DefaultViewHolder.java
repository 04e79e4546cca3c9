/*
 * Wraps a row view and binds no data of its own.
 */
package com.elvator.velmerio.tgwidgetgroup.viewholder;

import android.view.View;

public class DefaultViewHolder extends TGWidgetBaseViewHolder {

    public DefaultViewHolder(View itemView) {
        super(itemView);
    }
}
