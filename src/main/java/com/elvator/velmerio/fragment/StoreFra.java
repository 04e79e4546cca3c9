/*
 * Shows a pull-to-refresh list of stores for the city saved in preferences, loaded over HTTP, and
 * resizes, scales and shades each item as the list scrolls. refresh() reads the city id and
 * requests stores. onHttpSuccess passes a non-empty result to dealData, which computes distances
 * from the saved latitude and longitude, records which store types are present, sorts the list
 * when a location exists, and hands it to the adapter. Scroll callbacks drive scrollChanged, and
 * the list snaps to item boundaries when it stops. mStatisPower is shared by setUserVisibleHint,
 * onPause and onResume to decide whether onResume sends a page-view statistic.
 */
package com.elvator.velmerio.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.LoginAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.adapter.StoreAdapter;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.http.PvStatisDao.PV;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.http.StoreHttpDao;
import com.elvator.velmerio.json.StoreListVo;
import com.elvator.velmerio.json.StoreListVo.Data;
import com.elvator.velmerio.storage.HotCity;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.RecyclePullToRefreshScrollView;
import com.elvator.velmerio.widget.RecycleScrollListView;
import com.elvator.velmerio.widget.RecycleScrollListView.OnScrollListener;
import com.elvator.velmerio.widget.RecycleScrollListView.OnSizeChangedListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StoreFra extends BaseFra implements
		BaseHttpRequestDao.HttpResponseInterface, OnClickListener {
	private TextView mCityOptionBtn;

	private View mMapBtn;

	private RecyclePullToRefreshScrollView mScrollView;
	private RecycleScrollListView mListView;
	private StoreAdapter mAdapter;
	/**
	 * Handle of the latest store request, kept so onDestroy can cancel it.
	 */
	private RequestHandle mStoreHandle;

	/**
	 * Full height of the item at the top of the list; itemSmallHeight is two thirds of it and is
	 * also the scroll distance from one item to the next.
	 */
	private int itemHeight;
	private int itemSmallHeight;
	/**
	 * City id used for the last request; isNeedRefresh compares it with the saved preference to
	 * reload after the city changes.
	 */
	private int mCityId;
	/**
	 * setUserVisibleHint sets this to 0 when shown and -1 when hidden. onPause increments it only
	 * when it is not negative, and onResume sends a statistic only when it is positive.
	 */
	private long mStatisPower;
	private boolean orderByLatLon;
	private int listHeight;
	/**
	 * Set by dealData from the item types; when both are true, the type switch is enabled and
	 * follows the top item while scrolling.
	 */
	private boolean hasMall;
	private boolean hasMarcket;
	public static final int TYPE_MALL = 1;
	public static final int TYPE_MARCKET = 2;

	private View mStoreType;
	private TextView mMallType;
	private TextView mMarcketType;
	
	private View storeListBottom;
	
	/**
	 * Stores in display order, the same list given to the adapter. Index i matches child i of the
	 * list content and scroll offset i * itemSmallHeight.
	 */
	private ArrayList<StoreListVo.Data> mStoreList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.home_store_fragment, null);
		// initView must run before refresh, because the request callbacks use mScrollView and
		// mAdapter.
		initView(layout);
		refresh();
		return layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mStoreHandle != null) {
			// Passing true lets the pending request be interrupted if it is already running.
			mStoreHandle.cancel(true);
		}
	}

	private void initView(View layout) {
		mCityOptionBtn = (TextView) layout.findViewById(R.id.header_store_select_city);
		mCityOptionBtn.setOnClickListener(this);

		mMapBtn = layout.findViewById(R.id.header_store_map);
		mMapBtn.setOnClickListener(this);

		mStoreType = layout.findViewById(R.id.header_store_type);
		mMallType = (TextView) layout.findViewById(R.id.header_store_type_mall);
		mMallType.setOnClickListener(this);
		mMarcketType = (TextView) layout.findViewById(R.id.header_store_type_marcket);
		mMarcketType.setOnClickListener(this);
		layout.findViewById(R.id.header_cart).setOnClickListener(this);
		setSelectCity();
		itemHeight = getResources().getDimensionPixelSize(R.dimen.store_list_item_height);
		// Example: an itemHeight of 300px gives an itemSmallHeight of 200px; the int cast
		// truncates any fraction.
		itemSmallHeight = (int) (itemHeight / 1.5f);
		mScrollView = (RecyclePullToRefreshScrollView) layout.findViewById(R.id.home_store_fragment_list);
		mListView = mScrollView.getRefreshableView();
		
		storeListBottom = LayoutInflater.from(getActivity()).inflate(R.layout.home_store_footer, null);
		
		mAdapter = new StoreAdapter(getActivity(), SysUtils.getDisplayW(getActivity()),mListView);
		mListView.setAdapter(mAdapter);
		mListView.addFooterView(storeListBottom);
		mScrollView.setOnRefreshListener(new OnRefreshListener<RecycleScrollListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<RecycleScrollListView> refreshView) {
						refresh();
					}
				});
		mListView.setOnSizeChangedListener(new OnSizeChangedListener() {
			
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				listHeight = mListView.getHeight();
				LayoutParams bottomParams = storeListBottom.getLayoutParams();
				// The footer fills the list height minus one full item, so the last item can
				// scroll up to the top. Example: a 1000px list with 300px items gives a 700px
				// footer.
				bottomParams.height = listHeight - itemHeight;
				storeListBottom.setLayoutParams(bottomParams);
				mListView.invalidate();
			}
		});
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				scrollChanged(t, oldt);
			}
			@Override
			public void onScrollStateChanged(int scrollState) {
				if (scrollState == RecycleScrollListView.SCROLL_STATE_IDLE) {
					// snap to the nearest item boundary
					int scrollY = mListView.getScrollY();
					// Snap example with itemSmallHeight 200: scrollY 450 leaves 50, which is under
					// 100, so the list scrolls back to 400; scrollY 530 leaves 130, so it scrolls
					// forward to 200 - 130 + 530 = 600.
					int scrollMod = scrollY % itemSmallHeight;
					if (scrollMod != 0) {
						if (scrollMod < itemSmallHeight / 2) {
							mListView.startSrcoll(0, scrollY - scrollMod, 500);
						}else {
							mListView.startSrcoll(0, itemSmallHeight - scrollMod + scrollY, 500);
						}
					}
				}
			}
		});

	}

	public void setSelectCity() {
		// Posting to the current thread's looper delays the label update until after the current
		// call returns.
		Handler mHandler = new Handler(Looper.myLooper());
		mHandler.post(new Runnable() {
			public void run() {
				if (mCityOptionBtn != null) {
					final String cityname = HotCity.getSelectCity(
							getActivity()).getName() + " ";
					Drawable pullDown = getMyResourcesInstance().getDrawable(R.drawable.top_icon_arrow);
					pullDown.setBounds(0, 0, pullDown.getIntrinsicWidth(), pullDown.getIntrinsicHeight());  
					// The placeholder text only reserves characters; the ImageSpan set over
					// exactly those characters draws the arrow instead. The bounds are set first
					// because the span sizes itself from the drawable's bounds.
					SpannableString nameWithPullDown = new SpannableString(cityname + "[down]");
					ImageSpan span=new ImageSpan(pullDown, ImageSpan.ALIGN_BASELINE);
					nameWithPullDown.setSpan(span, cityname.length(),cityname.length() + "[down]".length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					mCityOptionBtn.setText(nameWithPullDown);
					mCityOptionBtn.setBackgroundColor(0);
				}
			}
		});
	}
	
	
	private void changeItemHeight(View item, int height){
		// The existing params object is changed and then set again so the view lays out with the
		// new height.
		LayoutParams itemParams = item.getLayoutParams();
		itemParams.height = height;
		item.setLayoutParams(itemParams);
	}
	
	private void changeItemState(ViewGroup item, float zoom, float alpha){
		// Empty groups are skipped; zoom scales the item's content, and alpha sets the opacity of
		// its shade overlay.
		if (item.getChildCount() > 0) {
			View changeView = item.findViewById(R.id.home_store_item_content);
			changeView.setScaleX(zoom);
			changeView.setScaleY(zoom);
			View shade = item.findViewById(R.id.home_store_item_img_shade);
			shade.setAlpha(alpha);
		}
	}
	
	/**
	 * position is the index of the item at the top, and scrollMod is how far the list has scrolled
	 * into it. The top item shrinks by half of scrollMod while the next item grows by the same
	 * amount, so their combined height stays at itemHeight + itemSmallHeight.
	 */
	private synchronized void scrollChanged(int scrollY, int oldScrollY){
		int position = scrollY / itemSmallHeight;
		int scrollMod = scrollY % itemSmallHeight;
		// Example with itemHeight 300 and itemSmallHeight 200, at scrollY 450: position 2,
		// scrollMod 50, changeheight 25. Item 2 becomes 275 tall and item 3 becomes 225, with zoom
		// 50/200*0.5+1 = 1.125 and alpha 0.5*0.75+0.15, about 0.525.
		int changeheight= (int) (scrollMod * 0.5f);
		View content = mListView.getListContent().getChildAt(position);
		if (content != null) {
			changeItemHeight(content, itemHeight - changeheight);

			if (hasMall && hasMarcket) {
				// While both types exist, the switch highlights the type of the item currently at
				// the top.
				changeStoreTypeState(true, mStoreList.get(position).getType() == TYPE_MALL);
			}

			if (position + 1 < mAdapter.getCount()) {
				ViewGroup morphingItem = (ViewGroup) mListView
						.getListContent().getChildAt(position + 1);
				changeItemHeight(morphingItem, itemSmallHeight + changeheight);
				// As scrollMod goes from 0 to itemSmallHeight, the next item's scale goes from 1.0
				// to 1.5 and its shade from about 0.65 to 0.15.
				float zoom = (float) scrollMod / itemSmallHeight * 0.5f + 1.0f;
				float alpha = 0.49999997f * (1.0f - (float) scrollMod / itemSmallHeight) + 0.15f;
				changeItemState(morphingItem, zoom, alpha);
			}
			for (int i = 0; i < mAdapter.getCount(); i++) {
				if (i != position && i != position + 1) {
					ViewGroup tmp = (ViewGroup) mListView.getListContent()
							.getChildAt(i);
					changeItemHeight(tmp, itemSmallHeight);
					float zoomSmall;
					float alphaSmall;
					// Items above the top one keep the end state of the growing item (1.5, 0.15),
					// and items below keep its start state (1.0, 0.65).
					if (i < position) {
						zoomSmall = 1.5f;
						alphaSmall = 0.15f;
					}else {
						zoomSmall = 1.0f;
						alphaSmall = 0.65f;
					}
					changeItemState(tmp, zoomSmall, alphaSmall);
				}
			}
			// When the list rests exactly on the last item there is no next item to grow, so the
			// last item is given the full height and top-item look.
			if (scrollMod == 0 && position == mAdapter.getCount() - 1) {
				ViewGroup changeGroup = (ViewGroup) content;
				changeItemHeight(changeGroup, itemHeight);
				changeItemState(changeGroup, 1.5f, 0.15f);
			}
			// The footer is shown only within 20px of the last item's offset. Example: 5 items of
			// 200 give a threshold of 780.
			if (scrollY > itemSmallHeight * (mAdapter.getCount()-1) - 20) {
				storeListBottom.setVisibility(View.VISIBLE);
			}else {
				storeListBottom.setVisibility(View.INVISIBLE);
			}
		}

	}

	public void refresh() {
		mCityId = Preference.getInt("city_id");
		setSelectCity();
		RequestParams requestParams = new RequestParams();
		// 999 per page asks for all stores at once; this fragment does no paging.
		requestParams.put("pageCount", 999);
		requestParams.put("cityId", mCityId);
		// The result comes back through this fragment's onHttpSuccess or onHttpFailure.
		mStoreHandle = StoreHttpDao.getStores(getActivity(), requestParams,	this);
	}
	
	public void scrollToType(int type){
		// Scrolls so the first store of the given type sits at the top; if no store has that type,
		// nothing happens.
		for (int i = 0; i < mStoreList.size(); i++) {
			if (mStoreList.get(i).getType() == type) {
				int scrollY = i * itemSmallHeight;
				mScrollView.getRefreshableView().startSrcoll(0, scrollY, 500);
				break;
			}
		}
		
	}

	private void dealData(ArrayList<Data> hotStores) {
		hasMall = false;
		hasMarcket = false;
		double lat = Preference.getFloat("latitude");
		double lon = Preference.getFloat("longitude");
		mStoreList = new ArrayList<StoreListVo.Data>();
		// A zero latitude or longitude counts as no location. All distances are then -1 and the
		// server order is kept.
		orderByLatLon = lat != 0 && lon != 0;
		for (Data data : hotStores) {
			Data.StoreAddress storeAddress = data.getStoreAddress();
			// Stores with no address or a zero coordinate also get -1, which the comparator places
			// after stores with a measured distance.
			if (orderByLatLon && storeAddress != null && storeAddress.getDimension() != 0 && storeAddress.getLongitude() != 0) {
				LatLng from = new LatLng(lat, lon);
				LatLng to = new LatLng(storeAddress.getDimension(), storeAddress.getLongitude());
				double distance = DistanceUtil.getDistance(from, to);
				if (distance < 0) {
					data.setDistance(-1);
				} else {
					// Metres are converted to kilometres, rounded half-up to two decimals.
					// Example: 1236 m becomes 1.24.
					BigDecimal disBig = new BigDecimal(distance / 1000d);
					disBig = disBig.setScale(2,BigDecimal.ROUND_HALF_UP);
					data.setDistance(disBig.doubleValue());
				}
			}else {
				data.setDistance(-1);
			}
			mStoreList.add(data);
			switch (data.getType()) {
			case TYPE_MALL:
				hasMall = true;
				break;
			case TYPE_MARCKET:
				hasMarcket = true;
				break;
			default:
				break;
			}
		}
		// 如果有经纬度的时候，超市在商场之后，按距离排序
		if (orderByLatLon) {//有经纬度
			Collections.sort(mStoreList, new SortByLatLog());
		}
		//分类切换
		if (hasMall && hasMarcket) {
			// With both types, the switch is enabled and mall is highlighted. With one type, only
			// that label is shown. With neither, the header is left as it was.
			changeStoreTypeState(true, true);
		}else if(hasMall){
			changeStoreTypeState(false, true);
		}else if (hasMarcket) {
			changeStoreTypeState(false, false);
		}
		mAdapter.setData(mStoreList);
		// Returning to the top makes the resizing and shading restart from the first item.
		mListView.scrollTo(0, 0);
	}
	
	/**
	 * 改变商场超市批次的状态
	 * @param hasThan 是否两项都存在
	 * @param isMall 选择商场分类
	 */
	public void changeStoreTypeState(boolean hasThan, boolean isMall){
		// In the two-type branch, both labels get new click listeners that scroll to their type
		// and move the highlight. In the other branch, the listeners are removed and the missing
		// type's label is hidden, so the single label does nothing when tapped.
		if (hasThan) {
			mStoreType.setBackgroundResource(R.drawable.store_type_bg);
			mMallType.setVisibility(View.VISIBLE);
			mMarcketType.setVisibility(View.VISIBLE);
			mMallType.setClickable(true);
			// These listeners replace the ones set in initView, and they are set again on every
			// call, including on each scroll event while both types exist.
			mMallType.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					scrollToType(TYPE_MALL);
					changeStoreTypeState(true, true);
					Utils.clickStatics("02", "S","ss","01");
				}
			});
			mMarcketType.setClickable(true);
			mMarcketType.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					scrollToType(TYPE_MARCKET);
					changeStoreTypeState(true, false);
					Utils.clickStatics("02", "S","sd","01");
				}
			});
			if (isMall) {
				mMallType.setBackgroundResource(R.drawable.store_type_mall_bg);
				mMallType.setTextColor(getMyResourcesInstance().getColor(R.color.white));
				mMarcketType.setBackgroundColor(0);
				mMarcketType.setTextColor(getMyResourcesInstance().getColor(R.color.press_green));
			} else {
				mMallType.setBackgroundColor(0);
				mMallType.setTextColor(getMyResourcesInstance().getColor(R.color.press_green));
				mMarcketType.setBackgroundResource(R.drawable.store_type_marcket_bg);
				mMarcketType.setTextColor(getMyResourcesInstance().getColor(R.color.white));
			}
		} else {
			mStoreType.setBackgroundColor(0);
			mMarcketType.setOnClickListener(null);
			mMallType.setOnClickListener(null);
			if (isMall) {
				mMallType.setVisibility(View.VISIBLE);
				mMallType.setBackgroundColor(0);
				mMallType.setClickable(false);
				mMallType.setTextColor(getMyResourcesInstance().getColor(R.color.press_green));
				mMarcketType.setVisibility(View.GONE);
			} else {
				mMallType.setVisibility(View.GONE);
				mMarcketType.setClickable(false);
				mMarcketType.setVisibility(View.VISIBLE);
				mMarcketType.setTextColor(getMyResourcesInstance().getColor(R.color.press_green));
				mMarcketType.setBackgroundColor(0);
			}
		}
		
	}

	@Override
	public void onHttpSuccess(int requestCode, Object result) {

		// The refresh indicator is stopped before the activity check, so pulling always ends even
		// if the activity is finishing.
		mScrollView.onRefreshComplete();
		if (getActivity() != null && !getActivity().isFinishing()) {
			switch (requestCode) {
			case RequestCode.HTTP_REQUESTCODE_STORE_LIST:
				StoreListVo hotStoreVo = (StoreListVo) result;
				// If the result is empty, the list keeps its previous contents.
				if (!EmptyUtils.isEmpty(hotStoreVo.data)) {
					dealData(hotStoreVo.data);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onHttpFailure(int requestCode, Throwable error) {
		showLongToast(R.string.error_network);
		mScrollView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_cart:// 购物车
			// Only the class recorded in the statistic depends on whether a user is logged in; the
			// cart opens in both cases.
			if (BaseApp.getUser_2() == null) {// 未登录
				Utils.clickStaticsFor(LoginAct.class, "02", "S", "mr", "tscar");
			} else {
				Utils.clickStaticsFor(WebAct.class, "02", "S", "mr", "tscar");
			}
			IntentUtils.startCartAct(this);
			break;
		case R.id.header_store_select_city:
			IntentUtils.startCityOptionAct(getActivity());
			break;
		case R.id.header_store_map:
			float flon = Preference.getFloat("longitude");
			// Float.toString gives the float's short decimal form, so the URL gets values like
			// 116.4 rather than the long binary expansion a double-based BigDecimal would print.
			BigDecimal lon = new BigDecimal(Float.toString(flon));
			float flat = Preference.getFloat("latitude");
			BigDecimal lat = new BigDecimal(Float.toString(flat));
			String map = UrlUtils.getMap(lon.toString(), lat.toString());
			IntentUtils.startActByUrlFromNative(getActivity(), map);
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case IntentUtils.INTENT_REQUEST_CODE_LOGIN_WEB:// 登录
			// After login, opens the URL returned in the result's "url" extra, if any data came
			// back.
			if (data != null) {
				Utils.clickStaticsFor(WebAct.class, "01", "LOG", "logbtn");
				String url = data.getStringExtra("url");
				IntentUtils.startActByUrlFromNative(getActivity(), url);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Trace: when shown, the value is 0, onPause raises it to 1, and the next onResume sends a
		// statistic. When hidden, it is -1, onPause leaves it there, and onResume sends nothing.
		mStatisPower = 0;
		if (isVisibleToUser) {
			PV pv = new PV("02.S");
			PvStatisDao.sendStatistics(getActivity(), getClass(), null, PvStatisDao.STORE, pv, null, null);
		}else {
			mStatisPower--;
		}
	}

	public void isNeedRefresh() {
		// Reloads only when the saved city differs from the one last requested.
		if (mCityId != Preference.getInt("city_id")) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isNeedRefresh();
		if (mStatisPower > 0) {
			PV pv = new PV("02.S");
			PvStatisDao.sendStatistics(getActivity(), getClass(), null, PvStatisDao.STORE, pv, null, null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mStatisPower >= 0) {
			mStatisPower++;
		}
	}
	/**
	 * Malls sort before markets. Otherwise, stores with measured distances come first in ascending
	 * order, and stores marked -1 come last and count as equal to each other. Example: distances
	 * 2.5 and 0.8 put the 0.8 store first.
	 */
	class SortByLatLog implements Comparator<Data> {
		
		@Override
		public int compare(Data lhs, Data rhs) {
			if (lhs.getType() == TYPE_MALL && rhs.getType() == TYPE_MARCKET) {
				return -1;
			}else if (rhs.getType() == TYPE_MALL && lhs.getType() == TYPE_MARCKET) {
				return 1;
			}
			if (lhs.getDistance() == -1 && rhs.getDistance() == -1) {//经纬度都没有
				return 0;
			}
			else if (lhs.getDistance() == -1 || rhs.getDistance() != -1 && lhs.getDistance() > rhs.getDistance()) {
				return 1;
			}else if (rhs.getDistance() == -1 || rhs.getDistance() > lhs.getDistance()) {
				return -1;
			}
			return 0;
		}
	}

}
