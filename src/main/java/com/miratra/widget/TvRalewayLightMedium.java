/*
 * An ExtendedTextView that uses the medium_size dimension and the Raleway light face in the normal
 * style, and leaves the colour to its parent.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jaldera.app.R;

public class TvRalewayLightMedium extends ExtendedTextView {

    public TvRalewayLightMedium(Context context)
    {
        super(context);
    }

    public TvRalewayLightMedium(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TvRalewayLightMedium(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @Override
    protected void setTvSize()
    {
        // The pixel value from getDimension goes in with the PX unit so it is not scaled a second
        // time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_size));
    }

    @Override
    protected void setTvFont(Context context)
    {
        Typeface typeface;

        // Below Android O there is no Resources.getFont, so the face is read from assets/fonts
        // instead, and renaming either copy breaks its branch.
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
