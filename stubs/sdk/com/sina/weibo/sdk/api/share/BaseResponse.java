package com.sina.weibo.sdk.api.share;

/**
 * Stands in for the Weibo SDK's BaseResponse (the Weibo SDK can't be had here): the answer to a share, errCode 0 done,
 * 1 cancelled, 2 failed. Nothing here sends one, as no share ever reaches Weibo.
 */
public class BaseResponse {

    public int errCode;
    public String errMsg;
}
