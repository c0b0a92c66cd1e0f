/*
 * Orders FriendEntry objects by their letter field: "@" sorts before every other letter, "#" sorts
 * after every other letter, and any other pair is compared as plain strings.
 */
package com.cynedor.app.main.message.tools;

import com.cynedor.app.main.message.bean.FriendEntry;

import java.util.Comparator;

public class PinyinComparator implements Comparator<FriendEntry> {

	public int compare(FriendEntry o1, FriendEntry o2) {
		if (o1.letter.equals(o2.letter)) {
			return 0;
		}
		// Equal letters have already returned 0, so "@" against "#" gives -1 here, and "#" against
		// "@" reaches the next branch and gives 1.
		if (o1.letter.equals("@") || o2.letter.equals("#")) {
			return -1;
		} else if (o1.letter.equals("#") || o2.letter.equals("@")) {
			return 1;
		} else {
			return o1.letter.compareTo(o2.letter);
		}
	}

}
