/*
 * Variant of TvLatoRegular that keeps its lato_regular font and white color and overrides only the
 * size hook, using extra_large_size in pixels.
 */
package com.miratra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jaldera.app.R;

public class TvLatoExtLarge extends TvLatoRegular {
    public TvLatoExtLarge(Context context) {
        super(context);
    }

    public TvLatoExtLarge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvLatoExtLarge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setTvSize() {
        // Called from the base constructor after the font hook.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.extra_large_size));
    }
}
