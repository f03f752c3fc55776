/*
 * An ExtendedTextView with white_smoke text at small_size in the Raleway regular face drawn bold.
 * It matches TvRalewayLightGrey in size and colour but uses the regular face with the bold style.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.jaldera.app.R;

public class TvSmallGrey extends ExtendedTextView {

    public TvSmallGrey(Context context)
    {
        super(context);
    }

    public TvSmallGrey(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TvSmallGrey(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setTvSize()
    {
        // The pixel value from getDimension is applied with the PX unit so it is not scaled twice.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));
    }

    @Override
    protected void setTvColor(Context context)
    {
        setTextColor(ContextCompat.getColor(context, R.color.white_smoke));

    }

    @Override
    protected void setTvFont(Context context)
    {
        Typeface typeface;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            typeface = getResources().getFont(R.font.raleway_regular);
        } else
        {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/raleway_regular.ttf");
        }

        // Passing BOLD with a regular face makes TextView synthesize the bold stroke when the face
        // lacks a bold weight.
        setTypeface(typeface, Typeface.BOLD);
    }

}
