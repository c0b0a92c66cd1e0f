/*
 * Orders Contact objects by their first letter, compared as strings, so "#" (0x23) sorts before
 * the upper-case letters.
 */
package com.cynedor.app.main.message.utils;

import com.cynedor.app.main.message.bean.Contact;

import java.util.Comparator;

/**
 * 按照字母进行排序
 * @ClassName: ContactComprator
 */
public class ContactComprator implements Comparator<Contact> {

    @Override
    public int compare(Contact c1, Contact c2) {
        return c1.getFirstLetter().compareTo(c2.getFirstLetter());
    }
}
