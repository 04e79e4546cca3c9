/*
 * Binds one private IM conversation's messages to chat rows and sends outgoing ones. addMsgToList
 * filters incoming messages by target and appends them; for a SENDING outgoing message it calls
 * send. The send callback rewrites that message's status in place and redraws. getView then
 * chooses side, avatars, status label, bubble and one content view per row, adding a time header
 * from the gap to the previous row. Voice clips play through a single MediaPlayer held here and
 * freed by releaseMediaPlayer.
 */
package com.elvator.velmerio.adapter;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.im.ChatAct;
import com.elvator.velmerio.model.MsgExtra;
import com.elvator.velmerio.utils.im.EmojiMapRes;
import com.elvator.velmerio.utils.im.TimeFormat;
import com.squareup.picasso.Picasso;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

/**
 * Rows of one private conversation, oldest first. Outgoing messages reach it built locally in the
 * SENDING state (text and emoji with no target at all), so adding one is what sends it: it goes
 * through the IM client to this conversation's target, and its row follows the sent status.
 */
public class MsgListAdapter extends BaseAdapter {
    /** A time label is shown above a message that comes this long after the previous one. */
    private static final long TIME_GAP = 5 * 60 * 1000;

    /**
     * Used as the Context for inflation, string formatting, resources and Picasso.
     */
    private ChatAct mContext;
    private List<Message> mMsgList;
    /**
     * The peer's id. It filters incoming messages and is written onto each outgoing message before
     * sending.
     */
    private String mTargetId;
    /**
     * Avatar URL used for every incoming row.
     */
    private String mPortraitUrl;
    /**
     * At most one player exists. It is null when nothing is playing or after release.
     */
    private MediaPlayer mMediaPlayer;

    public MsgListAdapter(ChatAct context, List<Message> msgList, String targetId, String portraitUrl, String name) {
        mContext = context;
        mMsgList = msgList;
        mTargetId = targetId;
        mPortraitUrl = portraitUrl;
    }

    /**
     * Appends a message of this conversation; an outgoing one still SENDING is sent. Received
     * messages of other conversations are left out.
     */
    public void addMsgToList(Message msg) {
        // Outgoing messages skip the target check because send writes mTargetId onto them.
        if (msg.getMessageDirection() == Message.MessageDirection.RECEIVE && !TextUtils.equals(msg.getTargetId(), mTargetId)) {
            return;
        }
        // Appended before sending, so the row already exists when the send callback redraws. The
        // list is the one passed to the constructor, not a copy.
        mMsgList.add(msg);
        if (msg.getMessageDirection() == Message.MessageDirection.SEND && msg.getSentStatus() == Message.SentStatus.SENDING) {
            send(msg);
        }
        notifyDataSetChanged();
    }

    public void addMsgList(int index, List<Message> msgs) {
        // Index must lie in 0..size or List.addAll throws. Passing 0 places the batch above the
        // current rows.
        mMsgList.addAll(index, msgs);
        notifyDataSetChanged();
    }

