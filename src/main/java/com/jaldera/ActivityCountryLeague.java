/*
 * Builds a screen that lists countries as expandable rows, each holding one child row made from
 * that country's date, and closes when the back image or the done button is tapped.
 * generateCountryDivisions turns the country list into parent objects. setContents hands those
 * objects to an expandable adapter on a vertical RecyclerView with dividers. setActions routes
 * both taps to onClick, which finishes the activity, and setVariables colours the top bar and sets
 * its header text.
 */
package com.jaldera;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Model.ParentObject;
import com.miratra.activities.TransitionActivity;
import com.jaldera.app.R;
import com.jaldera.expandable_models.Country;
import com.jaldera.expandable_models.CountryExpandableAdapter;
import com.jaldera.expandable_models.Division;

import java.util.ArrayList;
import java.util.List;

public class ActivityCountryLeague extends TransitionActivity implements View.OnClickListener{

    @Override
    protected void setVariables() {
        setupTopBarLayout();
    }

    @Override
    protected void setContents() {

        CountryExpandableAdapter expandableAdapter = new CountryExpandableAdapter(getActivity(), generateCountryDivisions());
        // The view with id img_arrow in each parent row is the one the adapter animates when that
        // row expands or collapses.
        expandableAdapter.setCustomParentAnimationViewId(R.id.img_arrow);
        expandableAdapter.setParentClickableViewAnimationDefaultDuration();
        // True lets a tap anywhere on the parent row, not only on the arrow, expand or collapse
        // it.
        expandableAdapter.setParentAndIconExpandOnClick(true);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        getRecyclerView(R.id.recyclerView).setLayoutManager(linearLayoutManager);
        getRecyclerView(R.id.recyclerView).setAdapter(expandableAdapter);
        getRecyclerView(R.id.recyclerView).addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

    }


    @Override
    protected void setActions() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Both ids fall through to the same finish call, and taps on any other view do nothing.
        switch (view.getId())
        {
            case R.id.btn_done:
            case R.id.img_back:

                finish();
                break;

        }


    }

    private void setupTopBarLayout()
    {
        RelativeLayout layout_top_bar = findViewById(R.id.layout_top_bar);
        layout_top_bar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_action_bar));

        getTextView(R.id.tv_header).setText(getString(R.string.country_n_league));
    }


    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_country_league;
    }


    private ArrayList<ParentObject> generateCountryDivisions() {

        List<Country> countryList = Country.getCountryList();
        ArrayList<ParentObject> parentObjects = new ArrayList<>();

        for (Country country : countryList)
        {
            // Each country gets a new list, so no child list is shared between rows.
            // setChildObjectList replaces whatever children the country held, and an empty country
            // list gives an empty adapter.
            List<Object> objectList = new ArrayList<>();

            Division division = new Division(String.valueOf(country.getDate()), false);
            objectList.add(division);

            country.setChildObjectList(objectList);
            parentObjects.add(country);
        }

        return parentObjects;
    }
}
