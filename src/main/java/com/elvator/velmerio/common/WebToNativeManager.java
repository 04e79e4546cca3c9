/*
 * Routes web page paths to native screens. A static list holds one anonymous WebToNativeModel per
 * page path, keyed by that path as passed through UrlUtils.getUrl with "host" and then
 * URL-decoded. isNativePage runs an incoming URL through getUrl and checks it against each key as
 * a prefix. Callers get the models through getWebToNativeModels and call deal. deal records the
 * statistics scp from the URL, resolves a Context from a Context or a Fragment, and hands off to
 * the model's dealByDiff. Most overrides register that scp against a target class and open a
 * screen through IntentUtils, while a few do nothing.
 */
package com.elvator.velmerio.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.text.TextUtils;

import com.elvator.velmerio.act.FittingRoomAct;
import com.elvator.velmerio.act.ForgetPwdAct;
import com.elvator.velmerio.act.LoginAct;
import com.elvator.velmerio.act.MessageTopListAct;
import com.elvator.velmerio.act.RegisterAct;
import com.elvator.velmerio.fragment.BuyerShowFra;
import com.elvator.velmerio.fragment.CouponFra;
import com.elvator.velmerio.fragment.HomeFraNew;
import com.elvator.velmerio.fragment.StoreFra;
import com.elvator.velmerio.fragment.UserFra;
import com.elvator.velmerio.fragment.WebFra;
import com.elvator.velmerio.http.PvStatisDao;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class WebToNativeManager {
	/**
	 * Each model is a single static instance, so scp holds whatever the latest deal call set; an
	 * empty url leaves the previous value in place.
	 */
	abstract static class WebToNativeModel {

		private String mUrl;
		PvStatisDao.Scp scp;

		public WebToNativeModel(String url) {
			// The lookup key is the "host" form of the path, decoded as UTF-8.
			mUrl = UrlUtils.getUrl("host", url);
			try {
				// 将url按utf-8解码
				mUrl = URLDecoder.decode(mUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// 只有utf8不支持才会出现该情况，而utf8是一定支持的
			}
		}

		public String getUrl() {
			return mUrl;
		}

		public void setUrl(String url) {
			this.mUrl = url;
		}

		/**
		 * Nothing runs for a null contextObj, for a type that is neither a Context nor a Fragment,
		 * or for a Fragment whose getActivity returns null.
		 */
		public void deal(Object contextObj, String url, Object... obj) {
			if (contextObj == null) {
				return;
			}
			if (!TextUtils.isEmpty(url)) {
				// 注册统计scp
				scp = PvStatisDao.getScpFromUrl(url);
			}
			Context context = null;
			if (contextObj instanceof Context) {
				context = (Context) contextObj;
			} else if (contextObj instanceof Fragment) {
				Fragment f = (Fragment) contextObj;
				context = f.getActivity();
			}
			if (context != null) {
				dealByDiff(contextObj, context, url, obj);
			}
		};

		/**
		 * Overrides get both the original object, for Fragment- or Activity-specific starts, and
		 * the resolved Context.
		 */
		abstract void dealByDiff(Object contextObj, Context context,
				String url, Object... obj);
	}

	// 此处添加web跳转到native的页面
	private static List<WebToNativeModel> mWebToNativeModels = new ArrayList<WebToNativeModel>();
	static {
		// 首页
		mWebToNativeModels.add(new WebToNativeModel("/index.html") {

			// Home tabs are chosen by index, paired with the class registered for statistics: 0
			// HomeFraNew, 1 StoreFra, 2 BuyerShowFra, 3 CouponFra, 4 UserFra.
			@Override
			void dealByDiff(Object contextObj, Context context, String url,
					Object... obj) {
				PvStatisDao.registScp(HomeFraNew.class, scp);
				IntentUtils.startHomeAtIndex(0);
			}
		});
		// 我的优惠券
		mWebToNativeModels.add(new WebToNativeModel("/coupon/list.html") {

			@Override
			void dealByDiff(Object contextObj, Context context, String url,
					Object... obj) {
				PvStatisDao.registScp(CouponFra.class, scp);
				IntentUtils.startHomeAtIndex(3);
			}
		});
		// 忘记密码
		mWebToNativeModels.add(new WebToNativeModel("/login/findPassword.html") {

			@Override
			void dealByDiff(Object contextObj, Context context, String url,
					Object... obj) {
				PvStatisDao.registScp(ForgetPwdAct.class, scp);
				IntentUtils.startForgetPwdAct(context);
			}
		});
		// 试衣间
		mWebToNativeModels.add(new WebToNativeModel("/fitting/index.html") {

			@Override
			void dealByDiff(Object contextObj, Context context, String url,
					Object... obj) {
				PvStatisDao.registScp(FittingRoomAct.class, scp);
				IntentUtils.startFittingRoomAct(context);
			}
		});
		// 我的试衣间
		mWebToNativeModels.add(new WebToNativeModel("/fitting/myRoom.html") {

			// Both fitting-room paths open the same activity and register the same class.
			@Override
			void dealByDiff(Object contextObj, Context context, String url,
					Object... obj) {
				PvStatisDao.registScp(FittingRoomAct.class, scp);
				IntentUtils.startFittingRoomAct(context);
			}
		});
		// 买家秀
		mWebToNativeModels.add(new WebToNativeModel("/fittingShow/shiyixiu.html") {

			@Override
			void dealByDiff(Object contextObj, Context context, String url,
					Object... obj) {
				PvStatisDao.registScp(BuyerShowFra.class, scp);
				IntentUtils.startHomeAtIndex(2);
			}
		});
		// 登录
		mWebToNativeModels.add(new WebToNativeModel("/login/login.html") {

			@Override
			void dealByDiff(Object contextObj, Context context, String url,
					Object... obj) {
				PvStatisDao.registScp(LoginAct.class, scp);
				// An optional first extra argument, when it is a String, becomes the event id;
				// otherwise "" is passed. A WebFra also gets setAddHistory(true) before it starts
				// the screen. A context that is neither a WebFra nor an Activity starts nothing.
				boolean hasEvent = obj != null && obj.length > 0
						&& obj[0] != null && obj[0] instanceof String;
				String eventId = "";
				if (hasEvent) {
					eventId = obj[0].toString();
				}
				if (contextObj instanceof WebFra) {
					((WebFra) contextObj).setAddHistory(true);
					IntentUtils.startLoginAct((Fragment) contextObj, eventId);
				}
				if (contextObj instanceof Activity) {
					IntentUtils.startLoginAct((Activity) contextObj, eventId);
				}

			}
		});
		// 个人中心
		mWebToNativeModels.add(new WebToNativeModel("/mine/index.html") {

			@Override
			void dealByDiff(Object contextObj, Context context, String url,
					Object... obj) {
				PvStatisDao.registScp(UserFra.class, scp);
				IntentUtils.startHomeAtIndex(4);
			}
		});
		// 更多
		mWebToNativeModels.add(new WebToNativeModel("/mine/more.html") {

			// isNativePage still reports this path as native, even though deal opens no screen for
			// it.
			@Override
			void dealByDiff(Object contextObj, Context context, String url,
					Object... obj) {
				// 直接执行web端逻辑即可

			}
		});
		// 优惠通知
		mWebToNativeModels.add(new WebToNativeModel("/mine/discountNotice.html") {

			@Override
			void dealByDiff(Object contextObj, Context context, String url,
					Object... obj) {
				// 直接执行web端逻辑即可

			}
		});
		// 消息中心
		mWebToNativeModels.add(new WebToNativeModel("/mine/message/index.html") {

			@Override
			void dealByDiff(Object contextObj, Context context, String url,
					Object... obj) {
				if (contextObj instanceof WebFra) {
					((WebFra) contextObj).setAddHistory(true);
				}
				PvStatisDao.registScp(MessageTopListAct.class, scp);
				IntentUtils.startMsgTopListAct(context);
			}
		});
		// 海外直购
		mWebToNativeModels.add(new WebToNativeModel("/overseas/index.html") {

			@Override
			void dealByDiff(Object contextObj, Context context, String url,
					Object... obj) {
				// Unlike most entries, this one registers no scp before starting.
				IntentUtils.startCrossBorderAct(context);
			}
		});
		// 注册
		mWebToNativeModels.add(new WebToNativeModel("/login/register.html") {

			@Override
			void dealByDiff(Object contextObj, Context context, String url,
					Object... obj) {
				PvStatisDao.registScp(RegisterAct.class, scp);
				// Follows the same event-id and caller-type handling as the login entry, but opens
				// registration instead.
				boolean hasEvent = obj != null && obj.length > 0
						&& obj[0] != null && obj[0] instanceof String;
				String eventId = "";
				if (hasEvent) {
					eventId = obj[0].toString();
				}
				if (contextObj instanceof WebFra) {
					((WebFra) contextObj).setAddHistory(true);
					IntentUtils.startRegisterAct((Fragment) contextObj, eventId);
				}
				if (contextObj instanceof Activity) {
					IntentUtils.startRegisterAct((Activity) contextObj, eventId);
				}
			}
		});
		// 选择城市
		mWebToNativeModels.add(new WebToNativeModel("/index/selectCity.html") {

			@Override
			void dealByDiff(Object contextObj, Context context, String url,
					Object... obj) {
				// The Context is cast to Activity; for a Fragment caller this is its Activity,
				// while any other non-Activity Context would throw ClassCastException.
				IntentUtils.startCityOptionAct((Activity) context);
			}
		});
		// 选择门店
		mWebToNativeModels.add(new WebToNativeModel("/index/selectShop.html") {

			@Override
			void dealByDiff(Object contextObj, Context context, String url,
					Object... obj) {
				PvStatisDao.registScp(StoreFra.class, scp);
				IntentUtils.startHomeAtIndex(1);
			}
		});
		// 试一试拍照
		mWebToNativeModels.add(new WebToNativeModel("/fittingShow/shiYiPaiZhao.html") {

			@Override
			void dealByDiff(Object contextObj, Context context, String url,
					Object... obj) {

				// Takes the value of the first query parameter, whatever its name. For
				// "…shiYiPaiZhao.html?topic=spring&x=1" the topic is "spring". With no query, or a
				// parameter that has no "=", the topic stays null.
				String topic = null;
				String[] attrs = url.split("[?]");
				if (attrs.length > 1 && attrs[1].length() > 0) {
					String[] values = attrs[1].split("[&]");
					String[] value = values[0].split("[=]");
					if (value.length > 1) {
						topic = value[1];
					}
				}

				IntentUtils.startFittingPhotoDialog(context, topic);
			}
		});
	}

	/**
	 * 判断当前url是否已转交给原生处理
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isNativePage(String url) {
		// Applies the same getUrl transform as the keys, then tests each key as a prefix, so
		// "/index.html?x=1" matches the home entry.
		url = UrlUtils.getUrl("host", url);
		for (WebToNativeModel m : mWebToNativeModels) {
			if (url.startsWith(m.getUrl())) {
				return true;
			}
		}
		return false;
	}

	public static List<WebToNativeModel> getWebToNativeModels()
	{
		// Returns the registry list itself, so any change a caller makes also affects
		// isNativePage.
		return mWebToNativeModels;
	}
}
