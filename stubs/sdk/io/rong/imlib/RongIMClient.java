// Stand-in for the RongCloud IMLib client io.rong.imlib.RongIMClient (not served by Maven Central):
// an in-process IM service. It keeps, per user id, the conversations and messages sent and received,
// for as long as the Application that called init() lives.
//
// Token scheme (the backend issues tokens of this form): token = Base64 URL-safe ('-' '_'), no line
// breaks, of the UTF-8 bytes of the user id, e.g. user "42" -> "NDI" (java.util.Base64.getUrlEncoder()
// .withoutPadding(); trailing '=' padding is also accepted). The user id must be 1..64 characters without
// whitespace or control characters; any other token ends in ConnectCallback.onTokenIncorrect(). The
// token is an identity, not a secret.
//
// Host hooks: deliver(from, to, content) / deliver(from, content) play the other side of a chat;
// tokenFor(userId) and getCurrentUserId() help tests. Callbacks and the receive listener run on the
// main looper, so a Robolectric test idles the main looper after calls.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        IPC_DISCONNECT(-2, "not connected"),
        PARAMETER_ERROR(33003, "parameter error");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() { return code; }
        public String getMessage() { return msg; }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);
        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);
        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int B64 = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private static Context sContext;
    private static RongIMClient sInstance = new RongIMClient();
    private static OnReceiveMessageListener sListener;

    /** One conversation of one user; messages oldest first. */
    private static class Conv {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        int unread;
        boolean listed;

        Conv(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private final Map<String, Map<String, Conv>> mUsers = new HashMap<>();
    private String mCurrentUserId;
    private int mNextMessageId = 1;

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sContext != app) { // a new application process starts with an empty store
            sContext = app;
            sInstance = new RongIMClient();
            sListener = null;
        }
    }

    public static synchronized RongIMClient getInstance() {
        return sInstance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        synchronized (RongIMClient.class) {
            sListener = listener;
        }
    }

    public static RongIMClient connect(String token, final ConnectCallback callback) {
        final RongIMClient client;
        final boolean inited;
        synchronized (RongIMClient.class) {
            client = sInstance;
            inited = sContext != null;
        }
        final String userId = userIdOf(token);
        if (inited) {
            synchronized (client) {
                client.mCurrentUserId = userId; // a refused token leaves no one connected
            }
        }
        post(new Runnable() {
            public void run() {
                if (callback == null) return;
                if (!inited) callback.onError(ErrorCode.IPC_DISCONNECT);
                else if (userId == null) callback.onTokenIncorrect();
                else callback.onSuccess(userId);
            }
        });
        return client;
    }

    /** The token connect() accepts for this user id. */
    public static String tokenFor(String userId) {
        return Base64.encodeToString(userId.getBytes(UTF8), B64);
    }

    static String userIdOf(String token) {
        if (token == null || token.isEmpty()) return null;
        try {
            byte[] bytes = Base64.decode(token, B64);
            if (!Base64.encodeToString(bytes, B64).equals(token.replaceAll("=+$", ""))) return null;
            String id = new String(bytes, UTF8);
            if (id.isEmpty() || id.length() > 64) return null;
            for (int i = 0; i < id.length(); i++) {
                char c = id.charAt(i);
                if (Character.isWhitespace(c) || Character.isISOControl(c) || c == '\uFFFD') return null;
            }
            return id;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public synchronized String getCurrentUserId() {
        return mCurrentUserId;
    }

    public synchronized void logout() {
        mCurrentUserId = null;
    }

    public synchronized void disconnect() {
        mCurrentUserId = null;
    }

    /** Synchronous, as in the library: null while not connected. */
    public synchronized List<Conversation> getConversationList() {
        if (mCurrentUserId == null) return null;
        List<Conversation> list = new ArrayList<>();
        for (Conv conv : convs(mCurrentUserId).values()) {
            if (!conv.listed) continue;
            Conversation c = new Conversation();
            c.setConversationType(conv.type);
            c.setTargetId(conv.targetId);
            c.setUnreadMessageCount(conv.unread);
            if (!conv.messages.isEmpty()) {
                Message last = conv.messages.get(conv.messages.size() - 1);
                c.setLatestMessage(last.getContent());
                c.setSentTime(last.getSentTime());
            }
            list.add(c);
        }
        Collections.sort(list, new Comparator<Conversation>() {
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    /** The newest {@code count} messages, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    /** Up to {@code count} messages older than {@code oldestMessageId} (-1: from the newest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, ResultCallback<List<Message>> callback) {
        List<Message> page = null;
        synchronized (this) {
            if (mCurrentUserId != null) {
                page = new ArrayList<>();
                Conv conv = convs(mCurrentUserId).get(key(type, targetId));
                if (conv != null) {
                    for (int i = conv.messages.size() - 1; i >= 0 && page.size() < count; i--) {
                        Message m = conv.messages.get(i);
                        if (oldestMessageId <= 0 || m.getMessageId() < oldestMessageId) page.add(m);
                    }
                }
            }
        }
        answer(callback, page);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        Boolean done = null;
        synchronized (this) {
            if (mCurrentUserId != null) {
                Conv conv = convs(mCurrentUserId).get(key(type, targetId));
                if (conv != null) conv.unread = 0;
                done = Boolean.TRUE;
            }
        }
        answer(callback, done);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Boolean done = null;
        synchronized (this) {
            if (mCurrentUserId != null) {
                Conv conv = convs(mCurrentUserId).get(key(type, targetId));
                if (conv != null) {
                    conv.messages.clear();
                    conv.unread = 0;
                }
                done = Boolean.TRUE;
            }
        }
        answer(callback, done);
    }

    /** Takes the conversation off the list; its messages stay, and a new message brings it back. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Boolean done = null;
        synchronized (this) {
            if (mCurrentUserId != null) {
                Conv conv = convs(mCurrentUserId).get(key(type, targetId));
                if (conv != null) {
                    conv.listed = false;
                    conv.unread = 0;
                }
                done = Boolean.TRUE;
            }
        }
        answer(callback, done);
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, SendMessageCallback callback,
                            ResultCallback<Message> resultCallback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback, resultCallback);
    }

    /**
     * Stores {@code message} (given id, sender, time, SENDING) in the sender's conversation, hands it to
     * resultCallback, then marks it SENT and calls callback. A private message is also put, unread, into
     * the target user's store, where that user finds it on connecting.
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final SendMessageCallback callback, final ResultCallback<Message> resultCallback) {
        final ErrorCode error;
        synchronized (this) {
            if (message.getTargetId() == null || message.getConversationType() == null || message.getContent() == null) {
                error = ErrorCode.PARAMETER_ERROR;
            } else if (mCurrentUserId == null) {
                error = ErrorCode.IPC_DISCONNECT;
            } else {
                error = null;
                long now = System.currentTimeMillis();
                message.setMessageId(mNextMessageId++);
                message.setMessageDirection(Message.MessageDirection.SEND);
                message.setSenderUserId(mCurrentUserId);
                message.setSentTime(now);
                message.setSentStatus(Message.SentStatus.SENDING);
                add(mCurrentUserId, message, false);
                if (message.getConversationType() == Conversation.ConversationType.PRIVATE
                        && !message.getTargetId().equals(mCurrentUserId)) {
                    add(message.getTargetId(), received(mCurrentUserId, message.getContent(), now), true);
                }
            }
        }
        if (error != null) message.setSentStatus(Message.SentStatus.FAILED);
        post(new Runnable() {
            public void run() {
                if (error != null) {
                    if (resultCallback != null) resultCallback.onError(error);
                    if (callback != null) callback.onError(message.getMessageId(), error);
                    return;
                }
                if (resultCallback != null) resultCallback.onSuccess(message);
                message.setSentStatus(Message.SentStatus.SENT);
                if (callback != null) callback.onSuccess(message.getMessageId());
            }
        });
    }

    /**
     * Host hook: user {@code fromUserId} sends {@code content} (set its UserInfo as the sender's app
     * would) in a private chat to {@code toUserId}. The message is stored unread in the receiver's
     * conversation with the sender; when the receiver is the connected user, the registered
     * OnReceiveMessageListener gets it on the main looper.
     */
    public static Message deliver(String fromUserId, String toUserId, MessageContent content) {
        final RongIMClient client = getInstance();
        final OnReceiveMessageListener listener;
        final Message message;
        final boolean online;
        synchronized (client) {
            message = client.received(fromUserId, content, System.currentTimeMillis());
            client.add(toUserId, message, true);
            online = toUserId.equals(client.mCurrentUserId);
        }
        synchronized (RongIMClient.class) {
            listener = sListener;
        }
        if (online && listener != null) {
            post(new Runnable() {
                public void run() {
                    listener.onReceived(message, 0);
                }
            });
        }
        return message;
    }

    /** Host hook: {@link #deliver(String, String, MessageContent)} to the connected user. */
    public static Message deliver(String fromUserId, MessageContent content) {
        String to = getInstance().getCurrentUserId();
        if (to == null) throw new IllegalStateException("no IM user connected");
        return deliver(fromUserId, to, content);
    }

    private Message received(String fromUserId, MessageContent content, long sentTime) {
        Message m = Message.obtain(fromUserId, Conversation.ConversationType.PRIVATE, content);
        m.setMessageId(mNextMessageId++);
        m.setMessageDirection(Message.MessageDirection.RECEIVE);
        m.setSenderUserId(fromUserId);
        m.setSentStatus(Message.SentStatus.RECEIVED);
        m.setSentTime(sentTime);
        return m;
    }

    private void add(String userId, Message message, boolean unread) {
        String k = key(message.getConversationType(), message.getTargetId());
        Map<String, Conv> convs = convs(userId);
        Conv conv = convs.get(k);
        if (conv == null) {
            conv = new Conv(message.getConversationType(), message.getTargetId());
            convs.put(k, conv);
        }
        conv.messages.add(message);
        conv.listed = true;
        if (unread) conv.unread++;
    }

    private Map<String, Conv> convs(String userId) {
        Map<String, Conv> convs = mUsers.get(userId);
        if (convs == null) {
            convs = new LinkedHashMap<>();
            mUsers.put(userId, convs);
        }
        return convs;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    private static <T> void answer(final ResultCallback<T> callback, final T result) {
        if (callback == null) return;
        post(new Runnable() {
            public void run() {
                if (result == null) callback.onError(ErrorCode.IPC_DISCONNECT);
                else callback.onSuccess(result);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
