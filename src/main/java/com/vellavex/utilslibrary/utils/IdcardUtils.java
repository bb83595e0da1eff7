package com.vellavex.utilslibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class IdcardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 11 digits starting with 13 to 19.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * A non-negative amount with at most two decimals and no leading zero, e.g. "0.5", "12.25".
     */
    public static boolean isMoney(String money) {
        return money != null && money.matches("(0|[1-9]\\d*)(\\.\\d{1,2})?");
    }

    /**
     * An 18-character resident ID: 17 digits with a real birth date at 7 to 14, and the ISO 7064
     * mod 11-2 check character (digit or X) last.
     */
    public static boolean validateIdCard18(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            format.parse(idCard.substring(6, 14));
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODES[sum % 11];
    }
}
