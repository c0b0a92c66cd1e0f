package com.sina.weibo.sdk.api.share;

/**
 * Stands in for the Weibo SDK's IWeiboHandler (the Weibo SDK can't be had here).
 */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
