/*
 * Composes and publishes a post for one fitting item: a content text, the fitting image (already
 * uploaded) and up to 8 photos picked from the device, shown in a 4-column grid that ends with an
 * "add" tile. Pressing send compresses each pending or failed photo on a pool thread and pushes it
 * into mUploadQueue. UploadThread then drains that queue over FTP and reports progress, finish or
 * failure to the main-thread handler as messages. The handler updates each Image's uploadFlag and
 * the shared mUploadSuccessUrls list, and calls actionSend once the queue is empty and every real
 * image has flag 1. Store info and hot topics are requested in onCreate, and a chosen topic is
 * prepended to the content text.
 */
package com.elvator.velmerio.act;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.FTPUtils;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.StatisticsUrlUtils;
import com.elvator.velmerio.common.TgThreadPool;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.FittingShowHttpDao;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.http.RequestCode;
import com.elvator.velmerio.json.AddFittingShowVo;
import com.elvator.velmerio.json.QueryStoreVo;
import com.elvator.velmerio.json.QueryTopTopicsVo;
import com.elvator.velmerio.model.DialogModel;
import com.elvator.velmerio.storage.Image;
import com.elvator.velmerio.utils.BitmapUtil;
import com.elvator.velmerio.utils.Debug;
import com.elvator.velmerio.utils.ImageUtil;
import com.elvator.velmerio.utils.LocalBitmapThum;
import com.elvator.velmerio.utils.NetUtil;
import com.elvator.velmerio.utils.SizeUtil;
import com.elvator.velmerio.widget.ConfirmRedDialog;
import com.elvator.velmerio.widget.FlowLayout;
import com.elvator.velmerio.widget.LevelProgressBar;
import com.elvator.velmerio.widget.WrapRecyclerView;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 发布买手show
 *
 * 图片上传状态 uploadFlag: 0 待上传, 1 上传成功, 2 上传进度中, 3 上传失败, 4 等待上传中
 */
