/*
 * Binds a flash-sale block: a title image, a countdown driven by server start and end times, and a
 * horizontal strip of at most eight products followed by a trailing "more" cell. setSecKillData
 * fills all views from one SecKillItems model and starts or stops the countdown. The title and
 * product click handlers read that same model later. Each click with a non-empty clickUrl may
 * first record a click statistic built from scp fields and bk, then opens the URL. When the
 * countdown calls ReloadData, the holder forwards it to the listener set through
 * setOnSecKillViewHolderListener.
 */
package com.elvator.velmerio.tgwidgetgroup.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.tgwidgetgroup.ItemDecoration.ThemeProductItemItemDecoration;
import com.elvator.velmerio.tgwidgetgroup.adapter.ThemeProductItemAdapter;
import com.elvator.velmerio.tgwidgetgroup.model.SecKillItems;
import com.elvator.velmerio.tgwidgetgroup.model.ThemeProductItem;
import com.elvator.velmerio.tgwidgetgroup.widget.TimeCountdownView;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.ImageUtil;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.widget.WrapRecyclerView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SecKillViewHolder extends TGWidgetBaseViewHolder implements TimeCountdownView.OnTimeCountdownViewListener {

    private Context mContext;
    private View mRootView;
    private RelativeLayout mRlTitle;
    private ImageView mIvTitle;
    private TimeCountdownView mTimeDuntdownView;
    private WrapRecyclerView mRecyclerView;
    private ThemeProductItemAdapter mAdapter;
    private int mMissingResource;
    /**
     * Same list instance given to the adapter in the constructor; setSecKillData refills it in
     * place rather than replacing it, then notifies the adapter.
     */
    private List<ThemeProductItem> mThemeProductItems;

    /**
     * Model of the current bind; null after binding a null model, in which case the block is
     * hidden.
     */
    private SecKillItems mSecKillItems;

    /**
     * Spacing decoration sized for the current product count; kept across binds and rebuilt only
     * when the count changes.
     */
    private ThemeProductItemItemDecoration mItemDecoration;

    private OnSecKillViewHolderListener mListener;
    /**
     * Whether the last bind asked for the countdown to be stopped instead of running.
     */
    private boolean mStoped;

    public SecKillViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mRootView = itemView;

        mRlTitle = (RelativeLayout) mRootView.findViewById(R.id.rl_title);
        mRlTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title click does nothing without a clickUrl; the statistic is sent only when
                // scp splits into more than four parts and bk is non-empty, and the URL opens
                // either way.
                if (!EmptyUtils.isEmpty(mSecKillItems.clickUrl)) {
                    String[] scpArr = Utils.scpStrToArr(mSecKillItems.scp);
                    if (scpArr != null && scpArr.length > 4) {
                        if (!EmptyUtils.isEmpty(mSecKillItems.bk)) {
                            Utils.clickStaticsFor(
                                    WebAct.class,
                                    scpArr[0],
                                    scpArr[1],
                                    scpArr[2],
                                    scpArr[3],
                                    mSecKillItems.bk);
                        }
                    }
                    IntentUtils.startActByUrlFromNative(mContext, mSecKillItems.clickUrl);
                }
            }
        });
        mIvTitle = (ImageView) mRootView.findViewById(R.id.iv_title);
        // Placeholder and error image chosen for the smaller side of the title image's layout
        // size, read from its layout params once at construction.
        mMissingResource = ImageUtil.getCorrectMissingResource(Math.min(
                mIvTitle.getLayoutParams().width,
                mIvTitle.getLayoutParams().height));
        mTimeDuntdownView = (TimeCountdownView) mRootView.findViewById(R.id.timecountdown);
        // Lets the countdown call back ReloadData on this holder.
        mTimeDuntdownView.setOnTimeCountdownViewListener(this);
        mRecyclerView = (WrapRecyclerView) mRootView.findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mThemeProductItems = new ArrayList<>();
        mAdapter = new ThemeProductItemAdapter(mContext, mThemeProductItems, false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnItemClickListener(new WrapRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions 0 to size-1 are products; with 8 products, position 8 falls to the
                // else branch.
                if (position != mThemeProductItems.size()) {
                    if (!EmptyUtils.isEmpty(mThemeProductItems.get(position).clickUrl)) {
                        String[] scpArr = Utils.scpStrToArr(mThemeProductItems.get(position).scp);
                        if (scpArr != null && scpArr.length > 4) {
                            if (!EmptyUtils.isEmpty(mThemeProductItems.get(position).bk)) {
                                Utils.clickStaticsFor(
                                        WebAct.class,
                                        scpArr[0],
                                        scpArr[1],
                                        scpArr[2],
                                        scpArr[3],
                                        mThemeProductItems.get(position).bk);
                            }
                        }
                        IntentUtils.startActByUrlFromNative(mContext, mThemeProductItems.get(position).clickUrl);
                    }
                } else {
                    // The position after the last product is the trailing "more" item
                    if (!EmptyUtils.isEmpty(mSecKillItems.clickUrl)) {
                        // Unlike the title click, an empty scp is checked here before splitting
                        // it.
                        String[] scpArr = EmptyUtils.isEmpty(mSecKillItems.scp) ? null
                                : Utils.scpStrToArr(mSecKillItems.scp);
                        if (scpArr != null && scpArr.length > 4) {
                            if (!EmptyUtils.isEmpty(mSecKillItems.bk)) {
                                // The third field gets "mr" appended, so a "more" click is
                                // recorded apart from a title click that uses the same scp.
                                Utils.clickStaticsFor(
                                        WebAct.class,
                                        scpArr[0],
                                        scpArr[1],
                                        scpArr[2] + "mr",
                                        scpArr[3],
                                        mSecKillItems.bk);
                            }
                        }
                        IntentUtils.startActByUrlFromNative(mContext, mSecKillItems.clickUrl);
                    }
                }
            }
        });
    }

    public void setSecKillData(SecKillItems secKillItems, boolean hasTitle, int position, boolean stoped) {
        mSecKillItems = secKillItems;
        mStoped = stoped;
        if (mSecKillItems == null) {
            setVisibility(false);
        } else {
            setVisibility(true);
            // No top gap when the block has a title or is the first widget; otherwise 12 dp of top
            // padding separates it from the widget above.
            if (hasTitle || position == 0) {
                mRootView.setPadding(0, 0, 0, 0);
            } else {
                mRootView.setPadding(0, SizeUtil.dip2px(mContext, 12), 0, 0);
            }
            if (mSecKillItems.interval == 0) {
                // Offset between the local clock and the server clock, written back into the model
                // so later binds of the same object reuse it; e.g. local time 1,000,500 ms and
                // serverTime 1,000,000 give an interval of 500.
                mSecKillItems.interval = new Date().getTime() - mSecKillItems.serverTime;
            }
            if (!EmptyUtils.isEmpty(mSecKillItems.imageUrl)) {
                mIvTitle.setVisibility(View.VISIBLE);
                // Loads at the title view's layout size, never upscaling, in RGB_565, tagged with
                // the context so requests can be handled as a group by that tag.
                Picasso.with(mContext).load(mSecKillItems.imageUrl)
                        .placeholder(mMissingResource)
                        .error(mMissingResource)
                        .resize(mIvTitle.getLayoutParams().width, mIvTitle.getLayoutParams().height)
                        .onlyScaleDown()
                        .config(Bitmap.Config.RGB_565)
                        .tag(mContext)
                        .into(mIvTitle);
            } else {
                mIvTitle.setVisibility(View.GONE);
            }
            // The countdown gets the server times plus the clock offset; the caller's stoped flag
            // then decides whether it runs.
            mTimeDuntdownView.setTimes(mSecKillItems.serverTime, mSecKillItems.endTime, mSecKillItems.interval);
            if (mStoped) {
                mTimeDuntdownView.stop();
            } else {
                mTimeDuntdownView.start();
            }
            // A null or empty items list clears the products but leaves the decoration from the
            // previous bind in place.
            if (!EmptyUtils.isEmpty(mSecKillItems.items)) {
                // The decoration is created on the first non-empty bind and replaced only when the
                // product count differs; removing the old one first keeps decorations from
                // stacking.
                if (mItemDecoration == null) {
                    mItemDecoration = new ThemeProductItemItemDecoration(
                            mSecKillItems.items.size(),
                            SizeUtil.dip2px(mContext, 10));
                    mRecyclerView.addItemDecoration(mItemDecoration);
                } else if (mItemDecoration.count != mSecKillItems.items.size()) {
                    mRecyclerView.removeItemDecoration(mItemDecoration);
                    mItemDecoration = new ThemeProductItemItemDecoration(
                            mSecKillItems.items.size(),
                            SizeUtil.dip2px(mContext, 10));
                    mRecyclerView.addItemDecoration(mItemDecoration);
                }

                mThemeProductItems.clear();
                // At most eight products are shown; a list of 12 keeps items 0 to 7.
                if (mSecKillItems.items.size() > 8) {
                    mThemeProductItems.addAll(mSecKillItems.items.subList(0, 8));
                } else {
                    mThemeProductItems.addAll(mSecKillItems.items);
                }
                mAdapter.notifyDataSetChanged();
                // Resets any horizontal scroll a recycled holder carries over from its previous
                // bind.
                mRecyclerView.scrollToPosition(0);
            } else {
                mThemeProductItems.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Countdown callback, passed on to the listener if one is set; with no listener it is dropped.
     */
    @Override
    public void ReloadData() {
        if(mListener != null){
            mListener.ReloadData();
        }
    }

    public void setOnSecKillViewHolderListener(OnSecKillViewHolderListener listener) {
        mListener = listener;
    }

    /**
     * Receives reload requests raised by the countdown.
     */
    public interface OnSecKillViewHolderListener {
        public void ReloadData();
    }
}
