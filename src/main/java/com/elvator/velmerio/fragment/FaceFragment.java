/*
 * One page of an emoji picker shown as a grid inside ChatAct. Each cell shows an emoji's drawable
 * and its short name, and a tap sends that emoji code as a text message through the host activity.
 * The emoji codes come from newInstance and are kept in both a field and the arguments bundle.
 * This lets onCreateView rebuild them after the system recreates the fragment with no field set.
 */
package com.elvator.velmerio.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.im.ChatAct;
import com.elvator.velmerio.model.MsgExtra;
import com.elvator.velmerio.utils.im.EmojiMapRes;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class FaceFragment extends Fragment {
    private String[] mEmojiRes;


    private GridView mEmojiGridView;
    private ChatAct mChatAct;

    public static FaceFragment newInstance(String[] faceRes) {
        FaceFragment faceFragment = new FaceFragment();
        // The field gives direct access right away; the arguments copy is what survives
        // recreation.
        faceFragment.mEmojiRes = faceRes;
        Bundle args = new Bundle();
        args.putStringArray("faceRes", faceRes);
        faceFragment.setArguments(args);
        return faceFragment;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mChatAct stays null when the host is not a ChatAct; both the adapter and the click
        // handler read it.
        if(activity instanceof ChatAct) {
            mChatAct = (ChatAct) activity;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_face, container, false);
        mEmojiGridView = (GridView) view.findViewById(R.id.gv_face);
        // The field is null after system recreation, so the codes are restored from the arguments.
        if (mEmojiRes == null && getArguments() != null) {
            mEmojiRes = getArguments().getStringArray("faceRes");
        }
        mEmojiGridView.setAdapter(new FaceGridAdapter());
        mEmojiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String mEmojiCode = mEmojiRes[position];
                Message mMsg = new Message();
                // The emoji code itself becomes the message text, and the sender's user info is
                // attached.
                TextMessage mTextMsg =new TextMessage(mEmojiCode);
                mTextMsg.setUserInfo(BaseApp.getInstance().info);
                MsgExtra mExtra = new MsgExtra();
                // The extra is serialised as JSON with the emoji flag set, so the receiver can
                // tell this message apart from typed text.
                mExtra.setEmoji(true);
                String mExtraStr = JSON.toJSONString(mExtra);
                mTextMsg.setExtra(mExtraStr);

                mMsg.setContent(mTextMsg);
                // Marked as an outgoing message in the sending state before ChatAct.sendMessage is
                // called.
                mMsg.setMessageDirection(Message.MessageDirection.SEND);
                mMsg.setSentStatus(Message.SentStatus.SENDING);
                mChatAct.sendMessage(mMsg);


            }
        });
        return view;
    }

    class FaceGridAdapter extends BaseAdapter {
        /**
         * Runs when the adapter is built in onCreateView, so mChatAct must already be set by
         * onAttach at that point.
         */
        Resources resouces= mChatAct.getResources();

        @Override
        public int getCount() {
            return mEmojiRes.length;
        }

        @Override
        public String getItem(int position) {
            return mEmojiRes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // ViewHolder pattern: a new cell is inflated and tagged only when no recycled view is
            // supplied, and recycled cells reuse the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(FaceFragment.this.getActivity())
                        .inflate(R.layout.face_grid_item, parent, false);
                viewHolder.imageView = (TextView) convertView.findViewById(R.id.iv_face);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String key = getItem(position);
            if (!TextUtils.isEmpty(key)) {
                // EmojiMapRes maps the emoji code to a drawable name, which is looked up by name
                // in the app's own package.
                String mEmojiId = EmojiMapRes.get(key);
                int res = resouces.getIdentifier(FaceFragment.this.getActivity().getPackageName() + ":drawable/" + mEmojiId, null, null);
                // getIdentifier returns 0 when there is no such drawable, so cells whose code has
                // no image are left unset.
                if (res > 0) {

                    // Drops the first and last characters of the code, so "[ab]" is shown as "ab",
                    // and the drawable sits above the text.
                    viewHolder.imageView.setText(key.substring(1,key.length()-1));
                    viewHolder.imageView.setCompoundDrawablesWithIntrinsicBounds(null,resouces.getDrawable(res),null,null);
                }

            }
            return convertView;
        }

        final class ViewHolder {
            TextView imageView;
        }
    }
}
