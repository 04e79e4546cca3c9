package com.elvator.velmerio.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.utils.IMImageHelper;
import com.elvator.velmerio.utils.im.EmojiMapRes;
import com.elvator.velmerio.utils.im.RoundedTransformationBuilder;
import com.elvator.velmerio.utils.im.TimeFormat;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

/**
 * Rows show draft or last-message preview, date, private-chat name and avatar, and an unread
 * badge.
 */
public class ConversationListAdapter extends BaseAdapter {
    private Context mContext;

    private List<Conversation> mDatas;

    private Transformation mTransformation;

    private class ViewHolder {
        ImageView headIcon;
        TextView groupName;
        TextView content;
        TextView datetime;
        TextView newMsgNumber;
    }

    public ConversationListAdapter(Activity context, List<Conversation> list) {
        this.mContext = context;
        // Keeps the caller's list. refresh changes it in place, so the owning activity sees the
        // same rows.
        this.mDatas = list;
        // Avatar corners are rounded by 3 dp, not drawn as an oval.
        mTransformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(3)
                .oval(false)
                .build();
    }

    public void refresh(List<Conversation> datas) {
        // datas must not be mDatas itself, or clear empties it before addAll.
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Conversation getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position. ConversationListAct uses it as the mDatas index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Conversation convItem = mDatas.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.conversation_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.headIcon = (ImageView) convertView.findViewById(R.id.msg_item_head_icon);
            viewHolder.groupName = (TextView) convertView.findViewById(R.id.conv_item_group_name);
            viewHolder.content = (TextView) convertView.findViewById(R.id.msg_item_content);
            viewHolder.datetime = (TextView) convertView.findViewById(R.id.msg_item_date);
            viewHolder.newMsgNumber = (TextView) convertView.findViewById(R.id.new_msg_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TimeFormat timeFormat = new TimeFormat(mContext, convItem.getSentTime());
        // A sent time of 0 shows a blank date.
        if (convItem.getSentTime() != 0) {
            viewHolder.datetime.setText(timeFormat.getTime());
        } else {
            viewHolder.datetime.setText("");
        }
        // A non-empty draft takes precedence over the latest message preview.
        if (!TextUtils.isEmpty(convItem.getDraft())) {
            viewHolder.content.setText(mContext.getString(R.string.type_draft) + convItem.getDraft());
        } else {
            //消息内容，文本、图片、语音
            MessageContent msgContent = convItem.getLatestMessage();
            if (msgContent instanceof ImageMessage) {
                viewHolder.content.setText(mContext.getString(R.string.type_picture));
            } else if (msgContent instanceof VoiceMessage) {
                viewHolder.content.setText(mContext.getString(R.string.type_voice));
            } else if (msgContent instanceof TextMessage){
                TextMessage textMessage = (TextMessage) msgContent;
                String text = textMessage.getContent();
                // Text that is a key in EmojiMapRes shows the emoji label instead of the raw text.
                if (EmojiMapRes.get(text) != null) {
                    viewHolder.content.setText(mContext.getString(R.string.type_emoji));
                } else {
                    viewHolder.content.setText(textMessage.getContent());
                }
            }
            //用户名称
            if (convItem.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                String targetID = convItem.getTargetId();
                String name = IMImageHelper.queryName(targetID);
                viewHolder.groupName.setText(TextUtils.isEmpty(name) ? targetID : name);
                //用户头像
                    String imageUrl = IMImageHelper.queryImageUrl(targetID);
                    // Without an image URL the app logo is shown, with the same rounded corners.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        Picasso.with(mContext).load(imageUrl).fit().transform(mTransformation).into(viewHolder.headIcon);
                    } else {
                        Picasso.with(mContext).load(R.drawable.logo).fit().transform(mTransformation).into(viewHolder.headIcon);
                    }
            }
        }
        // A count of 0 hides the badge, 1 to 99 shows the number, and 100 or more shows "99+".
        if (convItem.getUnreadMessageCount() > 0) {
            viewHolder.newMsgNumber.setVisibility(View.VISIBLE);
            if (convItem.getUnreadMessageCount() < 100) {
                viewHolder.newMsgNumber.setText(String.valueOf(convItem.getUnreadMessageCount()));
            } else {
                viewHolder.newMsgNumber.setText("99+");
            }
        } else
            viewHolder.newMsgNumber.setVisibility(View.GONE);

        return convertView;
    }
}
