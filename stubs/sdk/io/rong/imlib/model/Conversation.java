// Stand-in for RongCloud IMLib's io.rong.imlib.model.Conversation (not served by Maven Central):
// one row of the conversation list, a snapshot taken by RongIMClient.getConversationList().
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType { PRIVATE, GROUP, SYSTEM }

    private ConversationType conversationType;
    private String targetId;
    private long sentTime;
    private String draft;
    private MessageContent latestMessage;
    private int unreadMessageCount;

    public ConversationType getConversationType() { return conversationType; }
    public void setConversationType(ConversationType type) { this.conversationType = type; }
    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public long getSentTime() { return sentTime; }
    public void setSentTime(long sentTime) { this.sentTime = sentTime; }
    /**
     * Nothing in this stub sets draft, so this getter always returns null; RongCloud's
     * Conversation carries the draft saved for that conversation.
     */
    public String getDraft() { return draft; }
    public MessageContent getLatestMessage() { return latestMessage; }
    public void setLatestMessage(MessageContent latestMessage) { this.latestMessage = latestMessage; }
    public int getUnreadMessageCount() { return unreadMessageCount; }
    public void setUnreadMessageCount(int count) { this.unreadMessageCount = count; }
}
