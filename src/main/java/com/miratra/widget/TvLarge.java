/*
 * Text view using raleway_regular in bold at the large_size dimension, keeping the base class's
 * white color.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jaldera.app.R;

public class TvLarge extends ExtendedTextView {

    public TvLarge(Context context) {
        super(context);
    }

    public TvLarge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvLarge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setTvSize() {
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large_size));
    }

    @Override
    protected void setTvFont(Context context) {
        Typeface font;
        // getFont needs API 26 (O); older versions load raleway_regular.ttf from assets instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            font = getResources().getFont(R.font.raleway_regular);
        } else {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/raleway_regular.ttf");
        }
        setTypeface(font, Typeface.BOLD);
    }
}
