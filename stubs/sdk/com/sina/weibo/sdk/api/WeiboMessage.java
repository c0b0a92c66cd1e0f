package com.sina.weibo.sdk.api;

/**
 * Stands in for the Weibo SDK's WeiboMessage (the Weibo SDK can't be had here): the content of a post.
 */
public class WeiboMessage {

    public TextObject mediaObject;
}
