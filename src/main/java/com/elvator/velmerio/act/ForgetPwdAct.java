/*
 * Runs the password-reset screen: the user enters a phone number, asks for an SMS code or a
 * voice-call code, then submits a new password together with the code. Each request goes through
 * UserHttpDao with this activity as the callback, and onHttpSuccess/onHttpFailure branch on the
 * request code. The get-code button moves from idle (green only for a valid mobile number) to
 * "fetching" to a 120-second countdown and back to idle. While the screen is started, an SMS
 * content observer fills the code field through mHandler.
 */
package com.elvator.velmerio.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.http.UserHttpDao;
import com.elvator.velmerio.json.BaseJson;
import com.elvator.velmerio.json.TokenVo;
import com.elvator.velmerio.reveiver.SmsContentObserver;
import com.elvator.velmerio.utils.PermissionUtil;
import com.elvator.velmerio.utils.StringUtils;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * 找回密码
 */
public class ForgetPwdAct extends BaseAct implements View.OnClickListener, TextWatcher, BaseHttpRequestDao.HttpResponseInterface {
    private EditText mUsername;
    private EditText mPassword;
    private EditText mConfirmPassword;
    private EditText mCode;
    private TextView mGetMessage;
    private Button mCommit;
    /**
     * Handles for the three in-flight requests. Cancelling the loading dialog aborts the reset and
     * SMS-code requests, and onDestroy aborts the SMS-code and voice requests.
     */
    private RequestHandle mFindPwdHttp;
    private RequestHandle mSendCodeHttp;
    private RequestHandle mSendVoiceHttp;

    /**
     * 120,000 ms, the length of the countdown that MyCount runs after a successful SMS send,
     * ticking once a second.
     */
    private static final int CODE_WAIT_TIME = 1000 * 120;
    private SmsContentObserver mSmsObserver;

