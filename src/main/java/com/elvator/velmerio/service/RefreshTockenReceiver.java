/*
 * Keeps a logged-in user's token fresh. startAlarm sets an RTC_WAKEUP alarm five days ahead; when
 * it fires, onReceive sends a refresh request with the stored token, and a success saves the new
 * token and sets the next alarm. A rejected refresh or an HTTP failure on refresh falls back to a
 * full login with the stored phone number and password; a rejected login deletes every stored
 * user. The receiver is its own HTTP callback and keeps the context and member in fields from
 * onReceive until the response arrives.
 */
package com.elvator.velmerio.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.http.UserHttpDao;
import com.elvator.velmerio.json.LoginVo;
import com.elvator.velmerio.json.RefreshTokenVo;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.utils.Debug;
import com.loopj.android.http.RequestParams;

import java.util.Date;

public class RefreshTockenReceiver extends BroadcastReceiver implements BaseHttpRequestDao.HttpResponseInterface {

    /**
     * 1000 * 60 * 60 = 3,600,000 is computed as an int and then widened; it fits, as does the
     * later long arithmetic.
     */
    private final static long ONE_HOUR = 1000 * 60 * 60;

    private final static long ONE_DAY = ONE_HOUR * 24;
    public static final String ACTION_NAME = "com.elvator.velmerio.service.alarmreceiver";

    /**
     * 5 days is 432,000,000 ms.
     */
    public static final long INTERVAL = ONE_DAY * 5;

    private Context mContext;

    private Member mMember;

    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.trace("", "onReceive ->AlarmReceiver received ");
        mContext = context;
        if (BaseApp.isLogin()) {
            // mMember is set only here, and both callbacks depend on it.
            mMember = BaseApp.getUser_2();
            UserHttpDao.refreshToken(BaseApp.getContext(), mMember.getToken(), this);
        }
    }

    public static void startAlarm(Context context) {
        Debug.trace("RefreshTockenReceiver", "" + INTERVAL);
        AlarmManager mAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set is one-shot, so the chain goes on only because the success branches call startAlarm
        // again; if refresh and login both fail, no further alarm is set.
        mAlarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL, getIntent(context));
    }

    public static void cancelAlarm(Context context) {
        AlarmManager mAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmMgr.cancel(getIntent(context));

    }

    /**
     * The fixed request code 0, with the same component and action, gives an equal PendingIntent
     * each time, so cancelAlarm removes what startAlarm set and a second startAlarm replaces the
     * earlier alarm.
     */
    private static PendingIntent getIntent(Context context) {
        Intent intent = new Intent(context, RefreshTockenReceiver.class);
        intent.setAction(ACTION_NAME);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, 0);
        return operation;
    }

    /**
     * A full login with the stored credentials and the saved city id; the response comes back
     * through onHttpSuccess or onHttpFailure with the login request code.
     */
    private void login(Member user) {
        RequestParams params = new RequestParams();
        params.put("cellPhone", user.getCellphone());
        params.put("password", user.getPassword());
        params.put("app", true);
        params.put("defaultCityId", Preference.getInt("city_id"));
        UserHttpDao.login(BaseApp.getContext(), params, this);
    }

    @Override
    public void onHttpSuccess(int requestCode, Object obj) {
        switch (requestCode) {
            case RequestCode.HTTP_REQUESTCODE_LOGIN:
                LoginVo loginResult = (LoginVo) obj;
                // On success it stores the new token, the login time and a timestamp, then
                // restarts the five-day cycle.
                if (loginResult.success) {
                    mMember.setToken(loginResult.data.token);
                    mMember.setLastLoginTime(new Date());
                    mMember.setTimestamp(System.currentTimeMillis());
                    // 更新本地用户信息
                    UserDao.save(BaseApp.getContext(), mMember);
                    startAlarm(mContext);
                } else {
                    // A rejected login clears every stored user, not only this member.
                    UserDao.deleteAll(BaseApp.getContext());
                    Log.e("", loginResult.message);
                }
                break;
            case RequestCode.HTTP_REQUESTCODE_REFRESH_TOKEN:
                RefreshTokenVo result = (RefreshTokenVo) obj;
                if (result.success) {
                    mMember.setToken(result.data);
                    mMember.setTimestamp(System.currentTimeMillis());
                    // 更新本地用户信息
                    UserDao.save(BaseApp.getContext(), mMember);
                    // 定时更新token
                    startAlarm(mContext);
                } else {
                    // The fallback login runs only when the member and both credentials are
                    // present; otherwise the failure is only logged.
                    if (mMember != null && mMember.getCellphone() != null
                            && mMember.getPassword() != null) {
                        login(mMember);
                    }
                    Log.e("", result.message);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpFailure(int requestCode, Throwable error) {
        // Only refresh failures fall back to login; a failed login request is only logged and sets
        // no new alarm.
        Log.e("", "", error);
        switch (requestCode) {
            case RequestCode.HTTP_REQUESTCODE_REFRESH_TOKEN:
                if (mMember != null && mMember.getCellphone() != null
                        && mMember.getPassword() != null) {
                    login(mMember);
                }
                break;
            default:
                break;
        }
    }
}
