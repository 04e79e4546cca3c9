/*
 * Shows a picked image for cropping and returns the cropped file path. The source path arrives in
 * the "intent.key.image.path" extra. The image is decoded at full size in RGB_565, rotated by its
 * EXIF degree when that is non-zero, and displayed in ClipImageLayout. The confirm button shows a
 * loading dialog through the handler, then crops and saves on a background thread to clip_temp.jpg
 * in the image cache directory. On success the path is returned under RESULT_PATH with RESULT_OK.
 * The left button just finishes with no result.
 */
package com.elvator.velmerio.act;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.R;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.utils.BitmapUtil;
import com.elvator.velmerio.widget.clip.ClipImageLayout;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 
 * 类描述：图片裁剪页面
 */
public class ClipImageAct extends BaseAct implements View.OnClickListener {
	
	/**
	 * Extra key under which the cropped file path is returned.
	 */
	public static final String RESULT_PATH = "crop_image";
	
	private ClipImageLayout mClipImageLayout = null;

    private String mPath;
    private Bitmap mBitmap;
    
	private Dialog dialog ;
	
	/**
	 * Created when the activity is instantiated, so it runs on the main thread; the worker thread
	 * posts what=1 to show the dialog and what=2 to dismiss it.
	 */
	public final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1://showLoadingDialog
					dialog.show();
					break;
				case 2://closeLoadingDialog
					dialog.dismiss();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_crop_image);

		initTitleBar();

		dialog= DialogManager.getLoadingDialog(this, "图片保存中...", false);

		mClipImageLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);
		
		mPath = getIntent().getStringExtra("intent.key.image.path");

        // The EXIF rotation is read from the file before decoding, since the decoded bitmap
        // carries no orientation.
        int degree = BitmapUtil.getImgOrientation(mPath);

        mBitmap = createBitmap(mPath);
        if(mBitmap != null) {

            // 按图片尺寸设置裁剪区域，并根据exif方向旋转图片
            mClipImageLayout.setRaw(mBitmap.getWidth(),mBitmap.getHeight());


            if (mBitmap != null) {
                if(degree  == 0){
                    mClipImageLayout.setImageBitmap(mBitmap);
                }else{
                    mClipImageLayout.setImageBitmap(rotateBitmap(degree,mBitmap));
                }
            } else {
                finish();
            }
        }else{
            // createBitmap returned null, meaning the path was null, unreadable or not decodable
            // as an image.
            finish();
            DialogManager.showNoticeDialog(this,"不是图片文件，请重新选择！", 0);
        }
	}

	private void initTitleBar(){
		findViewById(R.id.actionBarLeftBtn).setOnClickListener(this);
		TextView okBtn = (TextView) findViewById(R.id.actionBarRightBtn);
		okBtn.setTextColor(Color.RED);
		okBtn.setText("确定");
		okBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.actionBarTitle)).setText("裁剪照片");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionBarLeftBtn:
			finish();
			break;
		case R.id.actionBarRightBtn:
			
			Utils.clickStatics("03", "CUT", "toep", "01");
			
			handler.sendEmptyMessage(1);
			
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The name is fixed, so each crop overwrites the previous temporary file.
					String path=BitmapUtil.getImageCachePath(ClipImageAct.this) + "/clip_temp.jpg";
					// 调用裁剪方法
					boolean isSuccess= mClipImageLayout.getClipZoomImageView().clipAndSave(mPath, path);
					
					// Dismissal is posted whatever the outcome; on failure the page stays open for
					// another try.
					handler.sendEmptyMessage(2);
					
					if (isSuccess) {
						Intent intent = new Intent();
						intent.putExtra(RESULT_PATH, path);
						setResult(RESULT_OK, intent);
						finish();
					}
					
				}
			}).start();

			break;
		default:
			break;
		}

	}

    /**
     * Returns null when filePath is null, the file can't be opened, or decoding fails.
     * inSampleSize 1 keeps full resolution, and RGB_565 uses 2 bytes per pixel, so a 4000x3000
     * image takes 24,000,000 bytes instead of 48,000,000 with ARGB_8888.
     */
    private  Bitmap createBitmap(String filePath){
        Bitmap bmp = null;
        if (filePath != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = false;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inDither = false;
            opts.inPurgeable = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            FileInputStream fs = null;
            try {
                fs = new FileInputStream(filePath);

                bmp = BitmapFactory.decodeFileDescriptor(fs.getFD(), null,
                        opts);
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bmp;

    }

    /**
     * Returns a new bitmap turned by angle degrees about the origin; for 90 the sides swap, so
     * 400x300 becomes 300x400.
     */
    private Bitmap rotateBitmap(int angle,Bitmap bitmap){

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

        return bm;

    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mClipImageLayout != null && mClipImageLayout.getClipZoomImageView() != null) {
			Drawable drawable = mClipImageLayout.getClipZoomImageView().getDrawable();
			if (drawable != null) {
				// Clearing the callback detaches the drawable from the view that displayed it.
				drawable.setCallback(null);
			}
		}
	}
}
