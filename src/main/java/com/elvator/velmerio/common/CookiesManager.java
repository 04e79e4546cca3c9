/*
 * Copies app state into WebView cookies for a single host so web pages can read it, and copies
 * some cookie changes made by those pages back into the stored member. The host comes from
 * initDomain, which parses the configured domain host and caches it in the static domain field.
 * Every write goes through setCookie, which uses that host as both the URL and the Domain
 * attribute. addCookies writes the full set and flushes it, deleteCookie blanks most of the same
 * keys, and handleCookieChange reads the username and validate cookies back and saves the member
 * only when one of them differs.
 */
package com.elvator.velmerio.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.storage.Cookie;
import com.elvator.velmerio.storage.HotCity;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.EmptyUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 管理存放在WebView cookie中的自定义属性
 */
public class CookiesManager {
    private CookiesManager() {
    }

    private static CookiesManager mCookieManager;

    /**
     * Holds the host name only, without scheme, port or path. It stays null until initDomain
     * parses a non-blank configured host.
     */
    private static String domain;

    /**
     * Calls initDomain again on every call while the cached host is blank, so the result can still
     * be null when no host is configured.
     */
    public static String getDomain() {
        if (EmptyUtils.isBlank(domain)) {
            initDomain();
        }
        return domain;
    }

    /**
     * 获取单例对象
     *
     * @return
     */
    public static CookiesManager getInstance() {
        if (mCookieManager == null) {
            mCookieManager = new CookiesManager();
        }
        return mCookieManager;
    }


