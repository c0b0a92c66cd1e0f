package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

/**
 * Stands in for JMessage's MessageEvent (the JMessage chat SDK can't be had here): a message
 * received by the logged-in user, delivered to onEventMainThread(MessageEvent) or
 * onEvent(MessageEvent) of each object given to JMessageClient.registerEventReceiver.
 */
public class MessageEvent {

    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
