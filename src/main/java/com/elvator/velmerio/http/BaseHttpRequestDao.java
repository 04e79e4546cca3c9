/*
 * Shared helpers for the request classes in this package. verification stamps a client with
 * version and key headers, and setCookie gives it a single token cookie scoped to the configured
 * host. MyAsyncHttpResponseHandler turns a response body into a typed object and passes it to an
 * HttpResponseInterface. Subclasses create a fresh client per call, build a handler, call
 * verification (and setCookie when they have a token), then send. When caching is on, good
 * responses are saved per URL through HttpJsonDao and replayed when parsing or the request fails.
 */
package com.elvator.velmerio.http;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.db.model.HttpJsonModel;
import com.elvator.velmerio.json.BaseJson;
import com.elvator.velmerio.json.ControlGroupVo;
import com.elvator.velmerio.storage.HttpJsonDao;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.MD5Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;

public class BaseHttpRequestDao {

    /**
     * Adds four headers. version is the app's versionName behind a fixed prefix, and key is the
     * MD5 of version plus a fixed suffix. A null context returns at once and leaves the client
     * without headers. If the package lookup or the hashing throws, the exception is only printed
     * and none of the headers are added.
     */
    static void verification(final Context context, final AsyncHttpClient mClient) {
        if (context == null) {
            return;
        }
        try {
            String currentVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String version = "tgou_Android_V" + currentVersionName;
            String key = MD5Utils.MD5Encode(version + "miyue");
            mClient.addHeader("version", version);
            mClient.addHeader("key", key);
            mClient.addHeader("mid_global", "android");

            mClient.addHeader("mid_version", "1");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the app's persistent cookie store, so any cookie saved by earlier requests is
     * dropped. It then installs that store on the client with only the token cookie in it.
     */
    static void setCookie(Context context, String token, AsyncHttpClient mClient) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);

        BasicClientCookie newCookie = new BasicClientCookie("token", token);

        String host = UrlUtils.getDomainHost();

        // Keeps only the part before the first slash, so the cookie domain is a bare host; for
        // example, a.b/api becomes a.b.
        if (host.contains("/")) {
            host = host.substring(0, host.indexOf("/"));
        }
        newCookie.setDomain(host);
        newCookie.setPath("/");
        myCookieStore.clear();
        myCookieStore.addCookie(newCookie);
        mClient.setCookieStore(myCookieStore);
    }

    /**
     * Parses a body into an instance of clazz and reports it to the callback under
     * httpRequestCode.
     */
    static class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

        private Context context;
        private HttpResponseInterface httpResponseInterface;
        private Class clazz;
        private String url;
        private int httpRequestCode;
        /**
         * When true, each successful parse is saved under url, and the saved body is used when a
         * later body can't be parsed or the request fails.
         */
        private boolean isCache;

        public MyAsyncHttpResponseHandler(Context context, String url, Class clazz, int httpRequestCode, HttpResponseInterface httpResponseInterface) {
            this(context, url, clazz, httpRequestCode, httpResponseInterface, false);
        }

        public MyAsyncHttpResponseHandler(Context context, String url, Class clazz, int httpRequestCode, HttpResponseInterface httpResponseInterface, boolean isCache) {
            this.context = context;
            this.clazz = clazz;
            this.httpRequestCode = httpRequestCode;
            this.httpResponseInterface = httpResponseInterface;
            this.isCache = isCache;
            this.url = url;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Debug.info("http onSuccess", url + "\r\n" + new String(responseBody));
            // With a null context the body is logged and dropped, and neither callback runs.
            if (context == null) {
                return;
            }

            Object vo = null;

            try {
                // ControlGroupVo is matched by class name and built with its own parser, while any
                // other type goes through fastjson. A parse exception is only logged and leaves vo
                // null, so the cache path or the failure path below handles it.
                if (ControlGroupVo.class.getName().equals(clazz.getName())) {
                    vo = ControlGroupVo.getControlGroupVoFromJson(new String(responseBody));
                } else {
                    vo = JSON.parseObject(new String(responseBody), clazz);
                }
            } catch (Exception e) {
                Debug.error("http", "json parse", e);
            }

            // Only bodies whose parsed result has success set are saved, so the stored copy is the
            // latest successful one.
            if (isCache && vo != null && ((BaseJson) vo).success) {
                HttpJsonModel httpJsonModel = new HttpJsonModel();
                httpJsonModel.setUrl(url);
                httpJsonModel.setJson(new String(responseBody));
                HttpJsonDao.save(context, httpJsonModel);
            }
            // 解析失败时使用缓存数据
            if (isCache && vo == null) {
                HttpJsonModel model = HttpJsonDao.get(context, url);
                if (model != null) {

                    if (ControlGroupVo.class.getName().equals(clazz.getName())) {
                        vo = ControlGroupVo.getControlGroupVoFromJson(model.getJson());
                    } else {
                        vo = JSON.parseObject(model.getJson(), clazz);
                    }
                }
            }

            // A result taken from the cache also goes to onHttpSuccess, so callers can't tell
            // stale data from fresh.
            if (httpResponseInterface != null) {
                if (vo != null) {
                    httpResponseInterface.onHttpSuccess(httpRequestCode, vo);
                } else {
                    httpResponseInterface.onHttpFailure(httpRequestCode, new Throwable("http fiale : content is error"));
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // If caching is on, the saved body for url is parsed and delivered as a success.
            // Otherwise, or if nothing was saved, onHttpFailure gets a generic error instead of
            // this throwable.
            Log.e("http faile", url + "\r\n", error);
            Object o = null;
            if (isCache) {
                HttpJsonModel model = HttpJsonDao.get(context, url);
                if (model != null) {
                    if (ControlGroupVo.class.getName().equals(clazz.getName())) {
                        o = ControlGroupVo.getControlGroupVoFromJson(model.getJson());
                    } else {
                        o = JSON.parseObject(model.getJson(), clazz);
                    }
                }
            }
            if (httpResponseInterface != null) {
                if (o != null) {
                    httpResponseInterface.onHttpSuccess(httpRequestCode, o);
                } else {
                    httpResponseInterface.onHttpFailure(httpRequestCode, new Throwable("http fiale : content is error"));
                }
            }
        }
    }


    /**
     * httpRequestCode echoes the code given to the handler, so one listener can tell several
     * requests apart.
     */
    public interface HttpResponseInterface {

        // 请求成功，并返回解析后的数据
        public void onHttpSuccess(int httpRequestCode, Object vo);

        // 请求失败或数据无效，含异常信息
        public void onHttpFailure(int httpRequestCode, Throwable error);

    }

}
