/*
 * Sorts JPush conversations newest first, returning -1 when the first conversation's last message
 * date is later than the second's.
 */
package com.cynedor.app.main.message.tools;

import cn.jpush.im.android.api.model.Conversation;

import java.util.Comparator;

public class SortConvList implements Comparator<Conversation> {
    @Override
    public int compare(Conversation o1, Conversation o2) {
        if(o1.getLastMsgDate() > o2.getLastMsgDate()) {
            return -1;
        } else if(o1.getLastMsgDate() < o2.getLastMsgDate()) {
            return 1;
        } else {
            return 0;
        }
    }
}
