/*
 * Shows the launch screen for two seconds, then opens the welcome pages, a downloaded startup ad,
 * or the main tabs. onCreate compares the stored version with the current one to decide first use.
 * It sends ad, popup and hot-city requests whose replies arrive in onHttpSuccess, and posts a
 * delayed task on mHandler that picks the next screen. The startup-ad reply fills mAdvImgPath and
 * mAdvClickUrl and starts the image download on TgThreadPool; the delayed task later reads those
 * fields and the adv_image_download_ok preference. Each routing path starts one activity and
 * finishes this one, and the back key is ignored meanwhile.
 */
package com.elvator.velmerio.act;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.elvator.velmerio.R;
import com.elvator.velmerio.common.AppFirstTime;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.common.TgThreadPool;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.CityHttpDao;
import com.elvator.velmerio.http.HomeHttpDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.json.GetHotCityListVo;
import com.elvator.velmerio.json.NewAdListVo;
import com.elvator.velmerio.storage.CityDao;
import com.elvator.velmerio.storage.Cookie;
import com.elvator.velmerio.storage.HotCity;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.utils.BitmapUtil;
import com.elvator.velmerio.utils.ChannelUtil;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.ImageUtil;
import com.elvator.velmerio.utils.PermissionUtil;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.utils.SysUtils;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * 闪屏页
 */
public class SplashAct extends Activity implements BaseHttpRequestDao.HttpResponseInterface {

    private static final int CHECK_STORAGE_PERMISSION_FOR_DOWNLOAD = 1;
    /**
     * Request code passed to the storage check in the delayed task, and matched in
     * onRequestPermissionsResult to either show the ad or go on to the main tabs.
     */
    private static final int CHECK_STORAGE_PERMISSION_FOR_SHOW = 2;
    /**
     * Click target of the first ad position in the startup-ad reply; it is handed to AdvAct.
     */
    private String mAdvClickUrl;
    /**
     * Starts as the ad image directory and then has the file name from the image URL appended, so
     * it names the file the download writes. It stays null until a startup-ad reply with a usable
     * image arrives.
     */
    private String mAdvImgPath;
    private ImageView mSplashIv;
    /**
     * Splash background decoded in onCreate and recycled in onDestroy.
     */
    private Bitmap mBitmap;
    /**
     * Main-thread handler that holds the two-second routing task; onDestroy removes its callbacks.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        AnalyticsConfig.setChannel(ChannelUtil.getChannel(this));
        // True when the stored app_first version differs from the current one, which happens on
        // the first launch after an install or an upgrade. It is read before the putInt below
        // overwrites the stored value, so only this launch counts as first use.
        boolean isFirstUse = Preference.getInt("app_first") != SysUtils.getVersion(this);
        requestAdv();
        reqeustPopupInfo();

        Preference.putInt("app_first", SysUtils.getVersion(this));
        Preference.putBoolean("app_start",   true);
        mSplashIv = (ImageView) findViewById(R.id.iv_splash);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four, which halves the memory a
            // full-screen background needs.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Decoded against the screen width and height that SizeUtil reports.
            mBitmap = BitmapUtil.decodeBitmap(
                    options,
                    getResources(),
                    R.drawable.splash_background,
                    SizeUtil.getScreenMetrics(getApplicationContext()).x,
                    SizeUtil.getScreenMetrics(getApplicationContext()).y);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // If there is not enough memory to decode the background, the app goes straight to the
            // main tabs.
            startApp(isFirstUse);
        }

        // A bitmap carrying nine-patch chunk data is wrapped so its stretch areas scale to the
        // view. Otherwise the bitmap is set directly, and a null bitmap leaves the view empty.
        if (mBitmap != null && NinePatch.isNinePatchChunk(mBitmap.getNinePatchChunk())) {
            NinePatchDrawable drawable = new NinePatchDrawable(mBitmap, mBitmap.getNinePatchChunk(), new Rect(), null);
            mSplashIv.setImageDrawable(drawable);
        } else {
            mSplashIv.setImageBitmap(mBitmap);
        }

        RequestParams param = new RequestParams();
        // A page count of 999 is sent with the hot-city request; the reply replaces the stored
        // cities under HTTP_REQUESTCODE_HOT_CITY.
        param.put("pageCount",999);
        CityHttpDao.getHotCity(getApplicationContext(), param, this);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFirstUse) {
                    // requestAdv resets the flag to false on every launch, so a flag from an
                    // earlier launch cannot count. The && also keeps new File from being built
                    // with a null mAdvImgPath whenever the flag is false.
                    if (Preference.getBoolean("adv_image_download_ok") && new File(mAdvImgPath).exists()) {
                        // If the check returns false, nothing more happens here; routing resumes
                        // when onRequestPermissionsResult receives
                        // CHECK_STORAGE_PERMISSION_FOR_SHOW.
                        if (PermissionUtil.checkStoragePermission(SplashAct.this, CHECK_STORAGE_PERMISSION_FOR_SHOW)) {
                            showAdv();
                        }
                    } else {
                        startApp(false);
                    }
                } else {
                    Intent intent = new Intent(SplashAct.this, WelcomeAct.class);
                    startActivity(intent);
                    finish();
                }

            }
        }, 2000);


        PvStatisDao.getStatisUrlToScp(this, true);

        // A session value is drawn again until Preference.writeGroup accepts it, so the loop ends
        // only after a successful write.
        String tgs_session = Utils.getRandomNumber(4);
        while (!Preference.writeGroup("tgs_session", tgs_session)) {
            tgs_session = Utils.getRandomNumber(4);
        }
        Preference.putString("jr","");
        Cookie cookie = UserDao.getCookie(getApplicationContext());
        // A fresh Cookie is created when none is stored, so the new session value is saved either
        // way.
        if (cookie == null) cookie = new Cookie();
        cookie.setTgs_session(tgs_session);
        UserDao.save(getApplicationContext(), cookie);
    }

    @Override
    protected void onDestroy() {
        // The pending routing task is dropped so it cannot start another screen after this one is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Recycled last to free the pixels of the background.
        if (mBitmap != null) mBitmap.recycle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity result, whatever its request or result code, opens the main tabs as a first
        // use.
        startApp(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CHECK_STORAGE_PERMISSION_FOR_SHOW:
                // An empty grant array counts as a denial, and the app then opens without the ad.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAdv();
                } else {
                    startApp(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //不触发返回事件
    }

    /**
     * Records the first start time only on first use, and passes the same flag to NewMainTabAct in
     * the FIRST_USE extra.
     */
    private void startApp(boolean isFirstUse) {
        if(isFirstUse){
            AppFirstTime.setFirstStartAppTime();
        }
        Intent intent = new Intent(this, NewMainTabAct.class);
        intent.putExtra("FIRST_USE", isFirstUse);
        startActivity(intent);
        finish();
    }

