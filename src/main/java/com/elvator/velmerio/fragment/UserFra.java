/*
 * Drives the account tab: it shows either a login prompt or the member's profile, order shortcuts,
 * a rotating member barcode, buyer-show counters and a paged recommendation strip. Lifecycle
 * callbacks (onResume, onPause, setUserVisibleHint, onDestroy) start and stop a one-minute barcode
 * refresh loop on mHandler and trigger the network requests. Request results arrive through
 * onHttpSuccess and onHttpFailure, keyed by request code. Taps go through onClick, which records a
 * click statistic and opens either the target screen or LoginAct; after a successful login,
 * onActivityResult resumes the intended destination using the request codes declared here.
 */
package com.elvator.velmerio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.FittingRoomAct;
import com.elvator.velmerio.act.LoginAct;
import com.elvator.velmerio.act.MessageTopListAct;
import com.elvator.velmerio.act.MoreAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.adapter.RecommendFragmentAdapter;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.MemberIdSecurity;
import com.elvator.velmerio.common.PushManager;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.FittingShowHttpDao;
import com.elvator.velmerio.http.MyDao;
import com.elvator.velmerio.http.OverseasHttpDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.interfaces.IUser;
import com.elvator.velmerio.json.ProductVo;
import com.elvator.velmerio.json.ShowCountVo;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.utils.BitmapUtil;
import com.elvator.velmerio.utils.DrawableUtil;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.utils.im.RoundedTransformationBuilder;
import com.elvator.velmerio.widget.MyViewPager;
import com.elvator.velmerio.widget.ReboundScrollView;
import com.elvator.velmerio.widget.anim.RotateAnimation;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

import org.apache.http.Header;

public class UserFra extends BaseFra implements View.OnClickListener, BaseHttpRequestDao.HttpResponseInterface {
	public static final String URL_PROFILE = UrlUtils.getUrl("host", "mine/myAccount.html");
	public static final String URL_SCAN = UrlUtils.getUrl("host", "mine/idCode.html");
	public static final String URL_ORDER = UrlUtils.getUrl("host", "order/index.html");
	public static final String URL_CART = UrlUtils.getUrl("host", "purchase/index.html");
	public static final String URL_COUPON = UrlUtils.getUrl("host", "coupon/index.html");
	public static final String URL_CARDS = UrlUtils.getUrl("host", "cards/index.html");
	public static final String URL_RIGHTS = UrlUtils.getUrl("host", "cards/memberRights.html");
	public static final String URL_MERCHANT = UrlUtils.getUrl("host", "cards/allianceMerchant.html");
	public static final String URL_BANK = UrlUtils.getUrl("host", "mine/bank/myBank.html");
	public static final String URL_FOLLOW = UrlUtils.getUrl("host", "counter/myConcern.html");
	public static final String URL_DELIVERY = UrlUtils.getUrl("host", "delivery/rationStore.html");
	public static final String URL_HELP = UrlUtils.getUrl("host", "mine/helpCenter.html");
	/**
	 * Built on the "order_host" base rather than "host"; onUserLoginView queries it for the count
	 * that drives the paying badge.
	 */
	public static final String URL_WATING_NUM = UrlUtils.getUrl("order_host", "publics/tgouOrder/waitings");
	public static final String URL_CART_NUM = UrlUtils.getUrl("host", "shopCart/shopCartProductQty");
	/**
	 * The four status links reuse the order page with a type query, e.g. URL_PAYING is URL_ORDER
	 * followed by "?type=1".
	 */
	public static final String URL_PAYING = URL_ORDER + "?type=1";
	public static final String URL_HANDING = URL_ORDER + "?type=2";
	public static final String URL_FINISHED = URL_ORDER + "?type=3";
	public static final String URL_EXPIRED = URL_ORDER + "?type=4";

	/**
	 * Request codes passed to LoginAct so onActivityResult knows where to continue after login;
	 * 878 has no branch there, so a plain login only returns to this tab.
	 */
	public static final int REQUEST_CODE_LOGIN_WEB = 875;
	public static final int REQUEST_CODE_LOGIN_FITTING = 876;
	public static final int REQUEST_CODE_LOGIN_MESSAGE = 877;
	public static final int REQUEST_CODE_LOGIN = 878;

