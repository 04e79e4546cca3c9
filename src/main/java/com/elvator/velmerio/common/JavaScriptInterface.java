package com.elvator.velmerio.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

/**
 * webview中javascrip方法接口
 */
public class JavaScriptInterface {
	/**
	 * Sent back as arg1 of the what=512 message, so the handler can tell which popup page
	 * finished.
	 */
	public static final int TYPE_HOME_POPUP = 100;
	public static final int TYPE_FITTING_POPUP = 101;
	private Activity mActivity;
	private Handler mHandler;
	//弹窗类型：首页、试衣间
	private int type;
	
	public JavaScriptInterface(Activity activity, Handler handler, int type) {
		mActivity = activity;
		mHandler = handler;
		this.type = type;
	}
	
	/**
	 * H5跳转到原生页面(android使用)
	 * @param target	原生name
	 * @param url	扩展url
	 */
	@JavascriptInterface
	public void tgChangePage(String target, String url) { 
        tgChangePage(target, url, null);  
    }  
      
	/**
	 * H5跳转到原生页面
	 * @param target	原生name
	 * @param url	扩展url
	 * @param event	扩展事件
	 */
    @JavascriptInterface
    public void tgChangePage(String target, String url, String event) {  
		// An empty url is taken from the target code; with neither nothing starts. An event counts
		// only with the "event:" prefix, which is stripped, e.g. "event:share" gives "share".
		if (!TextUtils.isEmpty(target) || !TextUtils.isEmpty(url)) {
			if (TextUtils.isEmpty(url))
				url = UrlUtils.getNativeUrlByCode(target);
			
			String jsEvent = "";
			if(event!=null&&event.startsWith("event:"))
				jsEvent = event.substring("event:".length());
			
			IntentUtils.startNativePageByUrl(mActivity, url, jsEvent);
		}
    }
    
    /**
     * JavaScript calls arrive off the UI thread, so this posts to the handler rather than touching
     * views.
     */
    @JavascriptInterface
    public void tgWebOver(){
    	if(mHandler!=null){
    		Message msg = Message.obtain();
    		// 通知更新弹窗
    		msg.what = Constants.HANDLER_WHAT_PAGE_OVER;
    		msg.arg1 = this.type;
    		mHandler.sendMessage(msg);
    	}
    }
}
