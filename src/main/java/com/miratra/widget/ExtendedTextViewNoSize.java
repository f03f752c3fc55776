/*
 * Base for text views that only choose a font. Every constructor calls the setTvFont hook, which
 * is empty here, so size and color stay as the superclass sets them from attributes and style.
 */
package com.miratra.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public abstract class ExtendedTextViewNoSize extends AppCompatTextView {

    public ExtendedTextViewNoSize(Context context) {
        super(context);
        init(context);
    }

    public ExtendedTextViewNoSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExtendedTextViewNoSize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setTvFont(context);
    }

    protected void setTvFont(Context context){

    }
}
