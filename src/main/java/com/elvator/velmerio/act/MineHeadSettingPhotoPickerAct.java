/*
 * Lets the user pick one photo, crops it, and uploads the cropped file over FTP on a background
 * thread. It then sends the uploaded image's URL to the server and stores it on the local member.
 * Control runs from the tap to the crop activity, to onActivityResult, to UploadThread, to
 * mHandler on the main thread, to the UserHttpDao request, and ends in the HTTP callbacks. mUrl is
 * written by the upload thread and read when the member is saved, so it has to stay unchanged
 * between those steps.
 */
package com.elvator.velmerio.act;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.IntentUtils;
import com.elvator.velmerio.common.UrlUtils;
import com.elvator.velmerio.http.BaseHttpRequestDao;
import com.elvator.velmerio.http.UserHttpDao;
import com.elvator.velmerio.json.BaseJson;
import com.elvator.velmerio.storage.Member;
import com.elvator.velmerio.storage.UserDao;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * 选择并上传头像
 */
public class MineHeadSettingPhotoPickerAct extends PhotoAllPickerAct implements BaseHttpRequestDao.HttpResponseInterface {

    /**
     * What codes that UploadThread posts to mHandler.
     */
    private static final int HANDLE_UPLOAD_HEAD_SUCCESS = 0x100;
    private static final int HANDLE_UPLOAD_HEAD_FIAL = 0x101;
    
    private String mUrl;
    private RequestHandle mUploadHeadRequest;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop starts an upload. A cancelled crop leaves the screen open with
        // nothing sent.
        if (requestCode == IntentUtils.INTENT_REQUEST_CODE_CROP && resultCode == RESULT_OK) {
        	String path = data.getStringExtra("crop_image");
        	UploadThread uploadThread = new UploadThread(path);
        	uploadThread.start();
        	mLoadingDialog.show();
        }
    }

    @Override
    protected void pickFinish() {

        // Nothing happens when no photo is selected. Otherwise only the first selection is
        // cropped.
        if (mSelectedPhoto == null || mSelectedPhoto.size() <= 0)
            return;

        IntentUtils.startClipImageAct(this, mSelectedPhoto.get(0), IntentUtils.INTENT_REQUEST_CODE_CROP);
    }

    @Override
    protected boolean isSinglePicker() {
        return true;
    }
    
    @Override
    protected void onItemClick( View v, int position ) {
        // A tap replaces any earlier selection with the tapped photo and goes straight to
        // cropping, so single-pick mode needs no confirm step.
        mSelectedPhoto.clear();
        mSelectedPhoto.add(mPhotos.get(position));
        pickFinish();
    }
    
    /**
     * Built during construction on the main thread, so results posted from UploadThread are
     * handled where UI calls are allowed.
     */
    private Handler mHandler = new Handler() {
    	
    	@Override
    	public void handleMessage( Message msg ) {
    		
    		switch ( msg.what ) {
    		case HANDLE_UPLOAD_HEAD_SUCCESS:
    			RequestParams params = new RequestParams();
            	params.put("imageUrl", msg.obj.toString());
            	// The login check comes only after the file is uploaded. With no signed-in member,
            	// a notice is shown and the screen closes.
            	if ( BaseApp.getUser_2() == null ) {
            		DialogManager.showNoticeDialog(MineHeadSettingPhotoPickerAct.this, "未登陆", 0);
            		finish();
            		return;
            	}
            	// The reply comes back to onHttpSuccess or onHttpFailure, because this activity is
            	// passed as the callback.
            	mUploadHeadRequest = UserHttpDao.uploadHeadPhoto(MineHeadSettingPhotoPickerAct.this, params, MineHeadSettingPhotoPickerAct.this);
            	break;
            	
            case HANDLE_UPLOAD_HEAD_FIAL:
            	mLoadingDialog.cancel();
				DialogManager.showNoticeDialog(MineHeadSettingPhotoPickerAct.this, "上传失败，请重试", 0);
            	break;
            	
    		}
    	}
    };
    
    class UploadThread extends Thread {

    	private String mPath;
		
		public UploadThread( String path ) {
			mPath = path;
		}
		
		@Override
		public void run() {
			// Each upload gets a new remote file name with a jpg extension. That name is kept in
			// mUrl for onHttpSuccess.
			mUrl = ImageUrlUtils.gatherFileName("jpg", "head");
			
			try {
				UrlUtils.FTPupload(mPath, mUrl, 10000);
				Message msg = Message.obtain();
				msg.what = HANDLE_UPLOAD_HEAD_SUCCESS;
				msg.obj = mUrl;
				mHandler.sendMessage(msg);
			} catch ( Exception e ) {
				Log.e("MineHeadSetting", "UploadThread", e);
				mHandler.sendEmptyMessage(HANDLE_UPLOAD_HEAD_FIAL);
			}
		}
    }
    
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	// Only the server request is cancelled here.
    	if ( mUploadHeadRequest != null ) {
    		mUploadHeadRequest.cancel(true);
    	}
	}
    
	final private static int UPLOAD_HEAD = 3008;
    
	@Override
	public void onHttpSuccess( int method, Object result ) {
		mLoadingDialog.cancel();
		switch( method ){
		// The success branch runs only when the method code equals UPLOAD_HEAD. Any other code
		// just cancels the dialog.
		case UPLOAD_HEAD:
			BaseJson json = (BaseJson) result;
			if ( json.success ) {
				DialogManager.showNoticeDialog(this, "上传头像成功！", 0);
				final Member user = BaseApp.getUser_2();
				// The name chosen by the upload thread becomes the member's photo URL and is saved
				// before RESULT_OK is returned to the caller.
				user.setPhotoUrl(mUrl);
				UserDao.save(this, user);
				setResult(RESULT_OK, null);
				finish();
			} else {
				DialogManager.showNoticeDialog(this, "上传失败，请重试", 0);
			}
			break;
		}
	}

	@Override
	public void onHttpFailure( int method, Throwable error ) {
		mLoadingDialog.cancel();
		DialogManager.showNoticeDialog(this, "上传失败，请重试", 0);
	}
}
