/*
 * Parses numbers and int arrays from text with fallbacks and tests strings for blankness and
 * null-safe equality; parse failures print stack traces only while Logger.enabled is set.
 */
package app.base;

import android.text.TextUtils;

import java.math.BigInteger;

public class StringUtils {
    private static final String EMPTY_STRING = "";

    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            // BigInteger accepts any number of digits and intValue keeps the low 32 bits, so
            // "4294967297" gives 1, not the default; null or non-numeric text gives the default.
            defaultValue = new BigInteger(text, 10).intValue();
        } catch (Exception ex) {
            if (Logger.enabled) {
                ex.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static boolean isEmptyText(CharSequence text) {
        return text == null || EMPTY_STRING.contentEquals(text.toString().trim());
    }

    public static boolean equalsSafe(Object a, Object b) {
        boolean isEqual;
        if (a == null) {
            isEqual = b == null;
        } else {
            isEqual = a.equals(b);
        }
        return isEqual;
    }

    public static boolean isBlank(String s) {
        return s == null || EMPTY_STRING.equals(s.trim());
    }

    /**
     * Splits on runs of non-digits: "12,34;5" gives [12, 34, 5]; a leading separator or minus sign
     * leaves an empty first piece, as does empty input, so parsing fails and null is returned.
     */
    public static int[] parseIntArray(String str) {
        try {
            String[] arr = str.split("\\D+");
            int len = arr.length;
            if (len > 0) {
                int[] result = new int[len];
                for (int i = 0; i < len; i++) {
                    result[i] = Integer.parseInt(arr[i]);
                }
                return result;
            }
        } catch (Exception ex) {
            if (Logger.enabled) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public static float parseFloatOrDefault(String text, float defaultValue) {
        try {
            // Null or empty text returns the default without reaching parseFloat.
            if (TextUtils.isEmpty(text)) {
                return defaultValue;
            }
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            if (Logger.enabled) {
                e.printStackTrace();
            }
            return defaultValue;
        }
    }
}
