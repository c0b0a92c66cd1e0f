package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stands in for the WeChat SDK's IWXAPI (the old WeChat SDK can't be had here).
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Answers false when the request did not reach WeChat. */
    boolean sendReq(SendMessageToWX.Req req);
}
