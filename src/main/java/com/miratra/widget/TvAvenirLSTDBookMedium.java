/*
 * Text view using the avenir_lts_td_medium font at normal weight and the small_size dimension,
 * keeping the base class's white color.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jaldera.app.R;

public class TvAvenirLSTDBookMedium extends ExtendedTextView {

    public TvAvenirLSTDBookMedium(Context context) {
        super(context);
    }

    public TvAvenirLSTDBookMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvAvenirLSTDBookMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void setTvSize() {
        // The dimension is already in pixels, hence COMPLEX_UNIT_PX.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));
    }

    @Override
    protected void setTvFont(Context context) {
        Typeface font;
        // Resources.getFont exists only from API 26 (O). Earlier versions build the typeface from
        // the matching .otf in assets, so both copies must stay in step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            font = getResources().getFont(R.font.avenir_lts_td_medium);
        } else {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_lts_td_medium.otf");
        }

        setTypeface(font, Typeface.NORMAL);
    }
}