    @SuppressWarnings("deprecation")
    public static void addCookies() {
        // The sync manager is created first because, before API 21,
        // CookieSyncManager.getInstance() at the end of this method needs an existing instance.
        CookieSyncManager.createInstance(BaseApp.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // This value is a bare host, not a full URL, and it serves as both the cookie URL and the
        // Domain attribute.
        String url = getDomain();
        //Add web mark
        setCookie(cookieManager, url, "global=" + "android");
        setCookie(cookieManager, url, "hybrid=" + "true");

        //add is check hide or show
        setCookie(cookieManager, url, "isCheck=" + "true");
        setCookie(cookieManager, url, "isGPS=" + "true");
        setAppFirstStartCookie(cookieManager, url);

        //Add user login info
        Member member = BaseApp.getUser_2();
        Cookie c = UserDao.getCookie(BaseApp.getContext());

        // isLogin is true only when the member has a positive id, a non-blank cellphone, and a
        // stored cookie record that says logged in. For example, a member with id 12 whose stored
        // record has isLogin false gives isLogin=false.
        if (member == null || member.getId() <= 0 || EmptyUtils.isBlank(member.getCellphone())) {
            setCookie(cookieManager, url, "isLogin=" + "false");
        } else if (c == null || !c.getIsLogin()) {
            setCookie(cookieManager, url, "isLogin=" + "false");
        } else {
            setCookie(cookieManager, url, "isLogin=" + "true");
        }

        // Member fields are written whenever a member exists, even when isLogin was set to false
        // above. String concatenation writes a null token as the text null.
        if (member != null) {
            setCookie(cookieManager, url, "token=" + member.getToken());
            setCookie(cookieManager, url, "validate=" + member.getValidate());
            setCookie(cookieManager, url, "memberId=" + member.getId());
            setCookie(cookieManager, url, "cellPhone=" + member.getCellphone());
            String nickName = member.getNickname();
            if (!TextUtils.isEmpty(nickName)) {
                // The one-argument encode uses the platform default charset, and
                // handleCookieChange reverses it with the matching one-argument decode.
                setCookie(cookieManager, url, "username=" + URLEncoder.encode(nickName));
            }

        }

        if (c != null) {
            String tgs_uuid = c.getTgs_uuid();
            String tgs_session = c.getTgs_session();
            setCookie(cookieManager, url, "tgs_uuid=" + tgs_uuid);
            setCookie(cookieManager, url, "tgs_session=" + tgs_session);
        }

        //Add city info
        HotCity city = HotCity.getSelectCity(BaseApp.getContext());
        if (city != null) {
            setCookie(cookieManager, url, "cityId=" + city.getId());
            try {
                // The city name is encoded so non-ASCII names survive in the cookie value. The
                // catch exists only because the checked exception must be handled, since every
                // Java platform supports UTF-8.
                String cityName = URLEncoder.encode(city.getName(), "UTF-8");
                setCookie(cookieManager, url, "cityName=" + cityName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        //Add JR info
        String jr = Preference.getString("jr");
        // A blank value still writes JR= so the page sees an empty value rather than one left over
        // from an earlier call.
        if (!EmptyUtils.isBlank(jr)) {
            setCookie(cookieManager, url, "JR=" + jr);
        } else {
            setCookie(cookieManager, url, "JR=");
        }

        //Add LonLoc info
        float lng = Preference.getFloat("longitude");
        float lat = Preference.getFloat("latitude");
        // Both coordinates must be non-zero to be written. For example, longitude 0 with latitude
        // 30.5 writes empty lon and lat.
        if (lng != 0 && lat != 0) {
            setCookie(cookieManager, url, "lon=" + Float.toString(lng));
            setCookie(cookieManager, url, "lat=" + Float.toString(lat));
        } else {
            setCookie(cookieManager, url, "lon=");
            setCookie(cookieManager, url, "lat=");
        }

        // API 21 and later persist cookies with CookieManager.flush, while older versions use the
        // deprecated sync manager created at the start.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Set cookie inner
     *
     * @param cookieManager
     * @param url
     * @param value
     */
    public static void setCookie(CookieManager cookieManager, String url, String value) {
        StringBuilder valueBuilder = new StringBuilder(value);
        valueBuilder.append(";");
        valueBuilder.append("Domain=" + url).append(";");
        valueBuilder.append("Path=/").append(";");
        cookieManager.setCookie(url, valueBuilder.toString());
    }


    /**
     * 获取app首次启动时间，如果不存在，存入当前时间.之后每次都读取此时间
     *
     * @param cookieManager
     * @param url
     */
    private static void setAppFirstStartCookie(CookieManager cookieManager, String url) {
        new AppFirstTime().setCookieForWeb(cookieManager, url);
    }

    /**
     * 删除某个cookie值
     *
     * @param key
     */
    public static void removeOneCookie(String key) {
        // Writes the key with an empty value and the same Domain and Path attributes as
        // addCookies. The entry is overwritten, not removed.
        initDomain();
        CookieManager cookieManager = CookieManager.getInstance();
        setCookie(cookieManager, domain, key + "=");
    }


    public static void initDomain() {
        if (TextUtils.isEmpty(domain)) {
            try {
                String host = UrlUtils.getDomainHost();
                if (EmptyUtils.isBlank(host)) {
                    Log.e("WebFra", "Error: host is not exist !");
                    return;
                }

                host = host.trim();
                if (!host.startsWith("http://") && !host.startsWith("https://")) {
                    host = "http://" + host;
                }
                URL oUrl = new URL(host);
                domain = oUrl.getHost();
            } catch (Exception e) {
                Log.e("WebFra", "Error: retrieve host exception occur !");
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static void deleteCookie() {
        // Blanks most of the keys written by addCookies. lon, lat and the first-start cookie are
        // not in the list, and the closing sync runs on every API level.
        CookieSyncManager.createInstance(BaseApp.getContext());
        removeOneCookie("global");
        removeOneCookie("hybrid");

        removeOneCookie("isCheck");
        removeOneCookie("isGPS");

        removeOneCookie("isLogin");
        removeOneCookie("token");
        removeOneCookie("validate");
        removeOneCookie("memberId");
        removeOneCookie("cellPhone");
        removeOneCookie("username");

        removeOneCookie("tgs_uuid");
        removeOneCookie("tgs_session");

        removeOneCookie("cityId");
        removeOneCookie("cityName");

        removeOneCookie("JR");
        CookieSyncManager.getInstance().sync();
    }


    /**
     * 处理客户端修改的cookie。如用户名、信用信息
     */
    public static void handleCookieChange() {
        initDomain();
        Context context = BaseApp.getContext();
        CookieSyncManager.createInstance(context);

        CookieManager cookieManager = CookieManager.getInstance();
        // getCookie returns every cookie for the host as one string of name=value pairs joined by
        // semicolons, such as username=abc%20d; validate=2.
        String CookieStr = cookieManager.getCookie(domain);

        Debug.trace("WebFra", "handle Cookie Change");

        if (EmptyUtils.isBlank(CookieStr)) {
            return;
        }

        String[] cookieValues = CookieStr.split(";");
        if (cookieValues == null || cookieValues.length <= 0) {
            return;
        }
        Member user = BaseApp.getUser_2();
        if (user == null) {
            return;
        }
        boolean isChanged = false;
        for (int i = 0; i < cookieValues.length; i++) {
            // Each pair is split at =. Only the text between the first and second = is kept as the
            // value, and a missing value counts as empty.
            String[] keyPair = cookieValues[i].split("=");
            String key = keyPair[0].trim();
            String value = keyPair.length > 1 ? keyPair[1] : "";
            value = value.trim();

            if ("username".equals(key)) {
                String nickName = user.getNickname();
                if (!value.equals(nickName)) {
                    Debug.trace("WebFra", "!! Cellphone change from: " + user.getCellphone() + " to:" + value);
                    // The stored nickname becomes the decoded cookie value, which is the form
                    // addCookies encoded it from.
                    user.setNickname(URLDecoder.decode(value));
                    isChanged = true;
                }
            } else if ("validate".equals(key)) {
                int tmpVal;
                try {
                    // A validate value that is empty or not an integer counts as 0, so a stored
                    // validate of 2 and a cookie validate=x leave the member at 0.
                    tmpVal = Integer.parseInt(value);
                } catch (Exception e) {
                    tmpVal = 0;
                }
                if (tmpVal != user.getValidate()) {
                    Debug.trace("WebFra", "!! validate change from: " + user.getValidate() + " to:" + tmpVal);
                    user.setValidate(tmpVal);
                    isChanged = true;
                }
            }
        }

        // The member is saved once, after the loop, and only when a username or validate value
        // changed.
        if (isChanged) {//需要更新到数据库
            UserDao.save(context, user);
        }
    }


}
