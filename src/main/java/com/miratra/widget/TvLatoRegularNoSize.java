/*
 * Text view using lato_regular at normal weight. Through ExtendedTextViewNoSize it sets neither
 * size nor color, so both keep whatever the layout attributes or style give.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import com.jaldera.app.R;

public class TvLatoRegularNoSize extends ExtendedTextViewNoSize {

    public TvLatoRegularNoSize(Context context) {
        super(context);
    }

    public TvLatoRegularNoSize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvLatoRegularNoSize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setTvFont(Context context) {
        Typeface font;
        // getFont needs API 26 (O); older versions load lato_regular.ttf from the assets folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            font = getResources().getFont(R.font.lato_regular);
        } else {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/lato_regular.ttf");
        }

        setTypeface(font, Typeface.NORMAL);
    }
}
