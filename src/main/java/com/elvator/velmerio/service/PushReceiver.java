/*
 * Handles custom JPush messages, acting only on ACTION_MESSAGE_RECEIVED and only while a user is
 * logged in. It reads a numeric code and a nested data JSON with an optional redirectUri from the
 * extras, marks the matching PushManager category as having new messages, and then posts a
 * notification. Each category takes notification ids from its own PushManager counter. When a
 * redirectUri is present, tapping the notification opens WebAct on it.
 */
package com.elvator.velmerio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.common.PushManager;
import com.elvator.velmerio.utils.Debug;

/**
 * 自定义接收器
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            if (BaseApp.isLogin()) {
                String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                // A missing extras string gives a null object from fastjson, which the next check
                // turns into a silent return, as does an empty message.
                com.alibaba.fastjson.JSONObject extras = com.alibaba.fastjson.JSONObject.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                if (extras == null || TextUtils.isEmpty(message)) {
                    return;
                }
                // getIntValue yields 0 when "code" is absent, so such messages reach the default
                // branches below.
                int code = extras.getIntValue("code");
                String data = extras.getString("data");
                // When "data" is absent, jsonData is null and redirectUri stays null, which later
                // gives a notification with no tap action.
                JSONObject jsonData = JSONObject.parseObject(data);
                String redirectUri = null;
                if (jsonData != null) {
                    redirectUri = jsonData.getString("redirectUri");
                }
                Debug.error("ACTION_MESSAGE_RECEIVED", message + "," + extras.toJSONString());
                // Only these four codes set an unread flag; the other fitting subtypes and unknown
                // codes set none but are still notified below.
                switch (code) {
                    case PushManager.PUSH_TYPE_PRICE_DOWN:
                        PushManager.setHasNewPriceDownMessage();
                        break;
                    case PushManager.PUSH_TYPE_COUPON:
                        PushManager.setHasNewCouponMessage();
                        break;
                    case PushManager.PUSH_TYPE_ACTIVITY:
                        PushManager.setHasNewActivityMessage();
                        break;
                    case PushManager.PUSH_TYPE_FITTING:
                        PushManager.setHasNewFittingMessage();
                        break;
                    default:
                        break;

                }

                // Runs for every code, including ones the switch above ignored.
                showNotice(context, message, code, redirectUri);
            }

        }

    }

    private void showNotice(Context context, String message, int code, String redirectUri) {
        int noticeId = 0;
        // Each branch increments an atomic per-category counter, so every push gets a fresh id and
        // adds a notification instead of replacing the last one. For example, two coupon pushes
        // get n+1 and n+2 from currentCouponPushId.
        switch (code) {
            case PushManager.PUSH_TYPE_PRICE_DOWN:
                noticeId = PushManager.currentPriceDownPushId.incrementAndGet();
                break;
            case PushManager.PUSH_TYPE_COUPON:
                noticeId = PushManager.currentCouponPushId.incrementAndGet();
                break;
            case PushManager.PUSH_TYPE_ACTIVITY:
                noticeId = PushManager.currentActivityPushId.incrementAndGet();
                break;
            case PushManager.PUSH_TYPE_FITTING:
            case PushManager.PUSH_TYPE_FITTING_MSG:
            case PushManager.PUSH_TYPE_FITTING_FLOWER:
            case PushManager.PUSH_TYPE_FITTING_NOTIFY:
                noticeId = PushManager.currentFittingPushId.incrementAndGet();
                break;
            default:
                noticeId = PushManager.currentOthersPushId.incrementAndGet();
                break;

        }

        // Vibration is always set, and the custom sound is added below only while the app is not
        // in the foreground.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.logo)//设置通知图标
                .setTicker(message)//设置状态栏提示语
                .setWhen(System.currentTimeMillis());//设置时间

        //3:设置震动
        builder.setDefaults(Notification.DEFAULT_VIBRATE);

        // Removes the notification once it is tapped.
        builder.setAutoCancel(true);
        // Reads a stored flag; it is not a live check of the process state.
        boolean isCurrentRunningForeground = Preference.getBoolean("isCurrentRunningForeground");
        if (!isCurrentRunningForeground) {
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);
            builder.setSound(soundUri);
        }

        //6:标题
        builder.setContentTitle(context.getString(R.string.app_name));
        //7:内容
        builder.setContentText(message);

        // 创建意图
        if (!TextUtils.isEmpty(redirectUri)) {
            // The code goes into the intent, and noticeId is the request code, so each
            // notification's PendingIntent stays separate; FLAG_UPDATE_CURRENT swaps in new extras
            // if a request code is ever reused.
            Intent notificationIntent = new Intent(context, WebAct.class);
            notificationIntent.putExtra("url", redirectUri);
            notificationIntent.putExtra("intent.key.msg.code", code);
            // 创建挂起意图
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    noticeId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            //8:关联PendingIntent
            builder.setContentIntent(contentIntent);
        }
        //9:创建通知管理者
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 构建通知对象
        Notification notification = builder.build();
        //10:发送通知
        mNotificationManager.notify(noticeId, notification);

    }
}
