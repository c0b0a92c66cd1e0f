/*
 * Callback that hands back the five chosen filter values at once.
 */
package com.cynedor.app.main.discover;

/**
 * 条件筛选菜单确定时的回调：车身颜色、内饰颜色、价格、车龄、里程的选项。
 */
public interface OnConditionMenuClick {
    void onPopupMenuClick(int body, int inner, int price, int year, int mile);
}
