package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Stands in for the Weibo SDK's SendMessageToWeiboRequest (the Weibo SDK can't be had here): a share request.
 */
public class SendMessageToWeiboRequest {

    public String transaction;
    public WeiboMessage message;
}
