package com.sina.weibo.sdk.api;

/**
 * Stands in for the Weibo SDK's TextObject (the Weibo SDK can't be had here): the text of a post.
 */
public class TextObject {

    public String text;
}
