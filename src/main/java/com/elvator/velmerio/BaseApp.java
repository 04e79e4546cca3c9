/*
 * Application object that runs the app-wide setup. In the app's own process it sets up the job
 * queue, the map SDK, the crash handler, the local service and push, and reads the image and
 * statistics hosts from manifest meta-data; the IM client, share config and update manager start
 * in every process. The signed-in Member is cached in a static field that getUser_2 lazily loads
 * from UserDao. login and logout switch push, the token-refresh alarm, cookies and the IM session
 * on or off, then message NewMainTabAct's handler. Incoming IM messages get numbered notifications
 * from a shared counter and are forwarded over EventBus.
 */
package com.elvator.velmerio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.im.ChatAct;
import com.elvator.velmerio.common.Constants;
import com.elvator.velmerio.common.CookiesManager;
import com.elvator.velmerio.common.FittingPhotosManager;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.common.PushManager;
import com.elvator.velmerio.common.StatisticsUrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.exception.AppCrashHandler;
import com.elvator.velmerio.interfaces.IUser;
import com.elvator.velmerio.service.LocalService;
import com.elvator.velmerio.service.RefreshTockenReceiver;
import com.elvator.velmerio.share.ShareConfig;
import com.elvator.velmerio.storage.Cookie;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.storage.WebDataDao;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.IMImageHelper;
import com.pelrovo.andsdk.update.UpdateManager;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.concurrent.atomic.AtomicInteger;

public class BaseApp extends MultiDexApplication implements RongIMClient.OnReceiveMessageListener{

    /**
     * Static cache of the signed-in member; null means either not loaded yet or signed out, and
     * getUser_2 then reloads it from UserDao.
     */
    private static Member mUser;
    private static Context mContext;
    private static BaseApp instance;
    /**
     * Told about login or logout by setUser; may be null, in which case setUser only updates the
     * cache.
     */
    private IUser mIUser;
    private JobManager jobManager;

    /**
     * Package name plus ":GuardService", set at the start of onCreate; used both to choose the
     * init path and by startLocalService.
     */
    private String GUARD_PROCESS_NAME;
    /**
     * Stays null if the package info lookup fails, and getVersionName then returns "1.0".
     */
    private String versionName;

    /**
     * Last notification id handed out; with base 768 the first IM notification gets 769, and
     * clearMessageNotice cancels every id above 768 and resets to it.
     */
    private static AtomicInteger currentNotifyId = new AtomicInteger(768);

    /**
     * Set to null by logout.
     */
    public UserInfo info;

    @Override
    public void onCreate() {
        super.onCreate();

        GUARD_PROCESS_NAME = getPackageName() + ":GuardService";
        // A process that is neither the main nor the guard process runs neither branch, but still
        // runs the initialisation that follows.
        if(Utils.getProcessName().equalsIgnoreCase(getPackageName())) {
            initMainProcess();
        }else if(Utils.getProcessName().equalsIgnoreCase(GUARD_PROCESS_NAME)) {
            initGuardProcess();
        }

        // This and the lines below run in every process of the app, not only the main one.
        RongIMClient.init(this);

        ShareConfig.init();

        // The update host is the meta-data "update host", like the other hosts.
        String updateHost = null;
        try {
            // Any failure here is swallowed and updateHost stays null.
            updateHost = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("update host");
        } catch (Exception e) {}
        UpdateManager.init(this, updateHost, getString(R.string.app_name));
    }

    /**
     * The guard process needs nothing beyond what onCreate runs for every process.
     */
    private void initGuardProcess() {

    }

