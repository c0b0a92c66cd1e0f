/*
 * Static holder shared by the whole process: a mutable list of ImageItem and an int that starts at
 * zero.
 */
package com.cynedor.app.main.discover.imageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布车源时已选的照片，在选图、预览和发布页之间共用。
 */
public class Bimp {
    public static int max = 0;
    public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
