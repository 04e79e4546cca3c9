/*
 * Runs a login screen that signs the user in with a phone number and a verification code, hosted
 * by LoginAct. Both input fields share one text watcher, which re-checks whether the login and
 * get-code buttons are usable. Tapping get-code requests an SMS code; a successful reply starts a
 * 120-second CountSecond countdown and, ten seconds later, shows a voice-code link. Every network
 * reply comes back through onHttpSuccess or onHttpFailure, switched on its request code. A
 * successful login saves a Member through UserDao and then calls LoginAct.logined(); onAttach must
 * run before initViews because the loading dialog is built from the cached activity.
 */
package com.elvator.velmerio.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.LoginAct;
import com.elvator.velmerio.act.RegisterAct;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.http.UserHttpDao;
import com.elvator.velmerio.json.BaseJson;
import com.elvator.velmerio.json.LoginVo;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.utils.StringUtils;
import com.elvator.velmerio.widget.ClearEditText;
import com.elvator.velmerio.widget.LoadingDialog;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.Date;

/**
 * Serves as the text watcher for both fields, the click listener for the buttons, the clear
 * listener and the HTTP callback, so each of those interfaces dispatches on view id or request
 * code.
 */
public class QuickLoginFra extends Fragment implements
        TextWatcher, View.OnClickListener, ClearEditText.OnClearTextListener, BaseHttpRequestDao.HttpResponseInterface {

    /**
     * onActivityResult matches on this value to finish login after a successful sign-up in
     * RegisterAct.
     */
    private static final int REQUEST_CODE_REGISTER = 1;
    /**
     * 1000 * 120 = 120000 ms, so CountSecond runs for two minutes before the get-code button is
     * reset.
     */
    private static final int CODE_WAIT_TIME = 1000 * 120; // 120秒
    private ClearEditText mUsername;
    private ClearEditText mCode;
    private TextView mGetMessage;
    private Button mLogin;
    private LoginAct mLoginAct;
    private LoadingDialog mLoadingDialog;
    private View mRootView;
    /**
     * Also overwritten by the voice-code listener, so it holds whichever auth-code request was
     * sent last.
     */
    private RequestHandle mSendCodeHttp;
    private RequestHandle mSendVoiceHttp;
    private RequestHandle mLoginHttp;
    private TextView mFreeRegister;
    private TextView mVoiceBtn;
    private TextView mDailBtn;
    /**
     * Created only after a successful SMS reply, so it stays null until then and onDestroy checks
     * it before cancelling.
     */
    private CountSecond myCount;
    private Member mMember;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast requires the host to be LoginAct; any other activity throws ClassCastException
        // here.
        mLoginAct = (LoginAct) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.frag_quick_login, container, false);
        initViews(mRootView);
        
        return mRootView;
    }

    private void initViews(View rootView) {
        mUsername = (ClearEditText) rootView.findViewById(R.id.username);
        // Moves focus to the code field when the keyboard's next action is used on the phone
        // field.
        mUsername.setNextFocusDownId(R.id.identifying_code);
        mUsername.setInputType(InputType.TYPE_CLASS_PHONE);
        mUsername.setImeActionLabel(null, EditorInfo.IME_ACTION_NEXT);
        mUsername.addTextChangedListener(this);
        mUsername.setOnClearTextListener(this);
        mCode = (ClearEditText) rootView.findViewById(R.id.identifying_code);
        mCode.addTextChangedListener(this);
        mCode.setOnClearTextListener(this);
        mGetMessage = (TextView) rootView.findViewById(R.id.btn_get_message);
        mGetMessage.setOnClickListener(this);
        mFreeRegister = (TextView) rootView.findViewById(R.id.free_register);
        mFreeRegister.setOnClickListener(this);
        mLogin = (Button) rootView.findViewById(R.id.login);
        mLogin.setOnClickListener(this);

        // Built from mLoginAct, so onAttach must already have run; it cannot be closed by touch or
        // back, so it stays up until an HTTP callback dismisses it.
        mLoadingDialog = new LoadingDialog(mLoginAct);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mSendCodeHttp.cancel(true);
                mLoginHttp.cancel(true);
            }
        });
        // Sets the get-code button to active or grey depending on whether the phone text passes
        // isMobileNO.
        initGetCodeBtn();
        // Must run during view setup because showVoiceView, showDailView and hideTipView all use
        // the views found here.
        initSoundCode(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prefills the phone saved on the last login tap; setText fires onTextChanged, so both
        // buttons refresh.
        String userName = Preference.getString("login_user_name");
        if (!TextUtils.isEmpty(userName)) {
            mUsername.setText(userName);
        }
    }

    /**
     * Lets the host fill in the code field; an empty or null code is ignored so that existing
     * input stays.
     */
    public void setVerifyCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            mCode.setText(code);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Either field's edit re-checks both: login is enabled only when the phone passes
        // isMobileNO and the code field is non-empty.
        if (StringUtils.isMobileNO(mUsername.getText().toString()) &&
                !TextUtils.isEmpty(mCode.getText())) {
            mLogin.setEnabled(true);
            mLogin.setTextColor(getResources().getColor(R.color.white));
        } else {
            mLogin.setEnabled(false);
            mLogin.setTextColor(getResources().getColor(R.color.text_light_grey));
        }
        // The get-code button is refreshed only while it shows its idle label, so typing cannot
        // re-enable it during the fetching or countdown text.
        if (mGetMessage.getText().toString().equals(getResources().getString(R.string.btn_get_random_code))) {
            initGetCodeBtn();
        }
    }
    @Override
    public void afterTextChanged(Editable s) {
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.free_register:
            Utils.clickStaticsFor(RegisterAct.class, "01", "LOG", "qtreg");
            Intent intent = new Intent(mLoginAct, RegisterAct.class);
            startActivityForResult(intent, REQUEST_CODE_REGISTER);
            break;
        case R.id.login:
            Utils.clickStatics("01", "LOG", "qlogbtn", "01");
            // Saved before the request is sent, so onResume prefills it next time even if the
            // login fails.
            Preference.putString("login_user_name", mUsername.getText().toString());
            RequestParams params = new RequestParams();
            params.put("cellPhone", mUsername.getText().toString());
            params.put("password", mCode.getText().toString());
            params.put("defaultCityId", Preference.getInt("city_id"));
            params.put("sourceType", 4);
            // The reply is handled in the quick-login case of onHttpSuccess, or in onHttpFailure.
            mLoginHttp = UserHttpDao.quickLogin(mLoginAct, params, this);
            mLoadingDialog.show();
            break;
        case R.id.btn_get_message:
            // An empty phone and a malformed phone get different toasts; only a number accepted by
            // isMobileNO sends a request.
            if (TextUtils.isEmpty(mUsername.getText().toString())) {
                Toast.makeText(getActivity(), R.string.please_input_phonenum, Toast.LENGTH_LONG).show();
            } else if (!StringUtils.isMobileNO(mUsername.getText().toString())) {
                Toast.makeText(getActivity(), R.string.phonenum_is_not_11, Toast.LENGTH_LONG).show();
            } else {
                // Clearing the code fires onTextChanged, which disables login until a new code is
                // typed.
                mCode.setText("");
                Utils.clickStatics("01", "LOG", "qgcode", "01");
                RequestParams msgParams = new RequestParams();
                msgParams.put("cellPhone", mUsername.getText().toString());
                msgParams.put("optType", 2);
                mSendCodeHttp = UserHttpDao.getAuthCode(getActivity(),
                        msgParams, RequestCode.HTTP_REQUESTCODE_GET_MSG_AUTH_CODE, QuickLoginFra.this);
                // Removing the listener and greying the button blocks repeat taps; initGetCodeBtn
                // puts the listener back later.
                mGetMessage.setOnClickListener(null);
                mGetMessage.setClickable(false);
                mGetMessage.setBackgroundResource(R.drawable.activity_login_get_code_btn_gary);
                mGetMessage.setText("正在获取...");
                mGetMessage.setTextColor(getResources().getColor(R.color.text_light_grey));
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from registration completes login; the getActivity() check skips the
        // call when the fragment is detached.
        if (requestCode == REQUEST_CODE_REGISTER) {
            if (resultCode == Activity.RESULT_OK) {
                if (getActivity() != null) {
                    mLoginAct.logined();
                }
            }
        }
    }

    /**
     * Fired by the clickable span in mVoiceBtn; it calls the same auth-code endpoint as SMS with
     * smsVoiceType 1 and the voice request code, then swaps the voice link for the dial view.
     */
    View.OnClickListener voiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RequestParams voiceParams = new RequestParams();
            voiceParams.put("cellPhone", mUsername.getText().toString());
            voiceParams.put("optType", 2);
            voiceParams.put("smsVoiceType", 1);

            mSendCodeHttp = UserHttpDao.getAuthCode(getActivity(),
                    voiceParams, RequestCode.HTTP_REQUESTCODE_GET_VOICE_AUTH_CODE, QuickLoginFra.this);
            showDailView();
            
        }
    };

    @Override
    public void onHttpSuccess(int requestCode, Object obj) {
        String message = "";
        switch (requestCode) {
        case RequestCode.HTTP_REQUESTCODE_GET_VOICE_AUTH_CODE: // 语音验证码回调
            BaseJson response = (BaseJson) obj;
            // Only failures are shown; on success the dial view shown at tap time stays visible.
            if (!response.success) {
                message = response.message;
                DialogManager.showNoticeDialog(getActivity(),
                        0, message,
                        0);
            }
            break;
        case RequestCode.HTTP_REQUESTCODE_GET_MSG_AUTH_CODE: // 发送验证码回调
            BaseJson json = (BaseJson) obj;
            if (json.success) {
                // Counts 120000 ms in 1000 ms steps; onTick relabels the button each second and
                // onFinish resets it.
                myCount = new CountSecond(CODE_WAIT_TIME, 1000);
                myCount.start();
                // 10秒后显示语音
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showVoiceView();

                    }
                }, 10000);

            } else {
                message = json.message;
                // On refusal the button resets at once and the voice option is offered right away
                // instead of after the delay.
                initGetCodeBtn();
                showVoiceView();
                DialogManager.showNoticeDialog(getActivity(),
                        0, message, 0);
            }
            break;
        case RequestCode.HTTP_REQUESTCODE_QUICK_LOGIN_CODE: // 登录
            LoginVo result = (LoginVo) obj;
            if (result.success) {
                mMember = new Member();
                mMember.setCellphone(result.data.cellPhone);
                mMember.setPassword(mUsername.getText().toString());
                mMember.setId(result.data.id);
                mMember.setToken(result.data.token);
                mMember.setNickname(result.data.nickName);
                mMember.setLastLoginTime(new Date());
                mMember.setTimestamp(System.currentTimeMillis());
                mMember.setValidate(result.data.validate);
                // The social profile is optional, so the photo URL is set only when the profile is
                // present.
                if (result.data.getSocialProfile() != null) {
                    mMember.setPhotoUrl(result.data.getSocialProfile().getPhotoUrl());
                }
                // The member is stored before logined() so that the host can read the saved user.
                UserDao.save(mLoginAct, mMember);
                mLoadingDialog.dismiss();
                mLoginAct.logined();
            } else {
                mLoadingDialog.dismiss();
                DialogManager.showNoticeDialog(mLoginAct, 0,
                    result.message, 0);
            }
            break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps onTick and onFinish from touching this fragment's views after
        // destruction.
        if (myCount != null) {
            myCount.cancel();
        }

    }

    @Override
    public void onHttpFailure(int requestCode, Throwable error) {
        // Every failed request shows the same toast and dismisses the dialog, but only SMS-code
        // failures restore the get-code button.
        Toast.makeText(mLoginAct, R.string.error_network, Toast.LENGTH_LONG).show();
        mLoadingDialog.dismiss();
        if (requestCode == RequestCode.HTTP_REQUESTCODE_GET_MSG_AUTH_CODE) {
            initGetCodeBtn();
        }
    }

    @Override
    public void onClear(ClearEditText editText) {
        // The only effect is an analytics event tagged for whichever field was cleared.
        switch (editText.getId()) {
        case R.id.username:
            Utils.clickStatics("01", "LOG", "qclrphone", "01");
            break;
        case R.id.identifying_code:
            Utils.clickStatics("01", "LOG", "qclrgcode", "01");
            break;
        }
    }

    private void hideTipView() {
        // INVISIBLE keeps the link's layout space, while the dial view uses GONE and gives up its
        // space.
        mVoiceBtn.setVisibility(View.INVISIBLE);
        mDailBtn.setVisibility(View.GONE);
    }

    private void showVoiceView() {
        mVoiceBtn.setVisibility(View.VISIBLE);
        mDailBtn.setVisibility(View.GONE);
    }

    private void initSoundCode(View v) {
        mVoiceBtn = (TextView) v.findViewById(R.id.sound_btn);
        mDailBtn = (TextView) v.findViewById(R.id.dial_btn);

        SpannableStringBuilder builder = new SpannableStringBuilder(mVoiceBtn
                .getText().toString());
        // Characters 9 to 12 (end index 13 is exclusive) of the layout's text become the tappable
        // link; text shorter than 13 characters makes setSpan throw IndexOutOfBoundsException.
        builder.setSpan(new Clickable(voiceListener), 9, 13,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        mVoiceBtn.setText(builder);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        mVoiceBtn.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Puts back the idle label that onTextChanged compares against, then enables or greys the
     * button from the current phone text.
     */
    private void initGetCodeBtn() {
        mGetMessage.setText(R.string.btn_get_random_code);
        if (StringUtils.isMobileNO(mUsername.getText().toString())) {
            mGetMessage.setClickable(true);
            // Re-attaches the listener that was removed when a code request was sent.
            mGetMessage.setOnClickListener(this);
            mGetMessage.setBackgroundResource(R.drawable.activity_login_get_code_btn_green);
            mGetMessage.setTextColor(getResources().getColor(R.color.white));
        } else {
            mGetMessage.setClickable(false);
            mGetMessage.setBackgroundResource(R.drawable.activity_login_get_code_btn_gary);
            mGetMessage.setTextColor(getResources().getColor(R.color.text_light_grey));
        }
    }

    private void showDailView() {
        mVoiceBtn.setVisibility(View.GONE);
        mDailBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Adapts a plain click listener to a text span, so voiceListener can react to taps on part of
     * a TextView.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Paints the span in the fixed hex color without an underline, so it reads as
            // highlighted text rather than a standard link.
            ds.setColor(Color.parseColor("#2eb252"));
            ds.setUnderlineText(false); // 去掉下划线
        }
    }

    public class CountSecond extends CountDownTimer {
        public CountSecond(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button becomes usable again and both the voice link and
            // dial tip are hidden.
            initGetCodeBtn();
            hideTipView();
        }

        @Override
        public void onTick(long millisUntilFinished) { // 计时过程显示
            // Re-applied each tick, so the button stays grey and unclickable for the whole
            // countdown.
            mGetMessage.setClickable(false);
            mGetMessage.setBackgroundResource(R.drawable.activity_login_get_code_btn_gary);
            // Whole seconds left, truncated: 45300 ms remaining shows 45.
            mGetMessage.setText("已发送" + ((int) millisUntilFinished / 1000) + "秒");
            mGetMessage.setTextColor(getResources().getColor(R.color.text_light_grey));
        }
    }
}
