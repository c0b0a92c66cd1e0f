package com.tencent.mm.sdk.modelmsg;

/**
 * Stands in for the WeChat SDK's WXWebpageObject (the old WeChat SDK can't be had here): a shared web page.
 */
public class WXWebpageObject {

    public String webpageUrl;
}
