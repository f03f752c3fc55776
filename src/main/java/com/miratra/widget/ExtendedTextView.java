/*
 * Base for text views whose font, size and color are set by subclasses through hooks, which every
 * constructor calls in the order font, size, color. By default the font is left unchanged, the
 * size comes from normal_size in pixels, and the color is white. getTvStyle returns NORMAL for
 * subclasses that pass it to setTypeface.
 */
package com.miratra.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.jaldera.app.R;

public abstract class ExtendedTextView extends AppCompatTextView {

    public ExtendedTextView(Context context) {
        super(context);
        init(context);
    }

    public ExtendedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExtendedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setTvFont(context);
        setTvSize();
        setTvColor(context);
    }

    protected void setTvFont(Context context) {

    }

    protected void setTvSize() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_size));
    }

    protected void setTvColor(Context context) {
        setTextColor(ContextCompat.getColor(context, android.R.color.white));
    }

    protected int getTvStyle() {
        return Typeface.NORMAL;
    }
}
