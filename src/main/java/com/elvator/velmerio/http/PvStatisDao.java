/*
 * Builds and sends page-view statistics, and keeps the click-tracking codes (scp) that go with
 * them. sendStatistics turns a page code into a page URL through getStatistics. PVStatisticsParam
 * then fills device, time, user, city, location, session and page fields, and an async GET goes to
 * the statistics URL. Click codes are Scp objects: wrapScp builds one from ordered parts plus a
 * random suffix, registScp stores it per class, and findScp hands it out once and removes it. A
 * server map from page path to scp arrays is fetched by getStatisUrlToScp and held in static
 * fields, which getScpByUrlFromMap reads and which stay null until that request succeeds.
 */
package com.elvator.velmerio.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.common.AppFirstTime;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.common.StatisticsUrlUtils;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.storage.Cookie;
import com.elvator.velmerio.storage.HotCity;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.SysUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;

/**
 * PV统计接口。
 */
public class PvStatisDao extends BaseHttpRequestDao {

    private static final String TAG = "PvStatisDao";

    /**
     * 统计入口
     */
    private static RequestHandle statisUrlToScpHandle = null;
    /**
     * url统计值map
     */
    private static JSONObject statisUrlToScpMap = null;

    /**
     * Minimum number of parts wrapScp needs (site, page, zone); with exactly this many the index
     * defaults to "01", and a fifth part becomes bk.
     */
    private static final int SCPCOUNT = 3;

    /**
     * %s takes the current time in milliseconds, so each fetch of the url-to-scp map uses a
     * distinct URL.
     */
    private static final String URL_STATIS_URL_TO_SCP = "setting/currentPageCode.json?t=%s";

    /**
     * 统计key code
     */
    public static final int SHOUYE = 0, DENGLU = 1, ZHUCE = 2, WANGJIMIMA = 3, QIEHUANCHENGSHI = 4,
            MYROOM = 5, SCAN = 6, BINDPRODUCT = 7, BINDFAILED = 8, BINDSUCCESS = 9, STORE = 17,
            MY = 18, MORE = 19, MESSAGE = 20, MSG_CUTDOWN = 21,MSG_PROMOTIONS = 22, MSG_COUPON = 23,
            PUSH_SETTINGS = 24;

    /**
     * No case in getStatistics maps this code, so it yields a null page URL and PV parameters
     * built for it stop after the common fields.
     */
    public static final int WEB_GENERAL = 25;
    public static final int FABUSHIYIXIU = 32;
    public static final int CORSSBORDER = 33;//跨境
    public static final int CROSSBORDERSEARCH = 34; //跨境 搜索
    public static final int GLOBALFOODIE = 35; //全球吃货
    public static final int GLOBALFOODIESEARCH = 36; //全球吃货 搜索
    public static final int CONVERSATION = 37;//咨询客服


    /**
     * Steps every statistics request shares; StatisticsParam.build runs them in the order uu, t,
     * gl, mi, and subclasses add their own steps afterwards.
     */
    public interface IParamBuilder {
        /**
         * 全球唯一设备标示。
         */
        void buildUu();

        /**
         * 统计时间（毫秒）。
         */
        void buildT();

        /**
         * 标记全局的统计。
         */
        void buildGlobal();

        /**
         * 用户member id字段
         */
        void buildMi();

    }

