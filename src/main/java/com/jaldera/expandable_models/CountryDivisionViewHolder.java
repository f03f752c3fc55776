/*
 * Child row holder for the expandable country list that caches the division label and the check
 * image from the inflated row, so the adapter binds them without repeated lookups.
 */
package com.jaldera.expandable_models;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.jaldera.app.R;

public class CountryDivisionViewHolder extends ChildViewHolder {


    public final TextView mDivision;
    public final ImageView mCheck;

    public CountryDivisionViewHolder(View itemView) {
        super(itemView);
        mDivision = itemView.findViewById(R.id.textview_country_division);
        mCheck = itemView.findViewById(R.id.check);
    }

}
