/*
 * Static helpers that build Intents for the app's screens and launch them, either directly or for
 * a result under the request codes declared here. The extra-key constants are the names the
 * launched screens read back. URLs flow from startWebActFromWeb or startCartAct into
 * startActByUrlFromNative, which may call startNativePageByUrl to match a WebToNativeManager model
 * before falling back to a web screen. startHomeAtIndex first unwinds to home through ActManager,
 * then sends a tab-switch message to NewMainTabAct's handler.
 */
package com.elvator.velmerio.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.CityOptionAct;
import com.elvator.velmerio.act.ClipImageAct;
import com.elvator.velmerio.act.CreateFittingShowAct;
import com.elvator.velmerio.act.EditImageAct;
import com.elvator.velmerio.act.FittingRoomAct;
import com.elvator.velmerio.act.ForgetPwdAct;
import com.elvator.velmerio.act.ImageFolderAct;
import com.elvator.velmerio.act.ImagePreviewAct;
import com.elvator.velmerio.act.LoginAct;
import com.elvator.velmerio.act.MessageTopListAct;
import com.elvator.velmerio.act.MineHeadSettingPhotoPickerAct;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.OutWebAct;
import com.elvator.velmerio.act.PhotoAllPickerAct;
import com.elvator.velmerio.act.PushMsgConfigAct;
import com.elvator.velmerio.act.RegisterAct;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.act.im.ConversationListAct;
import com.elvator.velmerio.dialog.FittingPhotoDialog;
import com.elvator.velmerio.storage.Image;
import com.elvator.velmerio.tgwidgetgroup.act.CrossBorderAct;
import com.elvator.velmerio.tgwidgetgroup.act.GlobalFoodieAct;
import com.elvator.velmerio.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class IntentUtils {

	/**
	 * Extra keys shared with the launched screens; a receiver must read the same string, so
	 * renaming a value silently breaks that handoff.
	 */
	public static final String INTENT_KEY_URL = "url";
	public static final String INTENT_KEY_PHOTO_PICKER_LIST = "intent.key.photo.picker.list";
	public static final String INTENT_KEY_PHOTO_PICKER_SELECT_LIST = "intent.key.photo.picker.selected";
	public static final String INTENT_KEY_PHOTO_PICKER_COUNT = "intent.key.photo.picker.count";
	public static final String INTENT_KEY_PHOTO_PICKER_CURRENT_POSITION = "intent.key.photo.picker.current.position";
	public static final String INTENT_KEY_PHOTO_PICKER_MAX = "intent.key.photo.picker.max";
	public static final String INTENT_KEY_IMAGE_PATH = "intent.key.image.path";
	public static final String INTENT_KEY_MSG_CODE = "intent.key.msg.code";
	public static final String INTENT_KEY_LOGIN_JS = "intent.key.login.js";
	public static final String INTENT_KEY_TOPIC = "intent.key.topic";
	public static final String INTENT_KEY_SELECT_TOPIC = "intent.key.select.topic";
	public static final String INTENT_KEY_NEED_REFRESH = "intent.key.need.refresh";
	public static final String INTENT_KEY_FITTING_SHOW_ID = "intent.key.fitting.show.id";

	/**
	 * Request codes for startActivityForResult, which onActivityResult uses to tell flows apart;
	 * the login and register methods pass a literal 8, which none of these constants equals.
	 */
	public final static int INTENT_ACTION_PUSH = 0x100;
	public final static int INTENT_REQUEST_CODE_CAPTURE_CAMEIA = 5;
	public final static int INTENT_REQUEST_CODE_CROP = 9;
	public final static int INTENT_CODE_QR = 1;
	public final static int INTENT_CODE_SELECT_CITY = 2;
	public final static int INTENT_CODE_LOGIN = 3;
	public final static int INTENT_CODE_LOGIN_STORE = 4;
	public final static int INTENT_REQUEST_CODE_SELECT_PHOTO = 6;
	public final static int INTENT_CODE_LOGIN_PUSH_LIST = 7;
	public final static int INTENT_REQUEST_CODE_LOGIN_WEB = 19;
	public final static int INTENT_REQUEST_PHOTO_ALL_PICKER = 16;
	public final static int INTENT_REQUEST_MINE_HEAD_SETTING_PHOTO_PICKER = 17;
	public final static int INTENT_REQUEST_SELECT_TOPIC = 18;
	public final static String INTENT_ACTION = "intent_action";
	/**
	 * Used by startFittingShowFra for the action and the what-code extra sent to NewMainTabAct.
	 */
	public static final String INTENT_KEY_WHAT = "intent_key_what";
	public static final String ACTION_GO_HOME = "action_go_home";

	/**
	 * 启动首页
	 * 
	 * @param activity
	 */
	public static void startMainAct(Activity activity) {
		Intent intent = new Intent(activity, NewMainTabAct.class);
		activity.startActivity(intent);
	}

	
	
	/**
	 * 选择照片,最多可选择count张图
	 * 
	 * @param contxt
	 * @param count
	 */
	public static void startPhotoAllPickerAct(Activity contxt, int count) {
		Intent intent = new Intent(contxt, PhotoAllPickerAct.class);
		// The picker receives its upper limit under INTENT_KEY_PHOTO_PICKER_COUNT; its result
		// comes back under INTENT_REQUEST_PHOTO_ALL_PICKER.
		intent.putExtra(INTENT_KEY_PHOTO_PICKER_COUNT, count);
		contxt.startActivityForResult(intent, INTENT_REQUEST_PHOTO_ALL_PICKER);
	}

	/**
	 * Launching through the Fragment delivers the result to that fragment's onActivityResult, not
	 * the host activity's. The count is fixed at 1.
	 */
	public static void startMineHeadSettingPhotoPickerAct(Fragment act) {
		Intent intent = new Intent(act.getActivity(),
				MineHeadSettingPhotoPickerAct.class);
		intent.putExtra(INTENT_KEY_PHOTO_PICKER_COUNT, 1);
		act.startActivityForResult(intent,
				INTENT_REQUEST_MINE_HEAD_SETTING_PHOTO_PICKER);

	}

	/**
	 * 启动 试衣间对话框
	 * 
	 * @param context
	 */
	public static void startFittingPhotoDialog(Context context, String topic) {
		Intent intent = new Intent(context, FittingPhotoDialog.class);
		// The topic extra is added only when non-empty, so a null or "" topic reaches the receiver
		// as an absent extra.
		if (!TextUtils.isEmpty(topic)) {
			intent.putExtra(INTENT_KEY_TOPIC, topic);
		}
		context.startActivity(intent);

	}

	/**
	 * 启动文件夹列表
	 * 
	 * @param context
	 */
	public static void startImageFolderAct(Context context, String topic) {
		Intent intent = new Intent(context, ImageFolderAct.class);
		if (!TextUtils.isEmpty(topic)) {
			intent.putExtra(INTENT_KEY_TOPIC, topic);
		}
		context.startActivity(intent);
	}

	/**
	 * 启动编辑图片
	 * 
	 * @param context
	 * @param path
	 */
	public static void startEditImageAct(Context context, String path,
			String topic) {
		Intent intent = new Intent(context, EditImageAct.class);
		intent.putExtra(INTENT_KEY_IMAGE_PATH, path);
		if (!TextUtils.isEmpty(topic)) {
			intent.putExtra(INTENT_KEY_TOPIC, topic);
		}
		context.startActivity(intent);
	}

	/**
	 * The caller supplies the request code, so it must match whatever its own onActivityResult
	 * checks.
	 */
	public static void startClipImageAct(Activity activity, String imgPath,
			int requestCode) {
		Intent intent = new Intent(activity, ClipImageAct.class);
		intent.putExtra(INTENT_KEY_IMAGE_PATH, imgPath);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 启动推送列表
	 * 
	 * @param activity
	 */
	public static void startPushListAct(Context activity) {
		// Opens the same MessageTopListAct as startMsgTopListAct.
		Intent alarmList = new Intent(activity, MessageTopListAct.class);
		activity.startActivity(alarmList);
	}

	/**
	 * 启动消息中心列表
	 * 
	 * @param activity
	 */
	public static void startMsgTopListAct(Context activity) {
		Intent alarmList = new Intent(activity, MessageTopListAct.class);
		activity.startActivity(alarmList);
	}

	/**
	 * 启动 推送设置
	 * 
	 * @param activity
	 */
	public static void startPushSettingAct(Context activity) {
		Intent intent = new Intent(activity, PushMsgConfigAct.class);
		activity.startActivity(intent);
	}

	/**
	 * The url must be non-null, because contains is called on it. The two checks are independent:
	 * a fitting-show url switches to tab 2 and may also start a page.
	 */
	public static void startWebActFromWeb(final Context context, String url) {

		// 包含试衣秀链接时,切换到首页下标为2的tab
		if (url.contains(UrlUtils.getShiYiXiu())) {
			// Index 2 is the home tab this method uses for fitting-show links.
			startHomeAtIndex(2);
		}
		// 不是原生页面时,按url启动对应页面
		if (!WebToNativeManager.isNativePage(url)) {
			// Pages that WebToNativeManager reports as native are not routed here.
			IntentUtils.startActByUrlFromNative(context, url);
		}
	}

	/**
	 * The branch order matters. tel links are dialled even when offline. All other urls need the
	 * network, and offline only a notice is shown. Non-velmerio urls open in OutWebAct. Velmerio
	 * urls try a native page first, then reuse an open WebAct for the same url, and only then
	 * start a new one.
	 */
	public static void startActByUrlFromNative(final Context context,
			final String url) {

		// Matches "tel:" only as a prefix of the url.
		if (url.startsWith("tel:")) {
			// ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
			// and no call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			context.startActivity(intent);
		} else if (!NetUtil.canNetworkUseful(context)) {

			// Shown instead of opening anything. The explicit return only ends this branch early,
			// since the other branches also finish the method.
			DialogManager.showNoticeDialog(context,
					context.getString(R.string.error_network),
					DialogManager.LENGTH_LONG);
			return;
		} else if (!UrlUtils.isVelmerio(url)) {
			// A url that UrlUtils.isVelmerio rejects always opens in OutWebAct and never tries
			// native routing.
			Intent intent = new Intent(context, OutWebAct.class);
			intent.putExtra(IntentUtils.INTENT_KEY_URL, url);
			context.startActivity(intent);
		} else if (!startNativePageByUrl(context, url, "")) {
			// 判断是否已存在当前web页
			Activity act = ActManager.getInstance().getWebActByUrl(url);
			// Reusing an open WebAct with the same url via popToAct avoids stacking a duplicate
			// page.
			if (act != null) {
				ActManager.getInstance().popToAct(act);
			} else {
				Intent intent = new Intent(context, WebAct.class);
				intent.putExtra(IntentUtils.INTENT_KEY_URL, url);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 如果是跳转到一个原生的界面上，则直接启动那个页面，否则return false
	 * 
	 * @param target
	 * @param url
	 * @param event
	 * @return
	 */
	public static boolean startNativePageByUrl(Object target, String url,
			String event) {
		// A null or empty url returns false with no action. Otherwise the value UrlUtils.getUrl
		// extracts for "host" is matched by prefix against each model in list order. The first
		// match handles it with target and event, and later models are not tried. List order
		// therefore decides which model wins, so a shorter prefix placed first shadows longer
		// ones. The return value is true only when a model handled the url.
		boolean sucess = false;
		if (!TextUtils.isEmpty(url)) {
			// 取出url中的host参数
			final String realUrl = UrlUtils.getUrl("host", url);
			List<WebToNativeManager.WebToNativeModel> nativeModels = WebToNativeManager
					.getWebToNativeModels();
			for (WebToNativeManager.WebToNativeModel wtn : nativeModels) {
				if (realUrl.startsWith(wtn.getUrl())) {
					wtn.deal(target, realUrl, event);
					sucess = true;
					break;
				}
			}
		}

		return sucess;
	}

	/**
	 * 登录之后 跳转页面 requestCode
	 * 
	 * @param activity
	 * @param aimUrl
	 * @param requestCode
	 */
	public static void startActAfterLogin(Fragment activity, String key,
			String aimUrl, int requestCode) {
		// The destination is passed only when both key and aimUrl are non-null. The result is
		// delivered to the fragment under the caller's requestCode.
		Intent intent = new Intent(activity.getActivity(), LoginAct.class);
		if (key != null && aimUrl != null) {
			intent.putExtra(key, aimUrl);
		}
		activity.startActivityForResult(intent, requestCode);

	}

	/**
	 * 登录之后 跳转页面 requestCode
	 * 
	 * @param activity
	 * @param aimUrl
	 * @param requestCode
	 */
	public static void startActAfterLogin(Activity activity, String key,
			String aimUrl, int requestCode) {
		// Activity twin of the Fragment overload; here the result goes to the activity's
		// onActivityResult.
		Intent intent = new Intent(activity, LoginAct.class);
		if (key != null && aimUrl != null) {
			intent.putExtra(key, aimUrl);
		}
		activity.startActivityForResult(intent, requestCode);

	}

	/**
	 * 启动 城市选择页面
	 * 
	 * @param activity
	 */
	public static void startCityOptionAct(Activity activity) {
		Intent intent = new Intent(activity, CityOptionAct.class);
		activity.startActivityForResult(intent, INTENT_CODE_SELECT_CITY);
	}

	/**
	 * 启动登录页面
	 * 
	 * @param activity
	 */
	public static void startLoginAct(Activity activity, String js) {
		// A null js becomes "", so the login screen always receives a non-null string under
		// INTENT_KEY_LOGIN_JS. The result comes back with request code 8.
		Intent intent = new Intent(activity, LoginAct.class);
		intent.putExtra(
				INTENT_KEY_LOGIN_JS,
				TextUtils.isEmpty(js) ? "" : js);
		activity.startActivityForResult(intent, 8);
	}

	/**
	 * 启动注册页面
	 * 
	 * @param activity
	 */
	public static void startRegisterAct(Activity activity, String js) {
		// Same as startLoginAct but opens RegisterAct, also with request code 8, so a caller
		// cannot tell the two results apart by code.
		Intent intent = new Intent(activity, RegisterAct.class);
		intent.putExtra(
				INTENT_KEY_LOGIN_JS,
				TextUtils.isEmpty(js) ? "" : js);
		activity.startActivityForResult(intent, 8);
	}

	/**
	 * 启动登录页面
	 * 
	 * @param fragment
	 */
	public static void startLoginAct(Fragment fragment, String js) {
		// Fragment variant; the result with code 8 goes to the fragment.
		Intent intent = new Intent(fragment.getActivity(), LoginAct.class);
		intent.putExtra(
				INTENT_KEY_LOGIN_JS,
				TextUtils.isEmpty(js) ? "" : js);
		fragment.startActivityForResult(intent, 8);
	}

	/**
	 * 启动注册页面
	 * 
	 * @param fragment
	 */
	public static void startRegisterAct(Fragment fragment, String js) {
		Intent intent = new Intent(fragment.getActivity(), RegisterAct.class);
		intent.putExtra(
				INTENT_KEY_LOGIN_JS,
				TextUtils.isEmpty(js) ? "" : js);
		fragment.startActivityForResult(intent, 8);
	}

	/**
	 * 启动忘记密码页面
	 * 
	 * @param activity
	 */
	public static void startForgetPwdAct(Context activity) {
		Intent intent = new Intent(activity, ForgetPwdAct.class);
		activity.startActivity(intent);
	}

	/**
	 * 启动试衣间
	 * 
	 * @param activity
	 */
	public static void startFittingRoomAct(Context activity) {
		Intent intent = new Intent(activity, FittingRoomAct.class);
		activity.startActivity(intent);
	}

	/**
	 * 启动跨境购
	 * 
	 * @param context
	 */
	public static void startCrossBorderAct(Context context) {
		Intent intent = new Intent(context, CrossBorderAct.class);
		context.startActivity(intent);
	}

	/**
	 * 启动 环球美食家界面
	 * 
	 * @param activity
	 */
	public static void startGlobalFoodieAct(Context activity) {
		Intent intent = new Intent(activity, GlobalFoodieAct.class);
		activity.startActivity(intent);
	}

	/**
	 * 启动图片预览界面
	 * 
	 * @param activity
	 * @param currentList
	 *            已选择的照片
	 * @param paths
	 *            当前照片文件夹下照片
	 * @param position
	 *            当前位置
	 * @param max
	 *            最大张数
	 */
	public static void startImagePreviewAct(Activity activity,
			List<String> currentList, List<String> paths, int position, int max) {
		Intent intent = new Intent(activity, ImagePreviewAct.class);
		// The casts require both lists to be ArrayList instances, or a ClassCastException is
		// thrown. The result reuses INTENT_REQUEST_PHOTO_ALL_PICKER, so it arrives under the same
		// code as the picker's own result.
		intent.putStringArrayListExtra(INTENT_KEY_PHOTO_PICKER_LIST,
				(ArrayList<String>) paths);
		intent.putStringArrayListExtra(INTENT_KEY_PHOTO_PICKER_SELECT_LIST,
				(ArrayList<String>) currentList);
		intent.putExtra(INTENT_KEY_PHOTO_PICKER_CURRENT_POSITION, position);
		intent.putExtra(INTENT_KEY_PHOTO_PICKER_MAX, max);
		activity.startActivityForResult(intent,
				INTENT_REQUEST_PHOTO_ALL_PICKER);
	}

	/**
	 * 切换到首页指定的 tab
	 * 
	 * @param index
	 */
	public static void startHomeAtIndex(int index) {
		// Unwinding to home comes first so the tab switch applies to the visible main screen. If
		// NewMainTabAct has no handler, only the unwind happens.
		ActManager.getInstance().returnHome();
		if (NewMainTabAct.getHandler() != null) {
			Message msg = Message.obtain();
			msg.what = Constants.MSG_CODE_SET_CURRENT_PAGE;
			msg.arg1 = index;
			NewMainTabAct.getHandler().sendMessage(msg);
		}
	}

	public static void startFittingShowFra(Activity activity) {
		// With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing NewMainTabAct in the task
		// are finished. The intent then carries ACTION_GO_HOME and MSG_ADD_SHOW_SUCCESS under
		// INTENT_KEY_WHAT.
		Intent intent = new Intent(activity, NewMainTabAct.class);
		intent.setAction(ACTION_GO_HOME);
		intent.putExtra(INTENT_KEY_WHAT, Constants.MSG_ADD_SHOW_SUCCESS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * 发表试衣秀
	 * 
	 * @param context
	 * @param image
	 * @param fittindRoomItemId
	 */
	public static void startCreateFittingShowAct(Context context, Image image,
			int fittindRoomItemId, String topic) {
		Intent intent = new Intent(context, CreateFittingShowAct.class);
		// These keys are literal strings rather than constants, so CreateFittingShowAct must read
		// exactly "FittingItemId", "FittingImage" and "topic". Unlike the other methods, the topic
		// is put even when null.
		intent.putExtra("FittingItemId", fittindRoomItemId);
		intent.putExtra("FittingImage", image);
		intent.putExtra("topic", topic);
		context.startActivity(intent);
	}

	public static void startCropImageAct(Activity activity, Uri originUri,
			Uri outUri, int outputX, int outputY, int requestCode) {

		// An implicit crop action, handled by whatever installed app answers it. The settings ask
		// for a 1:1 aspect at outputX by outputY, written to outUri. With return-data false, the
		// image is read from outUri rather than from the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(originUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 启动购物车
	 */
	public static void startCartAct(Fragment act) {
		// When BaseApp.getUser_2() is null, the login screen is opened with the cart url under
		// INTENT_KEY_URL and request code 19. Otherwise the cart url goes through the normal url
		// routing.
		String url = UrlUtils.getCartUrl();
		if (BaseApp.getUser_2() == null) {
			startActAfterLogin(act,
					IntentUtils.INTENT_KEY_URL,
					url,
					IntentUtils.INTENT_REQUEST_CODE_LOGIN_WEB);
		} else {
			IntentUtils.startActByUrlFromNative(act.getActivity(),
					url);
		}
    }
	
	/**
	 * 启动聊天会话列表界面
	 * @param context
	 */
	public static void startConversationListAct(Activity context){
		Intent intent = new Intent(context, ConversationListAct.class);
		context.startActivity(intent);
	}

}
