/*
 * Binds a section title row whose top spacing, background and visibility depend on the row's
 * position and on the optional prop type. When the title text is missing, the whole row is hidden
 * through the base holder.
 */
package com.elvator.velmerio.tgwidgetgroup.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elvator.velmerio.R;
import com.elvator.velmerio.tgwidgetgroup.model.BaseControl;
import com.elvator.velmerio.tgwidgetgroup.model.LineTitle;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.widget.TipsTitleView;

public class LineTitleViewHolder extends TGWidgetBaseViewHolder {

    private Context mContext;
    private View mLineTitleRootView;
    private LineTitle mLineTitleData;
    private TipsTitleView mLineTitleView;

    public LineTitleViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mLineTitleRootView = itemView;
        mLineTitleView = (TipsTitleView) mLineTitleRootView.findViewById(R.id.title_view);
    }

    /**
     * nextBaseControl is accepted but not read here.
     */
    public void setLineTitleData(LineTitle lineTitleData, int position, BaseControl nextBaseControl) {

        mLineTitleData = lineTitleData;
        // Adds a 12 dp gap above any row past the first whose prop is absent or of type 0; for
        // example, position 3 with type 2 gets no gap.
        if ((0 != position) && (null == mLineTitleData.prop
                || (null != mLineTitleData.prop && mLineTitleData.prop.type == 0))) {
            mLineTitleRootView.setPadding(0, SizeUtil.dip2px(mContext, 12), 0, 0);
        } else {
            mLineTitleRootView.setPadding(0, 0, 0, 0);
        }

        // Type 1 lets the parent show through, and every other case, including a null prop, paints
        // white.
        if (null != mLineTitleData.prop && mLineTitleData.prop.type == 1) {
            mLineTitleView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mLineTitleView.setBackgroundColor(Color.WHITE);
        }

        // Both data and its title must be present, and an empty title hides the row as well.
        if (null != mLineTitleData.data &&
                !EmptyUtils.isEmpty(mLineTitleData.data.title)) {
            setVisibility(true);
            mLineTitleView.setTipsTitle(mLineTitleData.data.title);
        } else {
            setVisibility(false);
        }
    }
}
