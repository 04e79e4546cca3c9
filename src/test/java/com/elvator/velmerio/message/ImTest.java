/*
 * Tests the IM feature through the stub RongIMClient and backend. They cover logging in, which
 * connects the IM; the conversation list with unread counts and delete; and the chat screen's
 * first page and older history. They also cover sending text, emoji and a picture, receiving both
 * in the open chat and as a background notification, and chats with a new partner or while
 * disconnected. conversations reaches the list from the message centre, and me gives the member id
 * the IM should connect as. received reads back what the other side got, say reduces a message to
 * comparable text, and photoInAlbum seeds a photo for the album picker.
 */
package com.elvator.velmerio.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elvator.velmerio.R;
import com.elvator.velmerio.act.MessageTopListAct;
import com.elvator.velmerio.act.NewMainTabAct;
import com.elvator.velmerio.act.im.ChatAct;
import com.elvator.velmerio.act.im.ConversationListAct;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import stubs.server.Backend;

public class ImTest extends MessageTestBase {

    /** Logged in, with the IM connected; returns the conversation list opened from the message centre. */
    static ConversationListAct conversations(NewMainTabAct main) {
        MessageTopListAct centre = openCentre(main);
        ListView menus = ((PullToRefreshListView) view(centre, R.id.listview)).getRefreshableView();
        rows(menus);
        // The conversation entry is the last row of the message centre's menu.
        click(menus, menus.getAdapter().getCount() - 1);
        // The activity started from the centre is taken as the conversation list; any other
        // activity there makes the cast fail.
        return (ConversationListAct) next(centre);
    }

    static String me() {
        // The stub backend's id for the test phone; comparing it with the IM's current user shows
        // the IM connected as this member.
        return Backend.member(PHONE).getString("id");
    }

    @Test
    public void afterLoginTheImConnectsAndListsConversationsWithUnreadCounts() throws Exception {
        NewMainTabAct main = loggedIn(PHONE, PASSWORD);
        assertTrue(waitFor(() -> me().equals(RongIMClient.getInstance().getCurrentUserId())));
        // Connecting depends on the token request, so the request log must hold it.
        assertTrue(Backend.requests().contains("POST /imserv/publics/tgou/getToken"));
        // the "mine" tab's red point, on the tabs in view
        View point = ((ViewGroup) ((ViewGroup) view(main, R.id.mBottomTabView)).getChildAt(1)).getChildAt(4).findViewById(R.id.tv_point);
        // Before any message arrives, the red point stays hidden.
        assertEquals(View.GONE, point.getVisibility());

        // Two messages from 20002 and one later from 20003, so the lists below have two
        // conversations with different unread counts.
        RongIMClient.deliver("20002", text("20002", "这件有M码吗"));
        RongIMClient.deliver("20002", text("20002", "有的"));
        Thread.sleep(5); // a later message
        TextMessage emoji = text("20003", "[微笑]");
        // The extra marks the text as an emoji, which the list shows as 表情 rather than the raw
        // text.
        emoji.setExtra("{\"emoji\":true}");
        RongIMClient.deliver("20003", emoji);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, point.getVisibility());

        ConversationListAct convs = conversations(main);
        ListView list = view(convs, R.id.conv_list_view);
        List<List<String>> rows = rows(list);
        String now = new SimpleDateFormat("HH:mm").format(RongIMClient.getInstance().getConversationList().get(0).getSentTime());
        // Each row reads unread count, name, time, last text. 20003 comes first because its
        // message is later, with count 1 and 表情; 20002 has count 2 and its last text 有的.
        assertEquals("[[1, 店员20003, " + now + ", [表情]], [2, 店员20002, " + now + ", 有的]]", rows.toString());

