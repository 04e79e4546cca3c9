/*
 * A web fragment for the coupon page, loaded once, the first time its tab becomes visible. It uses
 * the same visibility and pause counter as BuyerShowFra, so page tracking runs only when this tab
 * is the one on screen. A login result opens the URL that the result returns.
 */
package com.elvator.velmerio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.utils.Debug;

public class CouponFra extends WebFra implements View.OnClickListener {
    private long mStatisPower;
    private boolean mIsFrist = true;
    /**
     * This private field hides any inherited mUrl, so getWebUrl and lazyUrlLoad read the coupon
     * address set in the constructor.
     */
    private String mUrl;
    public CouponFra() {
        mUrl = UrlUtils.getCoupon();
    }

    public String getWebUrl()
    {
        return mUrl;
    }

    @Override
    protected void lazyUrlLoad() {
        setUrl(mUrl);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The counter is above 0 only after a pause while this tab was visible; visibility changes
        // set it to 0 or -1.
        if (mStatisPower > 0) {
            trackPage();
        }

    }

    private void trackPage() {
        PvStatisDao.Scp scp = PvStatisDao.findScp(getClass());
        if (scp != null) {
            loadJsMethod(this, "window.App.updateUrlParams", scp.toJsonString());
        }
        loadJsMethod(this, "window.App.tgTrackPage()");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mStatisPower = 0;
        if (isVisibleToUser) {

            // Runs WebFra's onResume directly, so the counter check in this class's onResume is
            // bypassed and tracking happens once, below.
            super.onResume();
            if (mIsFrist) {
                beginLoadUrl();
                mIsFrist = false;
            }
            Debug.trace("CouponFra", this + ",CouponFra onResume isNeedRefresh:" + isNeedRefresh());
            trackPage();

        } else {

            mStatisPower -= 1;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A hidden tab sits at -1 and stays there, so resuming the activity later does not track a
        // page that is not shown.
        if (mStatisPower >= 0) {
            mStatisPower += 1;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any result for the login request code that carries data
        // opens the returned URL.
        switch (requestCode) {
            case IntentUtils.INTENT_REQUEST_CODE_LOGIN_WEB:
                if (data != null) {
                    Utils.clickStaticsFor(WebAct.class, "01", "LOG", "logbtn");
                    // This local variable hides the mUrl field; it holds the "url" extra from the
                    // result, not the coupon address.
                    String mUrl = data.getStringExtra("url");
                   IntentUtils.startActByUrlFromNative(getActivity(),mUrl);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void initTitlebar(View view) {
        super.initTitlebar(view);
        setTitleBarTitle("优惠券");
        initTitleBarRightBtns();
    }

    /**
     * The back button is hidden, and the more and cart buttons are shown, for this tab-level
     * screen.
     */
    @Override
    public void initTitleBarRightBtns() {
        mTitleBarLeftBtnBack.setVisibility(View.GONE);
        mTitleBarRightBtnMore.setVisibility(View.VISIBLE);
        mTitleBarRightBtnShoppingCart.setVisibility(View.VISIBLE);
    }

}
