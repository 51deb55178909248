/*
 * String helpers for reversing, lenient integer parsing and turning Persian digit characters into
 * ASCII digits. The whole-string converter sends each char through the char overload to the String
 * overload. That overload checks the ten Persian digits plus one Arabic-Indic one and returns any
 * other input unchanged.
 */
package com.garvalio.mastercoder.myapplication.utils;

import android.util.Log;

public class StrUtils {

    private static final String TAG = "StrUtils";
    private static StringBuffer mStringBuffer = new StringBuffer();

    /**
     * A fresh buffer is made on each call, so nothing from an earlier call leaks in.
     * StringBuffer.reverse keeps surrogate pairs together, and "abc" gives "cba".
     */
    public static String reverseString(String string) {
        mStringBuffer = new StringBuffer();
        mStringBuffer.append(string);
        return mStringBuffer.reverse().toString();
    }

    /**
     * Returns 0 for anything parseInt rejects, including null, empty text and values past the int
     * range. For example, "12" gives 12, while "abc" and "2147483648" both give 0.
     */
    public static int convertToInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            Log.e(TAG, "convertToInt: ", e);
        }
        return 0;
    }

    /**
     * Converts char by char, so "۱۲a" becomes "12a" and "" stays "". A null argument throws.
     */
    public static String convertBunchFromPersianToEnglish(String bunchNumber) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bunchNumber.length(); i++) {
            s.append(StrUtils.convertFromPersianToEnglish(bunchNumber.charAt(i)));
        }
        return s.toString();
    }


    /**
     * Only single digit characters match; a longer string falls through and is returned as is.
     * Case is irrelevant for digits, so equalsIgnoreCase acts like equals here.
     */
    public static String convertFromPersianToEnglish(String persianChar) {

        if (persianChar.equalsIgnoreCase("\u06f0")) {
            return "0";
        }
        // Persian one, plus the Arabic-Indic one
        if (persianChar.equalsIgnoreCase("\u06f1") || persianChar.equalsIgnoreCase("\u0661")) {
            return "1";
        }
        if (persianChar.equalsIgnoreCase("\u06f2")) {
            return "2";
        }
        if (persianChar.equalsIgnoreCase("\u06f3")) {
            return "3";
        }
        if (persianChar.equalsIgnoreCase("\u06f4")) {
            return "4";
        }
        if (persianChar.equalsIgnoreCase("\u06f5")) {
            return "5";
        }
        if (persianChar.equalsIgnoreCase("\u06f6")) {
            return "6";
        }
        if (persianChar.equalsIgnoreCase("\u06f7")) {
            return "7";
        }
        if (persianChar.equalsIgnoreCase("\u06f8")) {
            return "8";
        }
        if (persianChar.equalsIgnoreCase("\u06f9")) {
            return "9";
        }
        return persianChar;
    }

    public static String convertFromPersianToEnglish(char persianChar) {
        return convertFromPersianToEnglish(Character.toString(persianChar));
    }

}