    /**
     * 根据统计code获取页面url。
     */
    private static String getStatistics(int requestCode) {
        // Stays null for any code without a case below (for example 10 to 16, 25, or 26 to 31),
        // which buildOr turns into an exception.
        String url = null;

        switch (requestCode) {
            case SHOUYE:
                url = UrlUtils.getUrl("host", "index.html");
                break;

            case DENGLU:
                url = UrlUtils.getUrl("host", "login/login.html");
                break;
            case ZHUCE:
                url = UrlUtils.getUrl("host", "login/register.html");
                break;
            case WANGJIMIMA:
                url = UrlUtils.getUrl("host", "login/findPassword.html");
                break;
            case QIEHUANCHENGSHI:
                url = UrlUtils.getUrl("host", "index/selectCity.html");
                break;
            case MYROOM:
                url = UrlUtils.getUrl("host", "fitting/myRoom.html");
                break;
            case SCAN:
                url = UrlUtils.getUrl("host", "fitting/scan.html");
                break;
            case BINDPRODUCT:
                url = UrlUtils.getUrl("host", "fitting/bindProduct.html");
                break;
            case BINDFAILED:
                url = UrlUtils.getUrl("host", "fitting/bindFailed.html");
                break;
            case BINDSUCCESS:
                url = UrlUtils.getUrl("host", "fitting/bindSuccess.html");
                break;
            case STORE:
                url = UrlUtils.getUrl("host", "index/selectShop.html");
                break;
            case MY:
                url = UrlUtils.getUrl("host", "mine/index.html");
                break;
            case MORE:
                url = UrlUtils.getUrl("host", "mine/more.html");
                break;
            case MESSAGE:
                url = UrlUtils.getUrl("host", "mine/message/index.html");
                break;

            case MSG_CUTDOWN:
                url = UrlUtils.getUrl("host", "mine/discountNotice.html");
                break;
            case MSG_PROMOTIONS:
                url = UrlUtils.getUrl("host", "mine/message/activity.html");
                break;
            case MSG_COUPON:
                url = UrlUtils.getUrl("host", "mine/message/coupon.html");
                break;

            case PUSH_SETTINGS:
                url = UrlUtils.getUrl("host", "mine/message/setting.html");
                break;
            case CONVERSATION:
                url = UrlUtils.getUrl("host", "/mine/message/conversation.html");
                break;


            case FABUSHIYIXIU:
                url = UrlUtils.getUrl("host",  "fittingShow/fabushiyixiu.html");
                break;

            case CORSSBORDER:
                url = UrlUtils.getUrl("host",  "overseas/index.html");
                break;
            case CROSSBORDERSEARCH:
                url = UrlUtils.getUrl("host",  "overseas/search.html");
                break;
            case GLOBALFOODIE:
                url = UrlUtils.getUrl("host",  "farm/index.html");
                break;
            case GLOBALFOODIESEARCH:
                url = UrlUtils.getUrl("host",  "farm/search.html");
                break;

            default:
                break;
        }

        return url;
    }

    /**
     * pv统计，页面参数。
     */
    public static class PV {
        /**
         * 页面id
         */
        private String page;

        /**
         * page is sent as the "page" field only when this PV is the first extra argument given to
         * PVStatisticsParam.
         */
        public PV(String page) {
            this.page = page;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

    }

    /**
     * 统计参数组装。
     */
    protected static class StatisticsParam implements IParamBuilder {

        protected Context context;
        protected Class clazz;
        protected RequestParams params;

        public StatisticsParam(Context context,
                               Class clazz,
                               RequestParams params) {
            this.context = context;
            this.clazz = clazz;
            this.params = params;
        }

        /**
         * Each step puts into the same RequestParams object the caller later sends, so the fields
         * accumulate in this order.
         */
        public void build() {
            buildUu();
            buildT();
            buildGlobal();
            buildMi();
        }


        @Override
        public void buildUu() {
            String uu = SysUtils.getDeviceid(context);
            params.put("uu", uu);
        }


        /**
         * 标记为全局标示。
         */
        @Override
        public void buildGlobal() {
            // Constant marker "android" under "gl", the same on every request from this client.
            String gl = "android";
            params.put("gl", gl);
        }



        @Override
        public void buildT() {
            // Client time in milliseconds since the epoch, so each request carries its own send
            // time.
            params.put("t", System.currentTimeMillis());
        }

        @Override
        public void buildMi() {
            Member member = UserDao.get(context);
            // Users with no stored member send no "mi" field at all, rather than an empty one.
            if (member != null) {
                Long mi = member.getId();
                params.put("mi", mi);
            }
        }
    }

