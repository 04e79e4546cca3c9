/*
 * A base fragment with helpers shared by the app's screens: a lazily created loading dialog,
 * notice toasts shown through the application context, remote config lookup, and pull-to-refresh
 * label styling. It reports each page's start and end to the analytics SDK from onResume and
 * onPause. Both calls use the runtime class name, so each subclass is reported as its own page.
 */
package com.elvator.velmerio.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.widget.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseFra extends Fragment {
    /**
     * Created on the first showLoading call and reused after that, so later calls show the same
     * dialog even when they pass a different context.
     */
    private LoadingDialog mLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void showLoading(Context mContext) {
        if (mLoading == null)
            mLoading = new LoadingDialog(mContext);
        mLoading.show();
    }

    /**
     * Does nothing if showLoading has never run, so it can be called without checking first.
     */
    protected void dismissLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Puts one fixed marker entry into the outgoing bundle; this override contains no other
        // statement.
        savedInstanceState.putString("WORKAROUND_FOR_BUG_FRAGMENT", "WORKAROUND_FOR_BUG_FRAGMENT");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    /**
     * All four toast helpers take the application context from BaseApp rather than getActivity(),
     * so they need no attached activity.
     */
    public void showLongToast(String str) {
        DialogManager.showNoticeDialog(BaseApp.getInstance().getApplicationContext(), str, DialogManager.LENGTH_LONG);
    }

    public void showLongToast(int resId) {
        DialogManager.showNoticeDialog(BaseApp.getInstance().getApplicationContext(), resId, DialogManager.LENGTH_LONG);
    }

    public void showShortToast(String str) {
        DialogManager.showNoticeDialog(BaseApp.getInstance().getApplicationContext(), str, DialogManager.LENGTH_SHORT);
    }

    public void showShortToast(int resId) {
        DialogManager.showNoticeDialog(BaseApp.getInstance().getApplicationContext(), resId, DialogManager.LENGTH_SHORT);
    }

    /**
     * Reads the remote config value for key from the analytics SDK and normalises it with
     * getUnNullString before returning it.
     */
    public String getOnlineParams(String key) {
        return EmptyUtils.getUnNullString(MobclickAgent.getConfigParams(BaseApp.getInstance().getApplicationContext(), key));
    }

    public void setRefreshStyle(PullToRefreshBase pullToRefreshBase) {
        // The last-updated label records the time at which this method runs, so it must be called
        // again after each refresh to move the timestamp forward.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        pullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + sdf.format(date));
        pullToRefreshBase.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        pullToRefreshBase.getLoadingLayoutProxy().setReleaseLabel("松开即可更新...");
        // The (true, false) proxy covers only the pull-from-start header and (false, true) covers
        // only the footer, so each end gets its own pull label.
        pullToRefreshBase.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        pullToRefreshBase.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
    }

    /**
     * Resources come from the application context, so this works even while the fragment is
     * detached.
     */
    public Resources getMyResourcesInstance() {
        return BaseApp.getContext().getResources();
    }
}
