/*
 * Callback giving the chosen row's position, its id and its displayed text.
 */
package com.cynedor.app.main.discover;

/**
 * 筛选菜单（城市、品牌、价格）选中一项时的回调。
 */
public interface OnMenuClick {
    void onPopupMenuClick(int position, String id, String content);
}
