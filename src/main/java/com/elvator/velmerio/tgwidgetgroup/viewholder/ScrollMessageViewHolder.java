/*
 * Binds a rotating message strip: it hides the row when there are no messages, otherwise it resets
 * the AutoScrollView and binds a fresh ScrollMsgBinder over the item list. One content view,
 * inflated once per holder, is reused for every binding. A single message stays still and two or
 * more scroll.
 */
package com.elvator.velmerio.tgwidgetgroup.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvator.velmerio.R;
import com.elvator.velmerio.tgwidgetgroup.adapter.ScrollMsgBinder;
import com.elvator.velmerio.tgwidgetgroup.model.ScrollMessage;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.widget.AutoScrollView;

public class ScrollMessageViewHolder extends TGWidgetBaseViewHolder {

    private Context mContext;
    private LinearLayout mScrollMsgRootView;
    private AutoScrollView mAutoScrollView;
    private ScrollMessage mScrollMsgData;
    private View mContentView;

    public ScrollMessageViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mScrollMsgRootView = (LinearLayout) itemView;
        mAutoScrollView = (AutoScrollView) itemView.findViewById(R.id.auto_scroll);
        // Inflated with no parent so it can be handed to the scroll view on each bind instead of
        // being rebuilt.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.title_ads_layout, null);
    }

    public void setScrollMsgData(ScrollMessage scrollMessageData) {

        mScrollMsgData = scrollMessageData;

        // Any missing level, whether message, data or an empty item list, hides the strip.
        if (null == mScrollMsgData || null == mScrollMsgData.data ||
                EmptyUtils.isEmpty(mScrollMsgData.data.items)) {
            setVisibility(false);
        } else {
            setVisibility(true);
            // Clearing data and stopping the running animation before rebinding keeps the old
            // messages from animating over the new ones.
            mAutoScrollView.clearData();
            mAutoScrollView.cancelAnim();
            ScrollMsgBinder scrollMsgBinder = new ScrollMsgBinder(mContext,
                    mContentView, mScrollMsgData.data.items);
            // One item gets STILL, and two or more get SCROLL.
            mAutoScrollView.setState(mScrollMsgData.data.items.size() == 1 ? AutoScrollView.STILL : AutoScrollView.SCROLL);
            mAutoScrollView.bindView(mContentView, scrollMsgBinder);
            // The animation resumes only after the new view and binder are in place.
            mAutoScrollView.continueAnim();
        }
    }
}
