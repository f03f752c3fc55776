/*
 * Parent row holder for the expandable country list that caches the country name text and the
 * drop-down arrow image from the inflated row for the adapter to use.
 */
package com.jaldera.expandable_models;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.jaldera.app.R;

public class CountryViewHolder extends ParentViewHolder {

    public final TextView mCountry;
    public final ImageView mDropDownArrow;

    public CountryViewHolder(View itemView) {
        super(itemView);
        mCountry = itemView.findViewById(R.id.textview_country);
        mDropDownArrow = (ImageView) itemView.findViewById(R.id.img_arrow);
    }

}
