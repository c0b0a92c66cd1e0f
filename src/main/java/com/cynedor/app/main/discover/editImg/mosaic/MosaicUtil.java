/*
 * Holder class for the Effect enum, referred to elsewhere as MosaicUtil.Effect.
 */
package com.cynedor.app.main.discover.editImg.mosaic;

/**
 * 马赛克的效果种类（MosaicPath 记录每一笔用的效果）。
 */
public class MosaicUtil {
    public enum Effect {
    }
}