public class CreateFittingShowAct extends BaseAct implements View.OnClickListener,
        BaseHttpRequestDao.HttpResponseInterface {


    // http request
    private RequestHandle addShowHandler;
    /**
     * Together with addShowHandler, these handles to in-flight requests are kept so that onDestroy
     * can cancel whichever ones are still running.
     */
    private RequestHandle queryStoreHandler;
    private RequestHandle mQueryTopHandler;

    //array
    private List<Image> mData = new ArrayList<>();
    /**
     * Holds the remote names that end up in imageListStr, in grid order. iniDatas seeds it with
     * the fitting image url, preUpload rebuilds it, the handler appends on finish, and the delete
     * button removes entries.
     */
    private List<String> mUploadSuccessUrls = new ArrayList<String>(); // 上传成功的url
    /**
     * Compressed images waiting for FTP. The pool thread in uploadImage fills it and UploadThread
     * drains it, so a thread-safe deque is used.
     */
    private BlockingDeque<Image> mUploadQueue = new LinkedBlockingDeque<>();

    // views
    private EditText mContentEt;
    private WrapRecyclerView mWrapRecyclerView;
    private TextView mStoreNameTv;
    private FlowLayout mTopicLayout;
    /**
     * The adapter is given the same mData list instance, so items added or removed through either
     * the activity or the adapter are visible to both.
     */
    private AddImageAdapter mAdapter;

    /**
     * Stays -1 when the launching intent or the saved bundle carries no id.
     */
    private int mFittingItemId;
    private String mTopic;
    /**
     * Must be non-null, because iniDatas reads its url and path right away.
     */
    private Image mFittingImage;
    private Dialog mConfirmDialog;
    /**
     * The main thread sets this to true in preUpload and to false in stopUpload, while
     * UploadThread reads it before taking each image. It is volatile so the upload thread sees the
     * change and stops before its next image.
     */
    private volatile boolean mFlag;

    /**
     * 是否正在上传
     */
    private boolean mIsUploading = false;

    /**
     * Message codes for the handler. MSG_UPLOAD_PROCESS carries the percent in arg2, and every
     * message carries the Image in obj.
     */
    private static final int MSG_UPLOAD_PROCESS = 1;
    private static final int MSG_UPLOAD_FINISH = 2;
    private static final int MSG_UPLOAD_FAILED = 3;
    /**
     * Reset by preUpload, incremented for each MSG_UPLOAD_FAILED, and shown as the count in
     * reportUploadFailed.
     */
    private int mUploadFailedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_create_fitting_show);

        // action statics
        PvStatisDao.sendStatistics(CreateFittingShowAct.this, getClass(), null,
                PvStatisDao.FABUSHIYIXIU, null, null);

        // On a fresh launch the inputs come from the Intent; after recreation they come from the
        // bundle that onSaveInstanceState wrote under the same keys.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mFittingItemId = intent.getIntExtra("FittingItemId", -1);
            mFittingImage = (Image) intent.getSerializableExtra("FittingImage");
            mTopic = intent.getStringExtra("topic");
        } else {
            mFittingItemId = savedInstanceState.getInt("FittingItemId", -1);
            mFittingImage = (Image) savedInstanceState.getSerializable("FittingImage");
            mTopic = savedInstanceState.getString("topic");
        }

        // The order matters: mData must exist before iniViews builds the adapter on it, and
        // getViews must find mContentEt and the recycler view before iniViews uses them.
        iniDatas();
        getViews();
        initTitlebar();
        iniViews();

        // Both requests show mLoadingDialog, and it is dismissed in onHttpSuccess or
        // onHttpFailure.
        actionQueryStore();
        actionQueryTop();
    }

    /**
     * 选择话题回来会调用
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // The topic list page opened in selection mode returns here with the chosen topic, and
            // only a non-empty name is inserted.
            String topicName = intent.getStringExtra("intent.key.select.topic");
            if (!TextUtils.isEmpty(topicName)) {
                setTopic(topicName);
            }
        }
    }

    /**
     * titlebar
     */
    private void initTitlebar() {
        // The back and send buttons in the title bar are both routed to onClick.
        findViewById(R.id.actionBarLeftBtn).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.actionBarTitle);
        title.setText(R.string.fitting_show_create_title);

        TextView send = (TextView) findViewById(R.id.actionBarRightBtn);
        send.setText(R.string.fitting_show_send);
        send.setTextColor(getResources().getColor(R.color.fittingroom_btn));
        send.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        send.setOnClickListener(this);

    }

    @Override
    public void iniDatas() {
        // Index 0 is the fitting image, already marked uploaded (flag 1) and carrying its remote
        // url and local path.
        Image image = new Image();
        image.uploadFlag = 1;
        image.url = mFittingImage.url;
        image.path = mFittingImage.path;
        mData.add(image);

        // An id of -1 marks the trailing "add" tile. Picked photos are inserted before it, so it
        // always stays last.
        image = new Image();
        image.id = -1;
        mData.add(image);

        // Seeding the list with the fitting image url makes that url the first entry sent when
        // nothing else is uploaded.
        mUploadSuccessUrls.add(mFittingImage.url);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the three launch inputs that onCreate reads back. The picked photos are not
        // written to the bundle.
        outState.putInt("FittingItemId", mFittingItemId);
        outState.putString("topic", mTopic);
        outState.putSerializable("FittingImage", mFittingImage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void getViews() {
        mContentEt = (EditText) findViewById(R.id.et_content);
        mWrapRecyclerView = (WrapRecyclerView) findViewById(R.id.wrap_recycler_view);
        mStoreNameTv = (TextView) findViewById(R.id.store_name);
        mTopicLayout = (FlowLayout) findViewById(R.id.flow_layout);

        findViewById(R.id.btn_all_topic).setOnClickListener(this);
    }


    @Override
    public void iniViews() {
        // A topic passed in at launch is prepended to the content text, just like one chosen
        // later.
        if (!TextUtils.isEmpty(mTopic)) {
            setTopic(mTopic);
        }

        mWrapRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new AddImageAdapter(mData, this);
        mWrapRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any of the three requests that is still pending as the screen is destroyed.
        if (addShowHandler != null) {
            addShowHandler.cancel(true);
        }

        if (queryStoreHandler != null) {
            queryStoreHandler.cancel(true);
        }

        if (mQueryTopHandler != null) {
            mQueryTopHandler.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        // While uploading or sending, back asks for confirmation, and confirming in that dialog
        // calls stopUpload and finishes.
        if (mIsUploading) {
            showCancelAlert();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_all_topic: {
                Utils.clickStatics("0301", "RFS", "alltopic", "01");
                // Opens the topic list in selection mode, and the chosen topic arrives back
                // through onNewIntent.
                String url = UrlUtils.getTopicList() + "?selectTopic=true";
                IntentUtils.startActByUrlFromNative(this, url);
                break;
            }
            case R.id.actionBarLeftBtn: // 返回
                if (mIsUploading) {
                    showCancelAlert();
                } else {
                    finish();
                }
                break;
            case R.id.actionBarRightBtn: // 发布
                // Send is ignored while an upload or send is already running, and content that is
                // blank after trimming is rejected with a notice.
                if (!mIsUploading) {
                    if (TextUtils.isEmpty(mContentEt.getText().toString().trim())) {
                        DialogManager.showNoticeDialog(CreateFittingShowAct.this, "还没有填写分享文案哟~", 0);
                        return;
                    }
                    Utils.clickStatics("0301", "RFS", "gorfs", "01");
                    // Only picked photos with flag 0 (pending) or 3 (failed) are returned, so a
                    // retry uploads just those and keeps the urls of images already uploaded.
                    final List<Image> imageList = getImageList();
                    if (!imageList.isEmpty()) {

                        String network = NetUtil.getCurrentNetworkType(this);
                        // On 2G or 3G the user must confirm first, and confirming runs the same
                        // preUpload and uploadImage pair.
                        if (network.equals("2G") || network.equals("3G")) {
                            showNetworkAlert(imageList);
                            return;
                        }

                        // preUpload must come first: it sets mFlag so that UploadThread's loop
                        // runs, and it rebuilds the success list before any finish message adds to
                        // it.
                        preUpload(imageList);
                        uploadImage(imageList);
                    } else {
                        // With nothing left to upload, the post is sent right away with the
                        // current success list.
                        mIsUploading = true;
                        actionSend();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 添加话题
     */
    private void drawTopicsArea(ArrayList<QueryTopTopicsVo.Data> list) {

        // 外边距大小
        int marginSizes = SizeUtil.dip2px(this, 5);
        // A single params object with a 5dp margin on every side is shared by all topic labels.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = marginSizes;
        params.rightMargin = marginSizes;
        params.topMargin = marginSizes;
        params.bottomMargin = marginSizes;
        // Clears earlier labels so a repeated response does not add duplicates.
        mTopicLayout.removeAllViews();
        int size = list.size();

        for (int i = 0; i < size; i++) {
            TextView text = (TextView) LinearLayout.inflate(this, R.layout.widget_topic_label, null);
            text.setText(list.get(i).name);
            // Labels whose subjectLabel equals 2 are drawn in the button color; all other labels
            // keep the layout's default color.
            if (list.get(i).subjectLabel == 2) {
                text.setTextColor(getResources().getColor(R.color.fittingroom_btn));
            }
            mTopicLayout.addView(text, params);
        }

        mTopicLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The label text is wrapped in hash signs, so a label "Summer" inserts "#Summer#".
                String topicName = "#" + ((TextView) view).getText().toString() + "#";
                setTopic(topicName);
                Utils.clickStatics("0301", "RFS", "hotopic", "01");
            }
        });

    }

    /**
     * 添加所选话题
     */
    private void setTopic(String name) {
        // Prepends the topic unless it already appears anywhere in the text, then moves the cursor
        // to the end. For example, text "nice" with topic "#A#" becomes "#A#nice".
        String beforeText = mContentEt.getText().toString();
        if (!beforeText.contains(name)) {
            mContentEt.setText(name);
            mContentEt.append(beforeText);
            mContentEt.setSelection(mContentEt.length());
        }
    }


    /**
     * 准备上传图片
     */
    private void preUpload(List<Image> imageList) {
        // Resets the per-attempt state: marks the upload as running, lets UploadThread loop,
        // zeroes the failure count and empties any leftover queue.
        mIsUploading = true;
        mFlag = true;
        mUploadFailedCount = 0;
        mUploadQueue.clear();

        for (int i = 0; i < imageList.size(); i++) {
            Image image = imageList.get(i);
            // Each image about to upload shows the waiting overlay (flag 4) until its first
            // progress message arrives.
            if (image.uploadFlag != 1) {
                image.uploadFlag = 4;
            }
        }
        mAdapter.notifyDataSetChanged();
        mUploadSuccessUrls.clear();
        // The loop stops before the last entry, which is the add tile. The rebuilt list holds the
        // urls of all flag-1 images in grid order, starting with the fitting image.
        for (int j = 0; j < mData.size() - 1; j++) {
            Image image = mData.get(j);
            if (image.uploadFlag == 1) {
                mUploadSuccessUrls.add(image.url);
            }
        }
    }


    /**
     * 确认是否取消发布
     */
    private void showCancelAlert() {
        DialogModel model = new DialogModel();
        model.setContent(getString(R.string.uploading_cancel_alert));
        model.setIsCancel(false);

        model.setTitle("提示");

        model.setLeftContent("我按错了");
        model.setRightContent("取消发布");

        // The dialog is kept in mConfirmDialog so that a send response arriving later can dismiss
        // it. The positive button stops the upload and leaves; the negative button only dismisses.
        mConfirmDialog = DialogManager.showRedConfirmDialog(CreateFittingShowAct.this, model,
                new ConfirmRedDialog.OnDialogEventListener() {
                    @Override
                    public void onClick(int action, Dialog dialog) {
                        switch (action) {
                            case ConfirmRedDialog.ACTION_POSITIVE:
                                stopUpload();
                                finish();
                                break;
                            case ConfirmRedDialog.ACTION_NEGATIVE:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });

    }

    private void showNetworkAlert(final List<Image> imageList) {
        DialogModel model = new DialogModel();
        model.setContent(getString(R.string.network_2g3g_alert));
        model.setIsCancel(false);

        model.setTitle("提示");


        model.setLeftContent("我再想想");
        model.setRightContent("确认上传");

        // The dialog cannot be cancelled, so the user must choose. The positive button starts the
        // upload exactly as the send button does, and the negative button dismisses it with
        // nothing queued.
        DialogManager.showRedConfirmDialog(CreateFittingShowAct.this, model,
                new ConfirmRedDialog.OnDialogEventListener() {
                    @Override
                    public void onClick(int action, Dialog dialog) {
                        switch (action) {
                            case ConfirmRedDialog.ACTION_POSITIVE:
                                preUpload(imageList);
                                uploadImage(imageList);
                                break;
                            case ConfirmRedDialog.ACTION_NEGATIVE:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });

    }

    /**
     * 是否所有图片都上传完毕
     */
    private boolean isAllUploaded(List<Image> imageList) {
        // Returns true when every entry except the id -1 add tile has flag 1. A list with only the
        // add tile returns true.
        boolean isAllUploaded = true;
        for (Image image : imageList) {
            if (image.id != -1 && image.uploadFlag != 1) {
                isAllUploaded = false;
                break;
            }
        }

        return isAllUploaded;
    }

    /**
     * 是否所有待上传图片都已处理完毕（无等待或进行中的图片）
     */
    private boolean isUploadFinished() {
        // Returns false while any entry is uploading (flag 2) or waiting (flag 4). Once every
        // attempt has ended in success or failure, it returns true.
        for (Image image : mData) {
            if (image.uploadFlag == 2 || image.uploadFlag == 4) {
                return false;
            }
        }
        return true;
    }


    /**
     * 上传结束且有图片失败：结束上传并提示失败张数
     */
    private void reportUploadFailed() {
        // Clears mIsUploading so that pressing send again retries only the failed images, and
        // fills the failure count into the message.
        mIsUploading = false;
        String failedMsg = String.format(getString(R.string.upload_picture_failed), mUploadFailedCount);
        DialogManager.showNoticeDialog(CreateFittingShowAct.this, failedMsg, 1);
    }

    /**
     * 检查图片上传完毕且都上传成功，则提交
     */
    private void checkUpload() {
        // Sends only when UploadThread has taken every queued image and no real image is left
        // unuploaded. A single failed image (flag 3) keeps the post from being sent.
        if (mUploadQueue.isEmpty() && isAllUploaded(mData)) {
            actionSend();
        }
    }


    /**
     * 获取需要上传的图片
     */
    private List<Image> getImageList() {
        // Index 0 (the fitting image) and the last entry (the add tile) are skipped. For example,
        // [fit, A(1), B(3), C(0), add] yields [B, C].
        List<Image> imageList = new ArrayList<>();

        List<Image> data = mData;
        for (int i = 1, size = data.size() - 1; i < size; i++) {
            Image image = data.get(i);
            if (image.uploadFlag == 0
                    || image.uploadFlag == 3) {
                imageList.add(image);
            }
        }
        return imageList;
    }

    /**
     * 发送买手秀
     */
    private void actionSend() {

        // The urls are sent as one JSON array string together with the item id and the untrimmed
        // content, and the call is authorised with the current user's token.
        RequestParams params = new RequestParams();
        params.put("fittingItemId", mFittingItemId);
        params.put("imageListStr", JSON.toJSONString(mUploadSuccessUrls));
        params.put("content", mContentEt.getText().toString());
        addShowHandler = FittingShowHttpDao.addShow(CreateFittingShowAct.this, BaseApp.getUser_2().getToken(),
                RequestCode.HTTP_REQUESTCODE_AAD_SHOW, params, this);

    }

    /**
     * 获取店铺信息
     */
    private void actionQueryStore() {
        mLoadingDialog.show();

        RequestParams params = new RequestParams();
        params.put("fittingItemId", mFittingItemId);
        queryStoreHandler = FittingShowHttpDao.queryStoreInfo(CreateFittingShowAct.this, BaseApp.getUser_2().getToken(),
                RequestCode.HTTP_REQUESTCODE_QUERY_STORE, params, this);
    }

    /**
     * 获取热门话题
     */
    private void actionQueryTop() {
        mLoadingDialog.show();
        RequestParams params = new RequestParams();
        // Asks for 9 hot topics.
        params.put("pageCount", 9);
        mQueryTopHandler = FittingShowHttpDao.queryTopTopics(CreateFittingShowAct.this, BaseApp.getUser_2().getToken(),
                params, this);
    }

    /**
     * 上传图片
     */
    private void uploadImage(final List<Image> imageList) {

        // Compression runs off the main thread. Each image first gets a freshly generated remote
        // name, and an image that fails to compress is reported as failed at once without being
        // queued.
        TgThreadPool.execute(new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < imageList.size(); i++) {
                    String imageUrl = ImageUrlUtils.gatherFileName("jpg", "fitting");
                    Image image = imageList.get(i);
                    image.url = imageUrl;
                    if (compressPhoto(image)) {
                        mUploadQueue.add(image);
                    } else {
                        handler.obtainMessage(MSG_UPLOAD_FAILED, image).sendToTarget();
                    }
                }

                // UploadThread starts only after every image has been processed, so it sees the
                // whole queue. If all images failed, it finds the queue empty and just connects
                // and disconnects.
                TgThreadPool.execute(new UploadThread());
            }
        });

    }

    /**
     * 停止上传
     */
    private void stopUpload() {
        // Clearing mFlag ends UploadThread's loop before it takes its next image; an upload
        // already in progress is not interrupted here.
        mFlag = false;
        mIsUploading = false;
    }


    /**
     * 从成功url列表中删除指定的url
     *
     * @param url 要删除的url
     */
    private void removeFromSuccessList(String url) {
        // Removes the first entry equal to the url and does nothing when none matches.
        int location = -1;
        for (int i = 0; i < mUploadSuccessUrls.size(); i++) {
            if (mUploadSuccessUrls.get(i).equals(url)) {
                location = i;
                break;
            }
        }
        if (location != -1) {
            mUploadSuccessUrls.remove(location);
        }
    }


    private void updateProcess(int progress, Image image) {
        // Runs on the upload thread and hands each update to the main-thread handler. Below 100
        // the percent is sent as progress, exactly 100 is sent as finish, and anything else is
        // dropped. For example, 512 of 1024 bytes gives 50 and a progress message.
        Message msg = handler.obtainMessage();
        msg.obj = image;
        if (progress < 100) {
            msg.what = MSG_UPLOAD_PROCESS;
            msg.arg2 = progress;
            handler.sendMessage(msg);
        } else if (progress == 100) {
            msg.what = MSG_UPLOAD_FINISH;
            handler.sendMessage(msg);
        }
    }

    /**
     * 图片压缩处理
     */
    private boolean compressPhoto(Image image) {
        // Returns true when the file exists and decodes to a bitmap. If saving the compressed copy
        // fails, the original path is kept but true is still returned, so the original file gets
        // uploaded.
        boolean isActive = false;
        if (!TextUtils.isEmpty(image.path) && fileExists(image.path)) {
            Bitmap map = BitmapUtil.loadBitmap(image.path, true);
            if (map != null) {
                Bitmap compMap = BitmapUtil.comp(map);
                // Each compressed copy is written to the compression directory and named by the
                // current time in milliseconds.
                String fileName = ImageUrlUtils.getCompImageDir() + "/" + System.currentTimeMillis() + ".jpg";
                if (BitmapUtil.saveBitmap(fileName, compMap)) {
                    image.path = fileName;
                }
                isActive = true;
            }
        }
        return isActive;
    }


    /**
     * 图片上传线程
     */
    class UploadThread implements Runnable {
        /**
         * Each thread builds its own FTP client on port 21, taking host, user and password from
         * StatisticsUrlUtils.
         */
        FTPUtils mFtpUtils;
        int maxRetry = 3;

        public UploadThread() {
            String host = StatisticsUrlUtils.getFtpUrl();
            int port = 21;
            String user = StatisticsUrlUtils.getFtpUser();
            String password = StatisticsUrlUtils.getFtpPasswd();
            mFtpUtils = new FTPUtils(host, port, user, password);
        }

        @Override
        public void run() {
            // 连接
            int i = 1;
            // Tries to connect up to maxRetry times: with i going 1, 2, 3 the condition i++ < 3
            // gives three attempts. A false result retries just as an IOException does, and after
            // the last attempt the thread carries on whether or not it connected.
            do {

                try {
                    if (mFtpUtils.connect()) {
                        break;
                    }
                } catch (IOException e) {
                    if (i < maxRetry) {
                        Debug.debug("connect ftp server failed, try time " + (i + 1));
                    }
                }

            } while (i++ < maxRetry);

            // 根据上传队列中的数据上传
            while (mFlag && !mUploadQueue.isEmpty()) {
                Image image = null;
                try {
                    image = mUploadQueue.take();
                    final Image uploading = image;
                    mFtpUtils.uploadWithProgress(image.url, new File(image.path),
                            new FTPUtils.IProgressListener() {
                                @Override
                                public void onProgress(long process, long totalBytes) {
                                    // For example, 300 of 1200 bytes gives 25 percent. The
                                    // fraction is computed in double and then truncated to an int.
                                    int progress = (int) (process * 100.0 / totalBytes);
                                    updateProcess(progress, uploading);
                                }
                            });
                } catch (Exception e) {
                    Debug.error("UploadThread", e.getMessage());
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_UPLOAD_FAILED;
                    msg.obj = image;
                    handler.sendMessage(msg);
                }

            }

            // 断开连接
            try {
                // A disconnect is attempted even if the connection never succeeded, and any error
                // is only logged.
                mFtpUtils.disconnect();
            } catch (IOException e) {
                Debug.error("UploadThread", e.getMessage());
            }

        }
    }

    /**
     * All changes to mData and the adapter happen here on the main thread. The position is looked
     * up afresh for each message because deletions during the upload shift items.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 上传期间可删除已上传的图片，位置以图片当前所在为准
            Image image = (Image) msg.obj;
            int position = mData.indexOf(image);
            switch (msg.what) {
                case MSG_UPLOAD_PROCESS:
                    int progress = msg.arg2;
                    image.uploadFlag = 2;
                    image.progress = progress;
                    mAdapter.notifyItemChanged(position);
                    break;
                case MSG_UPLOAD_FINISH:
                    // The guard keeps a repeated 100% callback from adding the url twice or
                    // triggering checkUpload again.
                    if (image.uploadFlag != 1) {
                        image.uploadFlag = 1;
                        mAdapter.notifyItemChanged(position);
                        mUploadSuccessUrls.add(image.url);
                        // After a cancel, mIsUploading is false, so a late finish only updates the
                        // tile and sends nothing.
                        if (mIsUploading) {
                            checkUpload();
                        }
                        // This covers a failure that was reported earlier while other images were
                        // still running: once the last of them finishes, the failure notice is
                        // shown.
                        if (mIsUploading && mUploadFailedCount > 0 && isUploadFinished()) {
                            reportUploadFailed();
                        }
                    }
                    break;
                case MSG_UPLOAD_FAILED:
                    // Marks the image failed, which shows the failure overlay and keeps the delete
                    // button. The summary appears only when nothing else is still waiting or
                    // uploading.
                    image.uploadFlag = 3;
                    mAdapter.notifyItemChanged(position);
                    mUploadFailedCount++;
                    if (isUploadFinished()) {
                        reportUploadFailed();
                    }

                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 检查文件是否存在
     */
    private boolean fileExists(String fileName) {
        // Any exception while checking the file is treated as "does not exist".
        boolean status = false;
        try {
            File file = new File(fileName);
            if (file.exists()) {
                status = true;
            }
        } catch (Exception e) {
            Debug.trace("文件不存在");
        }

        return status;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IntentUtils.INTENT_REQUEST_PHOTO_ALL_PICKER: // 选择照片
                if (data != null) {
                    // The picker returns an array of paths. Each one becomes a pending (flag 0)
                    // Image inserted before the add tile, and the grid is refreshed once at the
                    // end.
                    String[] filePathArray = data.getStringArrayExtra("intent.key.photo.picker.list");
                    if (filePathArray != null && filePathArray.length > 0) {
                        for (String path : filePathArray) {
                            Image image = new Image();
                            image.path = path;
                            image.uploadFlag = 0;
                            mAdapter.addItem(image);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onHttpSuccess(int actionCode, Object o) {

        // Every response dismisses the loading dialog, whatever its request code.
        mLoadingDialog.dismiss();

        switch (actionCode) {
            case RequestCode.HTTP_REQUESTCODE_AAD_SHOW: {
                // The send has ended, so back and send behave normally again.
                mIsUploading = false;
                AddFittingShowVo result = (AddFittingShowVo) o;
                if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
                    mConfirmDialog.dismiss();
                }

                if (result.success) {
                    // The id stays -1 when the response carries no data. On success the post's
                    // success page opens and this screen closes.
                    long id = -1;
                    if (result.data != null) {
                        id = result.data.id;
                    }

                    String url = UrlUtils.getFittingShowSuccess(id);
                    IntentUtils.startActByUrlFromNative(this, url);
                    finish();

                } else {
                    // A code of -1 shows the server's message, a code below -1 shows a generic
                    // failure, and any other code shows nothing.
                    if (result.code == -1) {
                        DialogManager.showNoticeDialog(CreateFittingShowAct.this, result.message, 0);
                    } else if (result.code < -1) {
                        DialogManager.showNoticeDialog(CreateFittingShowAct.this, R.string.fitting_show_send_failed, 0);
                    }
                }
            }
            break;
            case RequestCode.HTTP_REQUESTCODE_QUERY_STORE: {
                QueryStoreVo result = (QueryStoreVo) o;
                if (result.success) {
                    if (result != null) {
                        // Shows the name as counter name and store name joined by a hyphen.
                        mStoreNameTv.setText(result.data.counterName + "-" + result.data.storeName);
                    }
                } else {
                    DialogManager.showNoticeDialog(CreateFittingShowAct.this, R.string.error_network, 0);
                }
            }
            break;
            case RequestCode.HTTP_REQUESTCODE_QUERY_TOP_TOPICS: {
                QueryTopTopicsVo result = (QueryTopTopicsVo) o;
                if (result.success) {
                    // An empty topic list hides the topic area. On failure the server message is
                    // shown if present, otherwise the network error text.
                    if (result.data != null && !result.data.isEmpty()) {
                        drawTopicsArea(result.data);
                    } else {
                        mTopicLayout.setVisibility(View.GONE);
                    }
                } else {
                    String msg = !TextUtils.isEmpty(result.message) ? result.message : getString(R.string.error_network);
                    DialogManager.showNoticeDialog(CreateFittingShowAct.this, msg, 0);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onHttpFailure(int actionCode, Throwable throwable) {

        mLoadingDialog.dismiss();

        switch (actionCode) {
            case RequestCode.HTTP_REQUESTCODE_AAD_SHOW:
                // A failed send clears mIsUploading so the user can press send again.
                mIsUploading = false;
                DialogManager.showNoticeDialog(CreateFittingShowAct.this, R.string.fitting_show_send_failed, 0);
                break;
            case RequestCode.HTTP_REQUESTCODE_QUERY_STORE:
            case RequestCode.HTTP_REQUESTCODE_QUERY_TOP_TOPICS:
                DialogManager.showNoticeDialog(CreateFittingShowAct.this, R.string.error_network, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Displays mData, where position 0 is the fitting image and the last position is always the id
     * -1 add tile; the picked photos sit in between.
     */
    class AddImageAdapter extends RecyclerView.Adapter<AddImageAdapter.ViewHolder> {
        private List<Image> mData;
        private Context mContext;
        private int imgSize;

        public AddImageAdapter(List<Image> data, Context context) {
            mData = data;
            mContext = context;
            imgSize = mContext.getResources().getDimensionPixelSize(R.dimen.create_fitting_show_image_size);
        }

        public void addAll(List<Image> data) {
            // Keeps the current last item (the add tile) at the end after replacing the contents,
            // so the list must not be empty when this is called.
            final Image last = mData.get(mData.size() - 1);
            mData.clear();
            mData.addAll(data);
            mData.add(last);
            notifyDataSetChanged();
        }

        @Override
        public AddImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_create_fitting_show, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final Image data = mData.get(position);

            if (data.id != -1) {
                // The first tile cannot be deleted and carries the first-image tag. It loads its
                // remote image, and if that fails it falls back to the local path when one exists.
                if (position == 0) {
                    holder.delete.setVisibility(View.GONE);
                    holder.firstTag.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(data.url)) {
                        Picasso picasso = Picasso.with(mContext);
                        picasso.load(ImageUrlUtils.getImageUrl(data.url))
                                .placeholder(R.drawable.pic_placeholder)
                                .error(R.drawable.pic_placeholder)
                                .resize(imgSize, imgSize)
                                .centerCrop()
                                .into(holder.image, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        Debug.error("onSuccess");
                                    }

                                    @Override
                                    public void onError() {
                                        if (!TextUtils.isEmpty(data.path)) {
                                            // On API levels 21 and 22 the thumbnail is loaded
                                            // asynchronously through LocalBitmapThum; on other
                                            // levels ImageUtil is used with placeholders.
                                            if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
                                                LocalBitmapThum thum = new LocalBitmapThum(holder.image
                                                        , imgSize, imgSize);
                                                thum.getThum(new File(data.path)); // 异步加载
                                            } else {
                                                ImageUtil.setlocaImage(mContext, new File(data.path), imgSize, imgSize,
                                                        holder.image, R.drawable.pic_placeholder, R.drawable.pic_placeholder);
                                            }
                                        }
                                    }
                                });
                    }

                } else {
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.firstTag.setVisibility(View.GONE);
                }

                // Any entry with a local path, position 0 included, is also drawn from that file.
                if (!TextUtils.isEmpty(data.path)) {
                    if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
                        LocalBitmapThum thum = new LocalBitmapThum(holder.image
                                , imgSize, imgSize);
                        thum.getThum(new File(data.path)); // 异步加载
                    } else {
                        ImageUtil.setlocaImage(mContext, new File(data.path), imgSize, imgSize,
                                holder.image, R.drawable.pic_placeholder, R.drawable.pic_placeholder);
                    }
                }


                if (position != 0) {
                    // For photos after the first, the overlay follows uploadFlag. Delete is hidden
                    // while an image is uploading or waiting, so it cannot be removed
                    // mid-transfer.
                    switch (data.uploadFlag) {
                        case 1: // 上传成功
                            holder.delete.setVisibility(View.VISIBLE);
                            holder.progress.setVisibility(View.GONE);
                            break;
                        case 0: // 待上传
                            holder.delete.setVisibility(View.VISIBLE);
                            holder.progress.setVisibility(View.GONE);
                            break;

                        case 2: // 上传进度中
                            holder.delete.setVisibility(View.GONE);
                            holder.progress.setVisibility(View.VISIBLE);
                            // For example, 42 shows a 42% fill labelled with "42%".
                            holder.progress.setProgress(data.progress, "照片上传 " + data.progress + "%");
                            break;

                        case 3: // 上传失败
                            holder.delete.setVisibility(View.VISIBLE);
                            holder.progress.setVisibility(View.VISIBLE);
                            holder.progress.setProgressBarDrawable(new ColorDrawable(getResources().getColor(R.color.translucid_gray)));
                            holder.progress.setCenterTextWithLeftDrawable("上传失败", getResources().getDrawable(R.drawable.icon_alert));
                            break;
                        case 4: // 等待上传中
                            holder.delete.setVisibility(View.GONE);
                            holder.progress.setVisibility(View.VISIBLE);
                            holder.progress.setProgressBarDrawable(new ColorDrawable(getResources().getColor(R.color.translucid_red)));
                            holder.progress.setCenterTextWithLeftDrawable("照片上传中...", null);
                            break;
                        default:
                            break;
                    }
                } else {
                    holder.progress.setVisibility(View.GONE);
                }
            } else {
                // The add tile hides every overlay and shows the add icon.
                holder.delete.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.firstTag.setVisibility(View.GONE);
                holder.image.setImageResource(R.drawable.icon_add_buer_show);

                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only acts while this holder is still the last item. The item count minus
                        // 2 (the fitting image and the tile) gives the number of picked photos: at
                        // 8 a toast is shown, otherwise the picker opens with the remaining
                        // allowance. For example, 5 items means 3 photos and a limit of 5.
                        if (holder.getAdapterPosition() == getItemCount() - 1) {
                            if (getItemCount() - 2 == 8) {
                                showShortToast("最多只能上传8张照片！");
                            } else {
                                Utils.clickStatics("0301", "RFS", "adpto", "01");
                                IntentUtils.startPhotoAllPickerAct(CreateFittingShowAct.this, 8 - (getItemCount() - 2));
                            }
                        }
                    }
                });
            }

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at the holder's current position in the shared list, and
                    // drops its url so that the image is not sent with the post.
                    mData.remove(holder.getAdapterPosition());

                    notifyItemRemoved(holder.getAdapterPosition());
                    removeFromSuccessList(data.url);
                    Utils.clickStatics("0301", "RFS", "depto", "01");
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * Inserts before the add tile, and the caller must notify the adapter. A null image is
         * ignored.
         */
        public void addItem(Image image) {
            if (image != null) {
                mData.add(getItemCount() - 1, image);
            }
        }

        /**
         * Holds the image, the delete button, the progress overlay and the first-image tag found
         * in each item layout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;
            public ImageView delete;
            public LevelProgressBar progress;
            public TextView firstTag;

            public ViewHolder(View v) {
                super(v);
                image = (ImageView) v.findViewById(R.id.fitting_image);
                delete = (ImageView) v.findViewById(R.id.delete);
                progress = (LevelProgressBar) v.findViewById(R.id.progress);
                firstTag = (TextView) v.findViewById(R.id.first_tag);
            }
        }
    }

}
