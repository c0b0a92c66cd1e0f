package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.api.BasicCallback;

/**
 * Stands in for JMessage's Message (the JMessage chat SDK can't be had here): a text message of
 * the in-memory JMessageClient, made by Conversation.createSendTextMessage and sent with
 * JMessageClient.sendMessage. The sent message is kept in the sender's and the receiver's
 * conversation.
 */
public class Message {

    private final UserInfo fromUser;
    private final String targetId;
    private final TextContent content;
    private long createTime;
    private BasicCallback sendCallback;

    Message(UserInfo fromUser, String targetId, String text) {
        this.fromUser = fromUser;
        this.targetId = targetId;
        this.content = new TextContent(text);
        this.createTime = System.currentTimeMillis();
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    /** The user name of the receiver. */
    public String getTargetID() {
        return targetId;
    }

    public TextContent getContent() {
        return content;
    }

    /** Milliseconds since 1970, set when the message is sent. */
    public long getCreateTime() {
        return createTime;
    }

    /** Answered by JMessageClient.sendMessage: 0 when the message was sent. */
    public void setOnSendCompleteCallback(BasicCallback callback) {
        this.sendCallback = callback;
    }

    /** For JMessageClient.sendMessage. */
    public BasicCallback getOnSendCompleteCallback() {
        return sendCallback;
    }

    /** For JMessageClient.sendMessage. */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
