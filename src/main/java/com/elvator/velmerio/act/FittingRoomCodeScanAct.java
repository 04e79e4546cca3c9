/*
 * Camera QR scanner used after photo editing: it receives the saved Image and a topic, parses each
 * decoded text and asks the server for the product's SKUs. On first use a guide mask is shown, and
 * decode results are discarded until the mask is touched, which stores the preference flag and
 * restarts the preview. A code counts only if it contains the app host and a non-empty id
 * parameter; a valid one starts the SKU query with a progress bar, and a non-empty answer opens
 * ProductAttributeAct. Invalid codes, exceptions and empty answers open NotBoundAct, and reset
 * restarts the preview after one second so scanning can go on.
 */
package com.elvator.velmerio.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.common.ActManager;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.Preference;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.ProductDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.json.QuerySkuVo;
import com.elvator.velmerio.storage.FittingRoom;
import com.elvator.velmerio.storage.Image;
import com.elvator.velmerio.utils.FileUtils;
import com.elvator.velmerio.utils.MaskUtil;
import com.elvator.velmerio.utils.NetUtil;
import com.elvator.velmerio.utils.StringUtils;
import com.google.zxing.Result;
import com.google.zxing.decoding.CaptureActivityHandler;
import com.loopj.android.http.RequestParams;
import com.velmerio.codescan.MipcaActivityCapture;

