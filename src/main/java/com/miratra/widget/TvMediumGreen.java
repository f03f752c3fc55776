/*
 * A TvMedium text view that keeps its parent's size and font and only overrides the colour hook so
 * the text uses color_green.
 */
package com.miratra.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.jaldera.app.R;

public class TvMediumGreen extends TvMedium
{
    public TvMediumGreen(Context context)
    {
        super(context);
    }

    public TvMediumGreen(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TvMediumGreen(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setTvColor(Context context)
    {
        // ContextCompat.getColor resolves the colour resource in the same way on every API level
        // the app supports.
        setTextColor(ContextCompat.getColor(context, R.color.color_green));
    }
}
