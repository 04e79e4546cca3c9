/*
 * Lists push message settings, one toggle row per MsgConfigVo.Data, and reports each toggle change
 * to the owning PushMsgConfigAct. Every getView inflates a new row, takes its title from the
 * code_name field of the row's JSON body, and sets the toggle from isReceive.
 */
package com.elvator.velmerio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.PushMsgConfigAct;
import com.elvator.velmerio.json.MsgConfigVo;

import java.util.List;

public class PushMsgConfigAdapter extends BaseAdapter {
    private PushMsgConfigAct mActivity;
    private List<MsgConfigVo.Data> mDataList;

    public PushMsgConfigAdapter(PushMsgConfigAct context, List<MsgConfigVo.Data> data) {
        mActivity = context;
        mDataList = data;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public MsgConfigVo.Data getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_push_msg_setting, parent, false);
        TextView title = (TextView) view.findViewById(R.id.title);
        ToggleButton button = (ToggleButton) view.findViewById(R.id.toggle_button);

        final MsgConfigVo.Data data = getItem(position);
        // data.body is parsed as JSON on every bind, and only its code_name string is shown.
        title.setText(JSONObject.parseObject(data.body).getString("code_name"));
        // The state is set before any listener is attached to this newly inflated row, so showing
        // the stored value does not call the activity; only later changes to the toggle do.
        button.setChecked(data.isReceive);

        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Passes the new state with the row's id and code so the activity can tell which
                // setting changed.
                mActivity.onCheckedChanged(isChecked, data.id, data.code);
            }
        });
        return view;
    }
}
