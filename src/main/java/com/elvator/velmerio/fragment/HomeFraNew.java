/*
 * Home screen fragment: a pull-to-refresh scroll view holding an image banner pager and an ad
 * group, plus a city picker, a code-scan button and a cart button in the action bar. refresh()
 * starts two HTTP requests, for ads and for banners, keyed by the stored city id. The results come
 * back through onHttpSuccess or onHttpFailure, which choose a branch by request code. A scanned
 * URL carrying id and validate query parts goes through HomeFraHandler to startO2OActivity, which
 * requires login and then posts a validation request; on success the stored URL is opened.
 * Page-view statistics are sent from setUserVisibleHint and onResume, using mStatisPower as a
 * counter.
 */
package com.elvator.velmerio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.CityOptionAct;
import com.elvator.velmerio.act.CodeScanActivity;
import com.elvator.velmerio.act.LoginAct;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.adapter.AdvertImagePagerAdapter;
import com.elvator.velmerio.common.Constants;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.MyHandler;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.HomeHttpDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.interfaces.OnAdClickListener;
import com.elvator.velmerio.json.BaseJson;
import com.elvator.velmerio.json.GetIndexAdvListVo;
import com.elvator.velmerio.json.NewAdListVo;
import com.elvator.velmerio.storage.HotCity;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.storage.ScanHistoryDao;
import com.elvator.velmerio.storage.ScanHistoryModel;
import com.elvator.velmerio.storage.TgAdv;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.AdBaseView;
import com.elvator.velmerio.widget.AdGroup;
import com.elvator.velmerio.widget.AutoScrollView;
import com.elvator.velmerio.widget.MyPullToRefreshScrollView;
import com.elvator.velmerio.widget.MyScrollView;
import com.elvator.velmerio.widget.banner.AutoScrollViewPager;
import com.elvator.velmerio.widget.banner.CirclePageIndicatorB;
import com.elvator.velmerio.widget.listener.HomeAutoScrollViewListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

/**
 * Views are built in onCreateView and the first data load runs in onActivityCreated. Every network
 * result arrives through the HttpResponseInterface callbacks implemented here.
 */
public class HomeFraNew extends BaseFra implements View.OnClickListener, BaseHttpRequestDao.HttpResponseInterface {

    private TextView mCityOptionBtn;
    private TextView mCodeScanBtn;
    private ImageButton mCartBtn;
    private View mBannerView;
    private AutoScrollViewPager mViewPager;
    private CirclePageIndicatorB mIndicator;
    /**
     * Recreated on each banner response and never reused across loads.
     */
    private AdvertImagePagerAdapter mAdvertImagePagerAdapter;
    private TextView mTitleView;
    /**
     * Holds the ad blocks from the new-ads response and, once ads arrive, the title ads view as
     * well.
     */
    private AdGroup adGroup;

    private MyPullToRefreshScrollView pullToRefreshListView;
    private RequestHandle mGetIndexAdvListHttp;
    private RequestHandle mAdListHttp;
    private View mParentView;
    private MyScrollView mListView;
    private View mGoTop;
    /**
     * Carries scanned O2O URLs from onActivityResult to startO2OActivity as messages.
     */
    private HomeFraHandler mHandler;
    /**
     * URL shared by startO2OActivity, reqeustO2OActivity and the validation branch of
     * onHttpSuccess. It must be set before validation is requested, because the login result path
     * reads it back later.
     */
    private String mO2OActivityUrl;
    /**
     * Created lazily on first use and then reused, so repeated validations show the same dialog.
     */
    private Dialog mO2OActivityDialog;
    private RequestHandle mValidateO2OActivityHttp;

    /**
     * Inflated in getViews but detached until a non-empty ads response hands it to adGroup. It is
     * hidden while a new ads request is in flight and shown again only when title-type ads exist.
     */
    private View mTitleAdsRroot;
    private AutoScrollView mAutoScrollView;
    /**
     * Display width in pixels, passed to adGroup.setData when ads arrive.
     */
    private int mWidth;
    /**
     * City id used for the last refresh; isNeedRefresh compares it with the stored value to detect
     * a city change.
     */
    private int mCityId;
    /**
     * Page-view counter: 0 when marked visible, -1 when marked hidden, and increased on each pause
     * while non-negative. onResume sends a page view only when it is positive.
     */
    private long mStatisPower;
    /**
     * Public no-argument constructor, which the framework uses to recreate the fragment.
     */
    public HomeFraNew() {

    }

