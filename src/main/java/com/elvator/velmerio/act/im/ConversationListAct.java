/*
 * Shows the user's private conversations. onCreate runs the BaseAct setup hooks in order: iniDatas
 * registers with EventBus and loads the emoji map, getViews finds the list and back button,
 * iniViews binds an adapter over mDatas, and setListeners wires clicks and the context menu. Every
 * onResume sends a page-view statistic, clears the message notice and reloads the list from
 * RongIMClient, sorted with SortConvList. Every Message event on the bus triggers the same reload.
 * A tap opens ChatAct for that conversation, and a long-press menu offers a delete that clears its
 * messages and removes it, dropping the row on success.
 */
package com.elvator.velmerio.act.im;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.velmerio.BaseAct;
import com.elvator.velmerio.BaseApp;
import com.elvator.velmerio.R;
import com.elvator.velmerio.act.WebAct;
import com.elvator.velmerio.adapter.ConversationListAdapter;
import com.elvator.velmerio.common.Utils;
import com.elvator.velmerio.http.PvStatisDao;
import com.elvator.velmerio.utils.IMImageHelper;
import com.elvator.velmerio.utils.im.EmojiMapRes;
import com.elvator.velmerio.utils.im.SortConvList;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationListAct extends BaseAct implements AdapterView.OnItemClickListener, View.OnClickListener{

    private static final String TAG = "ConversationListAct";
    /**
     * This list is handed to the adapter in iniViews. Click and delete both index into it by row
     * id.
     */
    private List<Conversation> mDatas = new ArrayList<>();
    private ListView mConvListView;
    private TextView mBackBtn;
    private ConversationListAdapter mListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_conversation_list);
        // The order matters: iniViews uses the list view found in getViews, and setListeners needs
        // both the list view and the back button to exist.
        iniDatas();
        getViews();
        iniViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The statistic is sent on every resume, not only when the activity is first created.
        PvStatisDao.PV pv = new PvStatisDao.PV("05.nmsg04");
        PvStatisDao.sendStatistics(this, getClass(), null, PvStatisDao.CONVERSATION, pv, null, null);
        BaseApp.clearMessageNotice(this);
        refreshConvList();
    }

    @Override
    protected void onDestroy() {
        // This unregister pairs with the register call in iniDatas.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void iniDatas() {
        EventBus.getDefault().register(this);
        EmojiMapRes.load();
    }

    @Override
    public void getViews() {
        mConvListView = (ListView) findViewById(R.id.conv_list_view);
        mBackBtn = (TextView) findViewById(R.id.actionBarLeftBtn);
        mBackBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void iniViews() {
        ((TextView) findViewById(R.id.actionBarTitle)).setText(R.string.title_message);

        mListAdapter = new ConversationListAdapter(this, mDatas);
        mConvListView.setAdapter(mListAdapter);

    }

    @Override
    public void setListeners() {
        mConvListView.setOnItemClickListener(this);
        mBackBtn.setOnClickListener(this);

        // Registering the list makes a long-press on a row call onCreateContextMenu.
        registerForContextMenu(mConvListView);
    }

    /**
     * 长按会话
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the value that onContextItemSelected matches for deletion.
        menu.add(0, 1, 0, R.string.delete);
    }

    /**
     * 长按菜单响应函数
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 1:
                // The menu's row id is mapped through the adapter's getItemId to an index into
                // mDatas. The index is kept final for use in the async callback.
                final int location = (int) mListAdapter.getItemId((int) info.id);
                final String targetId = mDatas.get(location).getTargetId();
                // clearMessages is given a null callback and its outcome is not awaited before
                // removeConversation is issued.
                RongIMClient.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, targetId, null);
                RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, mDatas.get(location).getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean bool) {
                        // The row is removed only when the callback reports true. A false result
                        // or onError leaves the list as it is.
                        if (bool == true) {
                            mDatas.remove(location);
                            mListAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {

                    }
                });

                break;
            default:
                break;
        }

        // The superclass result is returned even when the delete item was handled.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks whose id is -1 are ignored. Otherwise the id, not the position, indexes mDatas.
        if (id != -1) {
            Utils.clickStaticsFor(WebAct.class, "05", "nmsg04", "news", Utils.getStaticsIndex(position));
            Intent intent = new Intent(this, ChatAct.class);
            String targetID = mDatas.get((int) id).getTargetId();
            intent.putExtra("targetID", targetID);
            intent.putExtra("portraitUrl", IMImageHelper.queryImageUrl(targetID));
            intent.putExtra("name", IMImageHelper.queryName(targetID));
            startActivity(intent);
        }
    }

    public void onEventMainThread(Message event) {
        Log.i(TAG, "onEventMainThread MessageEvent execute");
        refreshConvList();
    }

    private void refreshConvList() {

        List<Conversation> list = RongIMClient.getInstance().getConversationList();
        // A null or empty result leaves the adapter showing the rows it already has.
        if (list != null && list != null && !list.isEmpty()) {
            SortConvList sortList = new SortConvList();
            Collections.sort(list, sortList); //排序
            mListAdapter.refresh(list);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The action bar's left button closes the screen.
            case R.id.actionBarLeftBtn:
                finish();
                break;
            default:
                break;
        }

    }
}
