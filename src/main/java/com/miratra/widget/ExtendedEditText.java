/*
 * Edit text that sets its text size in pixels from the normal_size dimension in every constructor,
 * and returns its current text as a String through getInput.
 */
package com.miratra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import com.jaldera.app.R;

public class ExtendedEditText extends AppCompatEditText {

    public ExtendedEditText(Context context) {
        super(context);
        init();
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the value without
        // scaling it again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_size));
    }

    public String getInput(){
        return super.getText().toString();
    }
}
