package com.miratra.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number and text helpers shared by the screens.
 */
public class GeneralUtils {

    /**
     * At most two decimals and no grouping, with '.' as separator so parseDouble reads the text
     * back: 10 gives "10", 2.5 gives "2.5", 1.234 gives "1.23".
     */
    public static String formatDouble(double value) {
        DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(value);
    }

    /**
     * Text that is not a number gives 0.
     */
    public static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
