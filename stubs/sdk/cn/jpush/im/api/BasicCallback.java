package cn.jpush.im.api;

/**
 * Stands in for JMessage's BasicCallback (the JMessage chat SDK can't be had here). The in-memory
 * JMessageClient answers through it at once, on the caller's thread: status 0 means done.
 */
public abstract class BasicCallback {

    public abstract void gotResult(int status, String desc);
}
