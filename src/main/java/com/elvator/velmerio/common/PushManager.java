/*
 * Keeps per-category "new push" flags in Preference, notification id counters, and the JPush
 * registration for the logged-in user. The setHasNew* methods persist a flag and, if a Handler has
 * been registered, post a matching message so the UI can react. The has* methods read those flags
 * back, and hasNewMessage combines them. The clear* methods cancel a category's notifications and
 * reset its flag and counter. start/resume bind the device to a user alias; stop unbinds it, stops
 * push and clears every category.
 */
package com.elvator.velmerio.common;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.act.SplashAct;
import com.elvator.velmerio.act.WelcomeAct;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.MD5Utils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class PushManager {
	public static final String PUSH_EXTRAS_KEY_DATA = "data";
	public static final String PUSH_EXTRAS_KEY_REDIRECT_URI = "redirectUri";
	public static final String PUSH_EXTRAS_KEY_TYPE = "code";
	public static final String PUSH_INTENT_TYPE = "push.intent.type";
	public static final String PUSH_INTENT_MESSAGE = "push.intent.message";

	/**
	 * The three fitting subtypes extend the fitting code 504 with one more digit (5041 to 5043).
	 */
	public static final int PUSH_TYPE_PRICE_DOWN = 501;
	public static final int PUSH_TYPE_COUPON = 502;
	public static final int PUSH_TYPE_ACTIVITY = 503;
	public static final int PUSH_TYPE_FITTING = 504;
	public static final int PUSH_TYPE_FITTING_MSG = 5041;
	public static final int PUSH_TYPE_FITTING_FLOWER = 5042;
	public static final int PUSH_TYPE_FITTING_NOTIFY = 5043;

	/**
	 * Each counter holds the highest notification id handed out in its category. The bases are
	 * 4096 apart, so the ranges stay separate while a category issues fewer than 4096 ids between
	 * clears.
	 */
	public static AtomicInteger currentPriceDownPushId = new AtomicInteger(4096);
	public static AtomicInteger currentCouponPushId = new AtomicInteger(8192);
	public static AtomicInteger currentActivityPushId = new AtomicInteger(12288);
	public static AtomicInteger currentFittingPushId = new AtomicInteger(16384);
	public static AtomicInteger currentOthersPushId = new AtomicInteger(20480);

	/**
	 * Optional UI handler; while it is null the setHasNew* methods only persist their flag.
	 */
	private static Handler mHandler;

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * The flag is written before the handler is notified, so the handler already reads true. It
	 * stays true until clearCutDownNotice resets it.
	 */
	public static void setHasNewPriceDownMessage() {
		Preference.putBoolean("new_price_down_push", true);

		if (mHandler != null)
			mHandler.sendEmptyMessage(Constants.HANDLER_WHAT_NEW_DOWN_PRICE_PUSH);
	}

	public static void setHasNewCouponMessage() {
		Preference.putBoolean("new_coupon_push", true);

		if (mHandler != null)
			mHandler.sendEmptyMessage(Constants.HANDLER_WHAT_NEW_COUPON_PUSH);
	}

	public static void setHasNewActivityMessage() {
		Preference.putBoolean("new_activity_push", true);

		if (mHandler != null)
			mHandler.sendEmptyMessage(Constants.HANDLER_WHAT_NEW_ACTIVITY_PUSH);
	}

	public static void setHasNewFittingMessage() {
		Preference.putBoolean("new_fitting_push", true);

		if (mHandler != null)
			mHandler.sendEmptyMessage(Constants.HANDLER_WHAT_NEW_FITTING_PUSH);
	}

	/**
	 * Unlike the other setters, this one takes the value and posts no handler message; it is the
	 * only place shown that can reset the IM flag.
	 */
	public static void setHasIMMessage(boolean value) {
		Preference.putBoolean("new_im_push", value);
	}

	public static boolean hasNewPriceDownMessage() {

		return Preference.getBoolean("new_price_down_push");
	}

	public static boolean hasNewCouponMessage() {
		return Preference.getBoolean("new_coupon_push");
	}

	public static boolean hasNewActivityMessage() {
		return Preference.getBoolean("new_activity_push");
	}

	public static boolean hasNewFittingMessage() {
		return Preference.getBoolean("new_fitting_push");
	}

	public static boolean hasNewIMMessage() {
		return Preference.getBoolean("new_im_push");
	}

	public static void clearCutDownNotice(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels ids from the counter down to base + 1. For example, a counter of 4099 cancels
		// 4099, 4098 and 4097, and a counter still at 4096 cancels nothing.
		for (int i = currentPriceDownPushId.get(); i > 4096; i--) {
			mNotificationManager.cancel(i);
		}


		Preference.putBoolean("new_price_down_push", false);
		// The reset must follow the loop, because the loop reads the counter to decide how far to
		// cancel.
		currentPriceDownPushId.set(4096);
	}


	public static void clearCouponNotice(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = currentCouponPushId.get(); i > 8192; i--) {
			mNotificationManager.cancel(i);
		}

		Preference.putBoolean("new_coupon_push", false);
		currentCouponPushId.set(8192);
	}


	public static void clearActivityNotice(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = currentActivityPushId.get(); i > 12288; i--) {
			mNotificationManager.cancel(i);
		}

		Preference.putBoolean("new_activity_push", false);
		currentActivityPushId.set(12288);
	}


	public static void clearFittingNotice(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = currentFittingPushId.get(); i > 16384; i--) {
			mNotificationManager.cancel(i);
		}

		Preference.putBoolean("new_fitting_push", false);
		currentFittingPushId.set(16384);
	}

    /**
     * This category has no preference flag, so only its notifications and counter are reset.
     */
    public static void clearOthersNotice(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = currentOthersPushId.get(); i > 20480; i--) {
            mNotificationManager.cancel(i);
        }

		currentOthersPushId.set(20480);
    }

	/**
	 * Short-circuits on the first true flag. The IM flag counts here even though no clear method
	 * resets it.
	 */
	public static boolean hasNewMessage() {
		return hasNewPriceDownMessage()
				|| hasNewCouponMessage()
				|| hasNewActivityMessage()
				|| hasNewFittingMessage()
				|| hasNewIMMessage();
	}

	/**
	 * Only resumes a stopped service for a logged-in user, and never calls init. Splash and
	 * welcome screens are excluded.
	 */
	public static void resume(Context context) {
        /* 自动登录的时候判断一次。*/
		if (!(context instanceof SplashAct) && !(context instanceof WelcomeAct)) {
			if (BaseApp.isLogin() && JPushInterface.isPushStopped(context.getApplicationContext())) {
				JPushInterface.resumePush(context.getApplicationContext());
			}
		}
	}

    /**
     * 注册并绑定别名，tag为空字符串
     *
     * @param context
     */
    public static void start(final Context context) {

        // Without a login there is no user id, so no alias is bound.
        if (!BaseApp.isLogin()) {
            return;
        }

        // A stopped service is resumed instead of re-initialised; otherwise init is called.
        if (JPushInterface.isPushStopped(context.getApplicationContext())) {
            JPushInterface.resumePush(context.getApplicationContext());
        } else {
            JPushInterface.init(context.getApplicationContext());
        }

        long userId = BaseApp.getUser_2().getId();
        // The alias is the MD5 of "M" followed by the id; for example, user 42 gives
        // MD5Encode("M42").
        String alias = MD5Utils.MD5Encode("M" + userId);
        Debug.error(alias + "," + userId);
        Set<String> tags = new HashSet<>();
        // Passing an empty tag set means the device carries the alias only. The callback just logs
        // the result code, and a failed bind is not retried.
        JPushInterface.setAliasAndTags(context, alias, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags2) {
                Log.e("正常注册结果", "返回值：" + code);
            }
        });
    }

    /**
     * 清空别名和tag，停止推送并清除所有通知
     *
     * @param context
     */
    public static void stop(Context context) {
        Set<String> tags = new HashSet<>();
        // An empty alias with empty tags unbinds the device before push is stopped.
        JPushInterface.setAliasAndTags(context, "", tags, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                Log.e("null注册结果", "返回值：" + code);
            }
        });
        JPushInterface.stopPush(context.getApplicationContext());

        // Each clear call cancels its id range and resets its counter, and four of them also reset
        // their flag; the IM flag is left as it is.
        clearCutDownNotice(context);
        clearCouponNotice(context);
        clearActivityNotice(context);
        clearFittingNotice(context);
        clearOthersNotice(context);
    }

}
