package cn.jpush.im.android.api;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

/**
 * Stands in for JMessage's JMessageClient (the JMessage chat service can't be had here): a small
 * chat service kept in memory for the process. Accounts, conversations and text messages live in
 * static state; callbacks answer at once on the caller's thread.
 * <p>
 * Status codes: 0 done; 800005 user not registered (login); 801004 wrong password (login);
 * 898001 user already registered (register); 800012 not logged in (sendMessage).
 * <p>
 * A message sent by A to B is kept in A's conversation with B and in B's conversation with A.
 * Objects given to registerEventReceiver get a MessageEvent for each message the logged-in user
 * receives: at once when B is logged in, else when B next logs in.
 */
public class JMessageClient {

    private static final int OK = 0;
    private static final int USER_NOT_REGISTERED = 800005;
    private static final int WRONG_PASSWORD = 801004;
    private static final int USER_EXISTS = 898001;
    private static final int NOT_LOGGED_IN = 800012;

    private static final String APP_KEY = "YOUR_JMESSAGE_APP_KEY";

    private static final Map<String, String> passwords = new HashMap<String, String>();
    private static final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
    /** Messages received while their receiver was logged out, by receiver. */
    private static final Map<String, List<Message>> pending = new HashMap<String, List<Message>>();
    private static final List<Object> receivers = new ArrayList<Object>();
    private static UserInfo myInfo;

    public static void register(String username, String password, BasicCallback callback) {
        int status;
        synchronized (JMessageClient.class) {
            if (passwords.containsKey(username)) {
                status = USER_EXISTS;
            } else {
                passwords.put(username, password);
                users.put(username, new UserInfo(username, APP_KEY));
                status = OK;
            }
        }
        callback.gotResult(status, status == OK ? "Success" : "user exist");
    }

    public static void login(String username, String password, BasicCallback callback) {
        int status;
        List<Message> received = null;
        synchronized (JMessageClient.class) {
            if (!passwords.containsKey(username)) {
                status = USER_NOT_REGISTERED;
            } else if (!passwords.get(username).equals(password)) {
                status = WRONG_PASSWORD;
            } else {
                myInfo = users.get(username);
                received = pending.remove(username);
                status = OK;
            }
        }
        if (received != null) {
            for (Message m : received) {
                post(new MessageEvent(m));
            }
        }
        callback.gotResult(status, status == OK ? "Success" : status == WRONG_PASSWORD ? "invalid password" : "user not exist");
    }

    public static synchronized void logout() {
        myInfo = null;
    }

    /** The logged-in user, or null. */
    public static synchronized UserInfo getMyInfo() {
        return myInfo;
    }

    /** A registered user, or null. */
    public static synchronized UserInfo getUserInfo(String username) {
        return users.get(username);
    }

    /** Writes the given field of info into the logged-in user's profile. */
    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        int status;
        synchronized (JMessageClient.class) {
            if (myInfo == null) {
                status = NOT_LOGGED_IN;
            } else {
                if (field == UserInfo.Field.nickname) {
                    myInfo.setNickname(info.getNickname());
                }
                status = OK;
            }
        }
        callback.gotResult(status, status == OK ? "Success" : "not logged in");
    }

    /** The logged-in user's conversations (empty when logged out). */
    public static List<Conversation> getConversationList() {
        UserInfo me = getMyInfo();
        return me == null ? new ArrayList<Conversation>() : Conversation.listOf(me.getUserName());
    }

    /** The logged-in user's conversation with username, or null if there is none. */
    public static Conversation getSingleConversation(String username) {
        UserInfo me = getMyInfo();
        return me == null ? null : Conversation.of(me.getUserName(), username, false);
    }

    /**
     * Sends a message made by Conversation.createSendTextMessage; answers its send-complete
     * callback, if one was set.
     */
    public static void sendMessage(Message message) {
        int status;
        boolean toMe = false;
        synchronized (JMessageClient.class) {
            String from = message.getFromUser().getUserName();
            String to = message.getTargetID();
            if (myInfo == null || !myInfo.getUserName().equals(from)) {
                status = NOT_LOGGED_IN;
            } else {
                message.setCreateTime(System.currentTimeMillis());
                Conversation.of(from, to, true).add(message);
                if (!to.equals(from)) {
                    Conversation.of(to, from, true).add(message);
                    List<Message> list = pending.get(to);
                    if (list == null) {
                        list = new ArrayList<Message>();
                        pending.put(to, list);
                    }
                    list.add(message);
                } else {
                    toMe = true;
                }
                status = OK;
            }
        }
        if (toMe) {
            post(new MessageEvent(message));
        }
        BasicCallback callback = message.getOnSendCompleteCallback();
        if (callback != null) {
            callback.gotResult(status, status == OK ? "Success" : "not logged in");
        }
    }

    /**
     * The receiver's public onEventMainThread(MessageEvent) or onEvent(MessageEvent) is called for
     * each message the logged-in user receives.
     */
    public static synchronized void registerEventReceiver(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static synchronized void unRegisterEventReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    private static void post(MessageEvent event) {
        List<Object> list;
        synchronized (JMessageClient.class) {
            list = new ArrayList<Object>(receivers);
        }
        for (Object r : list) {
            for (String name : new String[]{"onEventMainThread", "onEvent"}) {
                try {
                    Method m = r.getClass().getMethod(name, MessageEvent.class);
                    m.invoke(r, event);
                    break;
                } catch (NoSuchMethodException e) {
                    // try the other name
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
