/*
 * Runs a private chat screen. onCreate builds the ChatView, hands it to a ChatController that
 * serves as its listener, touch handler and refresh handler, and registers with EventBus so
 * incoming Message events reach onEventMainThread on the UI thread. Images arrive by two routes: a
 * camera capture whose path the controller holds, or a folder-picker activity that returns a path
 * extra. Both routes load the bitmap, save a thumbnail and pass the result to handleImgRefresh.
 * That method wraps it in an outgoing private message and appends it to the controller's adapter.
 * The EventBus registration made in onCreate is removed in onDestroy.
 */
package com.elvator.velmerio.act.im;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.ImageFolderAct;
import com.elvator.velmerio.common.DialogManager;
import com.elvator.velmerio.controller.ChatController;
import com.elvator.velmerio.utils.PermissionUtil;
import com.elvator.velmerio.utils.im.BitmapLoader;
import com.elvator.velmerio.widget.ChatView;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;

public class ChatAct extends BaseAct {

    private static final String TAG = "ChatAct";
    /**
     * 调用相机
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 2;
    /**
     * 打开图库选择图片
     */
    public static final int REQUEST_CODE_PICK_PHOTO = 1;
    /**
     * Both view fields are assigned in onCreate and are null before it runs, so every other method
     * assumes onCreate has finished.
     */
    private ChatController mChatController;
    private ChatView mChatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat);

        mChatView = (ChatView) findViewById(R.id.chat_view);
        // The view is initialised before the controller is constructed because the controller
        // receives the view in its constructor, and the controller then becomes the view's
        // listener in three roles.
        mChatView.initModule(this);
        mChatController = new ChatController(mChatView, this);
        mChatView.setListeners(mChatController);
        mChatView.setOnTouchListener(mChatController);
        mChatView.setRefreshListener(mChatController);

        // Registering here is what lets EventBus deliver Message events to onEventMainThread. The
        // matching unregister in onDestroy keeps the bus from holding a destroyed activity.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // The unread state is cleared before super.onBackPressed, while the controller and
        // activity are still live.
        mChatController.clearUnreadMessageStatus();
        super.onBackPressed();
    }

    /**
     * 接收消息
     */
    public void onEventMainThread(Message msg) {
        // Each received message is appended to the adapter, and the view then scrolls to the
        // bottom so it is visible.
        mChatController.getAdapter().addMsgToList(msg);
        mChatView.setToBottom();
    }


    public void startPickPictureActivity(Intent intent) {
        // When external storage is not mounted, a toast is shown and the method returns without
        // starting the picker.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }


        // The caller's intent is reused, so any extras it already carries are kept. Only its
        // target class and the "edit" flag are set here.
        intent.setClass(this, ImageFolderAct.class);
        intent.putExtra("edit", false);
        startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than a cancel is processed. The two requestCode checks are independent
        // ifs, and each handles its own case.
        if (resultCode != RESULT_CANCELED) {//未取消拍照或选图
            if (requestCode == REQUEST_CODE_TAKE_PHOTO) {//拍照后的链接
                // Any exception while loading or saving the camera photo is reported with a toast,
                // and nothing is added to the chat.
                try {
                    String originPath = mChatController.getPhotoPath();
                    // The original file path becomes the local URI and the saved thumbnail becomes
                    // the thumb URI, so the message refers to both files.
                    Bitmap bitmap = BitmapLoader.getBitmapFromFile(originPath, 720, 1280);
                    String thumbnailPath = BitmapLoader.saveBitmapToLocal(this, bitmap);
                    File file = new File(thumbnailPath);
                    ImageMessage content = new ImageMessage();
                    content.setLocalUri(Uri.fromFile(new File(originPath)));
                    content.setThumUri(Uri.fromFile(file));
                    handleImgRefresh(content);
                } catch (Exception e) {
                    Toast.makeText(this, "图片处理失败", Toast.LENGTH_SHORT).show();
                }
            }
            // A missing data intent skips this branch. This branch has no try block, so an
            // exception thrown while loading or saving the bitmap propagates out of
            // onActivityResult.
            if (requestCode == REQUEST_CODE_PICK_PHOTO && data != null) {//相册Activity里选择图片后的链接
                String originPath = data.getStringExtra("intent.key.image.path");
                Bitmap bitmap = BitmapLoader.getBitmapFromFile(originPath, 720, 1280);
                String thumbnailPath = BitmapLoader.saveBitmapToLocal(this, bitmap);
                File file = new File(thumbnailPath);
                ImageMessage message = new ImageMessage();
                message.setLocalUri(Uri.fromFile(new File(originPath)));
                message.setThumUri(Uri.fromFile(file));
                handleImgRefresh(message);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtil.CHECK_CAMERA_PERMISSION:
                // Only the first grant result is checked. An empty results array counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mChatController.startPhoto();
                } else {
                    // On denial, a snackbar directs the user to the app's settings screen instead
                    // of opening the camera.
                    DialogManager.showToAppDetailSettingsSnackBar(this, mChatView, R.string.camera_permission_not_granted);
                }
                break;
            default:
                break;
        }
    }


    public void handleImgRefresh(final ImageMessage content) {
        mChatView.dismissMoreMenu();

        // The current user's info from the app instance is attached as the sender before the
        // content is wrapped.
        content.setUserInfo(BaseApp.getInstance().info);//设置当前用户信息

        // The message is addressed to the controller's target id as a private conversation. It is
        // marked as outgoing and still sending, and it is only added to the local list here.
        Message message = Message.obtain(
                mChatController.getTargetID(),
                Conversation.ConversationType.PRIVATE,
                content);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);

        mChatController.getAdapter().addMsgToList(message);
        mChatView.setToBottom();
    }

    /**
     * Unlike onEventMainThread, this scrolls before appending the message.
     */
    public void sendMessage(Message msg) {
        mChatView.setToBottom();
        mChatController.getAdapter().addMsgToList(msg);
    }
}
