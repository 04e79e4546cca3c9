/*
 * Shows a pull-to-refresh list of controls loaded page by page from a server. A full refresh
 * requests the URL of the tabBarItem argument and replaces the list. Later pages follow the
 * httpUrl of the last control's prop, fetched by pulling up, by scrolling near the end, or from a
 * tab chosen in the adapter. addMoreControls filters each response through
 * BaseControl.checkControlVisible, drops some title rows and pairs type 2 products into TabProduct
 * rows before mControls is redrawn. mRefreshMode records which request is in flight and blocks
 * further page loads until a response or failure resets it to MODE_NONE.
 */
package com.elvator.velmerio.tgwidgetgroup.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.fragment.BaseFra;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.ControlGroupDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.json.BaseJson;
import com.elvator.velmerio.json.ControlGroupVo;
import com.elvator.velmerio.tgwidgetgroup.adapter.TGWidgetGroupFraAdapter;
import com.elvator.velmerio.tgwidgetgroup.model.BaseControl;
import com.elvator.velmerio.tgwidgetgroup.model.Product;
import com.elvator.velmerio.tgwidgetgroup.model.TabBarItem;
import com.elvator.velmerio.tgwidgetgroup.model.TabProduct;
import com.elvator.velmerio.tgwidgetgroup.utils.ScrollSpeedLinearLayoutManager;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.PullToRefreshRecyclerView;
import com.elvator.velmerio.widget.WrapRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own HTTP callback and as the adapter's listener for reload and tab selection.
 */
public class TGWidgetGroupFra extends BaseFra implements BaseHttpRequestDao.HttpResponseInterface,TGWidgetGroupFraAdapter.OnTGWidgetGroupFraAdapterListener{

    /**
     * Values of the fraType argument; here only FRA_TYPE_SEARCH changes anything (a white list
     * background), and the type is also passed to the adapter.
     */
    public static final int FRA_TYPE_CROSSBORDER = 0;
    public static final int FRA_TYPE_GLOBALFOODIE = 1;
    public static final int FRA_TYPE_SEARCH = 2;

    private PullToRefreshRecyclerView mRecyclerView;
    private ImageView mIvGotop;
    private LinearLayoutManager mLinearLayoutManager;
    private TGWidgetGroupFraAdapter mAdapter;

    /**
     * States for mRefreshMode: MODE_PULLDOWN clears the list on response, MODE_PULLUP appends,
     * MODE_LOADTABDATA replaces tabProduct rows, and MODE_NONE means no request is pending.
     */
    private final int MODE_NONE = 0;
    private final int MODE_PULLDOWN = 1;
    private final int MODE_PULLUP = 2;
    private final int MODE_LOADTABDATA = 3;

    /**
     * Controls currently listed; only addMoreControls adds to it, and only a full refresh clears
     * it.
     */
    private List<BaseControl> mControls = new ArrayList<>();
    private int mRefreshMode = MODE_NONE;
    /**
     * Next page URL, or null when the last control has none; each full refresh resets it to null.
     */
    private String mLoadMoreUrl = null;

    /**
     * fromAct defaults to -1 when the argument is missing; both values are handed to the adapter.
     */
    public int mFraType;
    public int mFromAct;