    private void requestAdv() {
        // Cleared before each request, so only a download finished during this launch can make the
        // splash show an ad.
        Preference.putBoolean("adv_image_download_ok", false);
        RequestParams params = new RequestParams();
        params.put("cityId", HotCity.getSelectCity(this).getId());
        params.put("pageType", 9);
        HomeHttpDao.getNewAds(getApplicationContext(), params, this, RequestCode.HTTP_REQUESTCODE_STARTUP_ADV);
    }

    /**
     * Passes the local image path and the click URL to AdvAct, which replaces this screen.
     */
    private void showAdv() {
        Intent intent = new Intent(this, AdvAct.class);
        intent.putExtra("img_path", mAdvImgPath);
        intent.putExtra("click_url", mAdvClickUrl);
        startActivity(intent);
        finish();
    }

    private void reqeustPopupInfo() {
        // Both popup URLs are blanked first, so a failed request or a reply with no match leaves
        // them empty instead of stale.
        Preference.putString("main_popup_url", "");
        Preference.putString("fitting_popup_url", "");
        RequestParams params = new RequestParams();
        params.put("cityId", HotCity.getSelectCity(this).getId());
        // Both calls share one params object: the main-popup request is sent before pageType is
        // set, and the fitting request is sent after pageType 5 is added.
        HomeHttpDao.getNewAds(getApplicationContext(), params, this, RequestCode.HTTP_REQUESTCODE_POPUP);
        params.put("pageType", 5);
        HomeHttpDao.getNewAds(getApplicationContext(), params, this, RequestCode.HTTP_REQUESTCODE_FITTING_POPUP);
    }

