/*
 * Feeds the expandable country list. Parent rows are inflated from adapter_country and bound from
 * Country items, and child rows are inflated from adapter_country_division and bound from Division
 * items. The superclass holds the parent list passed to the constructor, and this class only
 * creates and fills the views.
 */
package com.jaldera.expandable_models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentObject;
import com.miratra.utils.Logger;
import com.jaldera.app.R;

import java.util.List;

public class CountryExpandableAdapter extends ExpandableRecyclerAdapter<CountryViewHolder, CountryDivisionViewHolder> {
    private final LayoutInflater mInflater;

    public CountryExpandableAdapter(Context context, List<ParentObject> parentItemList) {
        super(context, parentItemList);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public CountryViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        // Inflates without attaching to the parent, because the RecyclerView attaches the row
        // itself.
        View gameView = mInflater.inflate(R.layout.adapter_country, parentViewGroup, false);
        return new CountryViewHolder(gameView);
    }

    @Override
    public CountryDivisionViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View gameView = mInflater.inflate(R.layout.adapter_country_division, childViewGroup, false);
        return new CountryDivisionViewHolder(gameView);
    }

    @Override
    public void onBindParentViewHolder(CountryViewHolder gameViewHolder, int position, Object parentObject) {
        // The cast assumes every parent object is a Country; any other type throws
        // ClassCastException.
        Country country = (Country) parentObject;
        gameViewHolder.mCountry.setText(country.getCountryName());
    }

    @Override
    public void onBindChildViewHolder(CountryDivisionViewHolder divisionViewHolder, int position, Object childObject) {
        Division division = (Division) childObject;
        divisionViewHolder.mDivision.setText(division.division);
        Logger.debug("position: "+position);
        // Sets white text on every bind, and the check uses INVISIBLE rather than GONE, so the row
        // keeps its layout whether or not the division is selected.
        divisionViewHolder.mDivision.setTextColor(ContextCompat.getColor(mContext,android.R.color.white));
        divisionViewHolder.mCheck.setVisibility(division.selected ? View.VISIBLE : View.INVISIBLE);
    }

}
