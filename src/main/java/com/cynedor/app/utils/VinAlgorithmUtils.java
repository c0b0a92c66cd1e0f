/*
 * Checks a 17-character VIN by recomputing its check character from the weighted sum and comparing
 * it with the character at position 9; lowercase input is accepted through toUpperCase.
 */
package com.cynedor.app.utils;

/**
 * VIN 校验位算法（ISO 3779 / GB 16735）：
 * 各位字母按对应值换算为数字，乘以所在位置的加权系数后求和，和除以 11 的余数即校验位（余 10 为 X），
 * 校验位在第 9 位。VIN 中不能出现 I、O、Q。
 */
public class VinAlgorithmUtils {

    /**
     * Index 8, the check position itself, has weight 0, so its own value does not change the sum.
     */
    private static final int[] WEIGHTS = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * A～Z 对应的值，I、O、Q 不允许（为 -1）
     */
    private static final int[] LETTER_VALUES = {
            1, 2, 3, 4, 5, 6, 7, 8, -1, // A～I
            1, 2, 3, 4, 5, -1, 7, -1, 9, // J～R
            2, 3, 4, 5, 6, 7, 8, 9 // S～Z
    };

    public static boolean isLegal(String vin) {
        if (vin == null || vin.length() != 17) {
            return false;
        }
        String code = vin.toUpperCase();
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int value = valueOf(code.charAt(i));
            if (value < 0) {
                return false;
            }
            sum += value * WEIGHTS[i];
        }
        int remainder = sum % 11;
        // A remainder of 10 maps to 'X', and 0 to 9 map to their digit, e.g. 7 gives '7'.
        char check = remainder == 10 ? 'X' : (char) ('0' + remainder);
        return code.charAt(8) == check;
    }

    private static int valueOf(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'A' && c <= 'Z') {
            return LETTER_VALUES[c - 'A'];
        }
        // Characters other than digits and A–Z, such as '-' or a space, give -1, which makes
        // isLegal return false.
        return -1;
    }
}
