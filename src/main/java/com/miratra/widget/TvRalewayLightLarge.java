/*
 * An ExtendedTextView that shows text at the large_size dimension in the Raleway light face,
 * normal style, and leaves the colour to its parent.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jaldera.app.R;

public class TvRalewayLightLarge extends ExtendedTextView {

    public TvRalewayLightLarge(Context context)
    {
        super(context);
    }

    public TvRalewayLightLarge(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TvRalewayLightLarge(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setTvSize()
    {
        // Using PX stops the pixel value that getDimension already converted from being scaled
        // again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large_size));
    }

    @Override
    protected void setTvFont(Context context)
    {
        Typeface typeface;

        // Resources.getFont exists only from Android O on, so older devices load the asset copy of
        // the same face.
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