    @Override
    public void onHttpSuccess(int eventId, Object httpBaseVo) {
        switch (eventId) {
            case RequestCode.HTTP_REQUESTCODE_STARTUP_ADV:
                NewAdListVo advListVo = (NewAdListVo) httpBaseVo;
                // Only the first position of the first data entry is used.
                if (advListVo.success && advListVo.data != null && !advListVo.data.isEmpty()) {
                    NewAdListVo.Data advData = advListVo.data.get(0);
                    if (advData != null && advData.getPositionList() != null && !advData.getPositionList().isEmpty()) {
                        NewAdListVo.Data.AdModel adModel = advData.getPositionList().get(0);
                        mAdvClickUrl = adModel.getClickUrl();
                        if (ImageUrlUtils.getAdvImageDir() == null) break; // storage not mounted: no ad
                        mAdvImgPath = ImageUrlUtils.getAdvImageDir().getPath();
                        final String dir = mAdvImgPath;
                        final String imgUrl = adModel.getImageUrl();
                        if (!TextUtils.isEmpty(imgUrl)) {
                            // The name keeps its leading slash. For an image URL ending in
                            // img/ad.jpg, index points at the last '/', imgName is "/ad.jpg", and
                            // mAdvImgPath becomes the directory path plus "/ad.jpg". A URL with no
                            // slash, or whose last slash is at index 0, is skipped.
                            int index = imgUrl.lastIndexOf("/");
                            if (index > 0) {
                                String imgName = imgUrl.substring(index);
                                mAdvImgPath += imgName;
                                // The download runs off the main thread and receives the directory
                                // and the full path, so the file lands where the delayed splash
                                // task looks for it.
                                TgThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageUtil.downloadImage(imgUrl, dir, mAdvImgPath);
                                    }
                                });
                            }
                        }
                    }
                }
                break;
            case RequestCode.HTTP_REQUESTCODE_POPUP:
                NewAdListVo mainPopupVo = (NewAdListVo) httpBaseVo;
                if (mainPopupVo.success && mainPopupVo.data != null && !mainPopupVo.data.isEmpty()) {
                    // Every entry with styleType 10 and a non-empty position list is checked, so
                    // when several match, the first image URL of the last match is kept.
                    for (NewAdListVo.Data data :mainPopupVo.data) {
                        if (data.getStyleType() == 10 ) {
                            if (data.getPositionList() != null && !data.getPositionList().isEmpty()) {
                                NewAdListVo.Data.AdModel adModel = data.getPositionList().get(0);
                                Preference.putString("main_popup_url", adModel.getImageUrl());
                            }
                        }
                    }
                }
                break;
            case RequestCode.HTTP_REQUESTCODE_FITTING_POPUP:
                NewAdListVo fittingPopupVo = (NewAdListVo) httpBaseVo;
                if (fittingPopupVo.success && fittingPopupVo.data != null && !fittingPopupVo.data.isEmpty()) {
                    // Unlike the main popup, the fitting popup uses only the first data entry and
                    // applies no style filter.
                    NewAdListVo.Data data = fittingPopupVo.data.get(0);
                    if (data != null && data.getPositionList() != null && !data.getPositionList().isEmpty()) {
                        NewAdListVo.Data.AdModel adModel = data.getPositionList().get(0);
                        Preference.putString("fitting_popup_url", adModel.getImageUrl());
                    }
                }
                break;
            case RequestCode.HTTP_REQUESTCODE_HOT_CITY:
                GetHotCityListVo vo = (GetHotCityListVo) httpBaseVo;
                if(vo.success){
                    // The stored cities are deleted on every successful reply, so a reply with an
                    // empty list leaves the table empty.
                    CityDao.deleteAll(this);
                    if(!EmptyUtils.isEmpty(vo.data)){
                        ArrayList<HotCity> cityList = new ArrayList<HotCity>();
                        // Each server entry is copied field by field into a HotCity, and the whole
                        // list is saved in one call.
                        for(int i= 0;i<vo.data.size();i++){
                            HotCity city = new HotCity();
                            city.setId(vo.data.get(i).id);
                            city.setName(vo.data.get(i).name);
                            city.setCode(vo.data.get(i).code);
                            city.setStoreNum(vo.data.get(i).storeNum);
                            cityList.add(city);
                        }
                        CityDao.saveList(this,cityList);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Failures are ignored. A failed startup-ad request leaves the download flag false, so a
     * returning user goes straight to the main tabs, and failed popup requests leave both URLs
     * blank.
     */
    @Override
    public void onHttpFailure(int arg0, Throwable arg1) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush is notified on resume here and on pause below.
        JPushInterface.onResume(this);

    }

    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
