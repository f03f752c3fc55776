/*
 * Text view using the lato_regular font with the base class's normal size and white color.
 * TvLatoExtLarge extends it to change only the size.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import com.jaldera.app.R;

public class TvLatoRegular extends ExtendedTextView {

    public TvLatoRegular(Context context) {
        super(context);
    }

    public TvLatoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvLatoRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setTvFont(Context context) {
        Typeface font;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            font = getResources().getFont(R.font.lato_regular);
        } else {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/lato_regular.ttf");
        }

        // The style comes from getTvStyle, NORMAL by default, so a subclass can change the weight
        // by overriding that method alone.
        setTypeface(font, getTvStyle());
    }
}
