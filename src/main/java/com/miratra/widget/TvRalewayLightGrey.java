/*
 * An ExtendedTextView styled through three hooks: white_smoke colour, small_size text, and the
 * Raleway light face in the normal style. It differs from TvRalewayLightSmall only in its colour
 * override.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.jaldera.app.R;

public class TvRalewayLightGrey extends ExtendedTextView {

    public TvRalewayLightGrey(Context context)
    {
        super(context);
    }

    public TvRalewayLightGrey(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TvRalewayLightGrey(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setTvColor(Context context)
    {
        setTextColor(ContextCompat.getColor(context, R.color.white_smoke));
    }

    @Override
    protected void setTvSize()
    {
        // The dimension arrives in pixels, so it is applied with the PX unit to avoid scaling it a
        // second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));
    }

    @Override
    protected void setTvFont(Context context)
    {
        Typeface typeface;

        // The SDK check picks res/font on Android O and later and the asset file on earlier
        // versions, so both copies must be present.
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
