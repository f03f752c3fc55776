/*
 * An ExtendedTextView that uses small_size text and the Raleway light face in the normal style,
 * with its colour left to its parent. TvRalewayLightGrey is the same view plus a white_smoke
 * colour.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jaldera.app.R;

public class TvRalewayLightSmall extends ExtendedTextView {

    public TvRalewayLightSmall(Context context)
    {
        super(context);
    }

    public TvRalewayLightSmall(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TvRalewayLightSmall(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setTvSize()
    {
        // getDimension yields pixels, so PX is the unit that keeps the size from being scaled
        // again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));
    }

    @Override
    protected void setTvFont(Context context)
    {
        Typeface typeface;

        // The font comes from res/font on Android O and later and from the assets copy on earlier
        // versions.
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