	private ViewGroup root;
	private ReboundScrollView scrollView;
	private View loginView;
	private View profileView;
	private View handingView;
	private View payingnView;
	private View finishedView;
	private View orderView;
	private TextView fansCount;
	private TextView showCount;
	private TextView favorCount;
	private TextView numRedSpotView;
	private View payingRedSpotView;
	private View spotView;
	private String title;
	private View fittingView;
	private View followView;
	private View bankView;
	private View helpView;
	private View vipView;
	private View expiredView;
	private View couponView;
	private View cartView;
	private RequestHandle payingHandle;
	private RequestHandle httpHandler;
	private ImageView barCodeView;
	/**
	 * True while the barcode image faces up and false while the info side is shown; the flip
	 * animation toggles it and resetBarcodeLayout restores it to true.
	 */
	private boolean isShowbarcode = true;
	/**
	 * Last generated member code, kept so the enlarged dialog barcode shows the same code as the
	 * small one.
	 */
	private String mCurrentMemberCode;
	private TextView barcodeTitle;
	private ImageView barcode_back;
	private View barcodeLayout;
	private View barcodeInfoLayout;
	private View lineView;
	private MyViewPager mPager;
	private LinearLayout mLlIndicator;
	private LinearLayout mIndicator;
	private RelativeLayout mRlInterest;
	private View mBottomMargin;
	private ImageView mBigBarcode;
	/**
	 * Window brightness saved by turnBrightness and written back by resetBrightness when the big
	 * barcode dialog closes.
	 */
	private float mNormalBrightness;
	private boolean mBigbarcodeShowing = false;

