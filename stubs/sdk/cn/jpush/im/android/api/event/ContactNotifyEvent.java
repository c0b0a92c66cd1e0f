package cn.jpush.im.android.api.event;

/**
 * Stands in for JMessage's ContactNotifyEvent (the JMessage chat SDK can't be had here). The app
 * only names the type; the in-memory JMessageClient has no contact requests, so none is sent.
 */
public class ContactNotifyEvent {
}
