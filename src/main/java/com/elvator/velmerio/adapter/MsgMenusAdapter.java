/*
 * Binds message-centre entries to rows, rebinding the icon, texts and new-message dot on every
 * getView call without a holder. hasNew maps each entry's code to one of PushManager's unread
 * checks.
 */
package com.elvator.velmerio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.common.PushManager;
import com.elvator.velmerio.json.MsgConfigVo;

import java.util.ArrayList;

/**
 * Rows of the message centre: icon, title, subtitle and a new-message dot. The dot is read live
 * from PushManager on every bind, so notifyDataSetChanged is enough to redraw it.
 */
public class MsgMenusAdapter extends BaseAdapter {
    private Activity mActivity;
    private ArrayList<MsgConfigVo.Data> mDatas;

    public MsgMenusAdapter(Activity activity, ArrayList<MsgConfigVo.Data> datas) {
        mActivity = activity;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // The list must not be null. An empty list shows no rows.
        return mDatas.size();
    }

    @Override
    public MsgConfigVo.Data getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_msg_menu, parent, false);
        }
        MsgConfigVo.Data data = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.msg_menu_icon);
        // A resouceId of 0 hides the icon. Visibility is set in both branches because rows are
        // recycled.
        if (data.resouceId != 0) {
            icon.setImageResource(data.resouceId);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.msg_menu_title)).setText(data.title);
        ((TextView) convertView.findViewById(R.id.msg_menu_subtitle)).setText(data.subtitle);
        // The dot is recomputed on each bind from the current PushManager state.
        convertView.findViewById(R.id.msg_menu_new).setVisibility(hasNew(data.code) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * 501-504 are the push categories; the local conversation row (code 0 or less) shows new IM
     * messages.
     */
    private boolean hasNew(int code) {
        // A code that matches none of the push constants shows a dot only when it is 0 or less and
        // there are unread IM messages. For example, 505 shows none, while 0 or -1 follow the IM
        // flag.
        switch (code) {
            case PushManager.PUSH_TYPE_PRICE_DOWN:
                return PushManager.hasNewPriceDownMessage();
            case PushManager.PUSH_TYPE_COUPON:
                return PushManager.hasNewCouponMessage();
            case PushManager.PUSH_TYPE_ACTIVITY:
                return PushManager.hasNewActivityMessage();
            case PushManager.PUSH_TYPE_FITTING:
                return PushManager.hasNewFittingMessage();
            default:
                return code <= 0 && PushManager.hasNewIMMessage();
        }
    }
}
