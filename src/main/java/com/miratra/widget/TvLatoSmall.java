/*
 * A TvLatoRegular text view whose only change is its text size, which comes from the small_size
 * dimension.
 */
package com.miratra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jaldera.app.R;

public class TvLatoSmall extends TvLatoRegular
{
    public TvLatoSmall(Context context)
    {
        super(context);
    }

    public TvLatoSmall(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TvLatoSmall(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setTvSize()
    {
        // getDimension already returns pixels, so the unit must be PX, because SP or DP here would
        // scale the value twice.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));
    }
}