    public List<Message> getMsgList() {
        // Returns the live list, so changes to it show on the next notifyDataSetChanged.
        return mMsgList;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void send(final Message msg) {
        // The target and type are set on the same Message object that sits in the list, so the row
        // and the send share one instance.
        msg.setTargetId(mTargetId);
        msg.setConversationType(Conversation.ConversationType.PRIVATE);
        // The callback changes the status of that shared Message, so a redraw is enough to update
        // its label.
        RongIMClient.getInstance().sendMessage(msg, null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer messageId) {
                msg.setSentStatus(Message.SentStatus.SENT);
                notifyDataSetChanged();
            }

            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                msg.setSentStatus(Message.SentStatus.FAILED);
                notifyDataSetChanged();
            }
        }, null);
    }

    @Override
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public Message getItem(int position) {
        return mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_msg, parent, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.chat_item_time);
            holder.leftAvatar = (ImageView) convertView.findViewById(R.id.chat_item_avatar_left);
            holder.rightAvatar = (ImageView) convertView.findViewById(R.id.chat_item_avatar_right);
            holder.body = (LinearLayout) convertView.findViewById(R.id.chat_item_body);
            holder.text = (TextView) convertView.findViewById(R.id.chat_item_text);
            holder.picture = (ImageView) convertView.findViewById(R.id.chat_item_picture);
            holder.voice = (TextView) convertView.findViewById(R.id.chat_item_voice);
            holder.status = (TextView) convertView.findViewById(R.id.chat_item_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message msg = getItem(position);

        long time = msg.getSentTime();
        long previous = position > 0 ? getItem(position - 1).getSentTime() : 0;
        // A header shows on the first row and whenever the gap to the previous row's sent time
        // exceeds TIME_GAP. A row with sent time 0 never gets one. Rows at 10:00 then 10:06 give
        // the second its own header; 10:00 then 10:04 does not.
        if (time != 0 && (position == 0 || time - previous > TIME_GAP)) {
            holder.time.setText(new TimeFormat(mContext, time).getTime());
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        boolean send = msg.getMessageDirection() == Message.MessageDirection.SEND;
        holder.body.setGravity(send ? Gravity.RIGHT : Gravity.LEFT);
        // Both avatars' visibility is set on every bind because recycled rows may have come from
        // the other side.
        holder.leftAvatar.setVisibility(send ? View.GONE : View.VISIBLE);
        holder.rightAvatar.setVisibility(send ? View.VISIBLE : View.GONE);
        if (send) {
            // The own avatar comes from the app's current user info. Missing info or a missing
            // portrait passes null, which loadAvatar turns into the logo.
            UserInfo me = BaseApp.getInstance().info;
            loadAvatar(me == null || me.getPortraitUri() == null ? null : me.getPortraitUri().toString(), holder.rightAvatar);
        } else {
            loadAvatar(mPortraitUrl, holder.leftAvatar);
        }

        // Only SENDING and FAILED show a label. Every other status hides it.
        if (msg.getSentStatus() == Message.SentStatus.SENDING) {
            holder.status.setText(R.string.chat_sending);
            holder.status.setVisibility(View.VISIBLE);
        } else if (msg.getSentStatus() == Message.SentStatus.FAILED) {
            holder.status.setText(R.string.chat_send_failed);
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }

        int bubble = send ? R.drawable.chat_bubble_send : R.drawable.chat_bubble_receive;
        holder.text.setBackgroundResource(bubble);
        holder.voice.setBackgroundResource(bubble);
        // All three content views are hidden first, so a recycled row shows only the one matching
        // this message. Other content types show no content view.
        holder.text.setVisibility(View.GONE);
        holder.picture.setVisibility(View.GONE);
        holder.voice.setVisibility(View.GONE);
        MessageContent content = msg.getContent();
        if (content instanceof TextMessage) {
            bindText((TextMessage) content, holder.text);
        } else if (content instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) content;
            // Prefers the thumbnail, then the local file, then the remote copy.
            Uri uri = image.getThumUri() != null ? image.getThumUri()
                    : (image.getLocalUri() != null ? image.getLocalUri() : image.getRemoteUri());
            holder.picture.setVisibility(View.VISIBLE);
            if (uri != null) {
                Picasso.with(mContext).load(uri).into(holder.picture);
            }
        } else if (content instanceof VoiceMessage) {
            final VoiceMessage voice = (VoiceMessage) content;
            // The clip duration is filled into the chat_voice_length format string.
            holder.voice.setText(mContext.getString(R.string.chat_voice_length, voice.getDuration()));
            holder.voice.setVisibility(View.VISIBLE);
            // The listener is replaced on each bind, so a recycled voice row plays its own clip.
            holder.voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(voice.getUri());
                }
            });
        }
        return convertView;
    }

    /**
     * An emoji message (extra {"emoji":true}) shows its picture above its label, others the text.
     */
    private void bindText(TextMessage text, TextView view) {
        String code = text.getContent();
        view.setVisibility(View.VISIBLE);
        // Compound drawables are cleared first because a recycled text view may still carry an
        // emoji picture.
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        view.setText(code);
        // Only content longer than one character with non-empty extras is tried. The label then
        // drops the first and last characters, so a 4-character code shows its 2 middle ones.
        if (!TextUtils.isEmpty(text.getExtra()) && code != null && code.length() > 1) {
            MsgExtra extra = JSON.parseObject(text.getExtra(), MsgExtra.class);
            String name = EmojiMapRes.get(code);
            if (extra != null && extra.isEmoji() && name != null) {
                // getIdentifier returns 0 when no drawable has that name, and the message then
                // stays plain text.
                int res = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
                if (res > 0) {
                    view.setText(code.substring(1, code.length() - 1));
                    view.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(res), null, null);
                }
            }
        }
    }

    private void loadAvatar(String url, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            // Cancelling any pending load for the recycled view keeps it from later replacing the
            // logo.
            Picasso.with(mContext).cancelRequest(view);
            view.setImageResource(R.drawable.logo);
        } else {
            Picasso.with(mContext).load(url).placeholder(R.drawable.logo).error(R.drawable.logo).into(view);
        }
    }

    private void play(Uri uri) {
        // Any clip already playing is stopped and freed first, so only one plays at a time.
        releaseMediaPlayer();
        if (uri == null) {
            return;
        }
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mContext, uri);
            // prepare() is synchronous and runs on the thread that handled the click.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            // Any failure frees the partly set-up player and plays nothing.
            releaseMediaPlayer();
        }
    }

    private static class ViewHolder {
        TextView time;
        ImageView leftAvatar;
        ImageView rightAvatar;
        LinearLayout body;
        TextView text;
        ImageView picture;
        TextView voice;
        TextView status;
    }
}
