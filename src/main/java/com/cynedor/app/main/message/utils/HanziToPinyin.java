/*
 * Calls PinyinUtils.getPingYin on each character and treats a character as convertible when it
 * isn't blank and the result differs from the character itself. getInstance returns one shared
 * instance, created lazily under a lock.
 */
package com.cynedor.app.main.message.utils;

import com.cynedor.app.utils.PinyinUtils;

import java.util.ArrayList;

/**
 * 把字符串拆成 Token：每个汉字一个拼音 Token（target 为大写拼音），其余连续字符合为一个 Token。
 */
public class HanziToPinyin {

    private static HanziToPinyin sInstance;

    public static class Token {
        public static final int PINYIN = 2;

        /** PINYIN 或 0（非汉字） */
        public int type;
        /** 原文 */
        public String source;
        /** 拼音，非汉字时与 source 相同 */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        // Null input gives an empty list, not null.
        if (input == null) {
            return tokens;
        }
        StringBuilder other = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            // Characters are taken one UTF-16 unit at a time.
            String c = input.substring(i, i + 1);
            String pinyin = PinyinUtils.getPingYin(c);
            // Whitespace always joins the pending run of other characters, so "a b" yields one
            // type-0 token "a b".
            if (c.trim().length() > 0 && !pinyin.equals(c)) {
                // The pending run is flushed first to keep tokens in input order: "ab" followed by
                // two Chinese characters gives a type-0 "ab" and then two PINYIN tokens.
                if (other.length() > 0) {
                    tokens.add(new Token(0, other.toString(), other.toString()));
                    other.setLength(0);
                }
                tokens.add(new Token(Token.PINYIN, c, pinyin.toUpperCase()));
            } else {
                other.append(c);
            }
        }
        // Flushes a run of other characters still pending after the loop.
        if (other.length() > 0) {
            tokens.add(new Token(0, other.toString(), other.toString()));
        }
        return tokens;
    }
}
