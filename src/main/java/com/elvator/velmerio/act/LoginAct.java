/*
 * Login screen with two pages in a ViewPager: quick login at index 0 and regular login at index 1.
 * The radio group, the pager and an underline indicator are kept in step both ways. Between
 * onStart and onStop, an SMS content observer watches the SMS provider and sends codes through
 * mHandler to the quick-login fragment. A granted SMS permission result also reads a code
 * directly. logined marks the app as logged in and returns RESULT_OK with the launching intent.
 */
package com.elvator.velmerio.act;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.fragment.LoginFra;
import com.elvator.velmerio.fragment.QuickLoginFra;
import com.elvator.velmerio.reveiver.SmsContentObserver;
import com.elvator.velmerio.utils.PermissionUtil;
import com.elvator.velmerio.utils.SizeUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginAct extends BaseAct {

    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    /**
     * Holds the two pages in page order; TabAdapter puts in the instances the pager actually
     * attaches, so the QuickLoginFra cast at index 0 reaches the live page.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private TabAdapter mAdapter;
    private ImageView mTabLine;
    /**
     * Used to size the indicator and to place it as the pages scroll.
     */
    private int screenWidth;
    private int margin;
    /**
     * A new observer is created on each onStart.
     */
    private SmsContentObserver mSmsObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        iniViews();
        setListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerSmsObserver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterSmsObserver();
    }

    @Override
    public void iniViews() {
        View backView = findViewById(R.id.actionBarLeftBtn);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.actionBarTitle);
        title.setText(R.string.activity_login_title);

        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mTabLine = (ImageView) findViewById(R.id.id_tab_line);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        margin = (int) SizeUtil.dip2px(this, 45.f);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
        // The indicator is half the screen minus the margin on each side: 540 - 2 * 135 = 270 px
        // on a 1080 px screen with a 135 px margin.
        lp.width = screenWidth / 2 - margin * 2;
        mTabLine.setLayoutParams(lp);

        // Order matters, because the radio mapping, onPageSelected and the casts all assume quick
        // login at 0 and regular login at 1.
        QuickLoginFra quickLoginFra = new QuickLoginFra();
        mFragments.add(quickLoginFra);
        LoginFra common_login = new LoginFra();
        mFragments.add(common_login);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mAdapter = new TabAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtil.CHECK_READ_SMS_PERMISSION: {
                // 读取短信权限
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    String code = SmsContentObserver.getCodeFromSms(this, "\u3010\u5929\u72d7\u7f51\u3011%\u968f\u673a\u5bc6\u7801%");
                    ((QuickLoginFra) mFragments.get(0)).setVerifyCode(code);
                } else {
                    DialogManager.showToAppDetailSettingsSnackBar(this, findViewById(R.id.root), R.string.read_sms_permission_not_granted);
                }
                return;
            }
        }
    }

    @Override
    public void setListeners() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button moves the pager and posts a statistic 2 s later through mHandler.
                // Posted runnables run by themselves and do not pass through handleMessage.
                switch (checkedId) {
                    case R.id.quick_login:
                        mViewPager.setCurrentItem(0);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Utils.clickStatics("01", "LOG", "quick", "01");
                            }
                        }, 2000L);
                        break;
                    case R.id.common_login:
                        mViewPager.setCurrentItem(1);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Utils.clickStatics("01", "LOG", "normal", "01");
                            }
                        }, 2000L);
                        break;
                }
            }
        });
        mViewPager.addOnPageChangeListener(new TabOnPageChangeListener());
    }

    /**
     * Returns the launching intent as the result, so the caller gets back its own extras.
     */
    public void logined() {
        BaseApp.login();
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Created with the activity on the main thread, so the observer's messages are handled there.
     * Only MSG_RECEIVE_CODE is acted on, and its obj carries the code string.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SmsContentObserver.MSG_RECEIVE_CODE:
                    // 收到短信验证码
                    String code = (String) msg.obj;
                    ((QuickLoginFra) mFragments.get(0)).setVerifyCode(code);
                    break;
            }
        }
    };

    private void registerSmsObserver() {
        mSmsObserver = new SmsContentObserver(this, mHandler, "\u3010\u5929\u72d7\u7f51\u3011%\u968f\u673a\u5bc6\u7801%");
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsObserver);
    }

    private void unregisterSmsObserver() {
        // Paired with the registration in onStart, so the observer is active only while the screen
        // is started.
        getContentResolver().unregisterContentObserver(mSmsObserver);
    }


    class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls this only when the fragment manager has no fragment for the position
            // yet.
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore, the manager may hand back an existing fragment instead of the one
            // from getItem; storing it keeps mFragments pointing at the instance on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    class TabOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLine.getLayoutParams();
            // Each page moves the indicator by half the screen width: halfway from page 0 to page
            // 1 on a 1080 px screen with a 135 px margin gives 0.5 * 540 + 135 = 405 px.
            lp.leftMargin = (int) ((position + offset) * screenWidth / 2.0f) + margin;
            mTabLine.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position) {
            // Checking the radio button fires its change listener too, so swipes also reach
            // setCurrentItem and post a statistic.
            switch (position) {
                case 0:
                    mRadioGroup.check(R.id.quick_login);
                    break;
                case 1:
                    mRadioGroup.check(R.id.common_login);
                    break;
            }
        }
    }
}
