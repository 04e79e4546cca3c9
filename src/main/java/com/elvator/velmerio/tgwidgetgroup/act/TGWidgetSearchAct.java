/*
 * Sets up in order: it reads the SearchBarData extra, finds the views, fills the hint and the
 * hot-search chips, then wires the back button, the search button and the keyboard search action.
 * Everything reads mSearchData, which stays null when the extra is absent. In that case the hint
 * keeps its layout default, the hot section is hidden and searching does nothing. The search
 * button and the keyboard's search key both go through search(), which builds the final URL.
 */
package com.elvator.velmerio.tgwidgetgroup.act;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.tgwidgetgroup.model.SearchBarData;
import com.elvator.velmerio.tgwidgetgroup.model.SearchBarHotSearchInfo;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.widget.FlowViewGroup;

/**
 * Search screen of a widget-group channel. The extra "searchData" (the channel's SearchBarData,
 * may be null; "actType" names the channel) gives the hint, the default keyword,
 * the search URL and the hot searches. A hot search opens its URL; a search opens the search URL
 * with the keyword.
 */
public class TGWidgetSearchAct extends BaseAct implements View.OnClickListener {

    private SearchBarData mSearchData;
    private EditText mEtSearch;
    private View mHotLayout;
    private FlowViewGroup mHotFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tg_act_widgetsearch);
        // iniDatas must run first because iniViews and search read mSearchData, and getViews must
        // come before iniViews, which uses the views it finds.
        iniDatas();
        getViews();
        iniViews();
        setListeners();
    }

    @Override
    public void iniDatas() {
        // A cast of the serializable extra; a missing extra gives null, which every later use
        // checks.
        mSearchData = (SearchBarData) getIntent().getSerializableExtra("searchData");
    }

    @Override
    public void getViews() {
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mHotLayout = findViewById(R.id.ll_hot);
        mHotFlow = (FlowViewGroup) findViewById(R.id.flowlayout);
    }

    @Override
    public void iniViews() {
        if (mSearchData != null && !EmptyUtils.isEmpty(mSearchData.placeholder)) {
            mEtSearch.setHint(mSearchData.placeholder);
        }
        // Without data or hot searches, the whole hot section is hidden and no chips are built.
        if (mSearchData == null || EmptyUtils.isEmpty(mSearchData.hotSearch)) {
            mHotLayout.setVisibility(View.GONE);
            return;
        }
        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each chip wraps its text and gets a 5 dp margin on all four sides.
        mlp.leftMargin = mlp.rightMargin = mlp.topMargin = mlp.bottomMargin = SizeUtil.dip2px(this, 5);
        for (final SearchBarHotSearchInfo hot : mSearchData.hotSearch) {
            // Inflated with the flow layout as parent but not attached, so addView below adds it
            // with mlp.
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tg_widgetsearch_hot_item, mHotFlow, false);
            tv.setText(hot.title);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A hot search without a click URL does nothing when tapped.
                    if (!EmptyUtils.isEmpty(hot.clickUrl)) {
                        IntentUtils.startActByUrlFromNative(TGWidgetSearchAct.this, hot.clickUrl);
                    }
                }
            });
            mHotFlow.addView(tv, mlp);
        }
    }

    @Override
    public void setListeners() {
        findViewById(R.id.header_leftbtn).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false lets other actions
                // keep their default behavior.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_leftbtn:
                finish();
                break;
            case R.id.tv_search:
                search();
                break;
        }
    }

    /**
     * Opens the search URL with the keyword as "kw", like the hot searches' URLs. An empty box
     * searches the default keyword; nothing happens without a keyword or search URL.
     */
    private void search() {
        String keyword = mEtSearch.getText().toString().trim();
        // The box is trimmed before the empty check, so an input of only spaces is replaced by the
        // default keyword.
        if (EmptyUtils.isEmpty(keyword) && mSearchData != null) {
            keyword = mSearchData.defaultText;
        }
        if (EmptyUtils.isEmpty(keyword) || mSearchData == null || EmptyUtils.isEmpty(mSearchData.clickUrl)) {
            return;
        }
        // The separator depends on whether a query already exists: url a/s with keyword red shoe
        // gives a/s?kw=red%20shoe, and a/s?c=1 gives a/s?c=1&kw=red%20shoe.
        String url = mSearchData.clickUrl + (mSearchData.clickUrl.contains("?") ? "&" : "?") + "kw=" + Uri.encode(keyword);
        IntentUtils.startActByUrlFromNative(this, url);
    }
}
