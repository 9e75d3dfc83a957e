/*
 * Formats a float as text with the digits a DecimalFormat pattern allows, e.g. 3.14159f with "0.0"
 * gives "3.1".
 */
package com.renvaza.hptmtp.utils;

import java.text.DecimalFormat;

public class CalculateUtils {

    /**
     * 取位数
     * @param decimal
     * @param pattern  0.0   1位小数
     * @return
     */
    public static final String retainedDecimalByString(float decimal, String pattern) {
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        return decimalFormat.format(decimal);
    }
}
