/*
 * Text view for secondary text: lato_regular at normal weight, the small_size dimension and the
 * white_smoke color. It extends ExtendedTextView directly rather than TvLatoRegular. Its font code
 * therefore repeats that class's code, and it passes NORMAL itself instead of using getTvStyle.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.jaldera.app.R;

public class TvLatoRegularGrey extends ExtendedTextView {

    public TvLatoRegularGrey(Context context) {
        super(context);
    }

    public TvLatoRegularGrey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvLatoRegularGrey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setTvSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));
    }

    @Override
    protected void setTvColor(Context context) {
        setTextColor(ContextCompat.getColor(context, R.color.white_smoke));
    }

    @Override
    protected void setTvFont(Context context) {
        Typeface font;
        // Resources.getFont is unavailable below API 26 (O), so the .ttf is read from assets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            font = getResources().getFont(R.font.lato_regular);
        } else {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/lato_regular.ttf");
        }

        setTypeface(font, Typeface.NORMAL);
    }
}