    /**
     * Shows the validation progress dialog, creating it once through DialogManager and reusing it
     * afterwards.
     */
    public void showO2OActivityDialog() {
        if (mO2OActivityDialog == null)
            mO2OActivityDialog = DialogManager.getLoadingDialog(getActivity(), "", true);
        mO2OActivityDialog.show();
    }

    /**
     * Posts validation for the URL in mO2OActivityUrl. For a URL ending in ?id=12&validate=ab,
     * only the text after "?" is parsed, giving id 12 (sent as a long) and validate "ab". storeId
     * is sent only when it is not blank.
     */
    private void reqeustO2OActivity() {
        showO2OActivityDialog();
        String url = mO2OActivityUrl;

        // With no "?", the whole URL is handed to the query parser.
        int index = url.indexOf("?");
        if (index != -1) {
            url = url.substring(index + 1);
        }

        Map<String, String> queryParts = UrlUtils.getQueryParts(url);
        String id = queryParts.get("id");
        String validate = queryParts.get("validate");
        String storeId = queryParts.get("storeId");

        // Any earlier validation still pending is cancelled, so only the newest response is
        // handled.
        if (mValidateO2OActivityHttp != null) {
            mValidateO2OActivityHttp.cancel(true);
        }
        RequestParams params = new RequestParams();

        // A missing or non-numeric id or storeId makes Long.valueOf throw NumberFormatException.
        // The dialog is then dismissed and no request is sent.
        try {
            params.put("id", Long.valueOf(id).longValue());
            params.put("validate", validate);
            if (!EmptyUtils.isBlank(storeId)) {
                params.put("storeId", Long.valueOf(storeId).longValue());
            }
        } catch (NumberFormatException e) {
            mO2OActivityDialog.dismiss();
            return;
        }

        Member user = BaseApp.getUser_2();

        // An empty token is sent when no user object is available.
        mValidateO2OActivityHttp = HomeHttpDao.postO2OActivityValidate(getActivity(), user == null ? "" : user.getToken(), params, this, RequestCode.HTTP_REQUESTCODE_O2OACTIVITY_VALIDATE);
    }

    /**
     * Stores the URL first, then validates at once if logged in. Otherwise it opens the login
     * screen, and onActivityResult resumes the flow under INTENT_CODE_LOGIN.
     */
    public void startO2OActivity(String url) {
        mO2OActivityUrl = url;
        if (BaseApp.isLogin()) {
            reqeustO2OActivity();
        } else {
            Intent intent = new Intent(getActivity(), LoginAct.class);
            startActivityForResult(intent, IntentUtils.INTENT_CODE_LOGIN);
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mWidth = SysUtils.getDisplayW(getActivity());
        mParentView = inflater.inflate(R.layout.fragment_home_new, null);
        mHandler = new HomeFraHandler(this);
        getViews(mParentView);
        iniViews();
        setListeners();

        return mParentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after the activity exists, because refresh passes
        // getActivity() to the HTTP calls.
        refresh();
    }

    @Override
    public void onDestroy() {
        // Cancels whichever of the three requests is still pending before the fragment goes away.
        if (mGetIndexAdvListHttp != null) {
            mGetIndexAdvListHttp.cancel(true);
        }
        if (mAdListHttp != null) {
            mAdListHttp.cancel(true);
        }

        if (mValidateO2OActivityHttp != null) {
            mValidateO2OActivityHttp.cancel(true);
        }

        super.onDestroy();
    }

    private void initBanner() {
        mViewPager = (AutoScrollViewPager) mBannerView.findViewById(R.id.view_pager_advert);
        mIndicator = (CirclePageIndicatorB) mBannerView.findViewById(R.id.indicator);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_home_go_top:
                // Scrolls the inner scroll view straight back to the top.
                mListView.scrollTo(0, 0);
                break;
            case R.id.header_cart:
                // The click statistic names the login screen or the web screen, depending on
                // whether a user is logged in. The cart is opened either way.
                if (BaseApp.getUser_2() == null) {
                    Utils.clickStaticsFor(LoginAct.class, "01", "M", "mr", "tscar");
                } else {
                    Utils.clickStaticsFor(WebAct.class, "01", "M", "mr", "tscar");
                }
                IntentUtils.startCartAct(this);
                break;
        }
    }

