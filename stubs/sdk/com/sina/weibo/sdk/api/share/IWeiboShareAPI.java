package com.sina.weibo.sdk.api.share;

import android.app.Activity;

/**
 * Stands in for the Weibo SDK's IWeiboShareAPI (the Weibo SDK can't be had here). The Weibo app is never installed here, so a
 * share request is not sent.
 */
public interface IWeiboShareAPI {

    boolean registerApp();

    /** Answers false: the request did not reach Weibo. */
    boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);
}
