/*
 * Plain holder pairing a drawn Path with its paint width and MosaicUtil effect.
 */
package com.cynedor.app.main.discover.editImg.mosaic;

import android.graphics.Path;

public class MosaicPath {

    public Path drawPath;
    public int paintWidth;
    public MosaicUtil.Effect effect;
}
