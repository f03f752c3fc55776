/*
 * Supplies a ViewSwitcher with the views it swaps between: each makeView call builds a new
 * TextView styled by textview_normal_black and tied to the stored activity.
 */
package com.miratra.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jaldera.app.R;

public class ExtendViewFactory implements ViewSwitcher.ViewFactory {

    private final Activity activity;

    public ExtendViewFactory(Activity activity) {
        this.activity = activity;
    }


    @Override
    public View makeView() {
        return new TextView(activity, null, 0, R.style.textview_normal_black);
    }
}
