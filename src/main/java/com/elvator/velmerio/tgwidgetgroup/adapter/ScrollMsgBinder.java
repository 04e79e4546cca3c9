/*
 * Backs an AutoScrollView that cycles messages through one shared view. Each bindViewData call
 * advances the index and refills the icon, tag and text. onClick acts on the message at that
 * index, so it relies on bindViewData having run first. A click reports statistics when the scp
 * string splits into more than four parts and bk is set, then opens clickUrl.
 */
package com.elvator.velmerio.tgwidgetgroup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.tgwidgetgroup.model.ScrollMessageItem;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.widget.AutoScrollView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ScrollMsgBinder implements AutoScrollView.OnCallbackListener {

    private Context mContext;
    private View mView;

    private List<ScrollMessageItem> mScrollMsgItems;

    /**
     * Starts one before the first item so that the first bindViewData advances it to 0.
     */
    private int index = -1;

    public ScrollMsgBinder(Context context, View view, List<ScrollMessageItem> models) {
        mContext = context;
        mView = view;
        mScrollMsgItems = models;
    }

    @Override
    public void onClick() {

        // Messages without a click URL ignore taps entirely, including the statistics call.
        if (!EmptyUtils.isEmpty(mScrollMsgItems.get(index).clickUrl)) {

            String[] scpArr = Utils.scpStrToArr(mScrollMsgItems.get(index).scp);

            // Only the first four scp parts are passed on, although more than four are required.
            if (scpArr != null && scpArr.length > 4 && !EmptyUtils.isEmpty(mScrollMsgItems.get(index).bk)) {
                Utils.clickStaticsFor(WebAct.class,
                        scpArr[0],
                        scpArr[1],
                        scpArr[2],
                        scpArr[3],
                        mScrollMsgItems.get(index).bk);

            }

            IntentUtils.startActByUrlFromNative(mContext, mScrollMsgItems.get(index).clickUrl);
        }
    }

    @Override
    public void bindViewData() {

        // Advance to the next message, wrapping around after the last one
        if (index >= mScrollMsgItems.size() - 1) {
            // With 3 messages and index 2, the index resets to -1 and the increment below shows
            // message 0 again.
            index = -1;
        }
        index ++;

        TextView desc = (TextView) mView.findViewById(R.id.text);
        TextView tag = (TextView) mView.findViewById(R.id.tag);
        ImageView icon = (ImageView) mView.findViewById(R.id.img);

        // Clears the previous message's icon before the new load, since the same view is reused
        // for every message.
        icon.setImageDrawable(null);
        Picasso.with(mContext)
                .load(mScrollMsgItems.get(index).imageUrl)
                .placeholder(R.drawable.missing_tgmsg_img_hor)
                .error(R.drawable.missing_tgmsg_img_hor)
                .resize(SizeUtil.dip2px(mContext, 32), SizeUtil.dip2px(mContext, 32))
                .onlyScaleDown()
                .config(Bitmap.Config.RGB_565)
                .into(icon);

        String name = mScrollMsgItems.get(index).subTitle;

        // The tag appears only when a title exists; the subtitle is always written to the main
        // text.
        if (!TextUtils.isEmpty(mScrollMsgItems.get(index).title)) {
            tag.setVisibility(View.VISIBLE);
            tag.setText(mScrollMsgItems.get(index).title);
            desc.setText(name);
        } else {
            tag.setVisibility(View.GONE);
            desc.setText(name);
        }

    }
}