	/**
	 * Number of recommendation pages; starts at 4 and is replaced by the ceiling of items/4 once
	 * the list loads, and the pager listener uses it to map positions to indicator dots.
	 */
	private int mPagerSize = 4;
	private boolean enableRefresh;
	/**
	 * Decides whether onResume re-sends the page statistic: setUserVisibleHint resets it to 0 (or
	 * -1 when hidden) and onPause increments it only from 0 upward, so a visible tab resumes with
	 * a value above 0 and a hidden tab stays at -1.
	 */
	private long mStatisPower;
	// Regenerates the member barcode every minute
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			createBarcode();
			// The enlarged barcode in the dialog is regenerated too, so both images keep showing
			// the current code.
			if (mBigbarcodeShowing) {
				refreshBigBarcode(mBigBarcode, mCurrentMemberCode);
			}
			sendEmptyMessageDelayed(1, 60000);
		}
	};

	public UserFra() {
	}

	public UserFra(String title) {
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated before initTitleBar and initPage because both look up their views
		// under root.
		root = (ViewGroup) inflater.inflate(R.layout.frag_user_tab, container,
				false);
		initTitleBar();
		initPage();
		// Registers this fragment as the app-wide login listener; logout is skipped when the
		// fragment is detached because onUserLogoutView posts through getActivity().
		BaseApp.getInstance().setIUser(new IUser() {
			@Override
			public void onUserLogout() {
				if (getActivity() == null) {
					return;
				}
				onUserLogoutView();
			}

			@Override
			public void onUserLogin() {
				onUserLoginView();
			}
		});
		return root;
	}
	
	private void actionGetShowCount() {
		// Only sent when logged in, since the request needs the member token.
		if (BaseApp.isLogin()) {
			RequestParams params = new RequestParams();
			// The handle is stored in httpHandler, and the response comes back to onHttpSuccess or
			// onHttpFailure under HTTP_REQUESTCODE_GET_SHOW_COUNT.
			httpHandler = FittingShowHttpDao.getShowCount(getActivity(), BaseApp.getUser_2().getToken(), 
					RequestCode.HTTP_REQUESTCODE_GET_SHOW_COUNT, params, this);
		}
	}
	
	private void requestRecommendList() {
		// The result is delivered to onHttpSuccess under HTTP_REQUESTCODE_OVERSEAS_MY_RECOMMEND,
		// where the pager and indicator are built.
		OverseasHttpDao.recommendList(getActivity(), this);
	}

	/**
	 * Finds every view under root and routes nearly all taps to onClick; only the barcode flip
	 * button and the pager have their own listeners.
	 */
	private void initPage() {
		loginView = root.findViewById(R.id.login);
		View avatarView = root.findViewById(R.id.avatar);
		avatarView.setOnClickListener(this);
		View loginBtn = root.findViewById(R.id.btn_login);
		loginBtn.setOnClickListener(this);
		View moreView = root.findViewById(R.id.more);
		moreView.setOnClickListener(this);
		View loginTv = root.findViewById(R.id.tv_login);
		loginTv.setOnClickListener(this);
		profileView = root.findViewById(R.id.my_profile);
		profileView.setOnClickListener(this);
		orderView = root.findViewById(R.id.order);
		orderView.setOnClickListener(this);
		cartView = root.findViewById(R.id.cart);
		cartView.setOnClickListener(this);
		couponView = root.findViewById(R.id.coupon);
		couponView.setOnClickListener(this);
		payingnView = root.findViewById(R.id.paying);
		payingnView.setOnClickListener(this);
		handingView = root.findViewById(R.id.handing);
		handingView.setOnClickListener(this);
		finishedView = root.findViewById(R.id.finished);
		finishedView.setOnClickListener(this);		
		expiredView = root.findViewById(R.id.expired);
		expiredView.setOnClickListener(this);
		fittingView = root.findViewById(R.id.fitting);
		fittingView.setOnClickListener(this);
		followView = root.findViewById(R.id.follow);
		followView.setOnClickListener(this);
		bankView = root.findViewById(R.id.bank);
		bankView.setOnClickListener(this);
		helpView = root.findViewById(R.id.help);
		helpView.setOnClickListener(this);
		vipView = root.findViewById(R.id.vip);
		vipView.setOnClickListener(this);
		showCount = (TextView)root.findViewById(R.id.show_count);
		favorCount = (TextView)root.findViewById(R.id.favor_count);
		fansCount = (TextView)root.findViewById(R.id.fans_count);
		root.findViewById(R.id.ll_show).setOnClickListener(this);
		root.findViewById(R.id.ll_fans).setOnClickListener(this);
		root.findViewById(R.id.ll_favor).setOnClickListener(this);
		root.findViewById(R.id.header_cart).setOnClickListener(this);
		
		numRedSpotView=(TextView) root.findViewById(R.id.num_red_spot);
		
		barcodeTitle = (TextView) root.findViewById(R.id.user_bar_code_title);
		// Sets a bold typeface and also forces fake bold on the paint, so the title stays heavy
		// even if the font has no real bold face.
		barcodeTitle.getPaint().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		barcodeTitle.getPaint().setFakeBoldText(true);
		payingRedSpotView=root.findViewById(R.id.paying_red_spot );
		scrollView = (ReboundScrollView) root.findViewById(R.id.scroll);
		barCodeView = (ImageView) root.findViewById(R.id.barcode);
		barCodeView.setOnClickListener(this);
		barcodeLayout = root.findViewById(R.id.barcode_layout);
		barcodeInfoLayout = root.findViewById(R.id.barcode_info);
		lineView = root.findViewById(R.id.lineView);
		barcode_back = (ImageView)root.findViewById(R.id.barcode_back);
		barcode_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float cX = barcodeLayout.getWidth()/2.0f;
				float cY = barcodeLayout.getHeight()/2.0f;
				RotateAnimation rotateAnim = new RotateAnimation(cX,cY,true);
				// Armed before each flip so the listener swaps sides exactly once per animation.
				enableRefresh = true;
				rotateAnim.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener(){
					@Override
					public void interpolatedTime(float interpolatedTime) {
						if(enableRefresh){
							// flip sides once the rotation is halfway
							if(interpolatedTime > 0.5f) {
								if(isShowbarcode){
									barCodeView.setVisibility(View.GONE);
									barcodeInfoLayout.setVisibility(View.VISIBLE);
									barcode_back.setImageResource(R.drawable.icon_user_barcode_back);
								}else{
									barCodeView.setVisibility(View.VISIBLE);
									barcodeInfoLayout.setVisibility(View.GONE);
									barcode_back.setImageResource(R.drawable.icon_user_barcode_info);
								}
								enableRefresh = false;
								isShowbarcode=!isShowbarcode;
							}
						}
					}
				});
				barcodeLayout.startAnimation(rotateAnim);
			}
		});
		mRlInterest = (RelativeLayout) root.findViewById(R.id.rl_interest);
		mBottomMargin = root.findViewById(R.id.bottom_marign);
		mPager = (MyViewPager) root.findViewById(R.id.pager);
		mLlIndicator = (LinearLayout) root.findViewById(R.id.ll_indicator);
		mIndicator = (LinearLayout) root.findViewById(R.id.indicator);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}


			@Override
			public void onPageSelected(int position) {
				// The pager is started far from position 0, so raw positions are reduced modulo
				// the page count; with 3 pages, position 601 selects dot 1.
				int selectPos = position % mPagerSize;
				updateIndicator(selectPos);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Marks only the child at selectPos as selected and clears the rest; a position past the child
	 * count leaves all dots unselected.
	 */
	private void updateIndicator(int selectPos) {
		int count = mIndicator.getChildCount();
		for (int i=0; i< count; i++) {
			mIndicator.getChildAt(i).setSelected(i == selectPos);
		}
	}
	/**
	 * Rebuilds one 8 dp dot per page with a 10 dp left margin; a single page (count below 2) hides
	 * the indicator row instead.
	 */
	private void initIndicator(int count) {
		if(getActivity() == null){
			return;
		}
		if (count < 2) {
			mLlIndicator.setVisibility(View.GONE);
			return;
		}
		mLlIndicator.setVisibility(View.VISIBLE);
		mIndicator.removeAllViews();
		for (int i = 0; i < count; i++) {
			View circle = new View(getActivity());
			circle.setBackgroundResource(R.drawable.circle_indicator);
			int size = SizeUtil.dip2px(getActivity(), 8f);
			int leftMargin = SizeUtil.dip2px(getActivity(), 10f);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = leftMargin;
			mIndicator.addView(circle, params);
		}
	}
	/**
	 * Shows the barcode card for a logged-in member and the plain divider otherwise.
	 */
	private void createBarcode(){
		Member member = BaseApp.getUser_2();
		if(member!=null){
			lineView.setVisibility(View.GONE);
			barcodeLayout.setVisibility(View.VISIBLE);
			try {
				// A fresh code is derived from the member id on each refresh; any failure in
				// generating it or drawing the 230x75 dp bitmap is ignored, leaving the previous
				// image in place.
				mCurrentMemberCode = MemberIdSecurity.genMemberCode(member.getId());
				Bitmap bitmap = BitmapUtil.creatBarcode(BaseApp.getContext(), mCurrentMemberCode, 
						SizeUtil.dip2px(getActivity(), 230), SizeUtil.dip2px(getActivity(), 75), true);
				barCodeView.setImageBitmap(bitmap);
			} catch (Exception e) {
				
			}
		}else{
			lineView.setVisibility(View.VISIBLE);
			barcodeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Clearing pending messages first keeps a single refresh chain alive; sending message 1
	 * immediately redraws the barcode now and restarts the 60-second cycle.
	 */
	private void refreshBarCode() {
		mHandler.removeCallbacksAndMessages(null);
		mHandler.sendEmptyMessage(1);
	}

	private void initTitleBar() {
		View titleView = root.findViewById(R.id.header);
		TextView leftTV;
		leftTV = (TextView) titleView.findViewById(R.id.headerLeftBtn);
		leftTV.setVisibility(View.GONE);
		View infoView = root.findViewById(R.id.icon_info);
		infoView.setOnClickListener(this);
		spotView = root.findViewById(R.id.icon_spot);
		// The left header button is hidden and its background cleared; the title text is set only
		// when a non-empty title was passed to the constructor.
		DrawableUtil.setBackground(leftTV, null);
		if (!TextUtils.isEmpty(title)) {
			TextView titleTv = (TextView) titleView.findViewById(R.id.headerTitle);
			titleTv.setText(title);
		}
	}

	/**
	 * The spot becomes INVISIBLE rather than GONE, so the header layout does not shift; calls made
	 * before initTitleBar are ignored.
	 */
	public void setHasNewPush(boolean has) {
		if (spotView != null) {
			spotView.setVisibility(has ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A visibility change resets the counter; becoming hidden drops it to -1 so onPause will
		// not raise it and onResume will not repeat the statistic.
		mStatisPower = 0;
		if (isVisibleToUser && root != null) {
			// On becoming visible, the barcode is reset to its front face, the refresh loop
			// restarts, both network requests go out and a page statistic is sent.
			resetBarcodeLayout();
			refreshBarCode();
			actionGetShowCount();
			requestRecommendList();
			PvStatisDao.PV pv = new PvStatisDao.PV("05.MI");
			PvStatisDao.sendStatistics(getActivity(), getClass(), null, PvStatisDao.MY, pv, null, null);
		} else {
			if (!isVisibleToUser) {
				mStatisPower --;
			}
			// Stops the barcode refresh loop while the tab is not shown.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
		case R.id.btn_login:
		case R.id.tv_login:
			// Logged-out taps open LoginAct with REQUEST_CODE_LOGIN; logged-in taps open the
			// profile page instead.
			if (!BaseApp.isLogin()) {
				sendStatics(LoginAct.class, "logbtn");
				Intent intent = new Intent(getActivity(), LoginAct.class);
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
			} else {
				loginStatics("logbtn");
				startWebAct(URL_PROFILE);
			}
			break;
		case R.id.barcode:
			// The flag is set before the dialog is built so the refresh loop also updates the
			// enlarged barcode while it is open.
			mBigbarcodeShowing = true;
			showBigBarcodeDialog();
			// Brightness is raised after the dialog is shown; the dialog's dismiss listener undoes
			// it.
			turnBrightness();
			break;
		case R.id.my_profile:
			loginStatics("accountinfo");
			startWebAct(URL_PROFILE);
			break;
		case R.id.ll_show:
			IntentUtils.startActByUrlFromNative(getActivity(), UrlUtils.getMyFittingShow(BaseApp.getUser_2().getId()));
			break;
		case R.id.ll_favor:
			IntentUtils.startActByUrlFromNative(getActivity(), UrlUtils.getFittingShowInterest());
			break;
		case R.id.ll_fans:
			IntentUtils.startActByUrlFromNative(getActivity(), UrlUtils.getMyFans());
			break;
		case R.id.order:
			loginStatics("allorder");
			startWebAct(URL_ORDER);
			break;
		case R.id.paying:
			loginStatics("order1");
			startWebAct(URL_PAYING);
			break;
		case R.id.handing:
			loginStatics("order2");
			startWebAct(URL_HANDING);
			break;
		case R.id.finished:
			loginStatics("order3");
			startWebAct(URL_FINISHED);
			break;
		case R.id.expired:
			loginStatics("order4");
			startWebAct(URL_EXPIRED);
			break;
		case R.id.cart:
			loginStatics("mscar");
			IntentUtils.startCartAct(this);
			break;
		case R.id.vip:
			loginStatics("mmember");
			startWebAct(URL_CARDS);
			break;
		case R.id.bank:
			loginStatics("mbankcard");
			startWebAct(URL_BANK);
			break;
		case R.id.coupon:
			loginStatics("mdis");
			startWebAct(URL_COUPON);
			break;
		// Logged-out taps go through LoginAct with REQUEST_CODE_LOGIN_FITTING, and
		// onActivityResult opens the fitting room on success.
		case R.id.fitting:
			if (!BaseApp.isLogin()) {
				sendStatics(LoginAct.class, "mtry");
				startActAfterLogin(null, null, REQUEST_CODE_LOGIN_FITTING);
			} else {
				sendStatics(FittingRoomAct.class, "mtry");
				IntentUtils.startFittingRoomAct(getActivity());
			}
			break;
		case R.id.follow:
			loginStatics("mfollow");
			startWebAct(URL_FOLLOW);
			break;
		// The help page opens directly through visitWeb, without the login gate that startWebAct
		// adds.
		case R.id.help:
			loginStatics("help");
			visitWeb(URL_HELP);
			break;
		case R.id.more:
			sendStatics(MoreAct.class, "sset");
			startAct(MoreAct.class);
			break;
		case R.id.header_cart:
			// Same statistic choice as loginStatics, but with an extra "mr" argument.
			if(BaseApp.getUser_2()==null){
				Utils.clickStaticsFor(LoginAct.class, "05", "MI", "mr", "tscar");
			}else{
				Utils.clickStaticsFor(WebAct.class, "05", "MI", "mr", "tscar");
			}
			IntentUtils.startCartAct(this);
			break;
		// Logged-out taps go through LoginAct with REQUEST_CODE_LOGIN_MESSAGE before the message
		// list opens.
		case R.id.icon_info:
			if (!BaseApp.isLogin()) {
				sendStatics(LoginAct.class, "noti");
				startActAfterLogin(null, null, REQUEST_CODE_LOGIN_MESSAGE);
			} else {
				sendStatics(MessageTopListAct.class, "noti");
				startAct(MessageTopListAct.class);
			}
			break;
		}
	}

	/**
	 * Builds the enlarged barcode dialog; show() runs before the window content is set, and its
	 * views are then found through the window.
	 */
	private void showBigBarcodeDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_big_barcode);
		window.setBackgroundDrawableResource(R.color.transparent);
		dialog.setCanceledOnTouchOutside(true);
		ImageView avatar = (ImageView) window.findViewById(R.id.avatar);
		TextView nickName = (TextView) window.findViewById(R.id.nickname);
		mBigBarcode = (ImageView) window.findViewById(R.id.barcode);
		// Dismissal by any route clears the showing flag and restores the saved brightness.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mBigbarcodeShowing = false;
				resetBrightness();
			}
		});
		// Tapping anywhere on the dialog content closes it, in addition to touches outside it.
		window.findViewById(R.id.dialog_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// A logged-in member gets a round avatar resized to 120 px and a nickname that falls back
		// to the cellphone number; a logged-out user only gets the default image.
		if (BaseApp.isLogin()) {
			Member user = BaseApp.getUser_2();
			Transformation transformation = new RoundedTransformationBuilder()
					.oval(true).build();
			if (!TextUtils.isEmpty(user.getPhotoUrl())) {
				Picasso.with(getActivity())
						.load(ImageUrlUtils.getImageUrl(user.getPhotoUrl()))
						.centerCrop().placeholder(R.drawable.login_image)
						.error(R.drawable.login_image)
						.transform(transformation).resize(120, 120).into(avatar);
			} else {
				avatar.setImageResource(R.drawable.login_image);
			}
			if (!TextUtils.isEmpty(user.getNickname())) {
				nickName.setText(user.getNickname());
			} else {
				nickName.setText(user.getCellphone());
			}
		} else {
			avatar.setImageResource(R.drawable.login_image);
		}
		// Reuses mCurrentMemberCode so the dialog shows the same code as the small barcode.
		refreshBigBarcode(mBigBarcode, mCurrentMemberCode);
	}

	/**
	 * Saves the current value first so resetBrightness can restore it. Any value below 0.85 is
	 * raised to 0.85, including a negative value, which in Android means the system brightness is
	 * used; higher values are kept.
	 */
	private void turnBrightness() {
		Window window = getActivity().getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		mNormalBrightness = lp.screenBrightness;
		if (lp.screenBrightness < 0.85) {
			lp.screenBrightness = 0.85f;
		}
		window.setAttributes(lp);
	}

	private void resetBrightness() {
		Window window = getActivity().getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = mNormalBrightness;
		window.setAttributes(lp);
	}

	/**
	 * Draws memberCode at 307x126 dp, and only while a member is logged in.
	 */
	private void refreshBigBarcode(ImageView barcodeImage, String memberCode) {
		Member member = BaseApp.getUser_2();
		if (member != null) {
			Bitmap bitmap = BitmapUtil.creatBarcode(BaseApp.getContext(), memberCode, 
					SizeUtil.dip2px(getActivity(), 307), SizeUtil.dip2px(getActivity(), 126), true);
			barcodeImage.setImageBitmap(bitmap);
		}
	}

	/**
	 * The click statistic is attributed to LoginAct when logged out and to WebAct when logged in,
	 * matching the screen the tap will open.
	 */
	private void loginStatics(String zone) {
		if (BaseApp.getUser_2() == null) {
			sendStatics(LoginAct.class, zone);
		} else {
			sendStatics(WebAct.class, zone);
		}
	}
	
	private void sendStatics(Class clazz, String zone) {
		Utils.clickStaticsFor(clazz, "05", "MI", zone);
	}

	/**
	 * Statistic sent after a login started from this tab succeeds, attributed to the screen opened
	 * next.
	 */
	private void finishLoginStatics(Class clazz){
		Utils.clickStaticsFor(clazz, "01", "LOG", "logbtn");
	}
	
	private <T> void startAct(Class<T> clazz) {
		Intent intent = new Intent(getActivity(), clazz);
		startActivity(intent);
	}

	/**
	 * Logged-out users go to LoginAct with the target under the "url" extra and
	 * REQUEST_CODE_LOGIN_WEB; onActivityResult reads "url" back from the result and opens it.
	 */
	private void startWebAct(String url) {
		if (BaseApp.getUser_2() == null) {
			startActAfterLogin("url", url, REQUEST_CODE_LOGIN_WEB);
		} else {
			visitWeb(url);
		}
	}

	/**
	 * The extra is attached only when both key and value are non-null.
	 */
	private void startActAfterLogin(String key, String value, int code) {
		Intent intent = new Intent(getActivity(), LoginAct.class);
		if (key != null && value != null) {
			intent.putExtra(key, value);
		}
		startActivityForResult(intent, code);
	}

	private void visitWeb(String url) {
		IntentUtils.startActByUrlFromNative(getActivity(), url);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are acted on; a cancelled login leaves the user on this tab.
		if (resultCode == Activity.RESULT_OK) {
			// The URL branches need result data, since the target is read from its "url" extra.
			if (requestCode == REQUEST_CODE_LOGIN_WEB && data != null) {
				String url = data.getStringExtra("url");
				finishLoginStatics(WebAct.class);
				visitWeb(url);
			} else if (requestCode == REQUEST_CODE_LOGIN_FITTING) {
				finishLoginStatics(FittingRoomAct.class);
				IntentUtils.startFittingRoomAct(getActivity());
			} else if (requestCode == REQUEST_CODE_LOGIN_MESSAGE) {
				finishLoginStatics(MessageTopListAct.class);
				startAct(MessageTopListAct.class);
			}else if (requestCode == IntentUtils.INTENT_REQUEST_CODE_LOGIN_WEB && data != null) {
				String url = data.getStringExtra("url");
				IntentUtils.startActByUrlFromNative(getActivity(), url);
			}
		}
	}

	/**
	 * Updates the header for the current login state. A logged-in member gets the profile header
	 * and nickname (cellphone as fallback), and a request for the number of orders awaiting
	 * payment is then sent with the member token.
	 */
	public void onUserLoginView() {
		Member user = BaseApp.getUser_2();
		if (user == null) {
			// For a logged-out user only the scroll view's head view changes; the login and
			// profile visibility is not switched here.
			scrollView.setHeadView(loginView);
		} else {
			scrollView.setHeadView(profileView);
			loginView.setVisibility(View.GONE);
			profileView.setVisibility(View.VISIBLE);
			TextView nickname = (TextView) root
					.findViewById(R.id.my_nickname);
			if (!TextUtils.isEmpty(user.getNickname())) {
				nickname.setText(user.getNickname());
			} else {
				nickname.setText(user.getCellphone());
			}
			// The count request is skipped when the fragment is detached or finishing, or when
			// there is no token.
			if(getActivity()==null||getActivity().isFinishing()||TextUtils.isEmpty(user.getToken()))
			{
				return;
			}
			payingHandle = MyDao.asyncRequest(URL_WATING_NUM,
					getActivity().getApplicationContext(),
					user.getToken(), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The response can arrive after the user leaves, so it is dropped when
							// the activity is gone or finishing.
							if(getActivity()==null||getActivity().isFinishing()){
								return;
							}
							try {
								// Reads the integer "data" field. If it is missing, unboxing the
								// null into num throws, and the catch below only logs it, so the
								// badge is left unchanged.
								final int num = JSON.parseObject(new String(
										responseBody)).getInteger("data");
								postAtMainLoop(new Runnable() {
									@Override
									public void run() {
										// A positive count shows the badge with the number; zero
										// or less hides it.
										if (num > 0) {
											payingRedSpotView.setVisibility(View.VISIBLE);
											numRedSpotView.setText(num+"");
										} else {
											payingRedSpotView.setVisibility(View.GONE);
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}
					});
		}
	}

	/**
	 * Switches back to the login header and hides the paying badge, posted to the main thread
	 * because the logout callback may arrive from another thread.
	 */
	public void onUserLogoutView() {
		postAtMainLoop(new Runnable() {
			@Override
			public void run() {
				loginView.setVisibility(View.VISIBLE);
				profileView.setVisibility(View.GONE);
				payingRedSpotView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Posts to the front of the main looper's queue, so the fragment must be attached when this is
	 * called.
	 */
	private void postAtMainLoop(Runnable r) {
		new Handler(getActivity().getMainLooper()).postAtFrontOfQueue(r);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the in-flight waiting-count request so its callback does not touch views after
		// destruction, then stops the barcode loop.
		if (payingHandle != null) {
			payingHandle.cancel(true);
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		resetBarcodeLayout();
		refreshBarCode();
		setHasNewPush(PushManager.hasNewMessage());
		onUserLoginView();
		refreshAvatar();
		// Counter above 0 means the tab was visible when last paused, so the show counts and the
		// page statistic are sent again.
		if (mStatisPower > 0) {
			actionGetShowCount();
			PvStatisDao.PV pv = new PvStatisDao.PV("05.MI");
			PvStatisDao.sendStatistics(getActivity(), getClass(), 
					null, PvStatisDao.MY, pv, null, null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacksAndMessages(null);
		// Counts pauses only while the tab is visible; a hidden tab holds -1 and stays there.
		if (mStatisPower >= 0) {
			mStatisPower ++;
		}
	}

	/**
	 * Loads the member photo as a 200 px oval with a 3 dp border, and falls back to the default
	 * image when there is no photo or no login.
	 */
	private void refreshAvatar() {
		ImageView avatar = (ImageView) root.findViewById(R.id.my_avatar);
		if (BaseApp.isLogin()) {
			Member user = BaseApp.getUser_2();
			Transformation transformation = new RoundedTransformationBuilder()
					.oval(true).borderWidthDp(3).borderColor(getResources().getColor(R.color.avatar_border_color)).build();
			if (!TextUtils.isEmpty(user.getPhotoUrl())) {
				Picasso.with(getActivity())
						.load(ImageUrlUtils.getImageUrl(user.getPhotoUrl()))
						.centerCrop().placeholder(R.drawable.login_image)
						.error(R.drawable.login_image)
						.transform(transformation)
						.resize(200, 200)
						.into(avatar);
			} else {
				avatar.setImageResource(R.drawable.login_image);
			}
		} else {
			avatar.setImageResource(R.drawable.login_image);
		}
	}

	private void hideRecommendArea() {
		mRlInterest.setVisibility(View.GONE);
		mPager.setVisibility(View.GONE);
		mLlIndicator.setVisibility(View.GONE);
		mBottomMargin.setVisibility(View.GONE);
	}

	private void showRecommendArea() {
		mRlInterest.setVisibility(View.VISIBLE);
		mPager.setVisibility(View.VISIBLE);
		mLlIndicator.setVisibility(View.VISIBLE);
		mBottomMargin.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns the barcode card back to its front face without animation and resets the flag that the
	 * flip listener reads.
	 */
	private void resetBarcodeLayout() {
		isShowbarcode = true;
		barCodeView.setVisibility(View.VISIBLE);
		barcodeInfoLayout.setVisibility(View.GONE);
		barcode_back.setImageResource(R.drawable.icon_user_barcode_info);
	}

	@Override
	public void onHttpSuccess(int requestCode, Object obj) {
		switch(requestCode) {
		case RequestCode.HTTP_REQUESTCODE_GET_SHOW_COUNT: {
			// A failed show-count response shows the server message when present and the generic
			// network error otherwise.
			ShowCountVo res = (ShowCountVo)obj;
			if (res.success) {
				showCount.setText(String.valueOf(res.data.buyerShowCount));
				fansCount.setText(String.valueOf(res.data.fansCount));
				favorCount.setText(String.valueOf(res.data.favorCount));
			} else {
				if (res.message != null) {
					showShortToast(res.message);
				} else {
					showShortToast(R.string.error_network);
				}
			}
		}
			break;
		// A failed or empty recommendation result hides the whole area; a successful one rebuilds
		// the pager.
		case RequestCode.HTTP_REQUESTCODE_OVERSEAS_MY_RECOMMEND: {
			ProductVo productVo = (ProductVo) obj;
			if (productVo.success) {
				if (productVo.data == null || productVo.data.isEmpty()) {
					hideRecommendArea();
				} else {
					// The area is made visible before initIndicator runs, so a one-page result can
					// still hide the indicator row afterwards.
					showRecommendArea();
					List<ProductVo.Data> dataList = productVo.data;
					// Ceiling of items divided by 4, e.g. 9 products give 9/4 + 1 = 3 pages and 8
					// products give 2.
					mPagerSize = dataList.size() % 4 == 0 ? dataList.size() / 4 : dataList.size() / 4 + 1;
					initIndicator(mPagerSize);
					RecommendFragmentAdapter adapter = new RecommendFragmentAdapter(
							((FragmentActivity) getActivity()).getSupportFragmentManager(), dataList, mPagerSize);
					mPager.setAdapter(adapter);
					// Starting at 600 lets the user scroll both ways; with a page count that
					// divides 600 (1 to 6 pages), the first dot is selected.
					mPager.setCurrentItem(600, false);// 从600开始，向两边滚动
				}
			} else {
				hideRecommendArea();
				if (!TextUtils.isEmpty(productVo.message)) {
					showShortToast(productVo.message);
				} else {
					showShortToast(R.string.error_network);
				}
			}
		}
			break;
		}
	}

	@Override
	public void onHttpFailure(int requestCode, Throwable error) {
		// Every failure shows the network toast; only the recommendation request also collapses
		// its area, leaving the show counters as they were.
		showShortToast(R.string.error_network);
		switch (requestCode) {
		case RequestCode.HTTP_REQUESTCODE_OVERSEAS_MY_RECOMMEND:
			hideRecommendArea();
			break;
		}
	}
}
