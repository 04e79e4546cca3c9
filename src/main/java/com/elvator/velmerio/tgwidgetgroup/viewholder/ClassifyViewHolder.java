/*
 * Binds one category block: a banner image sized to a fixed share of the screen width, and beneath
 * it a wrapping row of tappable text labels. The constructor fixes the banner height and attaches
 * the banner click handler once, while setClassifyData stores the current ClassifyItems in
 * mClassifyItems and rebuilds the labels. Both click paths read mClassifyItems at click time, so
 * they act on whatever data was bound last. Each tap reports statistics only when scp yields more
 * than four parts and bk is non-empty, then opens clickUrl.
 */
package com.elvator.velmerio.tgwidgetgroup.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.tgwidgetgroup.model.ClassifyItems;
import com.elvator.velmerio.tgwidgetgroup.widget.TriangleView;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.ImageUtil;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.FlowViewGroup;
import com.squareup.picasso.Picasso;

public class ClassifyViewHolder extends TGWidgetBaseViewHolder {

    private Context mContext;
    private int mDisplayWidth;
    private View mRootView;
    private ImageView mIv;
    private ClassifyItems mClassifyItems;
    private TriangleView mTriangleView;
    private FlowViewGroup mFlowViewGroup;
    private int mFromAct;
    private int mMissingResource;    // 默认图

    public ClassifyViewHolder(Context context, View itemView, int fromAct) {
        super(itemView);
        mContext = context;
        // Screen width drives both the banner height and the Picasso resize, so the two stay in
        // step.
        mDisplayWidth = SysUtils.getDisplayW(mContext);
        mFromAct = fromAct;
        mRootView = itemView;
        mIv = (ImageView) mRootView.findViewById(R.id.iv);
        mTriangleView = (TriangleView) mRootView.findViewById(R.id.triangleview);
        mFlowViewGroup = (FlowViewGroup) mRootView.findViewById(R.id.flowlayout);
        ViewGroup.LayoutParams lp = mIv.getLayoutParams();
        // With a width of 1000 px this gives (int)(1000 * 0.3611…) = 361 px.
        lp.height = (int) (mDisplayWidth * ASPECT_RATIO_IV);
        mIv.setLayoutParams(lp);

        mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on setClassifyData having run first; a block with an empty clickUrl
                // ignores taps entirely.
                if (!EmptyUtils.isEmpty(mClassifyItems.clickUrl)) {
                    String[] paramArr = Utils.scpStrToArr(mClassifyItems.scp);
                    if (paramArr != null && paramArr.length > 4
                            && !EmptyUtils.isEmpty(mClassifyItems.bk)) {
                        Utils.clickStaticsFor(WebAct.class, paramArr[0], paramArr[1], paramArr[2], paramArr[3], mClassifyItems.bk);
                    }
                    IntentUtils.startActByUrlFromNative(mContext, mClassifyItems.clickUrl);
                }
            }
        });
        // The placeholder is chosen from the shorter banner side, e.g. min(1000, 361) = 361.
        mMissingResource = ImageUtil.getCorrectMissingResource(Math.min(mDisplayWidth, lp.height));
    }

    public void setClassifyData(ClassifyItems classifyItems) {
        mClassifyItems = classifyItems;

        // Clears the picture left by an earlier binding of this reused row so it never shows under
        // the new data while loading.
        mIv.setImageDrawable(null);
        if (!EmptyUtils.isEmpty(classifyItems.imageUrl)) {
            // Decodes at most banner size; onlyScaleDown keeps smaller images unenlarged, RGB_565
            // drops alpha to halve memory, and the context tag groups the request with others from
            // the same screen.
            Picasso.with(mContext).load(classifyItems.imageUrl)
                    .placeholder(mMissingResource)
                    .error(mMissingResource)
                    .resize(mDisplayWidth, (int) (mDisplayWidth * ASPECT_RATIO_IV))
                    .onlyScaleDown()
                    .config(Bitmap.Config.RGB_565)
                    .tag(mContext)
                    .into(mIv);
        } else {
            mIv.setImageResource(mMissingResource);
        }

        if (!EmptyUtils.isEmpty(mClassifyItems.items)) {
            mFlowViewGroup.setVisibility(View.VISIBLE);
            mTriangleView.setVisibility(View.VISIBLE);
            // Labels from the previous binding must go, or a reused row would keep piling them up.
            mFlowViewGroup.removeAllViews();
            // One params object is shared by every label, so a change to it would move all of
            // them.
            ViewGroup.MarginLayoutParams mlp =
                    new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mlp.leftMargin = SizeUtil.dip2px(mContext, 10);
            mlp.rightMargin = SizeUtil.dip2px(mContext, 10);
            mlp.topMargin = SizeUtil.dip2px(mContext, 5);
            mlp.bottomMargin = SizeUtil.dip2px(mContext, 5);
            for (int i = 0; i < mClassifyItems.items.size(); ++i) {
                TextView tv = new TextView(mContext);
                tv.setText(mClassifyItems.items.get(i).title);
                // Hot labels take one accent when mFromAct is 2 and another in every other case;
                // the rest are grey.
                if (mClassifyItems.items.get(i).hot) {
                    if (mFromAct == 2) {
                        tv.setTextColor(Color.parseColor("#41b560"));
                    } else {
                        tv.setTextColor(Color.parseColor("#25aaff"));
                    }
                } else {
                    tv.setTextColor(Color.parseColor("#999999"));
                }
                mFlowViewGroup.addView(tv, mlp);
                // The index is stored on the view so the listener can find its item when tapped
                // without capturing the loop variable.
                tv.setTag(new Integer(i));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is looked up against the current mClassifyItems, so the list
                        // must still hold that many items when the tap arrives.
                        if (!EmptyUtils.isEmpty(mClassifyItems.items.get((Integer) v.getTag()).clickUrl)) {

                            String[] paramArr = Utils.scpStrToArr(mClassifyItems.items.get((Integer) v.getTag()).scp);
                            if (paramArr != null && paramArr.length > 4
                                    && !EmptyUtils.isEmpty(mClassifyItems.items.get((Integer) v.getTag()).bk)) {
                                Utils.clickStaticsFor(WebAct.class, paramArr[0], paramArr[1], paramArr[2], paramArr[3],
                                        mClassifyItems.items.get((Integer) v.getTag()).bk);
                            }
                            IntentUtils.startActByUrlFromNative(mContext, mClassifyItems.items.get((Integer) v.getTag()).clickUrl);
                        }
                    }
                });
            }
        } else {
            // With no labels, both the label row and the triangle are removed from layout rather
            // than left blank.
            mTriangleView.setVisibility(View.GONE);
            mFlowViewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Dividing 130 by 360 gives the banner's height-to-width ratio.
     */
    private final double ASPECT_RATIO_IV = 0.3611111111111111; /*校准的比例：130/360*/

}
