/*
 * Hosts a single web fragment for the URL passed in the launching intent. onCreate reads the url
 * and a message code, and clears the push notice that matches one of four known URLs. It then lets
 * saved state override url and finish, and adds an scp parameter when PvStatisDao has one for this
 * class. Only then does it attach a BaseWecFra for the final URL. Back presses go through back,
 * which first lets the page consume a pending JavaScript back event and otherwise leaves. The url
 * and the finish flag survive state saves.
 */
package com.elvator.velmerio.act;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.ActManager;
import com.elvator.velmerio.common.CookiesManager;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.PushManager;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.fragment.BaseWecFra;
import com.elvator.velmerio.fragment.WebFra;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.EmptyUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SetJavaScriptEnabled")
public class WebAct extends BaseAct {

    /**
     * The single fragment added in onCreate; back and getWebFra both refer to it.
     */
    private BaseWecFra mWebFra;

    private String url;
    /**
     * Set to true in onPause once the activity is finishing, kept across state saves, and read
     * through getFinish.
     */
    private boolean finish;
    /**
     * Message code from the intent, used only to build the fitting-news URL that url is compared
     * with.
     */
    private int code;

    public WebFra getWebFra() {
        return mWebFra;
    }

    public boolean getFinish() {
        return finish;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                url = bundle.getString("url");
                code = bundle.getInt("intent.key.msg.code");
                // A notice is cleared only when url exactly matches one of these URLs, and each
                // branch clears a different notice.
                if(!EmptyUtils.isBlank(url)){
                    if(url.equals(UrlUtils.getCouponUrl())){
                        PushManager.clearCouponNotice(this);
                    }else if(url.equals(UrlUtils.getActivityUrl())){
                        PushManager.clearActivityNotice(this);
                    }else if(url.equals(UrlUtils.getCutPriceUrl())){
                        PushManager.clearCutDownNotice(this);
                    }else if(url.equals(UrlUtils.getFittingNewsUrl(code))){
                        PushManager.clearFittingNotice(this);
                    }
                }
            }
        } else {
            Debug.trace("WebFra", "intent is null");
        }
        // Saved state takes precedence over the intent, so a recreated activity reopens the URL it
        // last held, including its scp parameter.
        if (savedInstanceState != null) {
            finish = savedInstanceState.getBoolean("finish");
            url = savedInstanceState.getString("url");
        }
        CookiesManager.handleCookieChange();
        handleUrlScp();
        // handleUrlScp has to run first, because the fragment is built with whatever url holds at
        // this point.
        mWebFra = new BaseWecFra(url);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.webfragment, mWebFra);
        ft.show(mWebFra);
        ft.commit();
        Debug.trace("WebFra", this + ",WebAct onCreate, url:" + url);
    }

    /**
     * Appends the scp parameter when the URL has none: a/page becomes a/page?scp= plus the Scp
     * value, and a/page?x=1 becomes a/page?x=1&scp= plus the value. Any "scp" followed by "=",
     * with optional spaces around it, counts as present, so a restored URL is not tagged twice. An
     * empty url, or no Scp for this class, leaves url unchanged.
     */
    private void handleUrlScp() {
        PvStatisDao.Scp scp = PvStatisDao.findScp(getClass());
        if (scp == null) return;
        if (TextUtils.isEmpty(url)) return;
        Pattern pattern = Pattern.compile("\\s*scp\\s*=\\s*");
        Matcher matcher = pattern.matcher(url);
        boolean found = matcher.find();
        if (!found) {
            if (url.contains("?")) {
                url += "&";
            } else {
                url += "?";
            }
            url += "scp=" + scp;
        }
    }

    /**
     * A pending back event is run once and then cleared, so the next back press leaves; when there
     * is none, exit decides where to go.
     */
    public void back(WebFra webFra) {
        Debug.trace("WebFra", "---------== 后退 ==--------");
        CookiesManager.handleCookieChange();
        String backJsEvent = webFra.mBackJsEvent;
        if (!EmptyUtils.isEmpty(backJsEvent)) {
            Debug.trace("WebFra", webFra + ",WebAct back loadjsEvent:" + backJsEvent);
            WebFra.loadJsMethod(webFra, backJsEvent);
            webFra.mBackJsEvent = null;
        } else {
            exit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, with a repeat count of zero, is routed to back and consumed;
        // repeated events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            back(mWebFra);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both fields are written before super, so they are in the bundle that onCreate and
        // onRestoreInstanceState read back.
        outState.putBoolean("finish", finish);
        outState.putString("url", url);
        super.onSaveInstanceState(outState);
        Debug.trace("WebFra", "WebAct Save InstanceState url:" + url);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        finish = savedInstanceState.getBoolean("finish");
        url = savedInstanceState.getString("url");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {
            finish = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Debug.trace("WebFra", "WebAct onDestroy:" + this + ", url:" + url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            // After web login, a returned intent's url is opened from native code and a login
            // click is counted; a null intent skips both steps.
            case IntentUtils.INTENT_REQUEST_CODE_LOGIN_WEB:
                if (intent != null) {
                    Utils.clickStaticsFor(WebAct.class, "01", "LOG", "logbtn");
                    // This local url shadows the field, so the page URL of this activity stays
                    // unchanged.
                    String url = intent.getStringExtra("url");
                    IntentUtils.startActByUrlFromNative(this, url);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    private void exit() {
        // Finishes only when a main activity exists; otherwise the main activity is started
        // instead of finishing.
        if (ActManager.hasMainActivity()) {
            finish();
        } else {
            IntentUtils.startMainAct(this);
        }
    }

}
