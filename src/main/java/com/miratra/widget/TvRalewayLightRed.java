/*
 * An ExtendedTextView with color_red text in the Raleway light face, normal style. Unlike the
 * other Raleway light views it does not override the size hook, so its size comes from its parent.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.jaldera.app.R;

public class TvRalewayLightRed extends ExtendedTextView {

    public TvRalewayLightRed(Context context)
    {
        super(context);
    }

    public TvRalewayLightRed(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TvRalewayLightRed(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setTvColor(Context context)
    {
        // The colour resource is resolved through ContextCompat so the call works on every API
        // level.
        setTextColor(ContextCompat.getColor(context, R.color.color_red));
    }

    @Override
    protected void setTvFont(Context context)
    {
        Typeface typeface;

        // Android O and later read the face from res/font, and older versions need the asset file
        // at fonts/raleway_light.ttf.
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
