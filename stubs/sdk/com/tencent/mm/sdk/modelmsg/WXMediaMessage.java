package com.tencent.mm.sdk.modelmsg;

/**
 * Stands in for the WeChat SDK's WXMediaMessage (the old WeChat SDK can't be had here): what a share shows.
 */
public class WXMediaMessage {

    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
