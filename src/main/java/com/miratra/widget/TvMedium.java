/*
 * An ExtendedTextView that sizes its text from medium_size and draws it in the Raleway regular
 * face with the bold style applied.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jaldera.app.R;

public class TvMedium extends ExtendedTextView {

    public TvMedium(Context context)
    {
        super(context);
    }

    public TvMedium(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TvMedium(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setTvSize()
    {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_size));
    }

    @Override
    protected void setTvFont(Context context)
    {
        Typeface typeface;

        // From Android O, fonts in res/font load through Resources.getFont, while older versions
        // read the same face from the app's assets, so both copies must be kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            typeface = getResources().getFont(R.font.raleway_regular);
        } else
        {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/raleway_regular.ttf");
        }

        // Given a regular face and the BOLD style, TextView synthesizes the bold weight when the
        // face lacks one.
        setTypeface(typeface, Typeface.BOLD);
    }

}