        // Row 1 is the 20002 conversation.
        list.getChildAt(1).performLongClick();
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("[[删除]]", rows(menu).toString());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        waitFor(() -> true);
        // Deleting removes 20002 from both the list adapter and the IM's conversation store,
        // leaving only 20003.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, RongIMClient.getInstance().getConversationList().size());
        assertEquals("20003", RongIMClient.getInstance().getConversationList().get(0).getTargetId());
    }

    /** The messages of this conversation as the other user's app finds them, oldest first. */
    static List<Message> received(String user, String from) {
        // Connecting with the other user's token switches the IM session to that user, so later
        // reads see their side.
        RongIMClient.connect(RongIMClient.tokenFor(user), null);
        List<Message> out = new ArrayList<>();
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, from, 100,
                new RongIMClient.ResultCallback<List<Message>>() {
                    // The callback fills out; waitFor below lets it run before the list is used.
                    public void onSuccess(List<Message> messages) { out.addAll(messages); }
                    public void onError(RongIMClient.ErrorCode e) { }
                });
        waitFor(() -> true);
        // The list is reversed so it reads oldest first, as the sent order is checked.
        Collections.reverse(out);
        return out;
    }

    static String say(Message m) {
        // Non-text content reduces to its class name, for example ImageMessage.
        return m.getContent() instanceof TextMessage ? ((TextMessage) m.getContent()).getContent()
                : m.getContent().getClass().getSimpleName();
    }

    /** A photo taken earlier: a JPEG on mounted external storage, scanned into the media store. */
    static void photoInAlbum() throws Exception {
        // Storage must be mounted and readable for the album to find the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 1600 by 1200 bitmap written as a JPEG at quality 90 gives the picker a real image
            // to decode.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhoneStore.media();
        // The time is passed in seconds, hence the division by 1000.
        PhoneStore.addPhoto(photo.getAbsolutePath(), System.currentTimeMillis() / 1000);
    }

    @Test
    public void chatShowsLatestPageLoadsOlderSendsTextEmojiPictureAndReceives() throws Exception {
        NewMainTabAct main = loggedIn(PHONE, PASSWORD);
        waitFor(() -> me().equals(RongIMClient.getInstance().getCurrentUserId()));
        // 35 messages, more than one page, so paging can be checked.
        for (int i = 1; i <= 35; i++) RongIMClient.deliver("20002", text("20002", "消息" + i));
        waitFor(() -> true);
        ConversationListAct convs = conversations(main);
        ListView rows = view(convs, R.id.conv_list_view);
        rows(rows);
        click(rows, 0);
        ChatAct chat = (ChatAct) next(convs);
        assertEquals("店员20002", texts(view(chat, R.id.actionBarTitle)).get(0));
        PullToRefreshListView pull = view(chat, R.id.chat_list);
        ListView list = pull.getRefreshableView();
        // The first page holds 30 messages: 35 - 30 + 1 = 6, so it runs from 消息6 to 消息35.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 30));
        // The list sits scrolled to its newest message, at index 29.
        assertEquals(29, list.getLastVisiblePosition());
        assertEquals("消息6", say((Message) list.getAdapter().getItem(0)));
        assertEquals("消息35", say((Message) list.getAdapter().getItem(29)));
        pull.setRefreshing();
        // Pulling loads the remaining 5 older messages, so 消息1 comes first.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 35));
        assertEquals("消息1", say((Message) list.getAdapter().getItem(0)));

        // text
        EditText input = view(chat, R.id.chat_input_et);
        input.setText("M码还有吗");
        // The send button only shows once the input has text.
        assertTrue(shown(view(chat, R.id.send_msg_btn)));
        view(chat, R.id.send_msg_btn).performClick();
        // emoji: the first face of the first page
        view(chat, R.id.expression_btn).performClick();
        waitFor(() -> true);
        GridView faces = view(chat, R.id.gv_face);
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        // a picture from the album
        photoInAlbum();
        view(chat, R.id.add_file_btn).performClick();
        view(chat, R.id.pick_from_local_btn).performClick();
        Activity album = nextForResult(chat);
        GridView folders = view(album, R.id.main_grid);
        assertTrue(waitFor(() -> folders.getChildCount() == 1));
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        Activity photos = nextForResult(album);
        GridView grid = view(photos, R.id.gv_imagestore);
        assertTrue(waitFor(() -> grid.getChildCount() == 1));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        returnResult(photos, album);
        returnResult(album, chat);
        waitFor(() -> true);
        // 35 + text + emoji + picture = 38, the picture last at index 37.
        assertEquals(38, list.getAdapter().getCount());
        assertEquals("ImageMessage", say((Message) list.getAdapter().getItem(37)));

        // the other side: a reply shows in the open chat
        RongIMClient.deliver("20002", text("20002", "还有"));
        waitFor(() -> true);
        // The reply appends at index 38 without reopening the chat.
        assertEquals("还有", say((Message) list.getAdapter().getItem(38)));

        // in the background a message posts a notification that opens the chat
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        // With the launcher as the top task, the app counts as in the background.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
        // Pausing and stopping the chat makes it no longer the visible screen, so the next message
        // goes to a notification.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(chat);
        RongIMClient.deliver("20002", text("20002", "在吗？"));
        waitFor(() -> !notifications().isEmpty());
        assertEquals("在吗？", shadowOf(notifications().get(0)).getContentText());
        // The notification's saved intent opens the chat with 20002, whose last item is the new
        // message.
        ChatAct opened = (ChatAct) open(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
        assertEquals("店员20002", texts(view(opened, R.id.actionBarTitle)).get(0));
        ListView reopened = ((PullToRefreshListView) view(opened, R.id.chat_list)).getRefreshableView();
        assertTrue(waitFor(() -> reopened.getAdapter() != null));
        assertEquals("在吗？", say((Message) reopened.getAdapter().getItem(reopened.getAdapter().getCount() - 1)));

        List<String> got = new ArrayList<>();
        for (Message m : received("20002", me())) got.add(say(m));
        // The other side receives the three sent items in order, the emoji as its text code.
        assertEquals("[M码还有吗, [微笑], ImageMessage]", got.toString());
    }

    @Test
    public void aNewChatEndsItsPullAndKeepsOtherConversationsOut() {
        NewMainTabAct main = loggedIn(PHONE, PASSWORD);
        waitFor(() -> me().equals(RongIMClient.getInstance().getCurrentUserId()));
        // a chat with someone never written to, as a store page starts it
        ChatAct chat = open(new Intent(main, ChatAct.class).putExtra("targetID", "20009").putExtra("name", "店员20009"));
        PullToRefreshListView pull = view(chat, R.id.chat_list);
        ListView list = pull.getRefreshableView();
        assertTrue(waitFor(() -> list.getAdapter() != null));
        pull.setRefreshing();
        // With no history, the pull must still end rather than spin.
        assertTrue(waitFor(() -> !pull.isRefreshing()));

        RongIMClient.deliver("20002", text("20002", "在吗"));
        RongIMClient.deliver("20009", text("20009", "您好"));
        waitFor(() -> true);
        // The message from 20002 stays out; only 20009's appears in this chat.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("您好", say((Message) list.getAdapter().getItem(0)));
        // a message that carries no sender info
        RongIMClient.deliver("20009", new TextMessage("还在吗"));
        waitFor(() -> true);
        // A message without sender info is still shown in the chat.
        assertEquals("还在吗", say((Message) list.getAdapter().getItem(1)));
    }

    /** A chat opened while the IM is disconnected shows no history and still takes what is typed. */
    @Test
    public void chatOpenedWhileTheImIsDisconnectedTakesText() {
        NewMainTabAct main = loggedIn(PHONE, PASSWORD);
        waitFor(() -> me().equals(RongIMClient.getInstance().getCurrentUserId()));
        // Disconnecting after login leaves the IM without a session when the chat opens.
        RongIMClient.getInstance().disconnect();
        ChatAct chat = open(new Intent(main, ChatAct.class).putExtra("targetID", "20009").putExtra("name", "店员20009"));
        ListView list = ((PullToRefreshListView) view(chat, R.id.chat_list)).getRefreshableView();
        assertTrue(waitFor(() -> list.getAdapter() != null));
        ((EditText) view(chat, R.id.chat_input_et)).setText("在吗");
        view(chat, R.id.send_msg_btn).performClick();
        waitFor(() -> true);
        // The typed text still appears as the chat's only item.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("在吗", say((Message) list.getAdapter().getItem(0)));
    }
}
