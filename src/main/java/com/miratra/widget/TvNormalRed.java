/*
 * A TVNormal text view that only overrides the colour hook to set color_red, so its size and font
 * come from its parent.
 */
package com.miratra.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.jaldera.app.R;

public class TvNormalRed extends TVNormal {

    public TvNormalRed(Context context)
    {
        super(context);
    }

    public TvNormalRed(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TvNormalRed(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setTvColor(Context context)
    {
        // ContextCompat.getColor resolves color_red in the same way on every supported API level.
        setTextColor(ContextCompat.getColor(context, R.color.color_red));
    }

}
