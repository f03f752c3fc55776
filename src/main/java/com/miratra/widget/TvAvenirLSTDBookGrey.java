/*
 * Text view for secondary text: avenir_lstd_book at normal weight, the small_size dimension and
 * the white_smoke color. Each of these replaces the base class default through its hook. The base
 * constructor calls the hooks in the order font, size, color.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.jaldera.app.R;

public class TvAvenirLSTDBookGrey extends ExtendedTextView {

    public TvAvenirLSTDBookGrey(Context context) {
        super(context);
    }

    public TvAvenirLSTDBookGrey(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvAvenirLSTDBookGrey(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setTvColor(Context context) {
        setTextColor(ContextCompat.getColor(context, R.color.white_smoke));
    }

    @Override
    protected void setTvSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_size));
    }

    @Override
    protected void setTvFont(Context context) {
        Typeface font;
        // Resources.getFont is missing below API 26, so there the font comes from the .otf file in
        // assets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            font = getResources().getFont(R.font.avenir_lstd_book);
        } else {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_lstd_book.otf");
        }

        setTypeface(font, Typeface.NORMAL);
    }
}
