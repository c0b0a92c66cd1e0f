package com.tencent.mm.sdk.modelmsg;

/**
 * Stands in for the WeChat SDK's SendMessageToWX (the old WeChat SDK can't be had here).
 */
public class SendMessageToWX {

    /** A share request: to a chat (WXSceneSession) or to Moments (WXSceneTimeline). */
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
