/*
 * Connects the current user to the RongIM messaging client. It reuses a token cached in Preference
 * under "rongim_token" and fetches a new one over HTTP when none is cached or a reconnect is
 * forced. The HTTP reply arrives in onHttpSuccess, which stores the user's name and portrait,
 * builds the app-wide UserInfo and connects with the fresh token. One IMConnectCallback instance
 * carries the token being tried, so a successful connect caches exactly that token, and a rejected
 * token is cleared so the next attempt fetches another. The callback keeps mIsRongIMConnected,
 * which gates tryConnectIM.
 */
package com.elvator.velmerio.common;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.IMServDao;
import com.elvator.velmerio.json.IMTokenVo;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.utils.Debug;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class IMConnection implements BaseHttpRequestDao.HttpResponseInterface {

    /**
     * Used as the context of the token request and of notice dialogs.
     */
    private Activity mContext;
    /**
     * Set true only by onSuccess, and false on a token error or connection error.
     */
    private boolean mIsRongIMConnected;
    /**
     * Handle of the token request in flight, kept so a newer request can cancel it.
     */
    private RequestHandle mIMTokenRequestHandle;
    /**
     * A single instance reused for every connect; setMyToken overwrites its token before each
     * attempt.
     */
    private IMConnectCallback mIMConnectCallback = new IMConnectCallback();

    public IMConnection(Activity context) {
        mContext = context;
    }

    private String getRongIMCachedToken() {
        return Preference.getString("rongim_token");
    }

    private void setRongIMCachedToken(String token) {
        Preference.putString("rongim_token", token);
    }

    /**
     * Does nothing while connected; otherwise it prefers the cached token over a network request.
     */
    public void tryConnectIM() {
        //融云IM
        if (!mIsRongIMConnected) {
            connectRongIM();
        }
    }

    /**
     * Always fetches a new token, even when connected, without first clearing the cached one.
     */
    public void forceReConnectIM() {
        //强制更新
        getNewRongIMToken();
    }

    private void getNewRongIMToken() {
        //重新获取token
        if (BaseApp.isLogin()) {
            // Cancelling the earlier request keeps two replies from both connecting with different
            // tokens.
            if (mIMTokenRequestHandle != null) {
                mIMTokenRequestHandle.cancel(true);
            }

            Member member = BaseApp.getUser_2();
            RequestParams requestParams = new RequestParams();
            // The reply comes back through this object's onHttpSuccess or onHttpFailure.
            mIMTokenRequestHandle = IMServDao.getIMToken(mContext, member.getToken(), requestParams, this);
        }
    }

    private void connectRongIM() {
        if (BaseApp.isLogin()) {
            String cachedToken = getRongIMCachedToken();
            // An empty string, as written by onTokenIncorrect, counts as having no cached token.
            if (!TextUtils.isEmpty(cachedToken)) {
                connect(cachedToken);
            } else {
                //没有缓存的token时重新获取
                getNewRongIMToken();
            }
        }
    }

    private void connect(String token) {
        // A null token is ignored, so no connect is attempted.
        if (token != null) {
            RongIMClient.connect(token, mIMConnectCallback.setMyToken(token));
        }
    }

    private class IMConnectCallback extends RongIMClient.ConnectCallback {

        private String token;

        public IMConnectCallback setMyToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * Token 无效时触发，清除缓存的 token。
         */
        @Override
        public void onTokenIncorrect() {
            Debug.error("RongIMClientLog", " Rong IM onTokenIncorrect");
            setRongIMCachedToken("");
            mIsRongIMConnected = false;
        }

        /**
         * 连接成功后触发该事件。
         *
         * @param userId 当前 token 对应的用户 id。
         */
        @Override
        public void onSuccess(String userId) {
            Debug.debug("RongIMClientLog", " Rong IM onSuccess");
            mIsRongIMConnected = true;
            // Caches the token that just worked so the next connect can skip the HTTP request.
            setRongIMCachedToken(token);

            // After a connect with a cached token there is no fresh server data, so the name and
            // portrait saved earlier by onHttpSuccess are used.
            if (BaseApp.getInstance().info == null) {
                BaseApp.getInstance().info = new UserInfo(userId,
                        Preference.getString("rongim_name"),
                        Uri.parse(Preference.getString("rongim_portraitUri")));
            } else {
                BaseApp.getInstance().info.setUserId(userId);
            }
            //注册接收消息监听
            RongIMClient.setOnReceiveMessageListener(BaseApp.getInstance());

        }

        /**
         * 连接失败时被调用
         */
        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            Debug.error("RongIMClientLog", " Rong IM onError:" + errorCode.getMessage());
            mIsRongIMConnected = false;
        }
    }

    public void showLongToast(int stringResId) {
        DialogManager.showNoticeDialog(mContext, stringResId, DialogManager.LENGTH_LONG);
    }

    @Override
    public void onHttpSuccess(int type, Object object) {
        switch (type) {
            case 5000:
                IMTokenVo vo = (IMTokenVo) object;
                // A null or unsuccessful reply leaves the cached token and the connection state
                // unchanged.
                if (vo != null && vo.success) {
                    Preference.putString("rongim_name", vo.data.name);
                    Preference.putString("rongim_portraitUri", vo.data.portraitUri);
                    BaseApp.getInstance().info = new UserInfo(vo.data.userId,
                            vo.data.name,
                            Uri.parse(vo.data.portraitUri));

                    connect(vo.data.token);
                }
                break;
        }
    }

    @Override
    public void onHttpFailure(int type, Throwable error) {
        // A failed token request (type 5000) is silent; any other type shows a network error
        // notice.
        switch (type) {
            case 5000:
                break;
            default:
                showLongToast(R.string.error_network);
        }
    }
}