    /**
     * Reloads for the stored city. Each request starts only if none was made yet or the previous
     * one has finished, so repeated pulls never stack duplicate requests. Banners are requested
     * with a page count of 6.
     */
    public void refresh() {
        mCityId = Preference.getInt("city_id");
        setSelectCity();
        if (mAdListHttp == null || mAdListHttp.isFinished()) {
            RequestParams params = new RequestParams();
            params.put("cityId", mCityId);
            mAdListHttp = HomeHttpDao.getNewAds(getActivity(), params, this, RequestCode.HTTP_REQUESTCODE_INDEX_NEW_ADS);
            // Title ads stay hidden until the new ads response shows them again through
            // setTitleAdsView.
            if (mTitleAdsRroot != null) {
                mTitleAdsRroot.setVisibility(View.GONE);
            }
        }
        if (mGetIndexAdvListHttp == null || mGetIndexAdvListHttp.isFinished()) {
            RequestParams params = new RequestParams();
            params.put("cityId", mCityId);
            params.put("pageCount", 6);
            mGetIndexAdvListHttp = HomeHttpDao.getBanners(getActivity(), params, this);
        }
        if (mListView != null) {
            mListView.scrollTo(0, 0);
        }
    }

    /**
     * Ends the pull-to-refresh indicator. It runs for both the ads response and the banner
     * response, whether they succeed or fail.
     */
    private void loadFinish() {
        pullToRefreshListView.onRefreshComplete();
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    public void getViews(View layout) {
        mCityOptionBtn = (TextView) layout.findViewById(R.id.actionBarLeftBtn);
        mCodeScanBtn = (TextView) layout.findViewById(R.id.actionBarRightBtn);
        mCartBtn = (ImageButton) layout.findViewById(R.id.header_cart);
        mTitleView = (TextView) layout.findViewById(R.id.actionBarTitle);
        pullToRefreshListView = (MyPullToRefreshScrollView) layout.findViewById(R.id.fragment_home_scrollview);
        // Content is added to the inner refreshable view, not to the pull-to-refresh wrapper.
        mListView = pullToRefreshListView.getRefreshableView();
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mGoTop = layout.findViewById(R.id.fragment_home_go_top);
        //滚动的标题广告
        initTitleAdsView();
        View bannerHeader = LayoutInflater.from(getActivity()).inflate(R.layout.layout_banner, null);
        mBannerView = bannerHeader.findViewById(R.id.layout_banner_content);
        adGroup = new AdGroup(getActivity());
        // A single vertical container holds the banner header first and the ad group below it.
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        mListView.addView(content);
        content.addView(bannerHeader);
        content.addView(adGroup);
    }

    public void iniViews() {
        // Sets the action bar title from a fixed string literal.
        mTitleView.setText("\u5929\u72d7\u7f51");
        setSelectCity();
        openCodeScan(mCodeScanBtn);
        initBanner();
        setRefreshStyle(pullToRefreshListView);
    }

    /**
     * Only inflates the title ads layout; attaching it to the screen happens in onHttpSuccess.
     */
    private void initTitleAdsView() {
        mTitleAdsRroot = LayoutInflater.from(getActivity()).inflate(R.layout.auto_scroll_layout, null);
        mAutoScrollView = (AutoScrollView) mTitleAdsRroot.findViewById(R.id.auto_scroll);
    }

    public void setListeners() {
        mCityOptionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.clickStaticsFor(CityOptionAct.class, "01", "M", "ct");
                IntentUtils.startCityOptionAct(getActivity());
            }
        });

        mGoTop.setOnClickListener(this);

        // Only pulling from the start triggers a reload; the pull-up callback does nothing.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MyScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
                refresh();
                setRefreshStyle(pullToRefreshListView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> refreshView) {

            }

        });

        mListView.setOnScrollListener(new MyScrollView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(int scrollState) {

            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // The go-top button appears once the scroll offset reaches 1.5 screen heights. For
                // example, on a 1920 px display it shows at 2880 px or more.
                if (t >= 1.5 * SysUtils.getDisplayH(getActivity())) {
                    mGoTop.setVisibility(View.VISIBLE);
                } else {
                    mGoTop.setVisibility(View.GONE);
                }


            }
        });

        mCartBtn.setOnClickListener(this);

    }

    @Override
    public void onHttpSuccess(int requestCode, Object obj) {

        // Validation responses are handled apart from the home content and never touch the refresh
        // indicator.
        if (requestCode == RequestCode.HTTP_REQUESTCODE_O2OACTIVITY_VALIDATE) {
            if (mO2OActivityDialog != null) {
                mO2OActivityDialog.dismiss();
            }
            // The result is dropped if the activity is gone or finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                BaseJson baseJson = (BaseJson) obj;
                if (baseJson.success) {
                    IntentUtils.startActByUrlFromNative(getActivity(), mO2OActivityUrl);
                } else {
                    showLongToast(baseJson.message);
                }
            }
        } else {
            // The refresh indicator ends before the activity check, so it stops even when the
            // result is dropped.
            loadFinish();
            if (getActivity() != null && !getActivity().isFinishing()) {
                switch (requestCode) {
                    case RequestCode.HTTP_REQUESTCODE_INDEX_NEW_ADS:
                        NewAdListVo newAdListVo = (NewAdListVo) obj;
                        // An empty ads list leaves the ad group and title ads untouched from the
                        // previous load.
                        if (!EmptyUtils.isEmpty(newAdListVo.data)) {
                            adGroup.setTitleAdsView(mTitleAdsRroot);
                            adGroup.setOnAdClickListener(new OnAdClickListener() {
                                @Override
                                public void onAdClick(View view, int adType, NewAdListVo.Data.AdModel adModel) {
                                    // Finds the row i and position j of the clicked ad by equals()
                                    // to build the click statistic. The ad's click URL is then
                                    // opened whether or not a match was found.
                                    if (adGroup.getData() != null) {
                                        for (int i = 0; i < adGroup.getData().size(); i++) {
                                            NewAdListVo.Data model = adGroup.getData().get(i);
                                            if (model != null && model.getPositionList() != null) {
                                                for (int j = 0; j < model.getPositionList().size(); j++) {
                                                    if (adModel.equals(model.getPositionList().get(j))) {
                                                        Utils.clickStaticsFor(WebAct.class, "01", "M", "ad" + Utils.getStaticsIndex(i), Utils.getStaticsIndex(j));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    IntentUtils.startActByUrlFromNative(getActivity(), adModel.getClickUrl());
                                }
                            });
                            adGroup.setData(getActivity(), newAdListVo.data, mWidth);
                            setTitleAdsView(newAdListVo);
                        }
                        break;
                    case RequestCode.HTTP_REQUESTCODE_INDEX_BANNERS:
                        GetIndexAdvListVo getIndexAdvListVo = (GetIndexAdvListVo) obj;
                        // An empty banner list hides the whole banner area.
                        if (EmptyUtils.isEmpty(getIndexAdvListVo.data)) {
                            mBannerView.setVisibility(View.GONE);
                        } else {
                            mBannerView.setVisibility(View.VISIBLE);
                            ArrayList<TgAdv> list = new ArrayList<>();

                            for (GetIndexAdvListVo.Data data : getIndexAdvListVo.data) {
                                TgAdv advertise = new TgAdv();
                                advertise.id = data.id;
                                advertise.name = data.name;
                                advertise.clickUrl = data.clickUrl;
                                advertise.imageUrl = data.imageUrl;
                                list.add(advertise);
                            }
                            // The page indicator is hidden when there is a single banner and shown
                            // for two or more.
                            if (list.size() <= 1) {
                                mIndicator.setVisibility(View.GONE);
                            } else {
                                mIndicator.setVisibility(View.VISIBLE);
                            }
                            mAdvertImagePagerAdapter = new AdvertImagePagerAdapter(getActivity(), list);
                            mViewPager.setAdapter(mAdvertImagePagerAdapter);
                            mIndicator.setViewPager(mViewPager);
                            // Pages advance every 4500 ms, starting from the first banner.
                            mViewPager.setInterval(4500);
                            mViewPager.startAutoScroll();
                            mViewPager.setCurrentItem(0);
                        }
                        break;
                }
            }
        }
    }


    /**
     * Clears the scrolling title area, then binds one inflated view for each title-type ad group
     * that has at least one position. One position keeps the view still, and two or more make it
     * scroll. Other style types are skipped.
     */
    private void setTitleAdsView(NewAdListVo newAdListVo) {
        if (mAutoScrollView != null) {
            mAutoScrollView.clearData();
            for (NewAdListVo.Data data : newAdListVo.data) {
                if(data.getStyleType() == AdBaseView.AD_TYPE_TITLE){
                    ArrayList<NewAdListVo.Data.AdModel> models = data.getPositionList();
                    int order = data.getSortOrder();
                    if (models.size() >= 1) {
                        mTitleAdsRroot.setVisibility(View.VISIBLE);
                        mAutoScrollView.setState(models.size() == 1 ? AutoScrollView.STILL : AutoScrollView.SCROLL);
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.title_ads_layout, null);
                        mAutoScrollView.bindView(view, new HomeAutoScrollViewListener(getActivity(), view, models, order));
                    }
                }

            }
        }
    }

    @Override
    public void onHttpFailure(int requestCode, Throwable error) {
        // Every failure shows the network error toast, whichever request failed.
        showLongToast(R.string.error_network);

        if (requestCode == RequestCode.HTTP_REQUESTCODE_O2OACTIVITY_VALIDATE) {
            if (mO2OActivityDialog != null) {
                mO2OActivityDialog.dismiss();
            }
        } else {
            // Home content failures only end the refresh indicator; the banner and ads views keep
            // their previous state.
            loadFinish();
            switch (requestCode) {
                case RequestCode.HTTP_REQUESTCODE_INDEX_NEW_ADS:
                    break;
                case RequestCode.HTTP_REQUESTCODE_INDEX_BANNERS:
                    break;
            }
        }
    }

    /**
     * Posted to the current thread's looper, so the label is rebuilt after the current message
     * finishes. The text is the city name, a space, and "[down]". An ImageSpan replaces those six
     * characters with the arrow icon. For a four-letter city name the span covers characters 5 to
     * 11.
     */
    public void setSelectCity() {
        new Handler(Looper.myLooper()).post(new Runnable() {
            public void run() {
                if (mCityOptionBtn != null) {
                    String city = HotCity.getSelectCity(getActivity()).getName() + " ";
                    Drawable realPhoto = getMyResourcesInstance().getDrawable(R.drawable.top_icon_arrow);
                    realPhoto.setBounds(0, 0, realPhoto.getIntrinsicWidth(), realPhoto.getIntrinsicHeight());
                    SpannableString spannableString = new SpannableString(city + "[down]");
                    ImageSpan image = new ImageSpan(realPhoto,
                            ImageSpan.ALIGN_BASELINE);
                    spannableString.setSpan(image, city.length(), city.length() + 6, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    mCityOptionBtn.setText(spannableString);
                    // Background color 0 makes the button background fully transparent.
                    mCityOptionBtn.setBackgroundColor(0);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IntentUtils.INTENT_CODE_QR:
                if (data != null) {

                    // Reports an analytics event for every scan result that carries data.
                    MobclickAgent.onEvent(getActivity(), "QR_event");


                    String url = data.getStringExtra("result");

                    if (url == null || EmptyUtils.isEmpty(url)) {
                        break;
                    }

                    // For this result code the URL is only re-dated in scan history and opened as
                    // is, without the scan marker or the O2O check.
                    if (resultCode == Constants.RESPONSE_CODE_QR) {
                        ScanHistoryDao.updateDate(getActivity(), url);
                    } else {
                        // Appends the scan marker with "&" when a query exists and with "?"
                        // otherwise, then saves the URL to history with the current time.
                        if (url.contains("?")) {
                            url += "&_scan=android";
                        } else {
                            url += "?_scan=android";
                        }

                        ScanHistoryModel model = new ScanHistoryModel();
                        model.setUrl(url);
                        model.setDate(System.currentTimeMillis());
                        ScanHistoryDao.save(getActivity(), model);

                        // A URL that has both id and validate query keys, with any values, is
                        // passed to the handler for the O2O flow instead of being opened directly.
                        if (UrlContainsQueryParts(url, new Pair<String, String>("id", null), new Pair<String, String>("validate", null))) {
                            Message msg = Message.obtain();
                            msg.obj = url;
                            mHandler.sendMessage(msg);
                            break;
                        }
                    }

                    IntentUtils.startActByUrlFromNative(getActivity(), url);
                }
                break;
            case IntentUtils.INTENT_REQUEST_CODE_LOGIN_WEB:
                // After a web login, opens the URL returned by the login screen.
                if (data != null) {
                    Utils.clickStaticsFor(WebAct.class, "01", "LOG", "logbtn");
                    String url = data.getStringExtra("url");
                    IntentUtils.startActByUrlFromNative(getActivity(), url);
                }
                break;
            // Returning from the login screen opened by startO2OActivity. Validation is then
            // requested with the stored url once the user is logged in.
            case IntentUtils.INTENT_CODE_LOGIN:
                if (BaseApp.isLogin()) {
                    reqeustO2OActivity();
                }
                break;
        }
    }

    /**
     * Shows the scan icon on the given view and starts the scanner for a result under
     * INTENT_CODE_QR.
     */
    private void openCodeScan(TextView tvRight) {
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setBackgroundResource(R.drawable.icon_scan);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CodeScanActivity.class);
                startActivityForResult(intent, IntentUtils.INTENT_CODE_QR);
                Utils.clickStatics("01", "M", "qr", "01");

            }
        });
    }

    /**
     * Receives a scanned URL in msg.obj and starts the O2O flow only if the activity is neither
     * finishing nor, on API 17 and above, destroyed. isDestroyed only exists from API 17, hence
     * the version check.
     */
    private static class HomeFraHandler extends MyHandler<HomeFraNew> {

        public HomeFraHandler(HomeFraNew reference) {
            super(reference);
        }

        @Override
        protected void handleMessage(HomeFraNew reference, Message msg) {
            String url = (String) msg.obj;
            if (url == null) {
                return;
            }
            if (reference.getActivity().isFinishing()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && reference.getActivity().isDestroyed()) {
                return;
            }
            reference.startO2OActivity(url);
        }

    }

    /**
     * Returns true when every pair with a non-blank key has that key in the URL's query. When the
     * pair's value is also non-blank, the query value must equal it. A null value checks presence
     * only. With no pairs at all the result is true. For example, "…?id=3&validate=x" matches
     * ("id", null) and ("validate", null), while "…?id=3" fails on validate.
     */
    public static boolean UrlContainsQueryParts(String url, Pair<String, String>... queryParts) {
        if (queryParts.length <= 0) {
            return true;
        }

        Map<String, String> parts = UrlUtils.getQueryParts(url);

        for (Pair<String, String> query : queryParts) {
            if (!EmptyUtils.isBlank(query.first)) {
                if (!parts.containsKey(query.first)) {
                    return false;
                }
                if (!EmptyUtils.isBlank(query.second)) {
                    if (!parts.get(query.first).equals(query.second)) {
                        return false;
                    }
                }

            }
        }

        return true;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each visibility change resets the counter; becoming hidden leaves it at -1. A page view
        // is sent at once on becoming visible, and the main tab activity's handler is notified.
        mStatisPower = 0;
        if (isVisibleToUser) {
            PvStatisDao.PV pv = new PvStatisDao.PV("01.M");
            PvStatisDao.sendStatistics(getActivity(), this.getClass(), null, PvStatisDao.SHOUYE, pv, null, null);
            NewMainTabAct.getHandler().sendEmptyMessage(Constants.HANDLER_WHAT_TRY_PAGE_OVER);
        } else {
            mStatisPower--;
        }
    }

    /**
     * is city changed
     */
    public void isNeedRefresh() {
        // Reloads only if the stored city id differs from the one used for the last refresh.
        if (mCityId != Preference.getInt("city_id")) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks for a city change on every resume, then restarts the title ads animation.
        isNeedRefresh();
        if (mAutoScrollView != null) {
            mAutoScrollView.continueAnim();
        }
        // Counter trace: marked visible gives 0, a pause makes it 1, and this resume sends a page
        // view. Marked hidden gives -1, which pauses leave unchanged, so no page view is sent.
        if (mStatisPower > 0) {
            PvStatisDao.PV pv = new PvStatisDao.PV("01.M");
            PvStatisDao.sendStatistics(getActivity(), this.getClass(), null, PvStatisDao.SHOUYE, pv, null, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the title ads animation while paused. The counter grows only while the fragment
        // has not been marked hidden.
        if (mAutoScrollView != null) {
            mAutoScrollView.cancelAnim();
        }
        if (mStatisPower >= 0) {
            mStatisPower++;
        }
    }
}
