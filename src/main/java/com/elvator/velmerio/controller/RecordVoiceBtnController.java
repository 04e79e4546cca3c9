/*
 * Turns a press-and-hold on the button into an AMR recording and, on release, into an outgoing
 * chat message. A down touch makes startRecord aim a MediaRecorder at a timestamped file in the
 * chat cache folder and show a hint dialog. Up or cancel runs finishRecord, which stops and
 * releases the recorder, measures the hold from mStartTime, and then either deletes the file or
 * wraps it in a VoiceMessage for the adapter. A non-null mRecorder marks a recording in progress,
 * and without an adapter from initConv every recording is discarded.
 */
package com.elvator.velmerio.controller;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.adapter.MsgListAdapter;
import com.elvator.velmerio.common.ImageUrlUtils;

import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

import java.io.File;

/**
 * The chat's hold-to-talk button: pressing starts recording, releasing adds the recording as a
 * voice message to the conversation (which sends it). A touch that ends cancelled, or shorter than
 * a second, is dropped.
 */
public class RecordVoiceBtnController extends Button {
    /**
     * Milliseconds: a 999 ms hold is dropped with a toast, while a 1000 ms hold is kept.
     */
    private static final long MIN_LENGTH = 1000;

    private MsgListAdapter mMsgListAdapter;
    private MediaRecorder mRecorder;
    private File mVoiceFile;
    private long mStartTime;
    private Dialog mRecordDialog;

    public RecordVoiceBtnController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initConv(MsgListAdapter adapter) {
        mMsgListAdapter = adapter;
    }

    /**
     * Returning true for every action, moves included, keeps the button receiving the rest of the
     * gesture after the down event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setText(R.string.chat_voice_release);
                startRecord();
                return true;
            case MotionEvent.ACTION_UP:
                setText(R.string.chat_voice_hold);
                finishRecord(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                setText(R.string.chat_voice_hold);
                finishRecord(false);
                return true;
            default:
                return true;
        }
    }

    private void startRecord() {
        File dir = ImageUrlUtils.getChatCacheDir(getContext());
        if (dir == null) {
            // Falls back to the app's private cache folder when the chat folder is unavailable.
            dir = getContext().getCacheDir();
        }
        dir.mkdirs();
        mVoiceFile = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mVoiceFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            releaseRecorder();
            Toast.makeText(getContext(), R.string.chat_voice_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        mStartTime = System.currentTimeMillis();
        showDialog();
    }

    private void finishRecord(boolean send) {
        dismissDialog();
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no usable audio was captured, for example on a very quick tap; the
            // file is then discarded rather than sent.
            send = false;
        }
        releaseRecorder();
        long length = System.currentTimeMillis() - mStartTime;
        if (send && length < MIN_LENGTH) {
            Toast.makeText(getContext(), R.string.chat_voice_short, Toast.LENGTH_SHORT).show();
            send = false;
        }
        if (!send || mMsgListAdapter == null) {
            mVoiceFile.delete();
            return;
        }
        // The duration is whole seconds rounded up: 1000 ms gives 1, 1001 ms gives 2, and 2400 ms
        // gives 3.
        VoiceMessage content = VoiceMessage.obtain(Uri.fromFile(mVoiceFile), (int) ((length + 999) / 1000));
        content.setUserInfo(BaseApp.getInstance().info);
        Message message = new Message();
        message.setContent(content);
        // Direction and status mark it as the user's own message that has not yet been delivered.
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        mMsgListAdapter.addMsgToList(message);
    }

    private void showDialog() {
        // Built once on first use and reused for later presses.
        if (mRecordDialog == null) {
            mRecordDialog = new Dialog(getContext());
            TextView hint = new TextView(getContext());
            hint.setText(R.string.chat_recording);
            hint.setPadding(40, 40, 40, 40);
            mRecordDialog.setContentView(hint);
        }
        mRecordDialog.show();
    }

    public void dismissDialog() {
        if (mRecordDialog != null && mRecordDialog.isShowing()) {
            mRecordDialog.dismiss();
        }
    }

    public void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            // Clearing the field lets finishRecord's null check treat the recording as over, and
            // it makes a repeated release do nothing.
            mRecorder = null;
        }
    }
}
