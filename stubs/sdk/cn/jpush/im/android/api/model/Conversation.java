package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;

/**
 * Stands in for JMessage's Conversation (the JMessage chat SDK can't be had here): the single
 * conversation between the logged-in user and one other user, kept in memory for the process.
 * Each user has their own copy of a conversation, holding the messages both sides sent.
 */
public class Conversation {

    /** owner user name -> target user name -> conversation, in order of creation. */
    private static final Map<String, Map<String, Conversation>> ALL = new LinkedHashMap<String, Map<String, Conversation>>();

    private final String owner;
    private final String targetId;
    private final List<Message> messages = new ArrayList<Message>();
    private int unread;
    private long lastMsgDate;

    private Conversation(String owner, String targetId) {
        this.owner = owner;
        this.targetId = targetId;
    }

    /**
     * The logged-in user's conversation with username, made if there is none yet; null when no
     * one is logged in.
     */
    public static Conversation createSingleConversation(String username) {
        UserInfo me = JMessageClient.getMyInfo();
        return me == null ? null : of(me.getUserName(), username, true);
    }

    /** For JMessageClient: owner's conversation with target; made when create is true. */
    public static synchronized Conversation of(String owner, String target, boolean create) {
        Map<String, Conversation> convs = ALL.get(owner);
        if (convs == null) {
            if (!create) {
                return null;
            }
            convs = new LinkedHashMap<String, Conversation>();
            ALL.put(owner, convs);
        }
        Conversation c = convs.get(target);
        if (c == null && create) {
            c = new Conversation(owner, target);
            convs.put(target, c);
        }
        return c;
    }

    /** For JMessageClient: all of owner's conversations. */
    public static synchronized List<Conversation> listOf(String owner) {
        Map<String, Conversation> convs = ALL.get(owner);
        return convs == null ? new ArrayList<Conversation>() : new ArrayList<Conversation>(convs.values());
    }

    /** For JMessageClient.sendMessage: stores a sent or received message. */
    public synchronized void add(Message message) {
        messages.add(message);
        lastMsgDate = message.getCreateTime();
        if (!owner.equals(message.getFromUser().getUserName())) {
            unread++;
        }
    }

    /** The user name of the other user. */
    public String getTargetId() {
        return targetId;
    }

    /** The other user's nickname, or their user name when they have none. */
    public String getTitle() {
        UserInfo target = JMessageClient.getUserInfo(targetId);
        String nickname = target == null ? null : target.getNickname();
        return nickname == null || nickname.length() == 0 ? targetId : nickname;
    }

    /** Milliseconds since 1970 of the latest message; 0 while there is none. */
    public synchronized long getLastMsgDate() {
        return lastMsgDate;
    }

    /** The messages, oldest first. */
    public synchronized List<Message> getAllMessage() {
        return new ArrayList<Message>(messages);
    }

    /** The newest message, or null. */
    public synchronized Message getLatestMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnReadMsgCnt() {
        return unread;
    }

    public synchronized void resetUnreadCount() {
        unread = 0;
    }

    /** A text message from the owner to the other user, to pass to JMessageClient.sendMessage. */
    public Message createSendTextMessage(String text) {
        return new Message(JMessageClient.getUserInfo(owner), targetId, text);
    }
}
