/*
 * Holds the int codes that name each HTTP request. A code is handed to MyAsyncHttpResponseHandler
 * together with the expected result type, as getStatisUrlToScp and StoreHttpDao.getStores do, and
 * the HttpResponseInterface callbacks onHttpSuccess and onHttpFailure take an int requestCode, so
 * one callback object can serve several requests.
 */
package com.elvator.velmerio.http;

public class RequestCode {

    /**
     * Values follow loose numeric ranges rather than declaration order; for example 4000 is
     * declared among the 1000s and 8001 before 8000.
     */
    public static final int HTTP_REQUESTCODE_CITY_LOCATION = 1000;
    public static final int HTTP_REQUESTCODE_HOT_CITY = 1001;
    /**
     * Used by PvStatisDao.getStatisUrlToScp for fetching the page-path to scp map, whose result is
     * requested as a String.
     */
    public static final int HTTP_REQUESTCODE_STATIS_URL_TO_SCP = 1002;

    public static final int HTTP_REQUESTCODE_STARTUP_ADV = 4000;
    //获取首页广告和BANNERS
    public static final int HTTP_REQUESTCODE_INDEX_BANNERS = 2000;
    //轮播广告
    public static final int HTTP_REQUESTCODE_MAEMARKET = 2001;

    public static final int HTTP_REQUESTCODE_INDEX_NEW_ADS = 2002;
    //o2o广告活动验证
    public static final int HTTP_REQUESTCODE_O2OACTIVITY_VALIDATE = 2005;

    public static final int HTTP_REQUESTCODE_LOGIN = 3000;
    public static final int HTTP_REQUESTCODE_SEND_CODE = 3001;
    public static final int HTTP_REQUESTCODE_REGISTER = 3002;
    public static final int HTTP_REQUESTCODE_SEND_AUTH_CODE = 3003;
    public static final int HTTP_REQUESTCODE_FORGET_PASSWORD = 3004;
    public static final int HTTP_REQUESTCODE_REFRESH_TOKEN = 3005;
    public static final int HTTP_REQUESTCODE_SEND_VOICE_CODE = 3006;
    public static final int HTTP_REQUESTCODE_SEND_VOICE_AUTH_CODE = 3007;
    public static final int HTTP_REQUESTCODE_UPLOAD_HEAD_PHOTO = 3008;
    public static final int HTTP_REQUESTCODE_GET_VOICE_AUTH_CODE = 3008;
    public static final int HTTP_REQUESTCODE_GET_MSG_AUTH_CODE = 3009;
    public static final int HTTP_REQUESTCODE_QUICK_LOGIN_CODE = 3010;

    /**
     * Used by StoreHttpDao.getStores, which requests the result as StoreListVo.
     */
    public static final int HTTP_REQUESTCODE_STORE_LIST = 8001;

    public static final int HTTP_REQUESTCODE_WEIXIN_PAY = 8000;
    
    public static final int HTTP_REQUESTCODE_PRICE_DOWN_LIST = 8002;//价格走势
    public static final int HTTP_REQUESTCODE_PRICE_DOWN_MORE = 8003;//更多价格下跌商品

    public static final int HTTP_REQUESTCODE_OVERSEAS_MY_RECOMMEND = 8003;

    public static final int HTTP_REQUESTCODE_MSG_CONFIG = 8004;
    public static final int HTTP_REQUESTCODE_COUPON_MSG_LIST = 8005;
    public static final int HTTP_REQUESTCODE_COUPON_MSG_LIST_MORE = 8006;
    public static final int HTTP_REQUESTCODE_PROMOTIONS_LIST = 8007;
    public static final int HTTP_REQUESTCODE_PROMOTIONS_LIST_MORE = 8008;
    public static final int HTTP_REQUESTCODE_UPDATE_MSG_CONFIG = 8009;//更新关闭打开消息界面
    public static final int HTTP_REQUESTCODE_DELETE_ALL_MESSAGE = 8010;
    public static final int HTTP_REQUESTCODE_DELETE_SINGLE_MESSAGE = 8011;

    public static final int HTTP_REQUESTCODE_TGWIDGETGROUP_TAB = 8888;
    public static final int HTTP_REQUESTCODE_TGWIDGETGROUP_DATA = 8889;

    public static final int HTTP_REQUESTCODE_FTP_CONFIG = 8890;


    public static final int HTTP_REQUESTCODE_FITTINGROOM_LIST = 6000;
    public static final int HTTP_REQUESTCODE_FITTINGROOM_LIST_MORE = 6001;
    public static final int HTTP_REQUESTCODE_FITTINGROOM_QUERY_SKU = 6002;
    public static final int HTTP_REQUESTCODE_FITTINGROOM_BINDING = 6003;
    public static final int HTTP_REQUESTCODE_FITTINGROOM_PREORDER = 6004;
    public static final int HTTP_REQUESTCODE_FITTINGROOM_DELETE = 6005;


    //短链标签接口
    public static final int HTTP_REQUESTCODE_QUERY_TOP_TOPICS = 9000;
    public static final int HTTP_REQUESTCODE_QUERY_LABEL = 9001;

    /**
     * These two lie above every other range here, with 40002 declared before 40001.
     */
    public static final int HTTP_REQUESTCODE_FITTING_POPUP = 40002;
    public static final int HTTP_REQUESTCODE_POPUP = 40001;

    public static final int HTTP_REQUESTCODE_QUERY_STORE = 7001;
    public static final int HTTP_REQUESTCODE_GET_SHOW_COUNT = 7002;
    public static final int HTTP_REQUESTCODE_AAD_SHOW = 7000;

}