    /**
     * Lets a reload asked for while the fragment is away run once on its return.
     */
    private boolean mReloadData = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tg_frag_widgetgroup,container,false);
        mFromAct = getArguments().getInt("fromAct",-1);
        mFraType = getArguments().getInt("fraType");
        mRecyclerView = (PullToRefreshRecyclerView)view.findViewById(R.id.recyclerview);
        mRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        if(mFraType == FRA_TYPE_SEARCH)
            mRecyclerView.setBackgroundColor(Color.WHITE);
        mIvGotop = (ImageView)view.findViewById(R.id.iv_gotop);

        refreshOrPullData();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept in a field because onScrolled uses it to find the last visible position.
        mLinearLayoutManager = new ScrollSpeedLinearLayoutManager(getActivity());
        setRefreshStyle(mRecyclerView);
        mRecyclerView.getRefreshableView().setLayoutManager(mLinearLayoutManager);
        mRecyclerView.getRefreshableView().setHasFixedSize(true);
        // The adapter is built with mControls, and each data response calls notifyDataSetChanged
        // after editing that list.
        mAdapter = new TGWidgetGroupFraAdapter(getActivity(), mControls, mFraType, mFromAct);
        mAdapter.setOnTGWidgetGroupFraAdapterListener(this);
        mRecyclerView.getRefreshableView().setAdapter(mAdapter);

        setListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The adapter is told when the fragment stops; onResume clears the flag after any pending
        // reload has started.
        mAdapter.setStoped(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mReloadData) {
            mReloadData = false;
            refreshOrPullData();
        }
        mAdapter.setStoped(false);
    }

    private void setListeners(){
        mIvGotop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.getRefreshableView().smoothScrollToPosition(0);
            }
        });

        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WrapRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
                // Pull-down always sends a full refresh, without checking mRefreshMode.
                refreshOrPullData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<WrapRecyclerView> refreshView) {
                // Pull-up fetches the next page; with no URL the spinner is simply stopped.
                loadMoreData(MODE_PULLUP);
            }
        });

        mRecyclerView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Running sum of vertical scroll in pixels, changed only by dy in this listener; a
            // refresh does not reset it.
            int scrollDistance = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Context context = getActivity();
                // Picasso requests tagged with the activity pause while the list moves and resume
                // once it stops.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    Picasso.with(context).resumeTag(context);
                }else {
                    Picasso.with(context).pauseTag(context);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                scrollDistance+=dy;
                // The go-to-top button shows past one and a half screen heights: on a 1920 pixel
                // tall screen, from 2880 pixels down; it hides again when scrolled back above
                // that.
                if(scrollDistance >= SysUtils.getDisplayH(getActivity()) * 1.5){
                    mIvGotop.setVisibility(View.VISIBLE);
                }else{
                    mIvGotop.setVisibility(View.GONE);
                }

                int visibleItemCount = recyclerView.getChildCount();
                View lastChildView = mLinearLayoutManager.getChildAt(visibleItemCount-1);
                int lastPosition = mLinearLayoutManager.getPosition(lastChildView);

                // Prefetches the next page when the item three from the end is the last visible
                // one; with 20 controls that is position 17. Many scroll events can match, but
                // loadMoreData ignores calls while a request is pending.
                if(lastPosition == mControls.size() - 3){
                    loadMoreData(MODE_PULLUP);
                }
            }
        });
    }

    /**
     * Every list request uses the same request code, so onHttpSuccess tells page kinds apart by
     * mRefreshMode alone.
     */
    private void getControlGroupData(String url){
        ControlGroupDao.getControlGroupData(getActivity(),url,this,RequestCode.HTTP_REQUESTCODE_TGWIDGETGROUP_DATA);
    }

    /**
     * Starts a full reload: clears the paging URL, marks the response to replace the list, and
     * requests the httpUrl of the tabBarItem argument.
     */
    private void refreshOrPullData(){
        mLoadMoreUrl = null;
        mRefreshMode = MODE_PULLDOWN;
        // Pull-up is enabled before the response; onHttpSuccess narrows it back to pull-down when
        // no next page URL is found.
        mRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        TabBarItem tabBarItem = (TabBarItem)getArguments().getSerializable("tabBarItem");
        getControlGroupData(tabBarItem.httpUrl);
    }
    /**
     * Fetches the page at mLoadMoreUrl in the given mode. It returns at once while another request
     * is pending; with no URL it only stops the refresh spinner so a pull-up gesture does not
     * hang.
     */
    private void loadMoreData(int refreshMode){
        if(mRefreshMode != MODE_NONE)
            return;
        if(!EmptyUtils.isEmpty(mLoadMoreUrl)){
            mRefreshMode = refreshMode;
            getControlGroupData(mLoadMoreUrl);
        }else{
            mRecyclerView.onRefreshComplete();
        }
    }
    /**
     * Returns prop.httpUrl of the last control in the list, or null if the list is empty or that
     * control has none.
     */
    private String getLoadMoreUrl(){
        String url = null;
        if(!EmptyUtils.isEmpty(mControls)){
            BaseControl baseControl = mControls.get(mControls.size() - 1);
            if(baseControl.prop != null && !EmptyUtils.isEmpty(baseControl.prop.httpUrl))
                url = baseControl.prop.httpUrl;
        }
        return url;
    }

    /**
     * Appends a response's controls to mControls after filtering and grouping them; for a tab load
     * it first removes every existing tabProduct row so the new tab's products take their place.
     */
    private void addMoreControls(List<BaseControl> moreControls){
        if(!EmptyUtils.isEmpty(mControls) && mRefreshMode == MODE_LOADTABDATA){
            // The i-- after remove keeps the element shifted into slot i from being skipped.
            for(int i=0;i<mControls.size();i++){
                BaseControl baseControl = mControls.get(i);
                if(baseControl.name.equals(BaseControl.TYPE_TABPRODUCT)){
                    mControls.remove(i);
                    i--;
                }
            }
        }
        for(int i=0;i<moreControls.size();i++){
            BaseControl baseControl = moreControls.get(i);
            // Null and hidden controls are dropped.
            if(baseControl == null || !BaseControl.checkControlVisible(baseControl)){
                continue;
            }

            // A title row is kept only if something follows it. The scan takes the first non-null
            // later control and walks the run sharing its name: a visible one keeps the title, a
            // different name first drops it, and reaching the end keeps it. Example: lineTitle,
            // empty slider, empty slider, brand drops the title; a title that is last in the
            // response is always dropped.
            if(baseControl.name.equals(BaseControl.TYPE_LINETITLE)){
                if(!BaseControl.checkControlVisible(baseControl) || i+1 == moreControls.size()){
                    continue;
                }
                BaseControl nextControl = null;
                boolean isOutContinue = false;
                for(int j = i+1;j<moreControls.size();j++){
                    BaseControl control = moreControls.get(j);
                    if(control == null)
                        continue;
                    if(nextControl == null)
                        nextControl = control;
                    if(control.name.equals(nextControl.name)){
                        if(BaseControl.checkControlVisible(control)){
                            break;
                        }
                    }else{
                        isOutContinue = true;
                        break;
                    }
                }
                if(isOutContinue){
                    continue;
                }
            }

            // Type 2 products are shown two per row as one tabProduct
            if(baseControl.name.equals(BaseControl.TYPE_PRODUCT) && baseControl.prop != null && baseControl.prop.type == 2){
                TabProduct tabProduct = new TabProduct();
                tabProduct.name = BaseControl.TYPE_TABPRODUCT;
                tabProduct.products = new ArrayList<>();
                tabProduct.products.add((Product)baseControl);
                tabProduct.prop = ((Product)baseControl).prop;
                // The increment consumes a visible type 2 partner so the loop does not add it
                // again. Without one the tabProduct holds one product. The second product's prop
                // wins, so its httpUrl feeds getLoadMoreUrl.
                BaseControl partner = i + 1 < moreControls.size() ? moreControls.get(i + 1) : null;
                if(partner instanceof Product && BaseControl.checkControlVisible(partner)
                        && partner.name.equals(BaseControl.TYPE_PRODUCT)
                        && partner.prop != null && partner.prop.type == 2){
                    i++;
                    tabProduct.products.add((Product)partner);
                    tabProduct.prop = ((Product)partner).prop;
                }
                mControls.add(tabProduct);
            }else{
                mControls.add(baseControl);
            }
        }
    }

    @Override
    public void onHttpSuccess(int requestCode, Object obj) {
        // Responses arriving after the activity is gone or finishing are ignored.
        if(this == null || getActivity() == null || getActivity().isFinishing() )
            return;
        BaseJson baseJson = (BaseJson)obj;
        if(baseJson.success){
            switch (requestCode){
                case RequestCode.HTTP_REQUESTCODE_TGWIDGETGROUP_DATA:

                    // Stops the spinner for every request kind, tab loads included.
                    mRecyclerView.onRefreshComplete();
                    ControlGroupVo controlGroupVo = (ControlGroupVo)obj;
                    if(!EmptyUtils.isEmpty(controlGroupVo.data)){
                        // Only a full refresh clears the list, and only when the response has
                        // data; an empty response leaves the old controls and the pull mode as
                        // they were.
                        if(mRefreshMode == MODE_PULLDOWN)
                            mControls.clear();
                        addMoreControls(controlGroupVo.data);
                        mAdapter.notifyDataSetChanged();
                        // The paging URL is recomputed from the new last control, and pull-up
                        // stays enabled only when it exists.
                        mLoadMoreUrl = getLoadMoreUrl();
                        if(EmptyUtils.isEmpty(mLoadMoreUrl))
                            mRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        else
                            mRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // Resetting to MODE_NONE reopens loadMoreData for the next page.
                    mRefreshMode = MODE_NONE;
                    break;
                default:
                    break;
            }
        }else{
            // A refused page ends the spinner and the request too, so the next pull is taken.
            mRefreshMode = MODE_NONE;
            mRecyclerView.onRefreshComplete();
            showLongToast(baseJson.message);
        }
    }

    @Override
    public void onHttpFailure(int requestCode, Throwable error) {
        // A failed request also resets the mode so paging can be tried again.
        mRefreshMode = MODE_NONE;
        mRecyclerView.onRefreshComplete();
        showLongToast(R.string.error_network);
    }

    @Override
    public void ReloadData() {
        // Only marks the flag; the reload runs at the next onResume.
        mReloadData = true;
    }

    @Override
    public void OnTabBarSelected(int position,String url) {
        // The tab URL goes through the paging path. The call is ignored while any load is in
        // flight, and its response replaces the old tabProduct rows.
        mLoadMoreUrl = url;
        loadMoreData(MODE_LOADTABDATA);
    }
}
