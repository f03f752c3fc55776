/*
 * Text view using raleway_regular in bold at the extra_large_size dimension, with the base class's
 * white color. Its font code matches TVNormal and TvLarge; only the size differs.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jaldera.app.R;

public class TvExtraLarge extends ExtendedTextView {

    public TvExtraLarge(Context context) {
        super(context);
    }

    public TvExtraLarge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvExtraLarge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setTvSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.extra_large_size));
    }

    @Override
    protected void setTvFont(Context context) {
        Typeface font;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            font = getResources().getFont(R.font.raleway_regular);
        } else {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/raleway_regular.ttf");
        }
        // BOLD is passed as the style, so the system bolds the face itself if raleway_regular has
        // no bold weight of its own.
        setTypeface(font, Typeface.BOLD);
    }
}
