/*
 * Lets the user brighten or darken a photo with a GPU brightness filter, lay stickers over it, and
 * save the result before moving on to the code scan screen. Seekbar progress drives the filter
 * adjuster and a re-render, and tapping a strip thumbnail adds that sticker to the StickerView.
 * Saving asks GPUImageView to write the filtered image to the public Pictures folder. The callback
 * then decodes that file, paints every sticker onto a mutable copy and overwrites the same file. A
 * Handler message then dismisses the loading dialog and starts FittingRoomCodeScanAct with an
 * Image pointing at the saved path.
 */
package com.elvator.velmerio.act;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.model.Sticksers;
import com.elvator.velmerio.storage.Image;
import com.elvator.velmerio.utils.DpToPxUtil;
import com.elvator.velmerio.utils.DrawableUtil;
import com.elvator.velmerio.widget.CustomSeekbarView;
import com.elvator.velmerio.widget.StickerItem;
import com.elvator.velmerio.widget.StickerView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import com.elvator.velmerio.widget.effect.GPUImageFilterTools;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

public class EditImageAct extends BaseAct implements CustomSeekbarView.CallbackListener, View.OnClickListener {
    private LinearLayout mScrollView;
    /**
     * Message codes handled by myHandler: show the dialog, hide the dialog, and save finished with
     * the file path in obj.
     */
    private static final int MSG_SHOW_LOADING = 1;
    private static final int MSG_CANCEL_LOADING = 2;
    private static final int MSG_CLIP_DONE = 3;
    private String mPicPath;
    private TextView mHeaderLeft,mHeaderRight,mTitle;
    private GPUImageView mEditImageView;
    /**
     * Bound to the current mFilter and rebuilt in switchFilterTo whenever the filter is replaced,
     * so onProgress adjusts the filter that is actually set on the view.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private GPUImageFilter mFilter;
    public StickerView mStickerView;
    private CustomSeekbarView mSeekbarView;
    private Sticksers mStickers;
    /**
     * Last tapped sticker thumbnail, kept so its highlight can be cleared when another thumbnail
     * is tapped.
     */
    private View mOldClickView;
    private Dialog dialog;
    /**
     * Passed through unchanged to FittingRoomCodeScanAct when the save finishes.
     */
    private String mTopic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_image);
        // Created once here; it is shown and dismissed only through myHandler messages.
        dialog = DialogManager.getLoadingDialog(this,"图片保存中...",false);
        Intent intent = getIntent();
        if(null != intent){
            // Path of the photo to edit; if no file exists there the activity finishes.
            mPicPath = intent.getStringExtra("intent.key.image.path");
            File file = new File(mPicPath);
            if(!file.exists()){
                finish();
            }
            mTopic = intent.getStringExtra("intent.key.topic");
        }else{
            finish();
        }
        init();
    }

    /**
     * Wires the header buttons, builds one thumbnail per sticker in the strip, and sets up the
     * image view with a brightness filter.
     */
    private void init(){
        mHeaderLeft = (TextView)findViewById(R.id.actionBarLeftBtn);
        mHeaderLeft.setOnClickListener(this);
        mHeaderRight = (TextView)findViewById(R.id.actionBarRightBtn);
        DrawableUtil.setBackground(mHeaderRight, null);
        mHeaderRight.setTextColor(Color.RED);
        mHeaderRight.setText("继续");
        mHeaderRight.setOnClickListener(this);
        mTitle = (TextView)findViewById(R.id.actionBarTitle);
        mTitle.setText("编辑照片");
        mStickerView = (StickerView) findViewById(R.id.sticker);
        mSeekbarView = (CustomSeekbarView)findViewById(R.id.seekbar);
        mSeekbarView.setCallbackListener(this);
        mScrollView = (LinearLayout)findViewById(R.id._sticker_scroll);
        mStickers = new Sticksers("stickers", this);
        int size = mStickers.getStickers().size();
        for (int i = 0;i<size;i++){
            View v = LayoutInflater.from(this).inflate(R.layout.view_sticker_item, null);
            ImageView iv = (ImageView)v.findViewById(R.id.img);
            iv.setImageBitmap((Bitmap) mStickers.getStickers().get(i));
            // The tag is the sticker's index in mStickers.getStickers(); ImageClick reads it back
            // to pick the same bitmap.
            v.setTag(i);
            v.setOnClickListener(new ImageClick());
            mScrollView.addView(v);
            // Read only after addView: the view was inflated without a parent, so it has no layout
            // params to change until it is added.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.leftMargin = DpToPxUtil.dip2px(getApplicationContext(),10);

        }

        mEditImageView = (GPUImageView)findViewById(R.id.edit_image);
        // The brightness filter is set before the image is loaded, so the first render is already
        // filtered.
        switchFilterTo(GPUImageFilterTools.createFilterForType(this, GPUImageFilterTools.FilterType.BRIGHTNESS));
        mEditImageView.requestRender();
        mEditImageView.setImage(new File(mPicPath));
    }

    /**
     * Replaces the filter only when none is set yet or the new one has a different class. Passing
     * another filter of the same class, or null once one is set, keeps the current filter and its
     * adjuster. Example: the first call with a brightness filter installs it, and a second
     * brightness filter is ignored.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (mFilter == null || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            mEditImageView.setFilter(mFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
        }
    }
    private void saveImage(){
        // Disabled to block a second save while one is running; the finally block in the callback
        // turns it back on.
        mHeaderRight.setClickable(false);
        myHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        // The name is the current time in milliseconds, so each save writes a new file.
        final String fileName = System.currentTimeMillis() + ".jpg";
        mEditImageView.saveToPictures("FittingRoom", fileName, new GPUImageView.OnPictureSavedListener() {

            @Override
            public void onPictureSaved(final Uri uri) {
                try {
                    // The path is rebuilt from the same folder name and file name given to
                    // saveToPictures, under the public Pictures directory, instead of from the
                    // returned uri.
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File file2 = new File(file, "FittingRoom/" + fileName);
                    Bitmap photo = BitmapFactory.decodeFile(file2.getPath());
                    // Stickers are drawn onto the decoded photo and written back over the same
                    // file.
                    saveStickers(photo, file2.getPath());
                } catch (Exception e) {
                	myHandler.sendEmptyMessage(MSG_CANCEL_LOADING);
                } finally {
                	myHandler.sendEmptyMessage(MSG_CANCEL_LOADING);
                    mHeaderRight.setClickable(true);
                }
            }
        });
    }

    @Override
    public void onProgress(float progress) {
        if (mFilterAdjuster != null) {
            // Progress is a fraction scaled to whole percent and truncated, e.g. 0.375 becomes 37.
            mFilterAdjuster.adjust((int) (100 * progress));
        }
        // Re-renders after every change so the preview follows the seekbar.
        mEditImageView.requestRender();
        Utils.clickStatics("03", "EP", "adjustbrt", "01");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionBarLeftBtn:
                finish();
                break;
            case R.id.actionBarRightBtn:
                saveImage();
                Utils.clickStatics("03", "EP", "next", "01");
                break;
				default: break;
        }
    }
    // 保存贴图的bitmap
    public void saveStickers(Bitmap bitmap, String file) {
        // Canvas needs a mutable bitmap, so the photo is copied as mutable ARGB_8888 before
        // drawing on it.
        Bitmap btp = Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(btp);

        // LinkedHashMap keeps insertion order, so stickers added later are painted over earlier
        // ones.
        LinkedHashMap<Integer, StickerItem> addItems = mStickerView.getBank();
        for (Integer id : addItems.keySet()) {
            StickerItem item = addItems.get(id);
            // Each sticker's matrix sets its position, scale and rotation on the canvas; a null
            // paint draws it unfiltered.
            canvas.drawBitmap(item.bitmap, item.matrix, null);
        }
        // saveBitmap throws a RuntimeException if the write fails, so the done message below is
        // then not sent.
        saveBitmap(btp, file);
        
        // The handler receives the path in obj and builds the Image from it.
        Message msg = myHandler.obtainMessage();
        msg.what = MSG_CLIP_DONE;
        msg.obj = file;
        myHandler.sendMessage(msg);
    }

    /**
     * Deletes any existing file, then writes a JPEG at quality 100. Write errors are printed and
     * rethrown as a RuntimeException, so callers do not continue as if it succeeded.
     */
    public static void saveBitmap(Bitmap bm, String path) {
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            boolean ok = bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            if (!ok) {
                throw new IOException("JPEG compress failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // The stream is closed on both success and failure; an error while closing is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Each tap adds another copy of the tapped sticker, even when the same thumbnail is tapped
     * again; only the highlight depends on the previous tap.
     */
    private final class ImageClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int child = (Integer) v.getTag();
            mStickerView.addBitImage((Bitmap) mStickers.getStickers().get(child));
            // The first tap highlights the thumbnail. A different thumbnail takes the highlight
            // from the old one, and re-tapping the same one leaves it highlighted.
            if (null == mOldClickView) {
                v.setBackgroundResource(R.drawable.sticker_selected_bg);
            } else if(mOldClickView != v) {
                v.setBackgroundResource(R.drawable.sticker_selected_bg);
                DrawableUtil.setBackground(mOldClickView,null);
            }
            mOldClickView = v;
            Utils.clickStatics("03", "EP", "withstick", "01");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets mStickers clear its sticker list once the screen is destroyed.
        mStickers.clearStickers();
    }
    /**
     * Created without a Looper, so it handles messages on the looper of the thread that built the
     * activity. The save callback posts here instead of touching the dialog and navigation itself.
     */
    public Handler myHandler = new Handler() {
				@Override  
        public void handleMessage(Message msg) {  
             super.handleMessage(msg);
             switch(msg.what){
                 case MSG_SHOW_LOADING:
                     dialog.show();
                     break;
                 case MSG_CANCEL_LOADING:
                     dialog.dismiss();
                     break;
                 case MSG_CLIP_DONE:
                     dialog.dismiss();
                     // The button stays disabled while this screen hands off to the scanner and
                     // finishes.
                     mHeaderRight.setClickable(false);
                     Image image = new Image();
                     image.path = msg.obj.toString();
                     image.uploadFlag = 0;
                     FittingRoomCodeScanAct.startAct(EditImageAct.this,image,mTopic);
                     finish();
                     break;
             }
        }

    };
}
