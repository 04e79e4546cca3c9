/*
 * Collects shared constants: JavaScript expressions the app evaluates in its web pages, handler
 * message codes, preference and config key names, activity request and result codes, notification
 * ids and the indexes of the main tabs. Numbers repeat across groups. For example, 0x100 is at
 * once a select-city result code, a push handler code and a notification id, so a value only has
 * meaning inside the handler or callback of its own group.
 */
package com.elvator.velmerio.common;

public class Constants {
    /**
     * Each of these strings is a complete JavaScript call that can be passed to a WebView for
     * evaluation, and it only works if the loaded page defines the App function it names.
     */
    public static final String SEARCH_EVENT = "window.App.searchEvent()";
    public static final String HIDE_NEW_PUSH_POINT = "window.App.hideMsgRedPoint()";
    public static final String SHOW_NEW_PUSH_POINT = "window.App.showMsgRedPoint()";
    public static final String SHOW_HEADER_MENU_JS = "window.App.headerMenuEvent()";
    public static final String HIDE_HEADER_STORE_EVENT_JS = "App.headStoreEvent()";
    public static final String HIDE_HEADER_MENU_JS = "App.hideHeaderMenu()";
    public static final String HIDE_HEADER_TOGGLE_DROPLIST_EVENT_JS = "App.toggleDropList()";
    public static final String TRACKPAGE = "window.App.tgTrackPage()";
    /**
     * Unlike the strings around it, this one has no parentheses, so a caller must append an
     * argument list to turn it into a call.
     */
    public static final String UPDATE_URL_PARAMS = "window.App.updateUrlParams";
    public static final String TO_NATIVE_SHI_YI_PAI_ZHAO = "SHIYIPAIZHAO";//看测体验
    public static final String FITTING_SHOW_INTERET_EDIT="window.App.changeState()";

    public static final String QREVENT = "QR_event";
    public static final String FIRST_START_APP_TIME = "first_time";
    public static final int MSG_CODE_SHOW_FIRST_TAB = 0;
    public static final int MSG_CODE_SHOW_FIRST_TAB_AT_ONCE = 1;
    public static final int MSG_CODE_SHOW_FIRST_TAB_CHANGE_CITY_REFRESH = 2;
    public static final int MSG_CODE_USER_LOGINED = 3;
    public static final int MSG_CODE_SET_CURRENT_PAGE = 4;
    public static final int MSG_CODE_REFRESH_FRA = 5;
    public static final int MSG_CODE_CHANGE_CITY_REFRESH = 6;
    public static final int MSG_CODE_USER_LOGOUT = 7;
    public static final int MSG_ADD_SHOW_SUCCESS = 10;

    public static final String UPYUN_FTP_CONFIG_PATH = "/tgouApp/config/AppConfig.json";

    public static final String FTP_URL = "ftpUrl";
    public static final String FTP_USER = "ftpUser";
    public static final String FTP_PASSWORD = "ftpPassword";

    public static final String DEFAULT_WXSHARE_IMAGE_URL =
            "http://cdn.example/img/logo.png";

    public static final int RESPONSE_CODE_SELECT_CITY = 0x100;
    public static final int RESPONSE_CODE_QR = 0x101;

    /**
     * Login and register both use the code 8, so a result check against either constant matches
     * both.
     */
    public static final int RESPONSE_LOGIN = 8;  //登录
    public static final int RESPONSE_RIGESTER = 8;  //注册

    public static final String DOMAIN_HOST = "domain_host";
    public static final String STATISTICS_HOST = "statistics host";
    public static final String ITEM_HOST = "item_host";
    public static final String MIDWAY_HOST = "midway_host";
    public static final String ORDER_HOST = "order_host";
    public static final String MEMBER_HOST = "member_host";
    public static final String COUPON_HOST = "coupon_host";
    public static final String SHOW_HOST = "show_host";
    public static final String IMSERV_HOST = "imserv_host";
    public static final String IMAGE_HOST = "image host";
    public static final String BASE_HOST = "base_host";
    public static final String HOST = "host";
    public static final String ANDROID = "android";

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000. Because the type is long,
     * products such as thirty days (2,592,000,000) stay out of int overflow.
     */
    public static final long DAY_TIME = 86400000;


    //增加type的key
    public static final String KEY_JR = "JR";

    public static final int HOME_HANDLE_ID_NEW_ORDER = 0x200;

    /**
     * Message.what codes for push and page events: 0x100 to 0x104 are the push and cancel cases,
     * and 0x200 and 0x201 are the page cases.
     */
    public static final int HANDLER_WHAT_NEW_DOWN_PRICE_PUSH = 0x100;
    public static final int HANDLER_WHAT_NEW_COUPON_PUSH = 0x101;
    public static final int HANDLER_WHAT_NEW_ACTIVITY_PUSH = 0x102;
    public static final int HANDLER_CANCEL_MSG = 0x103;
    public static final int HANDLER_WHAT_PAGE_OVER = 0x200;
    public static final int HANDLER_WHAT_TRY_PAGE_OVER = 0x201;
    public static final int HANDLER_WHAT_NEW_FITTING_PUSH = 0x104;//看测提醒

    /**
     * From NOTICE_ID_CUT_DOWN onward the ids step by 0x1000, which is 4096, so each notification
     * kind keeps a distinct id.
     */
    public static final int NOTICE_ID_NEW_ORDER = 0x100;
    public static final int NOTICE_ID_IM_MSG = 0x300;
    public static final int NOTICE_ID_CUT_DOWN = 0x1000;
    public static final int NOTICE_ID_COUPON = 0x2000;
    public static final int NOTICE_ID_ACTIVITY = 0x3000;
    public static final int NOTICE_ID_FITTING = 0x4000;//看测
    public static final int NOTICE_ID_OTHERS = 0x5000;





    /**
     * 各个tab对应的下标
     */
    public static final int MAIN_TAB_HOME_INDEX = 0;
    /**
     * Indexes 0 to 4 cover the five main tabs.
     */
    public static final int MAIN_TAB_STORE_INDEX = 1;
    public static final int MAIN_TAB_FITTINGSHOW_INDEX = 2;//看测放到第三个
    public static final int MAIN_TAB_YOUHUI_INDEX = 3;
    public static final int MAIN_TAB_MINE_INDEX = 4;

}