    private void initMainProcess() {
        // The only place instance and mContext are set, so getInstance and getContext return null
        // in other processes, and startJobManager or logout would hit a null there.
        instance = this;
        mContext = this;

        // Runs before the try block, so jobManager exists even if one of the SDK steps below
        // fails.
        configureJobManager();

        // One exception here skips every later step in this block; e.g. if startLocalService
        // throws, PushManager.resume and the version lookup never run, and getVersionName returns
        // "1.0".
        try{
            SDKInitializer.initialize(this);

            AppCrashHandler.getInstance(this);
            WebDataDao.deleteByDeadtime(this);
            startLocalService();

            PushManager.resume(this);

            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        }catch (Exception e){}

        // Keys are checked in a fixed order and the first empty one throws, skipping the setters
        // after it; e.g. with "ftpUser" missing, the image host and FTP URL are set but the user,
        // password and statistics host are not. The error is reported through MobclickAgent.
        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                String host = appInfo.metaData.getString("image host");
                if (TextUtils.isEmpty(host)) {
                    throw new Exception("image host is null");
                }
                ImageUrlUtils.setImageHost(host);

                String ftpUrl = appInfo.metaData.getString("ftpUrl");
                if (TextUtils.isEmpty(ftpUrl)) {
                    throw new Exception("statistics ftpUrl is null");
                }
                StatisticsUrlUtils.setStatisticsFtpUrl(ftpUrl);

                String ftpUser = appInfo.metaData.getString("ftpUser");
                if (TextUtils.isEmpty(ftpUser)) {
                    throw new Exception("statistics ftpUser is null");
                }
                StatisticsUrlUtils.setStatisticsFtpUser(ftpUser);

                String ftpPasswd = appInfo.metaData.getString("ftpPassword");
                if (TextUtils.isEmpty(ftpPasswd)) {
                    throw new Exception("statistics ftpPasswd is null");
                }
                StatisticsUrlUtils.setStatisticsFtpPasswd(ftpPasswd);

                String hostName = appInfo.metaData.getString("statistics host");
                if (TextUtils.isEmpty(hostName)) {
                    throw new Exception("statistics host is null");
                }
                StatisticsUrlUtils.setStatisticsHost(hostName);

            } else {
                throw new Exception("cat not find metaData");
            }
        }catch (Exception e){
            MobclickAgent.reportError(this, e);
        }
    }

    private void startLocalService() {
        // LocalService is started only when Utils.isProessRunning reports nothing under the guard
        // process name.
        if(!Utils.isProessRunning(this, GUARD_PROCESS_NAME)) {
            Intent i = new Intent();
            i.setClass(this, LocalService.class);
            startService(i);
        }
    }

    public String getVersionName() {
        return versionName==null?"1.0":versionName;
    }

    public static Context getContext(){
        return mContext;
    }

    /**
     * Once a non-null Member is cached, UserDao is not read again until setUser or logout replaces
     * it; while UserDao returns null, every call retries the load.
     */
    public static Member getUser_2() {
        if (mUser == null) {
            mUser = UserDao.get(mContext);
        }
        return mUser;
    }

    /**
     * Only updates the static cache and does not persist; a null member fires onUserLogout, any
     * other fires onUserLogin.
     */
    public void setUser(Member mUser){
        BaseApp.mUser = mUser;
        if(mIUser != null){
            if(mUser == null){
                mIUser.onUserLogout();
            }else{
                mIUser.onUserLogin();
            }
        }
    }

    public void setIUser(IUser iUser){
        mIUser = iUser;
    }

    /**
     * 通过判断用户是否有信息判断是否登录
     *
     * @return true为已登录
     */
    public static boolean isLogin() {
        // Called for its side effect of loading mUser from storage.
        getUser_2();
        // All four checks must pass; e.g. a stored member with id 0 or an empty token counts as
        // signed out.
        return mUser != null && mUser.getId() != 0 && !TextUtils.isEmpty(mUser.getCellphone())
                && !TextUtils.isEmpty(mUser.getToken());
    }

    /**
     * Does not set mUser; it starts push and the token-refresh alarm, marks the stored cookie as
     * logged in, adds the cookies and then tells the main tab.
     */
    public static void login(){
        PushManager.start(BaseApp.mContext);
        RefreshTockenReceiver.startAlarm(BaseApp.mContext);
        Cookie cookie = UserDao.getCookie(getContext());
        // With no stored cookie a new one is created, then marked and saved below.
        if (cookie == null)
            cookie = new Cookie();
        // Saved only when the flag changes, so a repeated login writes nothing.
        if (!cookie.getIsLogin()) {
            cookie.setIsLogin(true);
            UserDao.save(getContext(),cookie);
        }
        CookiesManager.addCookies();
        // The handler is null when the main tab is not alive, and then no message is sent.
        if (NewMainTabAct.getHandler() != null){
            NewMainTabAct.getHandler().sendEmptyMessage(Constants.MSG_CODE_USER_LOGINED);
        }
    }

    /**
     * Stored user data is deleted before mUser is nulled, so a later getUser_2 reloads from an
     * already emptied store.
     */
    public static void logout(){
        UserDao.deleteAll(BaseApp.mContext);
        UserDao.clearCookie(BaseApp.mContext);
        CookiesManager.deleteCookie();
        PushManager.stop(BaseApp.mContext);
        RefreshTockenReceiver.cancelAlarm(BaseApp.mContext);

        RongIMClient.getInstance().logout();
        // Needs getInstance to be set, which holds only in the main process.
        BaseApp.getInstance().info = null;
        BaseApp.mUser = null;
        if (NewMainTabAct.getHandler() != null){
            NewMainTabAct.getHandler().sendEmptyMessage(Constants.MSG_CODE_USER_LOGOUT);
        }
    }

    private void configureJobManager() {
        // One consumer at minimum and maximum, so queued jobs run one at a time.
        Configuration configuration = new Configuration.Builder(this)
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";

                    @Override
                    public boolean isDebugEnabled() {
                        // Always true, so every d call reaches Debug.trace.
                        return true;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        // text is a format pattern filled from args by String.format.
                        Debug.trace(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Debug.error(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Debug.error(TAG, String.format(text, args));
                    }
                })
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(1)//up to 1 consumers at a time
                .loadFactor(3)//3 jobs per consumer
                .consumerKeepAlive(15)
                .build();
        Debug.trace("FITTING", "create start jobqueue");

        jobManager = new JobManager(this, configuration);
        // The photo cache is set up before load runs.
        FittingPhotosManager.initPhotosCache(this);
        FittingPhotosManager.load(this);
    }

    /**
     * Starts consuming from the queue built in configureJobManager; needs getInstance, so main
     * process only.
     */
    public static void startJobManager(){
        Debug.trace("FITTING", "start jobqueue");
        getInstance().getJobManager().start();
    }

    public static void stopJobManager(){
        Debug.trace("FITTING", "stop jobqueue");
        getInstance().getJobManager().stop();
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    public static BaseApp getInstance(){
        return instance;
    }

    @Override
    public boolean onReceived(final Message message, int i) {
        // 获取用户当前apk的状态
        boolean isBackGround = Preference.getBoolean("isCurrentRunningForeground");

        UserInfo userInfo = message.getContent().getUserInfo();
        // The sender's portrait and name are cached so IMImageHelper.queryImageUrl and queryName
        // can resolve them when the chat opens.
        if (userInfo != null && userInfo.getPortraitUri() != null) {
            IMImageHelper.saveImage(userInfo.getUserId(), userInfo.getPortraitUri().toString(), userInfo.getName());
        }

        if (!isBackGround) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(BaseApp.this)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(message.getSenderUserId())
                    .setTicker("您有一条新消息")
                    .setAutoCancel(true);
            MessageContent content = message.getContent();

            // Content of any other type leaves the body text unset, showing only the title and
            // ticker.
            if (content instanceof TextMessage) {//文本信息
                mBuilder.setContentText(((TextMessage) content).getContent());
            } else if (content instanceof ImageMessage) {//图片信息
                mBuilder.setContentText(BaseApp.this.getResources().getString(R.string.type_picture));
            } else if (content instanceof VoiceMessage) {//语音信息
                mBuilder.setContentText(BaseApp.this.getResources().getString(R.string.type_voice));
            }
            Intent resultIntent = new Intent(BaseApp.this, ChatAct.class);
            String targetID = message.getTargetId();
            // SINGLE_TOP reuses a ChatAct already on top instead of stacking another.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.putExtra("targetID",targetID);
            resultIntent.putExtra("portraitUrl", IMImageHelper.queryImageUrl(targetID));
            resultIntent.putExtra("name", IMImageHelper.queryName(targetID));

            // With the fixed request code 0, FLAG_CANCEL_CURRENT cancels any earlier PendingIntent
            // for this intent and builds a new one carrying this message's extras.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            this,
                            0,
                            resultIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            Notification notification = mBuilder.build();
            // Turns on default sound, vibration and lights for the notification.
            notification.defaults = Notification.DEFAULT_ALL;
            NotificationManager mNotificationManager =
                    (NotificationManager) BaseApp.this.getSystemService(Context.NOTIFICATION_SERVICE);
            // incrementAndGet gives each message its own id, so notifications stack instead of
            // replacing each other.
            mNotificationManager.notify(currentNotifyId.incrementAndGet(), notification);
        }

        // Runs whether or not a notification was shown.
        PushManager.setHasIMMessage(true);
        // Any subscriber to Message on the default EventBus gets it.
        EventBus.getDefault().post(message);
        return false;
    }

    public static void clearMessageNotice(Context context){
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // e.g. with the counter at 771 this cancels 771, 770 and 769; at 768 the loop does not
        // run.
        for (int i=currentNotifyId.get();i>768;i--){ //清除所有notification
            mNotificationManager.cancel(i);
        }
        // The next notification is numbered 769 again.
        currentNotifyId.set(768);
    }
}
