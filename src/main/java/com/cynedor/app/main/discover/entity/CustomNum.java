/*
 * Serializable holder pairing a chat phone string with an unread count, reached only through plain
 * accessors.
 */
package com.cynedor.app.main.discover.entity;

import java.io.Serializable;

public class CustomNum implements Serializable{
    private String chat_phone;
    /**
     * Reads 0 until set. The setter stores any int unchanged, including negatives.
     */
    private int unReadNum;

    public String getChat_phone() {
        return chat_phone;
    }

    public void setChat_phone(String chat_phone) {
        this.chat_phone = chat_phone;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }
}
