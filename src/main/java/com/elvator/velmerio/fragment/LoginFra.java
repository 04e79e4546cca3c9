/*
 * Shows a phone-number and password login form and sends the login request, then stores the
 * signed-in member and tells LoginAct. The Login button is enabled only while the username passes
 * StringUtils.isMobileNO and the password is non-empty; that check runs on every edit of either
 * field. A click also checks the password pattern, saves the username, sends the request through
 * UserHttpDao and shows a blocking dialog. onHttpSuccess or onHttpFailure then closes that dialog.
 * On success the form input and the server data are merged into a Member and saved with UserDao. A
 * registration that returns RESULT_OK also counts as a login.
 */
package com.elvator.velmerio.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.ForgetPwdAct;
import com.elvator.velmerio.act.LoginAct;
import com.elvator.velmerio.act.RegisterAct;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.http.UserHttpDao;
import com.elvator.velmerio.json.LoginVo;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.utils.StringUtils;
import com.elvator.velmerio.widget.ClearEditText;
import com.elvator.velmerio.widget.LoadingDialog;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.Date;

public class LoginFra extends Fragment implements View.OnClickListener, TextWatcher, ClearEditText.OnClearTextListener,
        BaseHttpRequestDao.HttpResponseInterface {

    /**
     * Only this request code acts on its result in onActivityResult; a RESULT_OK from registration
     * logs the user in.
     */
    private static final int REQUEST_CODE_REGISTER = 1;             // 注册统一请求码

    /**
     * Password recovery results are not handled, so the user comes back to the same form.
     */
    private static final int REQUEST_CODE_FIND_PASSWORD = 2;        // 找回密码统一请求码

    private LoginAct mLoginAct;

    /**
     * Handle of the running login request, kept so the loading dialog's cancel listener can abort
     * it.
     */
    private RequestHandle mLoginHttp;

    private LoadingDialog mLoadingDialog;

    private ClearEditText mUsername;

    private ClearEditText mPassword;

    private Button mLogin;

    private View mFreeRegister;

    private View mFindPwd;

    private ToggleButton mShowPwd;

    private Member mMember;

    private Intent intent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here so every later callback, including the HTTP ones, can use the host without
        // calling getActivity; the cast requires a LoginAct host.
        mLoginAct = (LoginAct) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_common_login, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mLoadingDialog = new LoadingDialog(mLoginAct);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        // The dialog can't be dismissed by touch or Back, so the user can't send a second login
        // while one is running.
        mLoadingDialog.setCancelable(false);
        mUsername = (ClearEditText) rootView.findViewById(R.id.username);
        mPassword = (ClearEditText) rootView.findViewById(R.id.password);
        mLogin = (Button) rootView.findViewById(R.id.login);
        mLogin.setOnClickListener(this);
        mFreeRegister = rootView.findViewById(R.id.free_register);
        mFreeRegister.setOnClickListener(this);
        mFindPwd = rootView.findViewById(R.id.find_pwd);
        mFindPwd.setOnClickListener(this);
        mUsername.setNextFocusDownId(R.id.password);
        // Phone input type with the IME action NEXT moves focus from the phone field to the
        // password field.
        mUsername.setInputType(InputType.TYPE_CLASS_PHONE);
        mUsername.setImeActionLabel(null, EditorInfo.IME_ACTION_NEXT);
        // Both fields share this fragment as their TextWatcher, so onTextChanged re-checks the
        // whole form after an edit to either one.
        mUsername.addTextChangedListener(this);
        mUsername.setOnClearTextListener(this);
        mPassword.addTextChangedListener(this);
        mPassword.setOnClearTextListener(this);
        mShowPwd = (ToggleButton) rootView.findViewById(R.id.show_pwd);
        mShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setInputType can reset the cursor, so the cursor position is saved here and
                // restored after the type changes.
                int pos = mPassword.getSelectionStart();
                mPassword.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mPassword.setSelection(pos);
                // Records a separate click statistic for each direction of the toggle.
                if (isChecked) {
                    Utils.clickStatics("01", "LOG", "nspsw",
                            "01");
                } else {
                    Utils.clickStatics("01", "LOG", "nhpsw",
                            "01");
                }
            }
        });
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mLoginHttp.cancel(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        PvStatisDao.PV pv = new PvStatisDao.PV("01.LOG");
        PvStatisDao.sendStatistics(mLoginAct, this.getClass(), null, PvStatisDao.DENGLU, pv, null, null);
        // Refills the last username sent from preferences each time the screen resumes. This also
        // fires onTextChanged, which sets the Login button's state.
        mUsername.setText(Preference.getString("login_user_name"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.free_register:
                Utils.clickStaticsFor(RegisterAct.class, "01", "LOG", "ntreg");
                intent = new Intent(mLoginAct, RegisterAct.class);
                startActivityForResult(intent, REQUEST_CODE_REGISTER);
                break;
            case R.id.login:
                // The password pattern is checked only on click. A failing password shows a
                // notice, and no request is sent.
                if (!StringUtils.isPasswordValidate(mPassword.getText().toString())) {
                    DialogManager.showNoticeDialog(mLoginAct, 0, R.string.password_pattern_wrong, 0);
                    break;
                }
                Utils.clickStaticsFor(UserFra.class, "01", "LOG", "nlogbtn");
                // Saved before the request is sent, so the number comes back on the next onResume
                // whether or not the login succeeds.
                Preference.putString("login_user_name", mUsername.getText().toString());
                RequestParams params = new RequestParams();
                params.put("cellPhone", mUsername.getText().toString());
                params.put("password", mPassword.getText().toString());
                // The request also carries a fixed app flag and the city id stored in preferences.
                params.put("app", Boolean.valueOf(true));
                params.put("defaultCityId", Preference.getInt("city_id"));
                mLoginHttp = UserHttpDao.login(mLoginAct, params, this);
                // The dialog stays open until onHttpSuccess or onHttpFailure dismisses it.
                mLoadingDialog.show();
                break;
            case R.id.find_pwd:
                Utils.clickStaticsFor(ForgetPwdAct.class, "01", "LOG", "nfpsw");
                intent = new Intent(mLoginAct, ForgetPwdAct.class);
                startActivityForResult(intent, REQUEST_CODE_FIND_PASSWORD);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == Activity.RESULT_OK) {
            // Skipped if the fragment has been detached by the time the result arrives.
            if (getActivity() != null)
                mLoginAct.logined();
        }
    }

    @Override
    public void onHttpSuccess(int requestCode, Object obj) {
        switch (requestCode) {
            case RequestCode.HTTP_REQUESTCODE_LOGIN:
                LoginVo result = (LoginVo) obj;
                if (result.success) {
                    mMember = new Member();
                    // The phone number and password come from the form fields, while the id,
                    // token, times, nickname and validate flag come from the response.
                    mMember.setCellphone(mUsername.getText().toString());
                    mMember.setPassword(mPassword.getText().toString());
                    mMember.setId(result.data.id);
                    mMember.setToken(result.data.token);
                    mMember.setRegisterTime(result.data.registerTime);
                    mMember.setNickname(result.data.nickName);
                    mMember.setLastLoginTime(new Date());
                    mMember.setTimestamp(System.currentTimeMillis());
                    mMember.setValidate(result.data.validate);
                    // The photo URL is copied only when the response includes a social profile, so
                    // the member has no photo URL otherwise.
                    if (result.data.getSocialProfile() != null) {
                        mMember.setPhotoUrl(result.data.getSocialProfile().getPhotoUrl());
                    }
                    // The member is saved before logined() is called, so LoginAct already finds
                    // the stored member.
                    UserDao.save(mLoginAct, mMember);
                    mLoadingDialog.dismiss();
                    mLoginAct.logined();
                } else {
                    mLoadingDialog.dismiss();
                    // A response with success false still comes through here; the server's message
                    // is shown in a notice dialog.
                    DialogManager.showNoticeDialog(mLoginAct, 0, result.message, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpFailure(int requestCode, Throwable error) {
        // Any transport failure shows the same network error, whatever the request code.
        Toast.makeText(mLoginAct, R.string.error_network, Toast.LENGTH_LONG).show();
        mLoadingDialog.dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Login is enabled only when the username is a valid mobile number and the password is
        // non-empty. For example, a valid number with an empty password leaves the button disabled
        // and grey.
        if (StringUtils.isMobileNO(mUsername.getText().toString())
                && !TextUtils.isEmpty(mPassword.getText())) {
            mLogin.setEnabled(true);
            mLogin.setTextColor(getResources().getColor(R.color.white));
        } else {
            mLogin.setEnabled(false);
            mLogin.setTextColor(getResources().getColor(R.color.text_light_grey));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClear(ClearEditText editText) {
        // Only the clear buttons of the username and password fields record a click statistic.
        switch (editText.getId()) {
            case R.id.username:
                Utils.clickStatics("01", "LOG", "nclrphone",
                        "01");
                break;
            case R.id.password:
                Utils.clickStatics("01", "LOG", "nclrpaw",
                        "01");
                break;
            default:
                break;
        }
    }
}
