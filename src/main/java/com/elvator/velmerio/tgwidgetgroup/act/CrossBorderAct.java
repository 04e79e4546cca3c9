/*
 * Shows a tabbed cross-border shopping screen built from a server reply. onCreate sends the tab
 * request, and onHttpSuccess turns the reply's controls into share data, a search hint and one
 * TGWidgetGroupFra per tab item. The inner pager adapter reads those fragments from
 * controlGroupFras and the tab titles from tabBarItems, so both are filled from the same items
 * before the adapter and indicator are notified. Header buttons send click statistics and then
 * close the screen, open a more-menu with home and share, open the cart, or open search. When
 * paging settles on a new tab, that tab's scp statistic is sent once.
 */
package com.elvator.velmerio.tgwidgetgroup.act;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.ControlGroupDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.json.BaseJson;
import com.elvator.velmerio.json.ControlGroupVo;
import com.elvator.velmerio.share.MediaType;
import com.elvator.velmerio.share.ShareBoard;
import com.elvator.velmerio.share.ShareContent;
import com.elvator.velmerio.share.SharePlatform;
import com.elvator.velmerio.tgwidgetgroup.fragment.TGWidgetGroupFra;
import com.elvator.velmerio.tgwidgetgroup.model.BaseControl;
import com.elvator.velmerio.tgwidgetgroup.model.SearchBar;
import com.elvator.velmerio.tgwidgetgroup.model.SearchBarData;
import com.elvator.velmerio.tgwidgetgroup.model.TabBar;
import com.elvator.velmerio.tgwidgetgroup.model.TabBarItem;
import com.elvator.velmerio.tgwidgetgroup.model.TabBarItems;
import com.elvator.velmerio.tgwidgetgroup.model.WcShareInfo;
import com.elvator.velmerio.tgwidgetgroup.model.WcShareInfoData;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.widget.MoreMenuPopupWindow;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CrossBorderAct extends BaseAct implements View.OnClickListener, BaseHttpRequestDao.HttpResponseInterface,
        ViewPager.OnPageChangeListener {
    /**
     * One fragment per tab item. It is rebuilt from scratch on each successful tab reply, and the
     * pager adapter reads it directly for its page count and pages.
     */
    private List<TGWidgetGroupFra> controlGroupFras = new ArrayList<>();

    private ViewPager mViewPager;
    private TabPageIndicator mTabPageIndicator;
    private TabPageControlGroupFraAdapter mAdapter;
    private EditText mEtSearch;

    /**
     * Taken from the "wcShareInfo" control. It stays null until a reply carries one, and until
     * then the share menu entry does nothing.
     */
    private WcShareInfoData mWcShareInfoData;
    private SearchBarData mSearchBarData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tg_act_crossborder);
        // iniDatas sends the tab request before getViews creates mAdapter and the indicator, which
        // onHttpSuccess later uses.
        iniDatas();
        getViews();
        iniViews();
        setListeners();
    }

    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back from search, the cart or the share board sends
        // the page-view statistic again.
        PvStatisDao.PV pv = new PvStatisDao.PV("06.seaamoy");
        PvStatisDao.sendStatistics(CrossBorderAct.this, getClass(), null, PvStatisDao.CORSSBORDER, pv, null, null);
    }

    @Override
    public void iniDatas() {
        super.iniDatas();
        getControlGroupTab();
    }

    public void getViews() {
        super.getViews();
        mEtSearch = (EditText) findViewById(R.id.et_serach);
        mTabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mAdapter = new TabPageControlGroupFraAdapter(getFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Page changes reach this activity through the indicator, which is attached to the pager
        // on the line above.
        mTabPageIndicator.setViewPager(mViewPager);
        mTabPageIndicator.setOnPageChangeListener(this);
    }

    public void iniViews() {
        super.iniViews();
        // This default hint stays unless setSearchTextHint replaces it with a non-empty
        // placeholder from the reply.
        mEtSearch.setHint("搜索海外进口商品");
    }

    public void setListeners() {
        super.setListeners();
        findViewById(R.id.header_leftbtn).setOnClickListener(CrossBorderAct.this);
        mEtSearch.setOnClickListener(CrossBorderAct.this);
        findViewById(R.id.header_cart).setOnClickListener(CrossBorderAct.this);
        findViewById(R.id.header_rightbtn).setOnClickListener(CrossBorderAct.this);
    }

    private void setSearchTextHint() {
        // Called only after mSearchBarData has been set from a "searchBar" control. An empty
        // placeholder keeps whatever hint is already shown.
        if (!EmptyUtils.isEmpty(mSearchBarData.placeholder)) {
            mEtSearch.setHint(mSearchBarData.placeholder);
        }
    }

    private void getControlGroupTab() {
        // The path is resolved against the host stored under "midway_host". The reply comes back
        // to onHttpSuccess or onHttpFailure with this request code.
        final String urlStr = UrlUtils.getUrl("midway_host", "/overseas/index/init.android");
        ControlGroupDao.getControlGroupTab(this, urlStr, this, RequestCode.HTTP_REQUESTCODE_TGWIDGETGROUP_TAB);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_leftbtn:
                //bar_name: 返回按钮 bar_bid:00
                //page_code:06(流量入口ID)  page_rank:seaamoy(活动编码)
                Utils.clickStatics("06",
                        "seaamoy",
                        "rt",
                        "00");
                finish();
                break;
            case R.id.header_rightbtn:
                // Every header action sends the same first two values, "06" and "seaamoy". Only
                // the last two change to identify the control, for example "mr"/"00" for opening
                // this menu.
                Utils.clickStatics("06",
                        "seaamoy",
                        "mr",
                        "00");
                //菜单按钮的click事件
                final MoreMenuPopupWindow menuWindow = new MoreMenuPopupWindow(this, new MoreMenuPopupWindow.OnClickItemListener() {
                    @Override
                    public void onTopClick(View v) {
                        //bar_name: 回首页 bar_bid:thome
                        Utils.clickStatics("06",
                                "seaamoy",
                                "mr",
                                "thome");
                        goHome();
                    }

                    @Override
                    public void onBottomClick(View v) {
                        //bar_name: 分享 bar_bid:tshare
                        Utils.clickStatics("06",
                                "seaamoy",
                                "mr",
                                "tshare");
                        // Sharing waits until a reply has set mWcShareInfoData. Its url is
                        // overwritten with the fixed cross-border address before it is serialized
                        // and read back in initSimplePlatforms.
                        if (mWcShareInfoData != null) {
                            mWcShareInfoData.url = UrlUtils.getCrossBorderUrl();
                            showSimpleShareBoard(JSONObject.toJSONString(mWcShareInfoData));
                        }
                    }
                });
                // The menu drops below the header row that holds the button, 5 dp lower.
                menuWindow.showAsDropDown((ViewGroup) view.getParent(), 0, SizeUtil.dip2px(this, 5));
                break;

            case R.id.header_cart:
                Utils.clickStatics("06",
                        "seaamoy",
                        "mr",
                        "tscar");
                String cartUrl = UrlUtils.getCartUrl();
                // With no logged-in user, the login screen starts with the cart url attached.
                // onActivityResult opens the url that comes back in the result.
                if (BaseApp.getUser_2() == null) {
                    IntentUtils.startActAfterLogin(CrossBorderAct.this, "url", cartUrl, IntentUtils.INTENT_REQUEST_CODE_LOGIN_WEB);
                } else {
                    IntentUtils.startActByUrlFromNative(CrossBorderAct.this, cartUrl);
                }
                break;
            case R.id.et_serach:
                //搜索框 bar_name:search bar_bid:00
                Utils.clickStatics("06",
                        "seaamoy",
                        "search",
                        "00");
                Intent searchIntent = new Intent(this, TGWidgetSearchAct.class);
                searchIntent.putExtra("actType", 1);
                // This is still null if no reply with a "searchBar" control has been handled yet.
                searchIntent.putExtra("searchData", mSearchBarData);
                startActivity(searchIntent);
                break;
        }

    }

    /**
     * 显示分享面板
     */
    private void showSimpleShareBoard(final String jsonString) {
        // The result is null only for a null string, and in that case no board opens.
        List<SharePlatform> sharePlatforms = initSimplePlatforms(jsonString);
        if (sharePlatforms != null) {
            ShareBoard shareBoard = new ShareBoard(CrossBorderAct.this, sharePlatforms, 2);
            shareBoard.open();
        }
    }

    private List<SharePlatform> initSimplePlatforms(final String jsonString) {
        if (jsonString == null) {
            return null;
        } else {
            // The string is read back by key. Any key missing from the JSON gives null for that
            // share field.
            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(jsonString);
            String imgUrl = json.getString("imageUrl");
            String url = json.getString("url");
            String wxTitle = json.getString("title");
            String wxSubTitle = json.getString("subTitle");
            String wxFriendTitle = json.getString("friendTitle");//微信朋友圈标题

            List<SharePlatform> sharePlatforms = new ArrayList<>();
            SharePlatform wx = new SharePlatform();
            ShareContent wxShareContent = new ShareContent();
            wxShareContent.setTitle(wxTitle);
            wxShareContent.setContent(wxSubTitle);
            wxShareContent.setImgUrl(imgUrl);
            wxShareContent.setUrl(url);
            wx.setShareMedia(MediaType.WEIXIN)
                    .setShareContent(wxShareContent);
            sharePlatforms.add(wx);

            // The moments entry uses friendTitle as both title and content, while the chat entry
            // uses title and subTitle. Both share the same image and url.
            SharePlatform wxCircle = new SharePlatform();
            ShareContent wxCircleShareContent = new ShareContent();
            wxCircleShareContent.setTitle(wxFriendTitle);
            wxCircleShareContent.setContent(wxFriendTitle);
            wxCircleShareContent.setImgUrl(imgUrl);
            wxCircleShareContent.setUrl(url);
            wxCircle.setShareMedia(MediaType.WEIXIN_CIRCLE)
                    .setShareContent(wxCircleShareContent);
            sharePlatforms.add(wxCircle);
            return sharePlatforms;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IntentUtils.INTENT_REQUEST_CODE_LOGIN_WEB:
                // Opens the url carried in the result data. A result without data opens nothing.
                if (data != null) {
                    String url = data.getStringExtra("url");
                    IntentUtils.startActByUrlFromNative(this, url);
                }
                break;
        }
    }

    @Override
    public void onHttpSuccess(int requestCode, Object result) {
        // Replies that arrive while the activity is finishing are dropped before anything touches
        // its views.
        if (CrossBorderAct.this == null || isFinishing()) {
            return;
        }
        BaseJson baseJson = (BaseJson) result;
        if (baseJson.success) {
            switch (requestCode) {
                case RequestCode.HTTP_REQUESTCODE_TGWIDGETGROUP_TAB:
                    // The same reply is also cast to BaseJson above, so the tab request must
                    // deliver an object that is both a BaseJson and a ControlGroupVo.
                    ControlGroupVo controlGroupVo = (ControlGroupVo) result;
                    if (!EmptyUtils.isEmpty(controlGroupVo.data)) {
                        // Clearing first makes a repeated reply replace the tabs rather than
                        // append to them. A reply with empty data skips this block and keeps the
                        // old tabs.
                        controlGroupFras.clear();
                        for (BaseControl baseBean : controlGroupVo.data) {
                            // Each control is matched by name and cast to its model class. Names
                            // that match none of the three cases are ignored.
                            if (baseBean.name.equals("wcShareInfo")) {
                                mWcShareInfoData = ((WcShareInfo) baseBean).data;
                            } else if (baseBean.name.equals("searchBar")) {
                                mSearchBarData = ((SearchBar) baseBean).data;
                                setSearchTextHint();
                            } else if (baseBean.name.equals("tabBar")) {
                                TabBar tabBarTemp = (TabBar) baseBean;
                                if (tabBarTemp != null && tabBarTemp.data != null && !EmptyUtils.isEmpty(tabBarTemp.data.items)) {
                                    // tabBarItems is replaced only when there is a non-empty item
                                    // list, and the fragments below are built from that same list,
                                    // so titles and pages stay aligned by index.
                                    tabBarItems = tabBarTemp.data;
                                    for (TabBarItem tabBarItem : tabBarItems.items) {
                                        TGWidgetGroupFra controlGroupFra = new TGWidgetGroupFra();
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("tabBarItem", tabBarItem);
                                        // Each fragment gets its tab item and the cross-border
                                        // type through its arguments bundle.
                                        bundle.putInt("fraType", TGWidgetGroupFra.FRA_TYPE_CROSSBORDER);
                                        controlGroupFra.setArguments(bundle);
                                        controlGroupFras.add(controlGroupFra);
                                    }
                                }
                            }
                        }
                        // The pager adapter and the indicator are told separately, since the
                        // indicator keeps its own tab views built from the adapter's titles.
                        mAdapter.notifyDataSetChanged();
                        mTabPageIndicator.notifyDataSetChanged();
                    }
                    break;
            }
        } else {
            // A reply with success false only shows the server's message and leaves the current
            // tabs unchanged.
            showLongToast(baseJson.message);
        }
    }

    /**
     * Holds the latest non-empty tab list. getPageTitle and onPageScrolled index its items by page
     * position, matching controlGroupFras.
     */
    private TabBarItems tabBarItems;

    /**
     * Serves pages straight from controlGroupFras. FragmentPagerAdapter reuses a fragment it has
     * already added for a position instead of calling getItem again.
     */
    class TabPageControlGroupFraAdapter extends FragmentPagerAdapter {
        public TabPageControlGroupFraAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return controlGroupFras.size();
        }

        @Override
        public Fragment getItem(int i) {
            return controlGroupFras.get(i);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // The page index is used directly on the items list, relying on the pages having been
            // built from the same list in the same order.
            return tabBarItems.items.get(i).title;
        }

    }

    @Override
    public void onHttpFailure(int requestCode, Throwable error) {
        // Every failed request, whatever its code, only shows the network error toast.
        showLongToast(R.string.error_network);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        //i position, v positionOffset, positionOffsetPixels
        if (v == 0 && i2 == 0) {

            // This runs only when scrolling has settled exactly on a page (offset 0, 0 pixels)
            // that differs from the last one reported. Because curFraPosition starts at -1, page 0
            // is also reported the first time it settles.
            if (curFraPosition != i) {
                curFraPosition = i;
                String scpStr = tabBarItems.items.get(curFraPosition).scp;
                String scpArr[] = Utils.scpStrToArr(scpStr);
                // Only scp strings that split into five or more parts are sent, and only the first
                // four parts are used as the statistic fields.
                if (scpArr != null && scpArr.length > 4) {
                    Utils.clickStatics(scpArr[0],
                            scpArr[1],
                            scpArr[2],
                            scpArr[3]);
                }
            }
        }
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * The last page whose scp statistic was sent, or -1 before any page has been reported.
     */
    private int curFraPosition = -1;

}
