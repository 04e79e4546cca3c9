/*
 * A web fragment for one tab, with a fixed title bar holding a search button and a photo button.
 * Its page address comes from UrlUtils.getShiYiXiu() and is loaded once, the first time the tab
 * becomes visible. A small counter links setUserVisibleHint, onPause and onResume so that the
 * page-tracking JavaScript runs only when this tab is the visible one. Login results can also come
 * back as JavaScript that is run inside the page.
 */
package com.elvator.velmerio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.common.App;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.model.AppTitleInfo;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.EmptyUtils;

public class BuyerShowFra extends WebFra implements View.OnClickListener {
    /**
     * Stays true until the first time the tab becomes visible, so beginLoadUrl runs only once from
     * setUserVisibleHint.
     */
    private boolean mIsFrist = true;
    /**
     * Set to 0 when the tab becomes visible and to -1 when it is hidden. onPause raises it only
     * from 0 or above, and onResume tracks only when it is above 0. Example: visible gives 0, a
     * pause gives 1, and the resume then tracks; hidden gives -1, a pause leaves it at -1, and the
     * resume does not track.
     */
    private long mStatisPower;
    private ImageView mTitleBarLeftBtnFittingShearch;
    private ImageView mTitleBarRightBtnFittingPhoto;

    public String getWebUrl() {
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
        // The address is set here, before lazyUrlLoad or beginLoadUrl can read it.
        mUrl = UrlUtils.getShiYiXiu();
    }

    /**
     * Clears history, cache and form data first, so the reload of mUrl starts from a fresh page
     * state.
     */
    public void reloadByClearData() {
        getWebView().clearHistory();
        getWebView().clearCache(true);
        getWebView().clearFormData();
        getWebView().loadUrl(mUrl);
    }

    public void loadAllShow() {
        mUrl = UrlUtils.getShiYiXiu();
        reloadByClearData();
    }

    /**
     * 试一试头部相机拍照按钮点击回调
     */
    private void onPhotoShootClicked() {
        IntentUtils.startFittingPhotoDialog(getActivity(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Only a request code of 8 with RESULT_OK and a non-blank "intent.key.login.js"
                // extra is handled. That script runs in the page and the refresh flag is cleared.
                // Any other result is ignored here.
                case 8:
                    if (data != null) {
                        String mJs = data.getStringExtra("intent.key.login.js");
                        if (!EmptyUtils.isBlank(mJs)) {
                            loadJsMethod(mJs,null);
                            setIsNeedRefresh(false);
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts loading only when the WebView has no URL yet, so a view that is created again
        // does not reload a page that is already loaded.
        if (getWebView().getUrl() == null) {
            beginLoadUrl();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counter is above 0 only after a pause that happened while this tab was visible.
        if (mStatisPower > 0) {
            trackPage();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mStatisPower = 0;
        if (isVisibleToUser) {
            // This calls WebFra's onResume, not this class's override, so the counter check is
            // skipped and trackPage below runs exactly once.
            super.onResume();
            if (mIsFrist) {
                beginLoadUrl();
                mIsFrist = false;
            }
            Debug.trace("CouponFra", this + ",BuyerShowFra onResume isNeedRefresh:" + isNeedRefresh());

            trackPage();
        } else {
            mStatisPower -= 1;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mStatisPower >= 0) {
            mStatisPower += 1;
        }
    }

    private void trackPage() {
        // When a statistics entry is registered for this class, the URL parameters are sent to the
        // page before the track call.
        PvStatisDao.Scp scp = PvStatisDao.findScp(getClass());
        if (scp != null) {
            loadJsMethod(this, "window.App.updateUrlParams", scp.toJsonString());
        }
        loadJsMethod(this, "window.App.tgTrackPage()");
    }

    @Override
    public void onClick(View v) {
        // Each button records a click statistic before it acts.
        switch (v.getId()) {
            case R.id.web_titlebar_left_btn_fittingsearch:
                Utils.clickStatics("0301", "FS", "search");
                IntentUtils.startActByUrlFromNative(getActivity(), UrlUtils.getTopicSearch());
                break;
            case R.id.web_titlebar_right_btn_fittingphoto:
                Utils.clickStatics("0301", "FS", "togp");
                onPhotoShootClicked();
                break;
        }
    }

    @Override
    public void initTitlebar(View view) {
        super.initTitlebar(view);
        mTitleBarLeftBtnFittingShearch = (ImageView) view.findViewById(R.id.web_titlebar_left_btn_fittingsearch);
        mTitleBarLeftBtnFittingShearch.setOnClickListener(this);

        mTitleBarRightBtnFittingPhoto = (ImageView) view.findViewById(R.id.web_titlebar_right_btn_fittingphoto);
        mTitleBarRightBtnFittingPhoto.setOnClickListener(this);
        AppTitleInfo titleInfo = new AppTitleInfo();
        titleInfo.title = "试衣秀";
        titleInfo.subTitle = "";
        titleInfo.theme = App.APP_TITLE_THEME_TITLE_SUBTITLE_ARROW;
        setWebTitle(titleInfo);
    }

    @Override
    public void setTitleBarTitleColor(int theme) {
        // Ignores theme and always uses the fitting title colour.
        mTitleBarTitle.setTextColor(getActivity().getResources().getColor(R.color.web_titlebar_fitting_color));
    }

    @Override
    public void setWebTitle(AppTitleInfo titleInfo) {
        // Forces this theme on every title set, including titles passed in from outside, before
        // the base class applies it.
        titleInfo.theme = App.APP_TITLE_THEME_TITLE_SUBTITLE_ARROW;
        super.setWebTitle(titleInfo);
    }

    @Override
    public void initTitleBarRightBtns() {
        // Shows the left search button and hides the back button, because this fragment sits at
        // tab level.
        mTitleBarLeftBtnFittingShearch.setVisibility(View.VISIBLE);
        mTitleBarLeftBtnBack.setVisibility(View.GONE);
    }

    @Override
    public void initTitleBarLeftBtns() {

        mTitleBarRightBtnFittingPhoto.setVisibility(View.VISIBLE);
    }

}
