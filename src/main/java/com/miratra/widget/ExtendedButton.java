/*
 * Base for buttons whose look is set by subclasses through overridable hooks. Every constructor
 * runs init, which calls the font, drawable, text color, text size, padding and all-caps hooks in
 * that order. Only the all-caps hook acts here, turning caps off; the others are empty.
 */
package com.miratra.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public abstract class ExtendedButton extends AppCompatButton {

    public ExtendedButton(Context context) {
        super(context);
        init(context);
    }

    public ExtendedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExtendedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Runs before any subclass constructor body or field initialiser, so overriding hooks must not
     * rely on the subclass's own fields.
     */
    private void init(Context context) {
        setBtnFont(context);
        setBtnDrawable(context);
        setBtnTextColor(context);
        setBtnTextSize();
        setBtnPadding();
        setBtnAllCaps();
    }

    protected void setBtnDrawable(Context context) {

    }

    protected void setBtnAllCaps() {
        setAllCaps(false);
    }

    protected void setBtnPadding() {

    }

    protected void setBtnTextSize() {

    }

    protected void setBtnTextColor(Context context) {

    }

    protected void setBtnFont(Context context) {

    }

}
