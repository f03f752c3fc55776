/*
 * Text view using the avenir_lstd_book font at normal weight, keeping the base class's normal_size
 * pixel size and white color.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import com.jaldera.app.R;

public class TvAvenirLSTDBook extends ExtendedTextView {


    public TvAvenirLSTDBook(Context context) {
        super(context);
    }

    public TvAvenirLSTDBook(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvAvenirLSTDBook(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setTvFont(Context context) {

        Typeface font;
        // getFont needs API 26 (O). Below it, the typeface is loaded from the .otf file in assets,
        // which must be kept alongside the font resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            font = getResources().getFont(R.font.avenir_lstd_book);
        } else {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_lstd_book.otf");
        }

        setTypeface(font, Typeface.NORMAL);
    }
}
