/*
 * Read-only score summary with score, count and today_sign, all ints with no setters and filled
 * reflectively.
 */
package com.cynedor.app.main.profile.entity;

/**
 * 积分（/scores 的 data）。
 */
public class ScoressEntity {
    private int score;
    private int count;
    private int today_sign; // 1:今天已签到 0:未签到

    public int getScore() {
        return score;
    }

    public int getCount() {
        return count;
    }

    public int getToday_sign() {
        return today_sign;
    }
}