import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class FittingRoomCodeScanAct extends MipcaActivityCapture implements BaseHttpRequestDao.HttpResponseInterface {
    private TextView mHintTv;
    /**
     * Collects the image plus the id and kuaijie values from the scanned URL, then travels to
     * ProductAttributeAct as an intent extra.
     */
    private FittingRoom mFittingRoom = new FittingRoom();
    private ProgressBar mProgressBar;
    /**
     * Replaced in iniDatas by the intent extra, which is null when that extra is absent.
     */
    private Image mImage = new Image();
    private TextView mTitle;
    private String mTopic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with ActManager here and removed in onDestroy.
        ActManager.getInstance().addAct(this);
        iniDatas();
        setHeadView();
        showConductView();
    }

    public void iniDatas(){
        // Extra keys must match those written by startAct.
        mImage = (Image) getIntent().getSerializableExtra("image");
        mTopic = getIntent().getStringExtra("topic");
        mFittingRoom.image = mImage;
    }

    public void setHeadView() {
        ((RelativeLayout) findViewById(R.id.layout_header)).setBackgroundResource(R.drawable.head_drawable_white);
        ((ImageView) findViewById(R.id.iv_back)).setImageResource(R.drawable.top_icon_return);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.clickStatics("03" , "SQ" , "cal");
                finish();
            }
        });
        findViewById(R.id.his).setVisibility(View.GONE);
        getViewfinderView().setFrameColor(getResources().getColor(R.color.bg_pink));
        getViewfinderView().setFrameScanLine(R.drawable.scan_light);
        mHintTv = (TextView) findViewById(R.id.hint);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText("二维码扫描");
        int color = getResources().getColor(R.color.bg_pink);
        mTitle.setTextColor(color);
        mHintTv.setText("请扫描商场导购出示的商品二维码啊，亲！");
    }

    /**
     * Entry point used by EditImageAct; the extras are read back in iniDatas.
     */
    public static void startAct(Context ctx, Image image,String topic){
        Intent intent = new Intent(ctx,FittingRoomCodeScanAct.class);
        intent.putExtra("image",image);
        intent.putExtra("topic",topic);
        ctx.startActivity(intent);
    }

    @Override
    public void openCameraFailed() {
        super.openCameraFailed();
        mHintTv.setText("无法获取摄像头数据，请检查是否已经打开摄像头权限。");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActManager.getInstance().popAct(this);
    }

    @Override
    public void handleDecode(Result obj, Bitmap barcode) {
        // Until the guide mask has been touched and the flag stored, decoded codes are dropped.
        if(!Preference.getBoolean("fittingroom_codescan_first")){
            return ;
        }
        // Without a network the code is not parsed or queried; an error screen opens instead.
        if(!NetUtil.canNetworkUseful(this)) {
            NotBoundAct.Start(this,NotBoundAct.INTENT_NET_ERROR);
            return;
        }
        try {
            String result = obj.getText();
            getInactivityTimer().onActivity();
            playBeepSoundAndVibrate();
            // Host and id are checked before any request, so only codes from the app's own host
            // reach the server.
            boolean checkResult = checkUrl(result);
            if(checkResult){
                progressShow();
                // The id becomes activityProductId; kuaijie may be absent and is then stored as
                // null.
                Map<String,String> urlParams = StringUtils.URLRequest(result);
                mFittingRoom.activityProductId = urlParams.get("id");
                mFittingRoom.kuaijie = urlParams.get("kuaijie");
                RequestParams params = new RequestParams();
                params.put("activityProductId",mFittingRoom.activityProductId);
                params.put("url",result);
                // The result comes back through onHttpSuccess or onHttpFailure on this activity.
                ProductDao.querySku(this,params,this);

            }else{
                reset();
                NotBoundAct.Start(this,NotBoundAct.INTENT_QR_ERROR);
            }
        } catch (Exception e){
            reset();
            NotBoundAct.Start(this,NotBoundAct.INTENT_QR_ERROR);
        }
    }
    @Override
    public void showNoCameraPermissionToast() {
        DialogManager.showToAppDetailSettingsSnackBar(this,findViewById(R.id.codescan_root),R.string
                .camera_permission_not_granted);
    }
    @Override
    public void onHttpSuccess(int requectCode, Object vo) {
        int id = requectCode;
        switch (id){
            case RequestCode.HTTP_REQUESTCODE_FITTINGROOM_QUERY_SKU:
                // The preview restart and progress hide happen before the result is checked, so
                // scanning resumes whether or not a product is found.
                reset();
                progressHide();
                QuerySkuVo querySkuVo = (QuerySkuVo)vo;
                // Needs a non-null, successful response with at least one SKU; anything else shows
                // the QR error screen.
                if(querySkuVo != null && querySkuVo.success && querySkuVo.getData() != null && querySkuVo.getData().size() > 0){
                    List<QuerySkuVo.Sku> list = querySkuVo.getData();
                    Intent intent = new Intent(this, ProductAttributeAct.class);
                    // The SKU list is written to storage under the name skus; only the FittingRoom
                    // and the topic go in the intent.
                    FileUtils.writeObject(list,"skus",this);
                    intent.putExtra("fittingRoom" ,mFittingRoom);
                    intent.putExtra("topic",mTopic);
                    startActivity(intent);
                }else{
                    NotBoundAct.Start(this,NotBoundAct.INTENT_QR_ERROR);
                }
                break;
        }
    }

    @Override
    public void onHttpFailure(int requectCode,Throwable error) {
        reset();
        progressHide();
    }

    /**
     * Restarts the camera preview after a one-second delay; does nothing when the capture handler
     * is null.
     */
    public void reset(){
        CaptureActivityHandler handler = getHandler();
        if(handler != null){
            handler.sendEmptyMessageDelayed(R.id.restart_preview, 1000);
        }
    }

    /**
     * True only when the text is non-empty, contains UrlUtils.getHost() anywhere, and parses to at
     * least one parameter with a non-empty id. Example: a URL on that host ending in ?id=12
     * passes, while the same URL with an empty id, or a URL on another host, fails.
     */
    public boolean checkUrl(String url){
        boolean isCheckResult = false;
        if(!TextUtils.isEmpty(url) && url.indexOf(UrlUtils.getHost())!= -1){
            Map<String,String> urlParams = StringUtils.URLRequest(url);
            if(urlParams != null && urlParams.size() >= 1){
                String activityId = urlParams.get("id");
                if(!TextUtils.isEmpty(activityId)){
                    isCheckResult = true;
                }
            }
        }
        return isCheckResult;
    }

    public void progressShow(){
        mProgressBar.setVisibility(View.VISIBLE);
        mHintTv.setText("努力识别中，马上完成...");
    }

    public void progressHide(){
        mProgressBar.setVisibility(View.GONE);
        mHintTv.setText("请扫描商场导购出示的二维码啊，亲！");
    }
    /**
     * Shows the guide mask only while the first-use flag is unset. Back on the mask closes the
     * screen, and any touch stores the flag, restarts the preview at once and is consumed.
     */
    private void showConductView(){
        if(!Preference.getBoolean("fittingroom_codescan_first")){
            MaskUtil.showMask(this,R.layout.dialog_fittingroom_codescan_mask, new MaskUtil.MaskEventListener() {
                @Override
                public boolean onKeyEvent(int keyCode, KeyEvent event) {
                    boolean result = false;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                finish();
                                result = true;
                                break;
                        }
                    }
                    return result;
                }
                @Override
                public boolean onTouchEvent(View v, MotionEvent event) {
                    Preference.putBoolean("fittingroom_codescan_first", true);
                    CaptureActivityHandler handler = getHandler();
                    if(handler != null){
						handler.sendEmptyMessage(R.id.restart_preview);
					}
                    return true;
                }
            });
        }
    }
}
