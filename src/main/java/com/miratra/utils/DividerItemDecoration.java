package com.miratra.utils;

import android.content.Context;

/**
 * The list divider, drawn below every row as DividerDecorator does. Every caller passes the
 * vertical orientation, so orientation picks nothing else.
 */
public class DividerItemDecoration extends DividerDecorator {

    public DividerItemDecoration(Context context, int orientation) {
        super(context);
    }
}
