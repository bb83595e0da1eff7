/*
 * Rounds a value to one decimal place by formatting it with US symbols and parsing the text back
 * into a double.
 */
package com.dalrerio.android.driver.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DecimalUtils {
    /**
     * 保留1位小数点
     */
    public static double roundToOneDecimal(Double d) {
        DecimalFormat df = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(df.format(d));
    }
}
