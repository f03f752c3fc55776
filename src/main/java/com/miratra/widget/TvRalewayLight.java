/*
 * An ExtendedTextView set to the normal_size dimension and the Raleway light face in the normal
 * style, leaving the colour hook to its parent.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jaldera.app.R;

public class TvRalewayLight extends ExtendedTextView {

    public TvRalewayLight(Context context)
    {
        super(context);
    }

    public TvRalewayLight(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TvRalewayLight(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setTvSize()
    {
        // getDimension returns pixels, which is why the PX unit is used.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_size));
    }

    @Override
    protected void setTvFont(Context context)
    {
        Typeface typeface;

        // Android O and later load the face from res/font, and earlier versions need the
        // raleway_light.ttf copy under assets/fonts, or createFromAsset throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            typeface = getResources().getFont(R.font.raleway_light);
        } else
        {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/raleway_light.ttf");
        }

        setTypeface(typeface, Typeface.NORMAL);
    }
}
