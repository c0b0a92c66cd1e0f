package com.sina.weibo.sdk.exception;

/**
 * Stands in for the Weibo SDK's WeiboException (the Weibo SDK can't be had here).
 */
public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