    /**
     * Plain handler used only to delay showing the voice-code link; SMS results come through
     * mHandler instead.
     */
    private Handler handler = new Handler();
    /**
     * Receives codes found by SmsContentObserver, with the code string in msg.obj; an empty code
     * is ignored so it never clears what the user typed.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SmsContentObserver.MSG_RECEIVE_CODE:
                    String code = (String) msg.obj;
                    if (!TextUtils.isEmpty(code)) {
                        mCode.setText(code);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_find_pwd);

        View back = findViewById(R.id.actionBarLeftBtn);
        back.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.actionBarTitle);
        titleView.setText(R.string.activity_forget_password_title);

        mUsername = (EditText) findViewById(R.id.username);
        mPassword = (EditText) findViewById(R.id.new_pwd);
        mUsername.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);
        mCode = (EditText) findViewById(R.id.identifying_code);
        mCode.addTextChangedListener(this);
        mConfirmPassword = (EditText) findViewById(R.id.confrim_pwd);
        mConfirmPassword.addTextChangedListener(this);
        mGetMessage = (TextView) findViewById(R.id.btn_get_message);
        mGetMessage.setOnClickListener(this);
        mCommit = (Button) findViewById(R.id.commit_pwd);
        mCommit.setOnClickListener(this);
        // The loading dialog is shown only for the reset request, but cancelling it also aborts a
        // pending SMS-code request; the voice request is not tied to it.
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (mFindPwdHttp != null) {
                    mFindPwdHttp.cancel(true);
                }
                if (mSendCodeHttp != null) {
                    mSendCodeHttp.cancel(true);
                }
            }
        });
        PvStatisDao.sendStatistics(this, getClass(), null, PvStatisDao.WANGJIMIMA, null, null);
        // Both init calls need views already found: initGetCodeBtn reads mUsername and
        // mGetMessage, and initSoundCode sets mVoiceBtn/mDailBtn, which the show/hide helpers used
        // by the HTTP callbacks depend on.
        initGetCodeBtn();
        initSoundCode();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so codes are picked up only while the screen is started; each
        // onStart builds a new observer.
        registerSmsObserver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterSmsObserver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_message:                                //获取验证码
                if (TextUtils.isEmpty(mUsername.getText().toString())) {
                    showLongToast(R.string.please_input_phonenum);
                } else {
                    if (StringUtils.isMobileNO(mUsername.getText().toString())) {
                        // Clears any old code so the observer or the user fills in the one from
                        // this request.
                        mCode.setText("");
                        RequestParams params = new RequestParams();
                        params.put("cellPhone", mUsername.getText().toString());
                        // Same fixed regiCode as the voice-code request.
                        params.put("regiCode", "821029");
                        mSendCodeHttp = UserHttpDao.sendAuthCode(this, params, this);
                        // Disables the button until the request returns; the countdown or
                        // initGetCodeBtn in the HTTP callbacks re-enables it.
                        mGetMessage.setOnClickListener(null);
                        mGetMessage.setClickable(false);
                        mGetMessage.setBackgroundResource(R.drawable.activity_login_get_code_btn_gary);
                        // This label differs from the idle label, so onTextChanged leaves the
                        // button alone while the request is pending.
                        mGetMessage.setText("正在获取...");
                        mGetMessage.setTextColor(getResources().getColor(R.color.gray));

                    } else {
                        showLongToast(R.string.phonenum_is_not_11);
                    }
                }
                break;
            case R.id.commit_pwd:                                     //确认修改
                // Checks run in order: password pattern, then SMS code format, then password
                // confirmation; only when all three pass is the request sent and the loading
                // dialog shown.
                if (!StringUtils.isPasswordValidate(mPassword.getText().toString())) {
                    DialogManager.showNoticeDialog(this, 0, R.string.password_pattern_wrong, 0);
                } else if (!StringUtils.isSmsCodeValidate(mCode.getText().toString())) {
                    DialogManager.showNoticeDialog(this, 0, R.string.sms_code_wrong, 0);
                } else if (mPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
                    RequestParams params = new RequestParams();
                    params.put("cellPhone", mUsername.getText().toString());

                    params.put("password", mPassword.getText().toString());
                    params.put("code", mCode.getText().toString());
                    // Sends the city id stored in Preference under "city_id".
                    params.put("defaultCityId", Preference.getInt("city_id"));
                    mFindPwdHttp = UserHttpDao.forgetPwd(this, params, this);
                    mLoadingDialog.show();
                } else {
                    showLongToast(R.string.password_note_equal);
                }
                break;
            case R.id.actionBarLeftBtn:
                finish();
                break;
        }
    }

    private void initGetCodeBtn() {
        mGetMessage.setText(R.string.btn_get_identifying_code);
        // The button is green and clickable only when the phone field holds a valid mobile number;
        // otherwise it is grey and not clickable.
        if (StringUtils.isMobileNO(mUsername.getText().toString())) {
            mGetMessage.setClickable(true);
            mGetMessage.setOnClickListener(this);
            mGetMessage.setBackgroundResource(R.drawable.activity_login_get_code_btn_green);
            mGetMessage.setTextColor(getResources().getColor(R.color.white));
        } else {
            mGetMessage.setClickable(false);
            mGetMessage.setBackgroundResource(R.drawable.activity_login_get_code_btn_gary);
            mGetMessage.setTextColor(getResources().getColor(R.color.text_light_grey));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // On grant, reads a matching code from existing SMS at once, using the same pattern as
            // the observer; on denial, shows a snackbar pointing to the app settings.
            case PermissionUtil.CHECK_READ_SMS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String verifyCode = SmsContentObserver.getCodeFromSms(ForgetPwdAct.this, "【天狗网】%验证码%");
                    if (!TextUtils.isEmpty(verifyCode)) {
                        mCode.setText(verifyCode);
                    }
                } else {
                    DialogManager.showToAppDetailSettingsSnackBar(this, findViewById(R.id.root), R.string.read_sms_permission_not_granted);
                }
                break;
        }
    }

    private void registerSmsObserver() {
        mSmsObserver = new SmsContentObserver(this, mHandler, "【天狗网】%验证码%");
        // The second argument is true, so changes to any URI under the SMS root also notify the
        // observer.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsObserver);
    }

    private void unregisterSmsObserver() {
        getContentResolver().unregisterContentObserver(mSmsObserver);
    }


    /**
     * Shows the voice-code link and hides the dial hint.
     */
    private void showVoiceView() {
        mVoiceBtn.setVisibility(View.VISIBLE);
        mDailBtn.setVisibility(View.GONE);

    }

    /**
     * Shows the dial hint after a voice code has been requested.
     */
    private void showDailView() {
        mVoiceBtn.setVisibility(View.GONE);
        mDailBtn.setVisibility(View.VISIBLE);

    }

    private void hideTipView() {
        // INVISIBLE rather than GONE keeps the link's space in the layout.
        mVoiceBtn.setVisibility(View.INVISIBLE);
        mDailBtn.setVisibility(View.GONE);
    }

    private TextView mVoiceBtn;
    private TextView mDailBtn;

