/*
 * Chooses between older and newer Android framework calls by Build.VERSION.SDK_INT, so that
 * callers use one method on every API level, and reports the screen size in density-independent
 * pixels.
 */
package com.miratra.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.TextView;

public class CompatUtils {
    @SuppressWarnings("deprecation")
    public static void setTextAppearance(Context context, TextView textView, int resId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            textView.setTextAppearance(context, resId);
        } else {
            textView.setTextAppearance(resId);
        }
    }

    @SuppressWarnings("deprecation")
    public static Spannable fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (Spannable) Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return (Spannable) Html.fromHtml(source);
        }
    }

    /**
     * Return device size of screen in "dpi density" unit.
     */
    public static String getDeviceSizeInDensity(Activity context){

        // Divides the pixel sizes by the density scale: 1080x1920 at density 3.0 gives "dpWidth =
        // 360.0\ndpHeight = 640.0".
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = context.getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth  = outMetrics.widthPixels / density;

        return "dpWidth = " + dpWidth + "\ndpHeight = " + dpHeight;
    }
}
