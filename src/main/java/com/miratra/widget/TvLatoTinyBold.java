/*
 * A TvLatoRegular text view that overrides two hooks: its size comes from the tiny_size dimension,
 * and its style hook reports bold.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jaldera.app.R;

public class TvLatoTinyBold extends TvLatoRegular
{
    public TvLatoTinyBold(Context context)
    {
        super(context);
    }

    public TvLatoTinyBold(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TvLatoTinyBold(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setTvSize()
    {
        // The pixel value from getDimension is passed with the PX unit so the size is not scaled a
        // second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tiny_size));
    }

    @Override
    protected int getTvStyle()
    {
        return Typeface.BOLD;
    }
}