    /**
     * pv统计。
     */
    protected static class PVStatisticsParam
            extends StatisticsParam {

        private Object[] args;
        private int urlCode;

        private PVStatisticsParam(Context context, Class clazz, RequestParams params) {
            super(context, clazz, params);
        }

        public PVStatisticsParam(Context context, Class clazz,
                                 int urlCode, RequestParams params,
                                 Object... args) {
            super(context, clazz, params);

            // urlCode picks the page URL in buildOr; args are read only by buildPage.
            this.urlCode = urlCode;
            this.args = args;
        }

        @Override
        public void build() {
            // Any exception stops the remaining steps but keeps fields already put. For example,
            // an urlCode with no URL makes buildOr throw, so only uu, t, gl and mi (if a member
            // exists) are sent.
            try {
                super.build();
                buildOr();
                buildCi();
                buildLon();
                buildLat();
                buildSn();
                buildPage();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void buildOr() throws Exception {
            String or = getStatistics(urlCode);

            // A missing page URL aborts the PV-specific steps through build's catch instead of
            // sending an empty "or".
            if (or == null) {
                throw new Exception("failed to find url !");
            }

            if (!or.startsWith("http://") && !or.startsWith("https://")) {
                or = "http://" + or;
            }

            params.put("or", or);
        }

        public void buildCi() {
            Long ci = HotCity.getSelectCity(context).getId();

            params.put("ci", ci);
        }

        public void buildLon() {
            float flon = Preference.getFloat("longitude");
            // Goes through Float.toString so the decimal keeps the float's short form: 0.1f gives
            // 0.1, while new BigDecimal(0.1f) would give 0.100000001490116119384765625.
            BigDecimal lon = new BigDecimal(Float.toString(flon));
            params.put("lon", lon);
        }

        public void buildLat() {
            float flat = Preference.getFloat("latitude");
            // Same Float.toString conversion as buildLon, for the same reason.
            BigDecimal lat = new BigDecimal(Float.toString(flat));
            params.put("lat", lat);
        }

        public void buildSn() {
            Cookie cookie =  UserDao.getCookie(context);
            // If getCookie returns null, the NullPointerException is caught by build and "page" is
            // not added either.
            String sn = cookie.getTgs_session();
            params.put("sn", sn);
        }


        public void buildPage() {
            // sendStatistics passes its pv as the single extra argument, so a null pv gives
            // args[0] == null, the instanceof test fails and no "page" is sent.
            if (args != null && args.length > 0 && args[0] instanceof PV) {
                params.put("page", ((PV) args[0]).getPage());
            }
        }

    }


    /**
     * 将发送点击统计参数封装。
     */
    protected static class ClickStatisticsParam
            extends StatisticsParam {

        private Scp scp;
        private Object[] args;

        private ClickStatisticsParam(Context context, Class clazz, RequestParams params) {
            super(context, clazz, params);
        }

        public ClickStatisticsParam(Context context,
                                    Scp scp,
                                    RequestParams srcParms,
                                    Object... args) {
            // Click params carry no class, so findScp(clazz) gets null and returns null; only the
            // Scp passed here can add "scp" and "bk".
            super(context, (Class) null, srcParms);
            this.scp = scp;
            this.args = args;
        }

        public void build() {
            try {
                // Same catch-all as the PV builder: an exception skips the later click steps but
                // keeps the fields already put.
                super.build();

                buildScp();
                buildBk();

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void buildScp() {
            // Falls back to the Scp registered for clazz only when none was passed in.
            Scp tscp = this.scp == null ?
                    findScp(clazz) : this.scp;
            if (tscp != null) {
                params.put("scp", tscp);
            }
        }

        public void buildBk() {
            Scp tscp = this.scp == null ?
                    findScp(clazz) : this.scp;
            // bk is optional: it is set only by wrapScp's fifth part or setBk, and an empty value
            // is not sent.
            if (tscp != null
                    && !TextUtils.isEmpty(tscp.getBk())) {
                params.put("bk", tscp.getBk());
            }
        }

    }

    /**
     * 点击统计scp参数。
     */
    public static class Scp {

        /**
         * Joins the five scp parts in toString.
         */
        private static final String scpSeparator = ".";

        private String site;
        private String page;
        private String zone;
        private String index;
        private String bk;
        private String literal;
        /**
         * Random suffix from wrapScp, appended last so two codes with the same parts still differ.
         */
        private String rand;

        public String getRand() {
            return rand;
        }

        public void setRand(String rand) {
            this.rand = rand;
        }

        public String getLiteral() {
            return literal;
        }

        public void setLiteral(String literal) {
            this.literal = literal;
        }

        public String getSite() {
            return site;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public String getZone() {
            return zone;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public String getBk() {
            return bk;
        }

        public void setBk(String bk) {
            this.bk = bk;
        }

        @Override
        public String toString() {
            String scp = null;
            // A non-empty literal, such as a value taken from a URL's scp parameter, is returned
            // unchanged. Otherwise the parts are joined, e.g. site "a", page "b", zone "c", index
            // "01", rand "k3x9q" give "a.b.c.01.k3x9q"; null parts are appended as the text
            // "null".
            if (TextUtils.isEmpty(this.literal)) {
                StringBuilder build = new StringBuilder();

                build.append(getSite())
                        .append(scpSeparator)
                        .append(getPage())
                        .append(scpSeparator)
                        .append(getZone())
                        .append(scpSeparator)
                        .append(getIndex())
                        .append(scpSeparator)
                        .append(getRand());

                scp = build.toString();
            }
            else {
                scp = this.literal;
            }
            return scp;
        }

        public String toJsonString() {
            // Wraps toString in a one-field object, e.g. {"scp":"a.b.c.01.k3x9q"}.
            JSONObject obj = new JSONObject();
            obj.put("scp", toString());
            return obj.toJSONString();
        }
    }

    /**
     * 取得url点击map的接口。
     */
    public static RequestHandle getStatisUrlToScp(
            final Context context,
            boolean isForce
    ) {

        // A forced fetch drops any pending request and the cached map, so the code below always
        // starts a new request.
        if (isForce) {
            if (statisUrlToScpHandle != null) {
                statisUrlToScpHandle.cancel(true);
                statisUrlToScpHandle = null;
            }

            statisUrlToScpMap = null;
        }
        else {
            // Without force, a loaded map means no fetch; the returned handle is the one that
            // loaded it and may already be finished.
            if (
                    statisUrlToScpMap != null
                            && statisUrlToScpMap.size() > 0
                    ) {
                return statisUrlToScpHandle;
            }
        }

        // An unfinished, uncancelled request is reused instead of starting a second one.
        if (statisUrlToScpHandle != null
                && !statisUrlToScpHandle.isCancelled()
                && !statisUrlToScpHandle.isFinished()) {
            return statisUrlToScpHandle;
        }
        else {
            AsyncHttpClient mClient = new AsyncHttpClient();
            // The time placed into the path makes each request URL distinct.
            String url = UrlUtils.getUrl("host",
                    String.format(URL_STATIS_URL_TO_SCP, System.currentTimeMillis()));
            MyAsyncHttpResponseHandler mHandler = new MyAsyncHttpResponseHandler(
                    context, url, String.class, RequestCode.HTTP_REQUESTCODE_STATIS_URL_TO_SCP,
                    new HttpResponseInterface() {

                        @Override
                        public void onHttpSuccess(int requestCode, Object result) {
                            // Only a String result is parsed; the parsed object replaces the
                            // static map that getScpByUrlFromMap reads.
                            if (result instanceof String) {
                                statisUrlToScpMap = JSON.parseObject(result.toString());
                            }
                        }

                        @Override
                        public void onHttpFailure(int requestCode, Throwable error) {

                        }
                    }, false
            );

            verification(context, mClient);
            // The handle is stored so later calls can detect or cancel this request.
            return statisUrlToScpHandle = mClient.get(context, url, mHandler);
        }
    }

    /**
     * 通过url直接取点击统计值。
     */
    public static JSONArray getScpByUrlFromMap(String url) {
        JSONArray scps = null;

        // Returns null when url is empty, when UrlUtils.isVelmerio rejects it, or when the map is
        // not loaded yet.
        if (!TextUtils.isEmpty(url)
                && UrlUtils.isVelmerio(url)
                && statisUrlToScpMap != null
                && statisUrlToScpMap.size() > 0) {

            // The map is keyed by URL path only, so host and query are ignored: a URL ending in
            // /mine/more.html?x=1 looks up "/mine/more.html".
            Uri u = Uri.parse(url);
            if (u != null) {
                String key = u.getPath();

                if (!TextUtils.isEmpty(key)) {
                    JSONObject obj = statisUrlToScpMap.getJSONObject(key);

                    if (obj != null) {
                        // The scp list sits under the field "key" of the path's entry; a path with
                        // no entry gives null.
                        scps = obj.getJSONArray("key");
                    }
                }
            }
        }

        return scps;
    }

    /**
     * 从url的参数中获取scp。
     */
    public static Scp getScpFromUrl(String url) {
        Scp scp = null;

        // Only the first "scp" query parameter is used, and its value becomes the literal, so
        // toString returns it unchanged; a URL with no scp parameter gives null.
        if (!TextUtils.isEmpty(url)) {
            Set<Map.Entry<String, String>> entrys =
                    UrlUtils.getQueryParts(url).entrySet();

            for (Map.Entry<String, String> entry : entrys) {
                if ("scp".equals(entry.getKey())) {
                    scp = new Scp();
                    scp.setLiteral(entry.getValue());
                    break;
                }
            }
        }

        return scp;
    }


    /**
     * 发送pv统计。
     */
    public static RequestHandle sendStatistics(
            Context context,
            Class itemClass,
            String url,
            final int urlCode,
            RequestParams params,
            final HttpResponseInterface httpResponseInterface
    ) {

        // Delegates with a null PV, so no "page" field is added when the params are built there.
        return sendStatistics(context, itemClass, url, urlCode, null, params, httpResponseInterface);
    }


    /**
     * 发送pv统计，参数为空时自动组装pv统计参数。
     */
    public static RequestHandle sendStatistics(
            Context context,
            Class itemClass,
            String url,
            final int urlCode,
            PV pv,
            RequestParams srcParams,
            final HttpResponseInterface httpResponseInterface
    ) {
        AsyncHttpClient mClient = new AsyncHttpClient();

        // Requests go to the statistics service URL, not to the page URL chosen through urlCode.
        String serviceUrl = StatisticsUrlUtils.getStatisticsUrl();

        //组织参数
        if (context == null) {
            // Falls back to the application context so the builders and the client get a non-null
            // context.
            context = BaseApp.getContext();
        }
        // Caller-supplied params are sent as they are; only a null srcParams gets the PV fields
        // built here.
        if (srcParams == null) {
            srcParams = new RequestParams();

            new PVStatisticsParam(context,
                    itemClass, urlCode, srcParams, pv).build();
        }

        Debug.trace(TAG, "begin send statistics:" + serviceUrl + ":" + srcParams.toString());
        verification(context, mClient);

        // Attaches the cookies from AppFirstTime to this client before the GET is issued.
        new AppFirstTime().setCookieForHttpRequest(context, mClient);
        return mClient.get(context, serviceUrl, srcParams, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (httpResponseInterface != null) {
                    // Success reports the urlCode with a null result; the response body is not
                    // parsed.
                    httpResponseInterface.onHttpSuccess(urlCode, null);
                }
                Debug.trace(TAG, "send statistics successfully");
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (httpResponseInterface != null) {
                    // The callback receives a new generic Throwable; the original error only
                    // reaches the trace log.
                    httpResponseInterface.onHttpFailure(urlCode,
                            new Throwable("http fiale : put statistics info failed"));
                }
                Debug.trace(TAG, "send statistics failed:" + throwable.toString());
            }
        });


    }


    /********************************************************
     * scp注册部分
     */
    private static final Map<Class, Scp> mScpMap =
            new ConcurrentHashMap<>();


    /**
     * Builds an Scp from ordered parts: fewer than three give null; three set index "01"; four
     * take the fourth as index; five or more also set bk from the fifth and ignore the rest. For
     * example ("a","b","c") gives a code such as "a.b.c.01.k3x9q", with a fresh five-character
     * suffix each call.
     */
    public static Scp wrapScp(String... scps) {
        Scp scp = null;

        if (scps.length >= SCPCOUNT) {
            scp = new Scp();

            scp.setSite(scps[0]);
            scp.setPage(scps[1]);
            scp.setZone(scps[2]);

            if (scps.length == SCPCOUNT) {
                scp.setIndex("01");
            } else {
                scp.setIndex(scps[3]);
            }

            if (scps.length >= SCPCOUNT + 2) {
                scp.setBk(scps[4]);
            }

            scp.setRand(getRandom(5));
        }

        return scp;
    }

    /**
     * 获得指定长度的随机字母数字串
     */
    private static String getRandom(int count) {
        StringBuilder rand = new StringBuilder("");

        Random random = new Random();

        for (int i = 0; i < count; i++) {
            // Each character is a lowercase letter or a digit with even odds; 97 is 'a', so
            // nextInt(26) + 97 spans 'a' to 'z'.
            if (random.nextInt(2) % 2 == 0) {
                char ch = (char) (random.nextInt(26) + 97);
                rand.append(ch);
            } else {
                rand.append(random.nextInt(10));
            }
        }
        return rand.toString();
    }

    /**
     * Stores the code for key, replacing any earlier one; parts that wrapScp rejects are ignored
     * and leave any earlier entry in place.
     */
    public static void registScp(Class key, String... scps) {
        Scp scp = wrapScp(scps);
        if (scp != null) {
            mScpMap.put(key, scp);
        }
    }

    /**
     * A null scp is ignored, so the earlier entry for key stays.
     */
    public static void registScp(Class key, Scp scp) {
        if (scp != null) {
            mScpMap.put(key, scp);
        }
    }

    /**
     * 一次有效。
     */
    public static Scp findScp(Class key) {
        Scp scp = null;

        // The null check matters because ConcurrentHashMap rejects null keys. remove makes each
        // registration usable once, so a second lookup returns null until registScp runs again.
        if (key != null) {
            scp = mScpMap.remove(key);
        }

        return scp;
    }

}
