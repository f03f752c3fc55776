/*
 * Text view using the raleway_regular font in bold, with the base class's normal size and white
 * color.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import com.jaldera.app.R;

public class TVNormal extends ExtendedTextView {

    public TVNormal(Context context) {
        super(context);
    }

    public TVNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVNormal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void setTvFont(Context context) {
        Typeface font;
        // Resources.getFont exists only from API 26 (O), so older devices read the same face from
        // the assets folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            font = getResources().getFont(R.font.raleway_regular);
        } else {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/raleway_regular.ttf");
        }

        setTypeface(font, Typeface.BOLD);
    }
}
