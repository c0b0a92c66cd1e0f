/*
 * Turns Chinese text into lowercase, toneless pinyin with pinyin4j, writing one reading for each
 * character.
 */
package com.cynedor.app.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j），多音字取第一个读音
 */
public class PinyinUtils {

    /**
     * 将字符串中的汉字转为小写无声调拼音，其余字符保留，例如 "北京" -> "beijing"
     */
    public static String getPingYin(String inputString) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder output = new StringBuilder();
        // inputString must not be null, because trim() is called on it; leading and trailing
        // spaces are dropped before conversion.
        for (char c : inputString.trim().toCharArray()) {
            String[] pinyins = null;
            // Only characters in the range U+4E00–U+9FA5 are looked up; digits, letters and any
            // other characters are copied unchanged.
            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            if (pinyins != null && pinyins.length > 0) {
                // A character with several readings uses only the first array entry; a null or
                // empty result, including after the format exception, keeps the original
                // character.
                output.append(pinyins[0]);
            } else {
                output.append(c);
            }
        }
        return output.toString();
    }
}
