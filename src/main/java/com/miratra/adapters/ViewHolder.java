/*
 * Holder for ListView rows that tags itself on the row view and looks child views up by id on each
 * call.
 */
package com.miratra.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    private final View itemView;

    public ViewHolder(View view) {
        itemView = view;
        itemView.setTag(this);
    }

    public TextView getTextView(int id) {
        // The result is cast to the return type, so an id for another view type throws.
        return itemView.findViewById(id);
    }

    public ImageView getImageView(int id) {
        return itemView.findViewById(id);
    }
}
