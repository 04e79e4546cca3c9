/*
 * Receives the result of a WeChat pay request by intent. onCreate and onNewIntent pass the intent
 * to IWXAPI.handleIntent, which calls onResp; the screen finishes after any response, and also
 * when handleIntent returns false. On success, the last tracked WebAct is closed and the
 * order-finished page for the static order id opens. Cancel and other errors show a short toast.
 */
package com.elvator.velmerio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.common.ActManager;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.UrlUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with the result of a pay request. Paid: the paying page is closed and
 * the order-finished page of the order set by setOrderId opens, as for Alipay in WebFra. Otherwise
 * the failure is shown.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so the code that starts the payment can set it before this activity exists. It keeps
     * its value until overwritten, so each payment must set it or the page opens with an earlier
     * order id.
     */
    private static String sOrderId;

    private IWXAPI mWxApi;

    public static void setOrderId(String orderId) {
        sOrderId = orderId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        if (!mWxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes getIntent return the latest result instead of the launch
        // intent.
        setIntent(intent);
        if (!mWxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types are ignored, but the screen still finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Activity last = ActManager.getInstance().getLastActivity();
                if (last instanceof WebAct) {
                    // Only the top activity is closed, and only when it is a WebAct.
                    ActManager.getInstance().popAct(last);
                }
                IntentUtils.startActByUrlFromNative(this, UrlUtils.getUrl("host",
                        String.format("purchase/orderFin.html?orderId=%s", sOrderId)));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
        // The screen sets no content view, so finishing at once returns the user to the app's
        // previous screen.
        finish();
    }
}
