/*
 * Registers a new account by phone number. The user types a mobile number, asks for an SMS code
 * (or a voice code as a fallback), enters or auto-fills the code, and submits a password with an
 * optional invitation code. Text watchers on the number, password and code fields decide when the
 * register and get-code buttons are enabled. An SMS content observer, live from onStart to onStop,
 * pushes recognised codes through mHandler into the code field. Each HTTP call reports back to
 * onHttpSuccess or onHttpFailure keyed by request code: a sent code starts a CountSecond
 * countdown, and a successful registration saves a Member and finishes with RESULT_OK.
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
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.http.UserHttpDao;
import com.elvator.velmerio.json.BaseJson;
import com.elvator.velmerio.json.LoginVo;
import com.elvator.velmerio.reveiver.SmsContentObserver;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.utils.PermissionUtil;
import com.elvator.velmerio.utils.StringUtils;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.Date;

/**
 * 用户注册页
 */
public class RegisterAct extends BaseAct implements OnClickListener,TextWatcher, BaseHttpRequestDao.HttpResponseInterface{

	/**
	 * Relative page path, resolved against the "host" base by UrlUtils.getUrl when the terms link
	 * is tapped.
	 */
	private static final String RULE_URL = "login/terms.html";
	private CheckBox mUserRuleBtn;
	private View mUserRuleWeb;
	private EditText mUsername;
	private EditText mPassword;
	private ToggleButton mShowPwd;
	private EditText mCode;
	private EditText mStoreCode;
	private TextView mGetMessage;
	private Button mFreeRegister;

	/**
	 * Holds the countdown started by the latest successful send-code response so that onDestroy
	 * can cancel it.
	 */
	private CountSecond myCount;
	// 发送获取验证码、注册请求
	private RequestHandle mRegisterHttp,mSendCodeHttp,mSendVoiceHttp;
	// 用户数据模型，暂时存储用户信息
	private Member mMember;

	/**
	 * Countdown length in milliseconds: 2 × 60 × 1000 = 120000, which gives 120 one-second ticks
	 * on the get-code button.
	 */
	private final static int CODE_WAIT_TIME = 2 * 60 * 1000;

	/**
	 * Plain handler used only to post the delayed reveal of the voice-code link after a code has
	 * been sent.
	 */
	private Handler handler = new Handler();

