/*
 * Orders city entries by their sort letter: "@" comes first, null or "#" comes last, and the rest
 * follow String.compareTo order.
 */
package com.cynedor.app.utils;

import java.util.Comparator;

/**
 * 按首字母排序："@" 在最前，"#" 和没有首字母的在最后
 */
public class PinyinComparator implements Comparator<CitySortModel> {

    public int compare(CitySortModel o1, CitySortModel o2) {
        int r = rank(o1.getSortLetters()) - rank(o2.getSortLetters());
        // Strings are compared only when both rank 1, so compareTo never sees a null letter; two
        // "@" entries, or two "#" entries, compare equal.
        if (r != 0 || rank(o1.getSortLetters()) != 1) {
            return r;
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }

    private static int rank(String letter) {
        if ("@".equals(letter)) {
            return 0;
        }
        if (letter == null || "#".equals(letter)) {
            return 2;
        }
        return 1;
    }
}
