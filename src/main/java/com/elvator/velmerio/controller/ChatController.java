/*
 * Runs a one-to-one chat screen. It reads the conversation target from the launching intent, loads
 * the latest page of messages, and handles the screen's clicks, touches and pull-to-refresh.
 * mState is a small state machine for the input surface that is showing: none, keyboard,
 * more-menu, emoji panel or voice. Each button moves it to a new state and first closes whatever
 * surface was open. Pulling down fetches older pages, anchored on the first listed message, and
 * puts them at the top. The camera path stores the output file path, which the activity can read
 * back through getPhotoPath after the capture returns.
 */
package com.elvator.velmerio.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.im.ChatAct;
import com.elvator.velmerio.adapter.MsgListAdapter;
import com.elvator.velmerio.common.ImageUrlUtils;
import com.elvator.velmerio.common.PushManager;
import com.elvator.velmerio.utils.PermissionUtil;
import com.elvator.velmerio.widget.ChatView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChatController implements View.OnClickListener, View.OnTouchListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
    private ChatView mChatView;

    /**
     * The STATE_* values are only compared with mState in the switches below.
     */
    private static final int STATE_INIT = 0x00;

    private static final int STATE_INPUT_TEXT = 0x01;

    private static final int STATE_MENU = 0x02;

    private static final int STATE_EMOJI = 0x03;

    private static final int STATE_INPUT_VOICE = 0x04;

    private String from;

    /**
     * Only the click and touch handlers change this, so it is correct only if every way of showing
     * or hiding a surface passes through them.
     */
    private int mState = STATE_INIT;

    private MsgListAdapter mChatAdapter;

    /**
     * Taken from the "targetID" intent extra; it keys every IM client call for this private
     * conversation.
     */
    private String mTargetID;

    private String portraitUrl;

    private String id;

    /**
     * Set just before the camera activity is launched and read back through getPhotoPath; null
     * until the first capture attempt.
     */
    private String mPhotoPath = null;

    private ChatAct mContext;

    /**
     * Page size for both the initial load and each history fetch.
     */
    private static final int PAGE_COUNT = 30;

    /**
     * Both fields must be set before initData, because it reads the intent from mContext and
     * writes to mChatView.
     */
    public ChatController(ChatView chatView, ChatAct context) {
        mChatView = chatView;
        this.mContext = context;
        initData();
    }

    private void initData() {
        // Each extra is null if the caller did not supply it.
        Intent intent = mContext.getIntent();
        mTargetID = intent.getStringExtra("targetID");
        from = intent.getStringExtra("name");
        portraitUrl = intent.getStringExtra("portraitUrl");

        mChatView.setChatTitle(from);
        // The load is asynchronous. mChatAdapter stays null until onSuccess or onError runs.
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, mTargetID, PAGE_COUNT, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> msgList) {
                // A null result is turned into an empty list, so the adapter always gets a list.
                if(msgList == null){
                    msgList = new ArrayList<Message>();
                }
                // Reverses the order the client returned, so the list is in the opposite order
                // before setToBottom scrolls to its last item.
                Collections.reverse(msgList);

                mChatAdapter = new MsgListAdapter(mContext, msgList, mTargetID, portraitUrl, from);
                mChatView.setChatListAdapter(mChatAdapter);
                mChatView.setToBottom();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // The failure path still installs an empty adapter, so later calls such as refresh
                // or onRefresh have one to work on.
                mChatAdapter = new MsgListAdapter(mContext, new ArrayList<Message>(), mTargetID, portraitUrl, from);
                mChatView.setChatListAdapter(mChatAdapter);
            }
        });

    }

    /**
     * Clears the unread flag for this conversation in the IM client, passing no callback, and also
     * resets the app's push flag.
     */
    public void clearUnreadMessageStatus(){
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, mTargetID, null);
        PushManager.setHasIMMessage(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Voice toggle. From any non-voice state it closes the open surface and switches to
            // voice input. From voice it goes back to the keyboard with focus on the input.
            case R.id.switch_voice_ib:
                switch (mState) {
                    case STATE_INIT:
                        mChatView.notKeyBoard(mChatAdapter);
                        mState = STATE_INPUT_VOICE;
                        break;

                    case STATE_INPUT_TEXT:
                        dismissSoftInput();
                        mChatView.notKeyBoard(mChatAdapter);
                        mState = STATE_INPUT_VOICE;
                        break;

                    case STATE_MENU:
                        mChatView.dismissMoreMenu();
                        mChatView.notKeyBoard(mChatAdapter);
                        mState = STATE_INPUT_VOICE;
                        break;

                    case STATE_EMOJI:
                        mChatView.setFaceMenuVisible(false);
                        mChatView.notKeyBoard(mChatAdapter);
                        mState = STATE_INPUT_VOICE;
                        break;

                    case STATE_INPUT_VOICE:
                        mChatView.isKeyBoard();
                        mChatView.focusToInput(true);
                        mState = STATE_INPUT_TEXT;
                        break;

                    default:
                        break;
                }
                break;

            // In STATE_INPUT_TEXT or STATE_INPUT_VOICE the inner switch does nothing. Every path
            // still ends in STATE_INPUT_TEXT with a request to show the keyboard.
            case R.id.chat_input_et:
                switch (mState) {
                    case STATE_INIT:
                        mChatView.focusToInput(true);
                        break;

                    case STATE_MENU:
                        mChatView.dismissMoreMenu();
                        mChatView.focusToInput(true);
                        break;

                    case STATE_EMOJI:
                        mChatView.setFaceMenuVisible(false);
                        mChatView.focusToInput(true);
                        break;
                }

                mState = STATE_INPUT_TEXT;
                showSoftInput();
                break;

            case R.id.expression_btn:
                // Called on every press, before the state switch.
                mChatView.initEmojiMenu();

                switch (mState) {
                    case STATE_INIT:
                        mChatView.setFaceMenuVisible(true);
                        dismissSoftInput();
                        mState = STATE_EMOJI;
                        break;

                    case STATE_INPUT_TEXT:
                        dismissSoftInput();
                        mChatView.setFaceMenuVisible(true);
                        mChatView.focusToInput(false);
                        mState = STATE_EMOJI;
                        break;

                    case STATE_MENU:
                        mChatView.dismissMoreMenu();
                        mChatView.setFaceMenuVisible(true);
                        mState = STATE_EMOJI;
                        break;

                    // Pressing the emoji button while the panel is open works as a toggle back to
                    // text input.
                    case STATE_EMOJI:
                        mChatView.setFaceMenuVisible(false);
                        mChatView.focusToInput(true);
                        mState = STATE_INPUT_TEXT;
                        break;

                    case STATE_INPUT_VOICE:
                        mChatView.isKeyBoard();
                        mChatView.setFaceMenuVisible(true);
                        mChatView.focusToInput(false);
                        mState = STATE_EMOJI;
                        break;
                }
                break;

            // The input is cleared and the list scrolled even when the text is empty. The text is
            // compared with "" exactly, so whitespace-only text still builds a message. That
            // message carries the app's user info, direction SEND and status SENDING, and is only
            // added to the adapter's list here.
            case R.id.send_msg_btn:
                String msgContent = mChatView.getChatInput();
                mChatView.clearInput();
                mChatView.setToBottom();
                if (!msgContent.equals("")) {
                    TextMessage content = new TextMessage(msgContent);
                    content.setUserInfo(BaseApp.getInstance().info);
                    Message message = new Message();
                    message.setContent(content);
                    message.setMessageDirection(Message.MessageDirection.SEND);
                    message.setSentStatus(Message.SentStatus.SENDING);
                    mChatAdapter.addMsgToList(message);
                }

                break;

            // Toggles the more-menu the same way the emoji button toggles its panel. A second
            // press in STATE_MENU returns to text input and shows the keyboard.
            case R.id.add_file_btn:
                switch (mState) {
                    case STATE_INIT:
                        mChatView.focusToInput(false);
                        mChatView.showMoreMenu();
                        mState = STATE_MENU;
                        break;

                    case STATE_INPUT_TEXT:
                        dismissSoftInput();
                        mChatView.focusToInput(false);
                        mChatView.showMoreMenu();
                        mState = STATE_MENU;
                        break;

                    case STATE_MENU:
                        mChatView.dismissMoreMenu();
                        mChatView.focusToInput(true);
                        showSoftInput();
                        mState = STATE_INPUT_TEXT;
                        break;

                    case STATE_EMOJI:
                        mChatView.setFaceMenuVisible(false);
                        mChatView.focusToInput(false);
                        mChatView.showMoreMenu();
                        mState = STATE_MENU;
                        break;

                    case STATE_INPUT_VOICE:
                        mChatView.isKeyBoard();
                        mChatView.showMoreMenu();
                        mState = STATE_MENU;
                        break;
                }
                break;

            case R.id.pick_from_camera_btn:
                takePhoto();
                break;

            case R.id.pick_from_local_btn:
                // Passes the conversation target on so the picker activity knows which
                // conversation the picture belongs to.
                Intent intent = new Intent();
                intent.putExtra("targetID", mTargetID);
                mContext.startPickPictureActivity(intent);
                break;

            case R.id.actionBarLeftBtn:
                // Unread status is cleared before the activity finishes, so leaving this way marks
                // the conversation as read.
                clearUnreadMessageStatus();
                mContext.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On ACTION_DOWN, whatever is open (menu, emoji panel or keyboard) is closed, and a closed
        // menu or emoji panel sets mState to STATE_INIT. The method always returns false, so the
        // touched view still gets the event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (mState) {
                    case STATE_MENU:
                        mChatView.dismissMoreMenu();
                        mState = STATE_INIT;
                        return false;

                    case STATE_EMOJI:
                        mChatView.setFaceMenuVisible(false);
                        mState = STATE_INIT;
                        return false;

                    case STATE_INPUT_TEXT:
                        // Only the keyboard is hidden here; mState stays STATE_INPUT_TEXT, so the
                        // next button press takes the text-input branch.
                        dismissSoftInput();
                        return false;

                    default:
                        return false;
                }

            default:
                break;
        }

        return false;
    }

    /**
     * Show SoftInput
     */
    private void showSoftInput() {
        // The whole softInputMode value is compared with SOFT_INPUT_STATE_HIDDEN alone, so this
        // matches only when no adjust flags are set on the window. A focused view is also
        // required.
        if (mContext.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && mContext.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses mChatView's window token, not the focused view's, as dismissSoftInput does.
            imm.showSoftInputFromInputMethod(mChatView.getWindowToken(), 0);
        }
    }

    /**
     * Dismiss SoftInput
     */
    public void dismissSoftInput() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The opposite mode test from showSoftInput. HIDE_NOT_ALWAYS leaves the keyboard up if the
        // user opened it explicitly.
        if (mContext.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                && mContext.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void takePhoto() {
        // External storage must be mounted. If the permission check fails, no capture is started
        // from here.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // 检查相机权限
            if (PermissionUtil.checkCameraPermission(mContext)) {
                startPhoto();
            }
        } else {
            Toast.makeText(mContext, "暂无外部存储", Toast.LENGTH_SHORT).show();
        }
    }

    public void startPhoto() {

        // Creates the chat cache directory before building the output file inside it.
        String path = ImageUrlUtils.getChatCacheDir(mContext).getAbsolutePath();
        File filePath = new File(path);
        if (!filePath.exists()){
            filePath.mkdirs();
        }
        // The file name comes from the current time in the pattern yyyy_MMdd_kkmmss with a .jpg
        // suffix.
        File file = new File(path, DateFormat.format("yyyy_MMdd_kkmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg");
        // EXTRA_OUTPUT asks the camera app to write the full image to the given file URI.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // Recorded before the launch so the result handler can find the file. It is recorded even
        // if the launch then fails.
        setPhotoPath(file.getAbsolutePath());
        try {
            mContext.startActivityForResult(intent, ChatAct.REQUEST_CODE_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "摄像头尚未准备好", Toast.LENGTH_SHORT).show();
        }
    }

    private void setPhotoPath(String path) {
        mPhotoPath = path;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }

    public void releaseMediaPlayer() {
        // Delegates to the adapter; the adapter must already exist.
        mChatAdapter.releaseMediaPlayer();
    }

    public MsgListAdapter getAdapter() {
        return mChatAdapter;
    }

    public void setAdapter(MsgListAdapter chatAdapter) {
        // Replaces the adapter created by initData; this does not push it to mChatView.
        this.mChatAdapter = chatAdapter;
    }

    public String getTargetID() {
        return mTargetID;
    }

    public void refresh() {
        // Delegates to the adapter, which must be set first.
        mChatAdapter.refresh();
    }

    /**
     * Requests up to PAGE_COUNT messages older than oldestMessageId. onRefreshComplete runs first
     * on both paths so the pull indicator always stops. Results are reversed, like the initial
     * load, and inserted at index 0 above the current list.
     */
    private void getHistoryMessage(int oldestMessageId) {
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, mTargetID, oldestMessageId, PAGE_COUNT, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> msgList) {
                mChatView.onRefreshComplete();
                if (msgList != null && !msgList.isEmpty()) {
                    Collections.reverse(msgList);
                    mChatAdapter.addMsgList(0, msgList);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                mChatView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The first message in the list serves as the anchor for older history. With an empty
        // list, nothing is requested and the pull ends at once.
        if (mChatAdapter.getMsgList() != null && !mChatAdapter.getMsgList().isEmpty()) {
            // Example: if the list starts with message id 40, this requests up to 30 messages
            // older than 40, and they are added before it.
            int messageId = mChatAdapter.getMsgList().get(0).getMessageId();
            getHistoryMessage(messageId);
        } else {
            mChatView.onRefreshComplete();
        }
    }

    public void setToBottom(){
        mChatView.setToBottom();
    }
}
