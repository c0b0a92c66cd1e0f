package com.cynedor.app.main.message.bean;

/**
 * 好友列表的一项；letter 是排序用的首字母（"@" 排最前，"#" 排最后）。
 */
public class FriendEntry {
    public String letter;
}
