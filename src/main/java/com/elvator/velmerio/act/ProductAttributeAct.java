/*
 * Lets a signed-in user pick a SKU for a product and bind a fitting-room photo to it on the
 * server. onCreate reads cached SKUs saved under the name "skus", drops those with fewer filled
 * attributes than the full set, and hands the rest to FlowRadioButtonAdapter, which decides
 * whether the finish button is enabled. Pressing finish compresses the photo, maps its local path
 * to a generated remote URL, queues a background upload job and posts the SKU id, URL and activity
 * product id. A successful reply stores the store and fitting ids, then offers to open the fitting
 * room or the show-creation screen, closing earlier screens in the flow first.
 */
package com.elvator.velmerio.act;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.adapter.FlowRadioButtonAdapter;
import com.elvator.velmerio.common.ActManager;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.FittingPhotosManager;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.ProductDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.json.AddMallProductToFittingVo;
import com.elvator.velmerio.json.QuerySkuVo;
import com.elvator.velmerio.model.DialogModel;
import com.elvator.velmerio.service.UploadFittingPhotoService;
import com.elvator.velmerio.storage.FittingRoom;
import com.elvator.velmerio.storage.Image;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.storage.UserDao;
import com.elvator.velmerio.utils.BitmapUtil;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.EmptyUtils;
import com.elvator.velmerio.utils.FileUtils;
import com.elvator.velmerio.utils.LocalBitmapThum;
import com.elvator.velmerio.utils.SysUtils;
import com.elvator.velmerio.widget.ConfirmRedDialog;
import com.elvator.velmerio.widget.MyListView;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.path.android.jobqueue.JobManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductAttributeAct extends BaseAct implements View.OnClickListener, BaseHttpRequestDao.HttpResponseInterface {

    private MyListView mListView;
    private Button mFinishBtn;
    private FlowRadioButtonAdapter mAdapter;
    /**
     * Replaced in iniDatas by the filtered list, which is the same list the adapter and
     * getNotAttribute read.
     */
    private List<QuerySkuVo.Sku> mSkus = new ArrayList<QuerySkuVo.Sku>();
    /**
     * Comes from the "fittingRoom" intent extra; iniViews reads image.path without a null check,
     * so the extra must carry an image with a path.
     */
    private FittingRoom mFittingRoom;
    private Member mUser;

    /**
     * Handle of the binding request; the loading dialog's cancel listener aborts it through this
     * field.
     */
    private RequestHandle mProductHttp;

    private ImageView mshowImg;
    /**
     * Screen width in pixels; the preview is decoded into a square of half this size, e.g. 1080
     * gives 540 by 540.
     */
    private int mWidth;

    /**
     * Passed on unchanged to the show-creation screen.
     */
    private String mTopic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_product_attribute);

        // Read before iniViews, which sizes the preview from it.
        mWidth = SysUtils.getDisplayW(ProductAttributeAct.this);
        iniDatas();
        setHeadView();
        getViews();
        iniViews();
        setListeners();
    }

    @Override
    public void iniDatas() {

        PvStatisDao.PV pv = new PvStatisDao.PV("03.MS");
        PvStatisDao.sendStatistics(ProductAttributeAct.this, this.getClass(), null, PvStatisDao.BINDPRODUCT, pv, null, null);

        // Unchecked cast of a cached object; a null result passes through brokenSkuFilter
        // unchanged.
        mSkus = (List<QuerySkuVo.Sku>) FileUtils.getObjectByName("skus", ProductAttributeAct.this);
        mSkus = brokenSkuFilter(mSkus);
        mFittingRoom = (FittingRoom) getIntent().getSerializableExtra("fittingRoom");
        mTopic = getIntent().getStringExtra("topic");
        mUser = UserDao.get(ProductAttributeAct.this);
    }

    public void setHeadView() {
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(ProductAttributeAct.this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText("选择商品属性");
    }

    @Override
    public void getViews() {
        mListView = (MyListView) findViewById(R.id.listView);
        mFinishBtn = (Button) findViewById(R.id.btn_finish);
        mshowImg = (ImageView)findViewById(R.id.img_show);
    }

    @Override
    public void iniViews() {
        // The adapter gets the finish button so it can switch it as the selection changes.
        mAdapter = new FlowRadioButtonAdapter(ProductAttributeAct.this, SysUtils.getDisplayW(ProductAttributeAct.this), mSkus, mFinishBtn);
		
		mListView.setAdapter(mAdapter);
		// Attribute info is gathered from the SKUs and the selection reset with null before the
		// list is redrawn.
		QuerySkuVo.retrieveAllAttributeInfo(mSkus);
		mAdapter.setCheckButtonSelectionInfo(null);
		mAdapter.notifyDataSetChanged();

        // Sets the button's starting state from the adapter, e.g. disabled until a full SKU is
        // chosen if isFinish() reports so.
        if (mAdapter.isFinish()) {
            mFinishBtn.setEnabled(true);
            mFinishBtn.setClickable(true);
        } else {
            mFinishBtn.setEnabled(false);
            mFinishBtn.setClickable(false);
        }

        // Android 5.0 / 5.1 load the thumbnail through LocalBitmapThum instead of Picasso
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
            LocalBitmapThum mLocalBitmapThum = new LocalBitmapThum(mshowImg, mWidth / 2, mWidth / 2, R.drawable.pic_placeholder);
            mLocalBitmapThum.getThum(new File(mFittingRoom.image.path));
        } else {
            // RGB_565 halves memory per pixel; centerInside with onlyScaleDown fits the photo into
            // the square without enlarging smaller images.
            Picasso.with(this).load(new File(mFittingRoom.image.path))
                    .placeholder(R.drawable.pic_placeholder)
                    .resize(mWidth / 2, mWidth / 2)
                    .config(Bitmap.Config.RGB_565)
                    .centerInside().onlyScaleDown()
                    .into(mshowImg);
        }

    }

    @Override
    public void setListeners() {
        mFinishBtn.setOnClickListener(ProductAttributeAct.this);

        // The dialog can be dismissed by the back key but not by touching outside; that cancel
        // aborts the binding request if it is still running.
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mProductHttp != null && !mProductHttp.isCancelled()) {
                    mProductHttp.cancel(true);
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Keeps only SKUs whose count of non-blank attribute values equals the number of distinct
     * attribute names that are non-blank in any SKU. Example: {color:red,size:M} and
     * {color:blue,size:""} give two valid names; the first has two values and is kept, the second
     * has one and is dropped. Counts are compared, not which names are filled. A null list is
     * returned as null, and a single SKU with no attributes is returned as is.
     */
    private List<QuerySkuVo.Sku> brokenSkuFilter(List<QuerySkuVo.Sku> skus) {
        List<QuerySkuVo.Sku> ret = new ArrayList<>();

        if (skus != null) {


            // Null attribute maps are replaced in place, so later size() calls here and in
            // getNotAttribute see an empty map.
            for (QuerySkuVo.Sku sku : skus) {
                if (sku.getSkuAttrMap() == null) {
                    sku.setSkuAttrMap(new HashMap<String, String>());
                }
            }

            // A lone SKU with no attributes is a product without options, so filtering is skipped.
            if (!(skus.size() == 1 && skus.get(0).getSkuAttrMap().size() == 0)) {

                Map<String, String> validSkuAttr = new HashMap<String, String>();
                for (QuerySkuVo.Sku sku : skus) {
                    Map<String, String> skuAttrMap = sku.getSkuAttrMap();
                    if (skuAttrMap != null) {
                        for (String s : skuAttrMap.keySet()) {
                            if (!EmptyUtils.isBlank(skuAttrMap.get(s))) {
                                // Used as a set of names; duplicates across SKUs collapse to one
                                // entry.
                                validSkuAttr.put(s, s);
                            }
                        }
                    }
                }

                int validSkuSize = validSkuAttr.size();

                if (validSkuSize > 0) {
                    for (QuerySkuVo.Sku sku : skus) {
                        Map<String, String> skuAttrMap = sku.getSkuAttrMap();
                        if (skuAttrMap != null) {
                            int tmp = 0;
                            for (String s : skuAttrMap.keySet()) {
                                if (!EmptyUtils.isBlank(skuAttrMap.get(s))) {
                                    tmp++;
                                }
                            }

                            if (tmp == validSkuSize) {
                                ret.add(sku);
                            }
                        }
                    }
                }

                // When no SKU has any non-blank value, validSkuSize is zero and the empty list
                // replaces the input.
                skus = ret;
            }
        }

        return skus;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 完成编辑--选定了某款式
            case R.id.btn_finish:
                Utils.clickStatics("03", "MS", "done");
                // Reloaded on each press, so a login completed after this screen opened is seen.
                mUser = UserDao.get(this);
                if (mUser == null || TextUtils.isEmpty(mUser.getToken())) {
                    IntentUtils.startLoginAct(this, "");
                    return;
                }

                // With a selected SKU but no fitting room or image, the press does nothing.
                if (mAdapter.getSelectSku() != null ) {
                    if( mFittingRoom != null && mFittingRoom.image != null  ) {
                        afterSelectSku();
                    }
                } else {
                    showShortToast("SKU不存在！");
                }

                break;

            // 返回
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Returns the only SKU when the list holds exactly one with an empty attribute map, otherwise
     * null; relies on brokenSkuFilter having replaced null maps.
     */
    public QuerySkuVo.Sku getNotAttribute() {

        if (mSkus.size() == 1 && mSkus.get(0).getSkuAttrMap().size() == 0) {
            return mSkus.get(0);
        }
        return null;
    }

    /**
     * Returns true whenever the photo decodes, even if saving the compressed copy fails; then
     * image.path is unchanged and the original kept. Returns false for an empty path, a missing
     * file or a failed decode.
     */
    private boolean compressPhoto(Image image) {
        boolean ret = false;

        if (!TextUtils.isEmpty(image.path) && fileExists(image.path)) {
            String origPath = image.path;

            Bitmap compMap = BitmapUtil.loadBitmap(image.path, true);
            if (compMap != null) {

                compMap = BitmapUtil.comp(compMap);

                // Named by the current time in milliseconds, so each compression writes a new
                // file.
                String path = ImageUrlUtils.getCompImageDir() + "/" + System.currentTimeMillis() + ".jpg";

                if (BitmapUtil.saveBitmap(path, compMap)) {
                    image.path = path;
                }

                // Only originals under the fitting-photo prefix that were replaced by a saved copy
                // are deleted. Photos chosen from elsewhere are left on disk.
                if (!origPath.equals(image.path) && origPath.contains(ImageUrlUtils.getFittingPhotoPathPrefix())) {
                    Debug.trace("FITTING", "delete local orig photo:" + origPath);

                    File oriImg = new File(origPath);
                    oriImg.delete();
                }
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Any exception while checking is logged and treated as a missing file.
     */
    private boolean fileExists(String path) {
        try {
            File oriImg = new File(path);
            if (oriImg.exists()) {
                return true;
            }
        } catch (Exception e) {
            Debug.trace("文件不存在");
        }
        return false;
    }

    private void afterSelectSku() {
        // The URL is generated before compression and reused for the cache entry, the upload job
        // and the binding request.
        String imageUrl = ImageUrlUtils.gatherFileName("jpg", "fitting");
        mFittingRoom.image.url = imageUrl;

        // May change image.path to the compressed copy, which is the path cached and uploaded
        // below.
        boolean isSuccess = compressPhoto(mFittingRoom.image);
        if (isSuccess) {
            // Maps the local compressed path to its remote URL. Saved before the upload is queued,
            // so the finished upload always finds the row to mark.
            FittingPhotosManager.add2Cache(mFittingRoom.image.path, imageUrl);

            // 上传照片
            JobManager jobManager = BaseApp.getInstance().getJobManager();
            jobManager.addJobInBackground(new UploadFittingPhotoService(mFittingRoom.image.path, imageUrl));
            // The binding request below is sent at once and does not wait for this upload to
            // finish.
            jobManager.start();

            // 加入试衣间
            addMallProductToFitting(imageUrl);
        } else {
            showLongToast("图片不存在，请重新拍照！");
        }
    }

    // 加入试衣间
    private void addMallProductToFitting(String imageUrl) {
        // Dismissed in onHttpSuccess for the binding code or in onHttpFailure.
        mLoadingDialog.show();

        RequestParams pa = new RequestParams();

        Map<String, Object> map = new HashMap<String, Object>();
        // The chosen SKU id is recorded on mFittingRoom as well as sent.
        mFittingRoom.skuId = mAdapter.getSelectSku().getId();

        map.put("fkProductSkuId", mFittingRoom.skuId);
        map.put("imageUrl", imageUrl);
        map.put("fkMallActivityProductId", mFittingRoom.activityProductId);
        // The whole map goes to the server as one JSON string in a single form field.
        String mallProductToFittingAllJson = JSON.toJSONString(map);

        pa.put("mallProductToFittingAllJson", mallProductToFittingAllJson);
        // mUser has a token here because onClick returned to login otherwise.
        mProductHttp = ProductDao.addMallProductToFitting(ProductAttributeAct.this, mUser.getToken(), pa, this);
    }

    @Override
    public void onHttpSuccess(int requestCode, Object obj) {
        switch (requestCode) {
            case RequestCode.HTTP_REQUESTCODE_FITTINGROOM_BINDING: {
                mLoadingDialog.dismiss();
                AddMallProductToFittingVo addMallProductToFittingVo = (AddMallProductToFittingVo) obj;

                if (addMallProductToFittingVo != null && addMallProductToFittingVo.success && addMallProductToFittingVo.data != null) {

                    // storeId is converted to a string by concatenation.
                    mFittingRoom.storeId = "" + addMallProductToFittingVo.data.storeId;
                    mFittingRoom.fittingId = addMallProductToFittingVo.data.fittingId;

                    DialogModel model = new DialogModel();
                    model.setContent("您的试衣记录已保存到您的试衣间，您可以通过点击“我的”导航按钮，在个人中心选择“我的试衣间” 中查看试衣照。"
                            + " 如想将此试衣信息让更多人看到，您可以选择【发布试衣秀】");
                    model.setIsCancel(false);
                    model.setTitle("提示");
                    model.setLeftContent("去试衣间");
                    model.setRightContent("发布试衣秀");
                    // Either button closes the earlier flow screens and this one; positive opens
                    // show creation with the image, fitting id and topic, negative opens
                    // FittingRoomAct with the refresh flag set.
                    DialogManager.showRedConfirmDialog(ProductAttributeAct.this, model,
                            new ConfirmRedDialog.OnDialogEventListener() {
                                @Override
                                public void onClick(int action, Dialog dialog) {
                                    switch (action) {
                                        case ConfirmRedDialog.ACTION_POSITIVE:
                                            Utils.clickStatics("0301", "RFS", "grfs", "01");
                                            //发布试衣秀
                                            IntentUtils.startCreateFittingShowAct(ProductAttributeAct.this,
                                                    mFittingRoom.image, mFittingRoom.fittingId, mTopic);
                                            closeAct();
                                            finish();
                                            break;
                                        case ConfirmRedDialog.ACTION_NEGATIVE:
                                            Utils.clickStatics("0301", "RFS", "gfr", "01");
                                            //去试衣间
                                            Intent fittingIntent = new Intent(ProductAttributeAct.this, FittingRoomAct.class);
                                            fittingIntent.putExtra("intent.key.need.refresh", true);
                                            startActivity(fittingIntent);
                                            closeAct();
                                            finish();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                } else if (addMallProductToFittingVo != null) {
                    if (addMallProductToFittingVo.code == 555) {
                        showLongToast("很抱歉，您选择的色号无货，请重新选择");
                    } else if (addMallProductToFittingVo.message != null) {
                        showLongToast(addMallProductToFittingVo.message);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onHttpFailure(int requestCode, Throwable error) {
        showLongToast(R.string.error_network);
        mLoadingDialog.dismiss();
    }

    /**
     * Removes the scan and image-picking screens through ActManager so that, with finish(), going
     * back skips the finished flow.
     */
    private void closeAct() {
		ActManager.getInstance().popActClass(FittingRoomCodeScanAct.class);
		ActManager.getInstance().popActClass(ImageFolderAct.class);
		ActManager.getInstance().popActClass(ImageStoreAct.class);
    }
}
