/*
 * Watches for SMS changes. When notified, it reads the newest unread inbox message whose body
 * matches a SQL LIKE pattern, strips every non-digit from it, and posts the digits to the handler
 * as a MSG_RECEIVE_CODE message. On API 23 and above it first checks READ_SMS; if that permission
 * is missing it requests it and does not read, so that change posts nothing. The same handler both
 * dispatches onChange and receives the result.
 */
package com.elvator.velmerio.reveiver;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.elvator.velmerio.utils.PermissionUtil;

import java.util.regex.Pattern;

public class SmsContentObserver extends ContentObserver {

	public static final String SMS_URI_INBOX = "content://sms/inbox";

	/**
	 * LIKE patterns for the message body; each % matches any run of characters, so a body matches
	 * when it holds the bracketed tag followed somewhere by the keyword.
	 */
	public static final String BODY_PATTERN_VEFIFY = "【天狗网】%验证码%";
	public static final String BODY_PATTERN_RANDOM = "【天狗网】%随机密码%";

	/**
	 * The what value of messages posted to the handler.
	 */
	public static final int MSG_RECEIVE_CODE = 1;

	private Activity mActivity;
	private Handler mHandler;
	private String mBodyPattern;

	public SmsContentObserver(Activity activity, Handler handler, String bodyPattern) {
		super(handler);
		this.mActivity = activity;
		this.mHandler = handler;
		this.mBodyPattern = bodyPattern;

	}

	@Override
	public void onChange(boolean selfChange) {
		// The permission request needs an Activity, which is why one is held instead of a plain
		// Context.
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_SMS}, PermissionUtil.CHECK_READ_SMS_PERMISSION);
			} else {
				getCode(mBodyPattern);
			}
		} else {
			getCode(mBodyPattern);
		}

	}

	private void getCode(String bodyPattern) {
		String verifyCode = getCodeFromSms(mActivity, bodyPattern);
		// msg.obj is null when no matching unread message exists, so the handler has to cope with
		// null.
		Message msg = mHandler.obtainMessage(MSG_RECEIVE_CODE);
		msg.obj = verifyCode;
		mHandler.sendMessage(msg);
	}

	/**
	 * Static so callers can poll the inbox directly, without waiting for a change notification.
	 */
	public static String getCodeFromSms(Activity activity, String bodyPattern) {
		String verifyCode = null;

		// 查询收件箱中匹配且未读的短信，最新的在前
		Cursor cursor = activity.managedQuery(Uri.parse(SMS_URI_INBOX), new String[]{"_id", "address", "body",
						"read"},
				"body like ? and read=?", new String[]{bodyPattern, "0"}, "date desc");
		// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
		if (cursor != null) { // 游标不能为空
			cursor.moveToFirst(); // 游标移到第一项。
			if (cursor.moveToFirst()) {
				String smsbody = cursor.getString(cursor.getColumnIndex("body")); // 获取短信内容
				// Deleting every non-digit joins all digits in the body: "code 4821, valid 5 min"
				// gives "48215", so any other numbers in the text end up in the result.
				String regEx = "[^0-9]";
				Pattern p = Pattern.compile(regEx);
				verifyCode = p.matcher(smsbody.toString()).replaceAll("").trim().toString();
			}
		}

		return verifyCode;
	}

}