    private void initSoundCode() {
        mVoiceBtn = (TextView) findViewById(R.id.sound_btn);
        mDailBtn = (TextView) findViewById(R.id.dial_btn);
        SpannableStringBuilder FLOW_TYPE = new SpannableStringBuilder(mVoiceBtn.getText().toString());
        // Only characters 9 to 13 of the layout text become tappable. If the string resource is
        // shorter than 13 characters, setSpan throws, so these indices must follow the text.
        FLOW_TYPE.setSpan(new Clickable(voiceListener), 9, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mVoiceBtn.setText(FLOW_TYPE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        mVoiceBtn.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sends a voice-code request for the current phone field with smsVoiceType 1, then switches to
     * the dial hint without waiting for the response.
     */
    View.OnClickListener voiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RequestParams params = new RequestParams();
            params.put("cellPhone", mUsername.getText().toString());
            params.put("regiCode", "821029");
            params.put("smsVoiceType", 1);
            mSendVoiceHttp = UserHttpDao.sendVoiceAuthCode(ForgetPwdAct.this, params, ForgetPwdAct.this);
            showDailView();
        }
    };

    /**
     * Adapts a View.OnClickListener into a span. ClickableSpan's onClick(View) has the same
     * signature, so one method serves both types.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener listener) {
            mListener = listener;
        }

        public void onClick(View v) {
            mListener.onClick(v);
        }

        public void updateDrawState(TextPaint ds) {//设置文字颜色，去除下划线
            // Green span text with no underline, unlike the default link style.
            ds.setColor(Color.parseColor("#2eb252"));
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Commit is enabled only with a valid mobile number and non-empty password, code and
        // confirmation; the actual checks happen on click.
        if (StringUtils.isMobileNO(mUsername.getText().toString())
                && !TextUtils.isEmpty(mPassword.getText())
                && !TextUtils.isEmpty(mCode.getText())
                && !TextUtils.isEmpty(mConfirmPassword.getText())) {
            mCommit.setEnabled(true);
            mCommit.setTextColor(getResources().getColor(R.color.white));
        } else {
            mCommit.setEnabled(false);
            mCommit.setTextColor(getResources().getColor(R.color.text_light_grey));
        }
        // Resets the get-code button only when it shows the idle label, so typing never interrupts
        // the "fetching" state or a running countdown.
        if (mGetMessage.getText().toString().equals(getResources().getString(R.string.btn_get_identifying_code))) {
            initGetCodeBtn();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Countdown created on each successful SMS send; it is cancelled in onDestroy so onTick stops
     * touching views once the activity is gone.
     */
    MyCount myCount;

    @Override
    protected void onDestroy() {
        if (myCount != null) {
            myCount.cancel();
        }
        if (mSendVoiceHttp != null) {
            mSendVoiceHttp.cancel(true);
        }
        if (mSendCodeHttp != null) {
            mSendCodeHttp.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager mInputMethodManager;
        boolean result;
        // Any touch not consumed by a child view hides the keyboard when a view has focus; the
        // hide call's result is returned instead of super's.
        if (this.getCurrentFocus() != null) {
            mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            result = mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public void onHttpSuccess(int requestCode, Object obj) {
        switch (requestCode) {
            case RequestCode.HTTP_REQUESTCODE_FORGET_PASSWORD: {
                TokenVo result = (TokenVo) obj;
                if (result.success) {
                    mLoadingDialog.dismiss();
                    showLongToast(R.string.find_pwd_success);
                    // Finishing 2 seconds later leaves the success toast visible before the screen
                    // closes.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                } else {
                    mLoadingDialog.dismiss();
                    // A failed reset shows the server's message and keeps the form so the user can
                    // retry.
                    DialogManager.showNoticeDialog(this, 0, result.message, 0);
                }
                break;
            }
            case RequestCode.HTTP_REQUESTCODE_SEND_AUTH_CODE: {
                BaseJson json = (BaseJson) obj;
                if (json.success) {
                    // Starts the 120-second countdown and stores the send time in Preference; the
                    // voice link appears 10 seconds later.
                    myCount = new MyCount(CODE_WAIT_TIME, 1000);
                    myCount.start();
                    Preference.putLong("forget_psw_code_time", System.currentTimeMillis());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showVoiceView();
                        }
                    }, 10000);
                } else {
                    // A rejected send restores the idle button and offers the voice code at once.
                    initGetCodeBtn();
                    showVoiceView();
                    DialogManager.showNoticeDialog(this, 0, json.message, 0);
                }
                break;
            }
            case RequestCode.HTTP_REQUESTCODE_SEND_VOICE_AUTH_CODE: {
                BaseJson response = (BaseJson) obj;
                // A successful voice request changes nothing further; only a failure shows the
                // server's message.
                if (!response.success) {
                    DialogManager.showNoticeDialog(this, 0, response.message, 0);
                }

                break;
            }
        }
    }

    @Override
    public void onHttpFailure(int requestCode, Throwable error) {
        // The network-error toast is shown for every failed request, including the voice request,
        // which gets no other handling.
        showLongToast(R.string.error_network);
        switch (requestCode) {
            case RequestCode.HTTP_REQUESTCODE_FORGET_PASSWORD: {
                mLoadingDialog.dismiss();
                break;
            }
            case RequestCode.HTTP_REQUESTCODE_SEND_AUTH_CODE: {
                DialogManager.showNoticeDialog(this, 0, "获取验证码失败！", 0);
                initGetCodeBtn();
                showVoiceView();
                break;
            }
        }
    }

    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end of the countdown, the idle button comes back and the voice link and dial
            // hint are hidden.
            initGetCodeBtn();
            hideTipView();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mGetMessage.setClickable(false);
            mGetMessage.setBackgroundResource(R.drawable.activity_login_get_code_btn_gary);
            // The cast binds before the division. For example, 119,400 ms left gives 119400 / 1000
            // = 119, shown as "已发送119秒".
            mGetMessage.setText("已发送" + (int) millisUntilFinished / 1000 + "秒");
            mGetMessage.setTextColor(getResources().getColor(R.color.text_light_grey));
        }
    }
}
