/*
 * Splash-ad screen that shows a local image whose path comes from the launching intent and then
 * moves on to NewMainTabAct. A 2-second delayed runnable moves on by itself. Tapping skip, or
 * tapping an ad that has a click URL, cancels the runnable first so the main tab is not started
 * twice.
 */
package com.elvator.velmerio.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.utils.LocalBitmapThum;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class AdvAct extends BaseAct implements View.OnClickListener {

    private Handler mHandler;
    private ImageView mImgView;
    private View mSkipView;
    private String mImgPath;
    private String mClickUrl;

    /**
     * Posted with a delay in onCreate; must be removed before any manual move on or on destroy, or
     * it starts the main tab again.
     */
    private Runnable runable = new Runnable() {
        @Override
        public void run() {
            startMainTab();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_adv);

        // Must run before iniViews, which reads mImgPath.
        dealIntent(getIntent());
        getViews();
        // Creates mHandler, which must exist before postDelayed below.
        iniDatas();
        iniViews();
        setListeners();
        mHandler.postDelayed(runable, 2000);
    }

    @Override
    public void iniDatas() {
        mHandler = new Handler();
    }

    /**
     * finish removes the ad from the back stack, so Back from the main tab does not return here.
     */
    private void startMainTab(){
        Intent intent = new Intent(AdvAct.this, NewMainTabAct.class);
        intent.putExtra("FIRST_USE", false);
        startActivity(intent);
        finish();
    }

    private void dealIntent(Intent intent){
        if(intent != null){
            mImgPath = getIntent().getStringExtra("img_path");
            mClickUrl = getIntent().getStringExtra("click_url");
        }
    }

    @Override
    public void getViews() {
        mSkipView = findViewById(R.id.tv_skip);
        mImgView = (ImageView) findViewById(R.id.iv_adv);
    }

    @Override
    public void iniViews() {
        final Display display = getWindowManager().getDefaultDisplay();

        // API 21 and 22 decode through LocalBitmapThum; other versions use Picasso with caching
        // off, RGB_565, and scaling down only to fit the screen.
        if(Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22){
            LocalBitmapThum thum =  new LocalBitmapThum(mImgView, display.getWidth(), display.getHeight());
            thum.getThum(new File(mImgPath));
        }else{
            Picasso.with(this)
                    .load(new File(mImgPath))
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .resize(display.getWidth(), display.getHeight())
                    .config(Bitmap.Config.RGB_565)
                    .onlyScaleDown()
                    .centerInside()
                    .into(mImgView);
        }
    }

    @Override
    public void setListeners() {
        mSkipView.setOnClickListener(this);
        mImgView.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("img_path", mImgPath);
        outState.putString("click_url", mClickUrl);
    }

    /**
     * Runs after onCreate, so the restored path does not reach iniViews; the restored click URL is
     * used by later taps.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImgPath = savedInstanceState.getString("img_path");
        mClickUrl = savedInstanceState.getString("click_url");
    }

    @Override
    protected void onDestroy() {
        // Stops a pending auto-advance from launching the main tab after this screen is gone.
        mHandler.removeCallbacks(runable);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_adv:
                // An ad without a click URL ignores taps and leaves the timer running.
                if(!TextUtils.isEmpty(mClickUrl)){
                    mHandler.removeCallbacks(runable);
                    IntentUtils.startActByUrlFromNative(AdvAct.this, mClickUrl);
                    // For URLs that UrlUtils.isVelmerio accepts, this screen stays open and the
                    // main tab is not started from here.
                    if(!UrlUtils.isVelmerio(mClickUrl)){
                        startMainTab();
                    }
                    Utils.clickStatics("01", "STAR", "conversion", "01");
                }
                break;

            case R.id.tv_skip:
                Utils.clickStatics("01", "STAR", "bounce", "01");
                mHandler.removeCallbacks(runable);
                startMainTab();
                break;
        }
    }
}