	private SmsContentObserver mSmsObserver;
	/**
	 * Receives MSG_RECEIVE_CODE messages sent by SmsContentObserver, with the extracted code
	 * carried as a String in msg.obj.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SmsContentObserver.MSG_RECEIVE_CODE:
				String code = (String) msg.obj;

				// A null or empty code is ignored, so a non-matching SMS never wipes what the user
				// typed.
				if (!TextUtils.isEmpty(code)) {

					mCode.setText(code);

				}
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Voice-code link and dial view; showVoiceView, showDailView and hideTipView each leave at
	 * most one of them visible.
	 */
	private TextView mVoiceBtn,mDailBtn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_free_register);
		// 设置Action bar
		View back = findViewById(R.id.actionBarLeftBtn);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.actionBarTitle);
		title.setText(R.string.activity_registe_title);
		// 获取所有的View
		mUsername = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);
		mUsername.setNextFocusDownId(R.id.password);


		// The phone input type brings up a numeric keypad for the mobile number.
		mUsername.setInputType(InputType.TYPE_CLASS_PHONE);


		// The keyboard's next action moves focus to the password field, as set by
		// setNextFocusDownId above.
		mUsername.setImeActionLabel(null, EditorInfo.IME_ACTION_NEXT);

		// All three watched fields share this activity's onTextChanged, which re-evaluates both
		// buttons on every edit.
		mUsername.addTextChangedListener(this);
		mPassword.addTextChangedListener(this);

		mUserRuleBtn = (CheckBox) findViewById(R.id.activity_register_user_rule_btn);
		mUserRuleWeb = findViewById(R.id.activity_register_user_rule_web);
		mUserRuleWeb.setOnClickListener(this);

		mUserRuleBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Only checking the box is reported; unchecking sends no statistic.
				if (isChecked) {
					//点击同意用户协议
					Utils.clickStatics("01","REG","readed","01");
				}
			}

		});

		mCode = (EditText) findViewById(R.id.identifying_code);
		mCode.addTextChangedListener(this);

		mStoreCode = (EditText) findViewById(R.id.invitation_code);

		mFreeRegister = (Button) findViewById(R.id.free_register);
		mFreeRegister.setOnClickListener(this);

		mGetMessage = (TextView) findViewById(R.id.btn_get_message);
		mGetMessage.setOnClickListener(this);

		mShowPwd = (ToggleButton) findViewById(R.id.show_pwd);

		mShowPwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// 显示隐藏密码
				int pos = mPassword.getSelectionStart();
				// Changing the input type can move the cursor, so the saved position is restored
				// afterwards to keep the caret where the user left it.
				mPassword.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mPassword.setSelection(pos);

				if(isChecked){
					//点击输入密码明文事件
					Utils.clickStatics("01","REG","spsw","01");
				}else{
					//点击输入密码隐藏事件
					Utils.clickStatics("01","REG","hpsw","01");
				}
			}

		});
		// Backing out of the loading dialog cancels any in-flight register or send-code request,
		// so no late response acts on a dismissed screen.
		mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mRegisterHttp != null) {
					mRegisterHttp.cancel(true);
				}
				if (mSendCodeHttp != null) {
					mSendCodeHttp.cancel(true);
				}
			}
		});

		// Page-view statistic for the registration page, sent once per creation.
		PvStatisDao.PV pv = new PvStatisDao.PV("01.REG");
		PvStatisDao.sendStatistics(this, getClass(),/* to */null, PvStatisDao.ZHUCE, pv,/* refer */null,/* para */null);
		// The get-code button starts in the state that matches the number field, and the voice
		// link spans are set up after it.
		initGetCodeBtn();

		initSoundCode();
	}

	@Override
	public void onStart(){
		super.onStart();
		// The SMS observer lives only while the activity is visible: it is registered here and
		// removed in onStop.
		registerSmsObserver();
	}
	@Override
	protected void onStop(){
		super.onStop();
		unregisterSmsObserver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBarLeftBtn: // 关闭页面
			finish();
			break;
		// 获取短信验证码
		case R.id.btn_get_message:
			// 验证手机号
			if (TextUtils.isEmpty(mUsername.getText().toString())) {
				showLongToast(R.string.please_input_phonenum);
			} else if (!StringUtils.isMobileNO(mUsername.getText().toString())) {
				showLongToast(R.string.phonenum_is_not_11);
			} else {
				Utils.clickStatics("01","REG","gcode","01");
				// Clearing the code field triggers onTextChanged, which disables register until a
				// new code is entered.
				mCode.setText("");
				RequestParams params = new RequestParams();
				params.put("cellPhone", mUsername.getText().toString());
				params.put("regiCode", "821029");
				mSendCodeHttp = UserHttpDao.sendCode(this, params, this);
				// The button is locked with an in-progress label. Because that label no longer
				// equals the default text, onTextChanged stops re-enabling it until initGetCodeBtn
				// runs on failure or when the countdown finishes.
				mGetMessage.setOnClickListener(null);
				mGetMessage.setClickable(false);
				mGetMessage.setBackgroundResource(R.drawable.activity_login_get_code_btn_gary);
				mGetMessage.setText("正在获取...");
				mGetMessage.setTextColor(getResources().getColor(R.color.text_light_grey));
			}
			break;
		case R.id.activity_register_user_rule_web: // 查看用户授权协议
			IntentUtils.startActByUrlFromNative(RegisterAct.this,
					UrlUtils.getUrl("host", RULE_URL));
			break;
		case R.id.free_register: // 注册
			// 验证密码和协议是否输入正确
			if (!mUserRuleBtn.isChecked()) { // 未勾选协议，提示
				DialogManager.showNoticeDialog(this, 0,
						R.string.read_rule_wrong, 0);
			} else if (!StringUtils.isPasswordValidate(mPassword.getText().toString())) { // 验证密码格式
				DialogManager.showNoticeDialog(this, 0,
						R.string.password_pattern_wrong, 0);
			} else if (!StringUtils.isSmsCodeValidate(mCode.getText().toString())) { // 验证短信验证码格式
				DialogManager.showNoticeDialog(this, 0,
						R.string.sms_code_wrong, 0);
			} else {
				RequestParams params = new RequestParams();
				params.put("cellPhone", mUsername.getText().toString());
				params.put("password", mPassword.getText().toString());
				params.put("code", mCode.getText().toString());
				params.put("sourceType", 4);
				// The invitation code is optional and is sent as a long only when the field is
				// non-empty.
				if (!TextUtils.isEmpty(mStoreCode.getText().toString())) { // 邀请码不为空
					params.put("sourceShopId", Long.parseLong(mStoreCode.getText().toString()));
				}
				params.put("defaultCityId", Preference.getInt("city_id"));
				mRegisterHttp = UserHttpDao.register(this, params,this);
				// The dialog stays up until onHttpSuccess or onHttpFailure dismisses it.
				mLoadingDialog.show();
			}
			
			break;
		}
	}
	/**
	 * 初始化获取验证码按钮
	 */
	private void initGetCodeBtn(){

		// Resets the label to the default text, which onTextChanged uses as the idle-state marker,
		// then enables the button only when the number passes isMobileNO.
		mGetMessage.setText(R.string.btn_get_identifying_code);
		if (StringUtils.isMobileNO(mUsername.getText().toString())) { // 电话号码合法
			mGetMessage.setClickable(true);
			mGetMessage.setOnClickListener(this);
			mGetMessage.setBackgroundResource(R.drawable.activity_login_get_code_btn_green);
			mGetMessage.setTextColor(getResources().getColor(R.color.white));
		} else { // 电话号码非法
			mGetMessage.setClickable(false);
			mGetMessage.setBackgroundResource(R.drawable.activity_login_get_code_btn_gary);
			mGetMessage.setTextColor(getResources().getColor(R.color.text_light_grey));
		}
	}

	/**
	 * On a read-SMS grant, a code already received is read at once; on denial, a snackbar points
	 * to the app settings. An empty result array is skipped.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			case PermissionUtil.CHECK_READ_SMS_PERMISSION: // 读取短信权限
				if(grantResults.length == 0){
					break;
				}
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED){

					String verifyCode = SmsContentObserver.getCodeFromSms(this,"【示例商城】%验证码%");
					if(!TextUtils.isEmpty(verifyCode)) {

						mCode.setText(verifyCode);

					}

				}else{

					DialogManager.showToAppDetailSettingsSnackBar(this,findViewById(R.id.root),R.string.read_sms_permission_not_granted);
				}
				break;
		}
	}

	private void registerSmsObserver(){
		mSmsObserver = new SmsContentObserver(this, mHandler,"【示例商城】%验证码%");

		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsObserver);

	}
	private void unregisterSmsObserver(){
		// Removes the observer created by the matching onStart; onStart and onStop run in pairs.
		getContentResolver().unregisterContentObserver(mSmsObserver);
	}

	/**
	 *  SpannableString 类，点击事件
	 */
	class Clickable extends ClickableSpan implements OnClickListener {

		private final View.OnClickListener mListener;
		/**
		 * Click on the span is forwarded to the wrapped listener; LinkMovementMethod on the
		 * TextView delivers it.
		 */
		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		/**
		 * 重写父类点击事件
		 */
		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		/**
		 * 重写父类updateDrawState方法  我们可以给TextView设置字体颜色,背景颜色等等...
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			// Fixed green colour with no underline, applied whenever the span's text is drawn.
			ds.setColor(Color.parseColor("#2eb252"));
			ds.setUnderlineText(false);
		}
	}

	private void showVoiceView(){
		mVoiceBtn.setVisibility(View.VISIBLE);
		mDailBtn.setVisibility(View.GONE);
	}

	private void showDailView(){
		mVoiceBtn.setVisibility(View.GONE);
		mDailBtn.setVisibility(View.VISIBLE);
	}
	private void hideTipView(){
		mVoiceBtn.setVisibility(View.INVISIBLE);
		mDailBtn.setVisibility(View.GONE);
	}

	/**
	 * Makes characters 9 to 12 (end index 13 is exclusive) of the voice view's layout text
	 * clickable, so that text must hold at least 13 characters. LinkMovementMethod is what lets
	 * the span receive taps.
	 */
	private void initSoundCode(){

		mVoiceBtn = (TextView)findViewById(R.id.sound_btn);
		mDailBtn = (TextView)findViewById(R.id.dial_btn);
		SpannableStringBuilder soundBuilder = new SpannableStringBuilder(mVoiceBtn.getText().toString());

		soundBuilder.setSpan(new Clickable(voiceListener), 9, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mVoiceBtn.setText(soundBuilder);
		mVoiceBtn.setMovementMethod(LinkMovementMethod.getInstance());

	}
	/**
	 * Sends the number as typed with smsVoiceType 1, then swaps the voice link for the dial view
	 * at once, before any response arrives.
	 */
	View.OnClickListener voiceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// 语音验证码
			RequestParams params = new RequestParams();
			params.put("cellPhone",mUsername.getText().toString());
			params.put("regiCode", "821029");
			params.put("smsVoiceType", 1);
			mSendVoiceHttp = UserHttpDao.sendVoiceCode(RegisterAct.this, params,RegisterAct.this);
			showDailView();
		}
	};



	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * Called for edits in the number, password or code field. For example, a valid number, any
	 * password and a one-digit code enable register; full format checks happen only on click.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 是否是完整的电话号码
		if (StringUtils.isMobileNO(mUsername.getText().toString())
				&& !TextUtils.isEmpty(mPassword.getText()) && !TextUtils.isEmpty(mCode.getText())) {
			mFreeRegister.setEnabled(true);
			mFreeRegister.setTextColor(getResources().getColor(R.color.white));
		} else {
			mFreeRegister.setEnabled(false);
			mFreeRegister.setTextColor(getResources().getColor(R.color.gray));
		}
		// 初始化获取验证码按钮
		if (mGetMessage.getText().toString().equals(getResources().getString(R.string.btn_get_identifying_code))) {
			initGetCodeBtn();
		}
	}


	/**
	 * 定时器
	 *
	 */
	public class CountSecond extends CountDownTimer {

		public CountSecond(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * After the 120-second wait the button becomes usable again for a valid number, and the
		 * voice and dial views are hidden.
		 */
		@Override
		public void onFinish() {
			// 可以重新获取验证码

			initGetCodeBtn();
			hideTipView();

		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Each tick re-locks the button. For example, 119000 ms left shows 119, since the cast
			// to int applies before the division by 1000.
			mGetMessage.setClickable(false);
			mGetMessage.setBackgroundResource(R.drawable.activity_login_get_code_btn_gary);
			mGetMessage.setText("已发送" + (int) millisUntilFinished/1000 + "秒");
			mGetMessage.setTextColor(getResources().getColor(R.color.text_light_grey));
		}

	}



	@Override
	protected void onDestroy() {
		// Cancelling the countdown stops ticks from updating views after destruction; a pending
		// voice request is cancelled too.
		if (myCount != null) {
			myCount.cancel();
		}
		if(mSendVoiceHttp != null){
			mSendVoiceHttp.cancel(true);
		}
		super.onDestroy();
	}

	/** 点击键盘以外部分，收起键盘 **/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached for touches no child consumed. With a focused view, it hides the keyboard and
		// returns whether hiding happened; otherwise it defers to the default handling.
		boolean r = false;
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			r = mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		} else {
			r = super.onTouchEvent(event);
		}
		return r;
	}

	/**
	 * Each request code tells which JSON type obj is cast to: LoginVo for register, BaseJson for
	 * both code requests.
	 */
	@Override
	public void onHttpSuccess(int requestCode, Object obj) {
		switch (requestCode) {
			case RequestCode.HTTP_REQUESTCODE_REGISTER: // 注册
				LoginVo result = (LoginVo) obj;
				if (result.success) {

					//注册成功
					//写入至数据库
					mMember = new Member();
					mMember.setCellphone(mUsername.getText().toString());
					mMember.setPassword(mPassword.getText().toString());
					mMember.setId(result.data.id);
					mMember.setToken(result.data.token);
					mMember.setRegisterTime(result.data.registerTime);
					mMember.setNickname(result.data.nickName);
					mMember.setLastLoginTime(new Date());
					mMember.setTimestamp(System.currentTimeMillis());
					mMember.setValidate(result.data.validate);
					UserDao.save(this, mMember);
					BaseApp.login();
					mLoadingDialog.dismiss();
					// The caller receives RESULT_OK together with the intent that opened this
					// screen.
					setResult(RESULT_OK, getIntent());
					finish();
					return;
				} else {
					// 注册失败
					mLoadingDialog.dismiss();
					DialogManager.showNoticeDialog(this, 0, result.message, 0);
					return;
				}

			case RequestCode.HTTP_REQUESTCODE_SEND_CODE: // 发送验证码


				BaseJson json = (BaseJson) obj;
				if (json.success) {
					// 验证码已经发送,启动倒计时
					myCount = new CountSecond(CODE_WAIT_TIME, 1000);
					myCount.start();
					Preference.putLong("register_code_time",System.currentTimeMillis());
					// Ten seconds after a successful send, the voice link appears alongside the
					// running countdown.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

							showVoiceView();

						}
					},10000);

				} else {
					// 验证码发送失败
					initGetCodeBtn();
					// A failure code of -11 hides both tip views; any other failure offers the
					// voice link. The get-code button is restored either way.
					if(json.code == -11){
						hideTipView();
					}else{
						showVoiceView();
					}
					DialogManager.showNoticeDialog(this, 0, json.message, 0);
				}
				break;
			case RequestCode.HTTP_REQUESTCODE_SEND_VOICE_CODE: // 语音验证码
				BaseJson voiceResult = (BaseJson)obj;
				if(!voiceResult.success){
					DialogManager.showNoticeDialog(this, 0,voiceResult.message, 0);
				}
				break;
		}
	}

	@Override
	public void onHttpFailure(int requestCode, Throwable t) {
		// Every network failure shows a toast and closes the loading dialog; only a send-code
		// failure also resets the button and offers the voice link.
		showLongToast(R.string.error_network);
		mLoadingDialog.dismiss();

		switch (requestCode) {
			case RequestCode.HTTP_REQUESTCODE_SEND_CODE: // 发送验证码
				DialogManager.showNoticeDialog(this, 0,"获取验证码失败！", 0);
				initGetCodeBtn();
				showVoiceView();
				break;
		}

	}
}
