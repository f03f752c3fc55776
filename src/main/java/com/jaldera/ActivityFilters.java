/*
 * Lets the user pick one sort order, one filter, one battle type and any number of buy-in levels,
 * storing each choice through AppPreferences under a key ending in the calling screen's name,
 * which comes from the activityName extra. Each button click first reads the stored selection for
 * its group. It then repaints that group and writes the new JSON selection back, so a second click
 * on the selected button clears it. resetFilter loads the stored strings and repaints all groups,
 * and must run before setupRecyclerViewBuyIn, which merges the stored buy-in entries into the
 * default list. Apply only closes the screen, because every choice is saved at the moment it is
 * made.
 */
package com.jaldera;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miratra.activities.TransitionActivity;
import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewGeneralAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.UIUtils;
import com.jaldera.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every button wired in setActions and routes all their clicks
 * through onClick.
 */
public class ActivityFilters extends TransitionActivity implements View.OnClickListener {
    /**
     * fromActivityName ends every preference key, so each calling screen keeps its own selections.
     * sortStr is also reused as scratch by all three button-toggle methods. filterStr, battleStr
     * and buyLevel hold the raw stored strings read by resetFilter.
     */
    String fromActivityName, sortStr, filterStr, battleStr, buyLevel;
    /**
     * Parsed stored buy-in list. It stays null until resetFilter runs and is empty when nothing
     * was stored.
     */
    SafeJSONArray buyLevelArray;
    /**
     * Adapter for the buy-in circles. It is created in setupRecyclerViewBuyIn, so the reset click
     * depends on that method having run.
     */
    RecyclerViewGeneralAdapter _adapterBuy;

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_filters;
    }

    @Override
    protected void setVariables() {
        // Must come first here, because it sets fromActivityName and buyLevelArray, which every
        // later key lookup and setupRecyclerViewBuyIn read.
        resetFilter();
        // Callers can pass hide_battle_type to hide the battle-type label, its button layout and
        // line4. The stored battle selection is still repainted and written back by resetFilter.
        if (getIntent().getBooleanExtra("hide_battle_type", false)) {
            findViewById(R.id.label_battle_type).setVisibility(View.GONE);
            findViewById(R.id.layout_battle_type).setVisibility(View.GONE);
            findViewById(R.id.line4).setVisibility(View.GONE);
        }
    }

    @Override
    protected void setContents() {
        setupTopBarLayout();
        // Needs buyLevelArray already set by resetFilter, otherwise its length check fails on
        // null.
        setupRecyclerViewBuyIn();
    }

    @Override
    protected void setActions() {
        findViewById(R.id.img_cancel).setOnClickListener(this);
        findViewById(R.id.tv_reset).setOnClickListener(this);
        findViewById(R.id.btn_apply).setOnClickListener(this);
        findViewById(R.id.btn_a_z).setOnClickListener(this);
        findViewById(R.id.btn_z_a).setOnClickListener(this);
        findViewById(R.id.btn_dollar).setOnClickListener(this);
        findViewById(R.id.btn_dollar2).setOnClickListener(this);
        findViewById(R.id.btn_winner_takes_all).setOnClickListener(this);
        findViewById(R.id.btn_sleep).setOnClickListener(this);
        findViewById(R.id.btn_flat).setOnClickListener(this);
        findViewById(R.id.btn_tournament).setOnClickListener(this);
        findViewById(R.id.btn_sit_n_go).setOnClickListener(this);
        getTextView(R.id.tv_reset).setOnClickListener(this);
        findViewById(R.id.layout_country).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Sort, filter and battle buttons toggle their group's stored selection, while apply just
        // closes the screen because selections were already saved as they were clicked.
        switch (v.getId()) {
            case R.id.img_cancel:
                // Cancel passes the screen name to UIUtils.reset before closing, whereas apply
                // calls nothing before finish.
                UIUtils.reset(this, fromActivityName);
                finish();
                break;
            case R.id.btn_a_z:
                btnSortValuesSetting(R.id.btn_a_z);
                break;
            case R.id.btn_z_a:
                btnSortValuesSetting(R.id.btn_z_a);
                break;
            case R.id.btn_dollar:
                btnSortValuesSetting(R.id.btn_dollar);
                break;
            case R.id.btn_dollar2:
                btnSortValuesSetting(R.id.btn_dollar2);
                break;
            case R.id.btn_winner_takes_all:
                btnFilterValuesSetting(R.id.btn_winner_takes_all);
                break;
            case R.id.btn_sleep:
                btnFilterValuesSetting(R.id.btn_sleep);
                break;
            case R.id.btn_flat:
                btnFilterValuesSetting(R.id.btn_flat);
                break;
            case R.id.btn_tournament:
                btnBattleTypeValuesSetting(R.id.btn_tournament);
                break;
            case R.id.btn_sit_n_go:
                btnBattleTypeValuesSetting(R.id.btn_sit_n_go);
                break;
            case R.id.btn_apply:
                finish();
                break;
            case R.id.tv_reset:
                // Reset reloads the stored selections after UIUtils.reset, then swaps in a fresh
                // default buy-in list with nothing selected instead of merging stored entries.
                UIUtils.reset(this, fromActivityName);
                resetFilter();
                _adapterBuy.setmList(getBuyList());
                break;
            case R.id.layout_country:
                // Opens the country and league screen; nothing here reads a result back from it.
                startActivity(new Intent(this, ActivityCountryLeague.class));
                break;
        }
    }

    // Set Sorting Button Values
    public void btnSortValuesSetting(int Id) {

        // Retrieve Preference Data
        sortStr = AppPreferences.getSharedPreferencesString(this,
                "sortByObj_" + fromActivityName);

        // If the stored selection is this button, passing true deselects it and stores an empty
        // object; any other case, including no stored data, selects Id. Example: stored
        // selected_Id is btn_a_z and btn_a_z is clicked again, so the group ends with no sort
        // chosen.
        if (sortStr != null && sortStr.length() > 0) {
            SafeJSONObject safeJSONObjectArray = new SafeJSONObject(sortStr);
            int selectedId = safeJSONObjectArray.getInt("selected_Id");

            if (selectedId == Id)
                setSortButtonBackGround(safeJSONObjectArray.getInt("selected_Id"), true);
            else
                setSortButtonBackGround(Id, false);
        } else
            setSortButtonBackGround(Id, false);

    }

    // Set Filter Button Values
    public void btnFilterValuesSetting(int Id) {

        // Retrieve Preference Data
        sortStr = AppPreferences.getSharedPreferencesString(this,
                "filterObj_" + fromActivityName);

        // Same toggle as the sort group but read from the filterObj_ key. sortStr is reused here
        // as scratch, so afterwards it no longer holds the sort string.
        if (sortStr != null && sortStr.length() > 0) {
            SafeJSONObject safeJSONObjectArray = new SafeJSONObject(sortStr);
            int selectedId = safeJSONObjectArray.getInt("selected_Id");

            if (selectedId == Id)
                setFilterButtonBackGround(safeJSONObjectArray.getInt("selected_Id"), true);
            else
                setFilterButtonBackGround(Id, false);
        } else
            setFilterButtonBackGround(Id, false);

    }

    // Set Battle Button Values
    public void btnBattleTypeValuesSetting(int Id) {

        // Retrieve Preference Data
        sortStr = AppPreferences.getSharedPreferencesString(this,
                "battleObj_" + fromActivityName);

        // Same toggle for the battle-type group, read from the battleObj_ key.
        if (sortStr != null && sortStr.length() > 0) {
            SafeJSONObject safeJSONObjectArray = new SafeJSONObject(sortStr);
            int selectedId = safeJSONObjectArray.getInt("selected_Id");

            if (selectedId == Id)
                setBattleButtonBackGround(safeJSONObjectArray.getInt("selected_Id"), true);
            else
                setBattleButtonBackGround(Id, false);
        } else
            setBattleButtonBackGround(Id, false);

    }

    // Set Sorting ButtonBackGround
    public void setSortButtonBackGround(int Id, boolean isSelected) {

        // Button order fixes the index i that the stored object encodes below: A-Z, Z-A, then the
        // two dollar sort buttons.
        SafeJSONArray safeJSONArray = new SafeJSONArray();
        safeJSONArray.addInteger(R.id.btn_a_z);
        safeJSONArray.addInteger(R.id.btn_z_a);
        safeJSONArray.addInteger(R.id.btn_dollar);
        safeJSONArray.addInteger(R.id.btn_dollar2);

        // Starts empty and is filled only for a matched button that is not being deselected, so an
        // unknown Id leaves every button dark and stores an empty object.
        SafeJSONObject safeJSONObject = new SafeJSONObject();
        for (int i = 0; i < safeJSONArray.length(); i++) {
            int selectedId = safeJSONArray.getInt(i);
            if (selectedId == Id) {
                if (isSelected) {
                    // Deselecting the current button discards all fields and paints it like the
                    // others.
                    safeJSONObject = new SafeJSONObject();
                    getButton(selectedId).setBackground(ContextCompat.getDrawable(this, R.drawable.button_dark_corner));
                    getButton(selectedId).setTextColor(getResources().getColor(R.color.white_smoke));
                } else {
                    getButton(selectedId).setBackground(ContextCompat.getDrawable(this, R.drawable.button_red_corner));
                    getButton(selectedId).setTextColor(getResources().getColor(R.color.white_red_textselector_color));
                    // selected_Id keeps the resource id that btnSortValuesSetting and resetFilter
                    // compare against later.
                    safeJSONObject.putInt("selected_Id", selectedId);
                    // The integer index written here under Id is then set again as a string just
                    // below.
                    safeJSONObject.putInt("Id", i);
                    // Indices 0 and 1 sort by name and 2 and 3 by buy-in, each pair numbered 1
                    // then 2. For example, btn_z_a gives sortBy sort_by_name with Id "2", and
                    // btn_dollar gives sort_by_buyin with Id "1".
                    if (i == 0 || i == 1) {
                        safeJSONObject.putString("sortBy", "sort_by_name");
                        if (i == 0)
                            safeJSONObject.putString("Id", "1");
                        else
                            safeJSONObject.putString("Id", "2");
                    } else {
                        safeJSONObject.putString("sortBy", "sort_by_buyin");
                        if (i == 2)
                            safeJSONObject.putString("Id", "1");
                        else
                            safeJSONObject.putString("Id", "2");
                    }
                }
            } else {
                // Every non-matching button is painted unselected, so at most one button in the
                // group is red.
                getButton(selectedId).setBackground(ContextCompat.getDrawable(this, R.drawable.button_dark_corner));
                getButton(selectedId).setTextColor(getResources().getColor(R.color.white_smoke));
            }
        }

        // Store Preference Data
        AppPreferences.setSharedPreferencesString(this,
                "sortByObj_" + fromActivityName, safeJSONObject.toString());
    }

    // Set Filter ButtonBackGround
    public void setFilterButtonBackGround(int Id, boolean isSelected) {

        // Three filter buttons; each one's position plus one becomes the stored Id, so btn_sleep
        // stores Id 2.
        SafeJSONArray safeJSONArray = new SafeJSONArray();
        safeJSONArray.addInteger(R.id.btn_winner_takes_all);
        safeJSONArray.addInteger(R.id.btn_sleep);
        safeJSONArray.addInteger(R.id.btn_flat);

        SafeJSONObject safeJSONObject = new SafeJSONObject();
        for (int i = 0; i < safeJSONArray.length(); i++) {
            int selectedId = safeJSONArray.getInt(i);
            if (selectedId == Id) {
                if (isSelected) {
                    getButton(selectedId).setBackground(ContextCompat.getDrawable(this, R.drawable.button_dark_corner));
                    getButton(selectedId).setTextColor(getResources().getColor(R.color.white_smoke));
                    safeJSONObject = new SafeJSONObject();
                } else {
                    getButton(selectedId).setBackground(ContextCompat.getDrawable(this, R.drawable.button_red_corner));
                    getButton(selectedId).setTextColor(getResources().getColor(R.color.white_red_textselector_color));
                    safeJSONObject.putInt("selected_Id", selectedId);
                    safeJSONObject.putInt("Id", i + 1);
                    // name stores whatever label the button currently shows, read from the view at
                    // click time.
                    safeJSONObject.putString("name", getButton(selectedId).getText().toString());
                }
            } else {
                getButton(selectedId).setBackground(ContextCompat.getDrawable(this, R.drawable.button_dark_corner));
                getButton(selectedId).setTextColor(getResources().getColor(R.color.white_smoke));
            }
        }

        // Store Preference Data
        AppPreferences.setSharedPreferencesString(this,
                "filterObj_" + fromActivityName, safeJSONObject.toString());
    }

    // Set Battle ButtonBackGround
    public void setBattleButtonBackGround(int Id, boolean isSelected) {

        // Battle types follow the filter scheme: btn_tournament stores Id 1 and btn_sit_n_go
        // stores Id 2, each with the button label as name.
        SafeJSONArray safeJSONArray = new SafeJSONArray();
        safeJSONArray.addInteger(R.id.btn_tournament);
        safeJSONArray.addInteger(R.id.btn_sit_n_go);

        SafeJSONObject safeJSONObject = new SafeJSONObject();
        for (int i = 0; i < safeJSONArray.length(); i++) {
            int selectedId = safeJSONArray.getInt(i);
            if (selectedId == Id) {
                if (isSelected) {
                    getButton(selectedId).setBackground(ContextCompat.getDrawable(this, R.drawable.button_dark_corner));
                    getButton(selectedId).setTextColor(getResources().getColor(R.color.white_smoke));
                    // Deselecting leaves an empty object, so the battleObj_ key then holds an
                    // empty selection rather than being removed.
                    safeJSONObject = new SafeJSONObject();
                } else {
                    getButton(selectedId).setBackground(ContextCompat.getDrawable(this, R.drawable.button_red_corner));
                    getButton(selectedId).setTextColor(getResources().getColor(R.color.white_red_textselector_color));
                    safeJSONObject.putInt("selected_Id", selectedId);
                    safeJSONObject.putInt("Id", i + 1);
                    safeJSONObject.putString("name", getButton(selectedId).getText().toString());
                }
            } else {
                getButton(selectedId).setBackground(ContextCompat.getDrawable(this, R.drawable.button_dark_corner));
                getButton(selectedId).setTextColor(getResources().getColor(R.color.white_smoke));
            }
        }

        // Store Preference Data
        AppPreferences.setSharedPreferencesString(this,
                "battleObj_" + fromActivityName, safeJSONObject.toString());
    }

    /**
     * Reloads all four stored strings for the calling screen and repaints the three button groups
     * from them.
     */
    private void resetFilter() {
        fromActivityName = getIntent().getStringExtra("activityName");
        sortStr = AppPreferences.getSharedPreferencesString(this,
                "sortByObj_" + fromActivityName);
        filterStr = AppPreferences.getSharedPreferencesString(this,
                "filterObj_" + fromActivityName);
        battleStr = AppPreferences.getSharedPreferencesString(this,
                "battleObj_" + fromActivityName);
        buyLevel = AppPreferences.getSharedPreferencesString(this,
                "buyLevel_" + fromActivityName);

        // Without stored selections, 1 matches no button, so all buttons are shown unselected
        if (sortStr != null && sortStr.length() > 0) {
            SafeJSONObject safeJSONObjectArray = new SafeJSONObject(sortStr);
            // Passing false re-selects the stored button and writes the same selection back under
            // sortByObj_.
            setSortButtonBackGround(safeJSONObjectArray.getInt("selected_Id"), false);
        } else
            setSortButtonBackGround(1, false);

        if (filterStr != null && filterStr.length() > 0) {
            SafeJSONObject safeJSONObjectArray = new SafeJSONObject(filterStr);
            setFilterButtonBackGround(safeJSONObjectArray.getInt("selected_Id"), false);
        } else
            setFilterButtonBackGround(1, false);

        if (battleStr != null && battleStr.length() > 0) {
            SafeJSONObject safeJSONObjectArray = new SafeJSONObject(battleStr);
            setBattleButtonBackGround(safeJSONObjectArray.getInt("selected_Id"), false);
        } else
            setBattleButtonBackGround(1, false);

        // Stored buy-in text is parsed as a JSON array. Missing or empty text gives an empty
        // array, so setupRecyclerViewBuyIn skips the merge.
        if (buyLevel != null && buyLevel.length() > 0) {
            buyLevelArray = new SafeJSONArray(buyLevel);
        } else
            buyLevelArray = new SafeJSONArray();
    }

    /**
     * Shows the filter title with reset and cancel in the top bar and hides the back arrow.
     */
    private void setupTopBarLayout() {
        ((RelativeLayout) findViewById(R.id.layout_top_bar)).setBackgroundColor(ContextCompat.getColor(this, R.color.color_action_bar));
        getTextView(R.id.tv_header).setText(getString(R.string.filter_n_sort));
        getTextView(R.id.tv_reset).setVisibility(View.VISIBLE);
        getImageView(R.id.img_cancel).setVisibility(View.VISIBLE);
        getImageView(R.id.img_back).setVisibility(View.GONE);
    }

    private void setupRecyclerViewBuyIn() {
        // Binds each buy-in level as a circle that has a red border when isSelected is true, and
        // toggles that flag on tap.
        _adapterBuy = new RecyclerViewGeneralAdapter(getActivity(), R.layout.adapter_buy_filter) {
            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
                SafeJSONObject safeJSONObject = (SafeJSONObject) getItem(position);
                AdapterViewHolder eventsImageAdapterViewHolder = (AdapterViewHolder) holder;

                // The item's isSelected flag alone decides the border and the text colour on each
                // bind.
                if (safeJSONObject.getBoolean("isSelected")) {
                    eventsImageAdapterViewHolder.getRelativeLayout(R.id.LayoutCircle).setBackgroundResource(R.drawable.circle_red_border_shape);
                    eventsImageAdapterViewHolder.getTextView(R.id.textview_name).
                            setTextColor(ActivityFilters.this.getResources().getColor(R.color.white_red_textselector_color));
                } else {
                    eventsImageAdapterViewHolder.getRelativeLayout(R.id.LayoutCircle).setBackgroundResource(R.drawable.circle_white_border_shape);
                    eventsImageAdapterViewHolder.getTextView(R.id.textview_name).
                            setTextColor(ActivityFilters.this.getResources().getColor(R.color.white_smoke));
                }

                eventsImageAdapterViewHolder.getTextView(R.id.textview_name).setText(safeJSONObject.getString("buy"));

                // The listener captures the bind-time position and looks the item up again on tap.
                eventsImageAdapterViewHolder.getRelativeLayout(R.id.LayoutCircle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling changes the list item in place, so the adapter's own list
                        // serves both the redraw and the save.
                        SafeJSONObject safeJSONObject = (SafeJSONObject) _adapterBuy.getItem(position);
                        if (safeJSONObject.getBoolean("isSelected")) {
                            safeJSONObject.putBoolean("isSelected", false);
                        } else {
                            safeJSONObject.putBoolean("isSelected", true);
                        }
                        // Redraws all rows, then saves the full list, not just the tapped entry.
                        _adapterBuy.notifyDataSetChanged();
                        List list = _adapterBuy.getallItems();
                        // The list's toString wraps the items in brackets separated by commas,
                        // which resetFilter reads back as a JSON array provided each item prints
                        // as JSON.
                        AppPreferences.setSharedPreferencesString(ActivityFilters.this, "buyLevel_" + fromActivityName, list.toString());
                    }
                });
            }

        };

        _adapterBuy.setOnClickListener(this);
        List<SafeJSONObject> list = getBuyList();
        // Merging keeps the default order and set of levels; any stored entry whose buy text
        // matches no default level is dropped.
        if (buyLevelArray.length() > 0) {
            // Prefer the stored entry for each buy-in level so its selection state is kept
            List newList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                SafeJSONObject safeJSONObject = list.get(i);
                String buy = safeJSONObject.getString("buy");
                boolean flag = false;
                for (int j = 0; j < buyLevelArray.length(); j++) {
                    SafeJSONObject jsonObject = buyLevelArray.getJSONObject(j);
                    // Matching on buy ignores case, and the stored object, including its buyValue
                    // and isSelected, replaces the default. Example: stored [$$ selected] yields
                    // $, selected $$, $$$, $$$$, $$$$$.
                    if (buy.equalsIgnoreCase(jsonObject.getString("buy"))) {
                        newList.add(jsonObject);
                        flag = true;
                        break;
                    }
                }
                // A level without a stored match falls back to the unselected default.
                if (!flag) {
                    newList.add(safeJSONObject);
                }
            }
            _adapterBuy.setmList(newList);
        } else {
            // Nothing stored, so every level starts unselected.
            _adapterBuy.setmList(getBuyList());
        }
        getRecyclerView(R.id.recyclerView_buy_in).setAdapter(_adapterBuy);
    }

    /**
     * Builds five fresh, unselected levels from $ to $$$$$, each with four comma-separated buy-in
     * amounts as text. New objects are made on every call, so a reset never shares items with the
     * previous list.
     */
    private List<SafeJSONObject> getBuyList() {
        List<SafeJSONObject> list = new ArrayList<>();
        SafeJSONObject safeJSONObject = new SafeJSONObject();
        safeJSONObject.putString("buy", "$");
        safeJSONObject.putString("buyValue", "0.25,0.50,1.00,2");
        safeJSONObject.putBoolean("isSelected", false);
        list.add(safeJSONObject);

        safeJSONObject = new SafeJSONObject();
        safeJSONObject.putString("buy", "$$");
        safeJSONObject.putString("buyValue", "5,10,15,20");
        safeJSONObject.putBoolean("isSelected", false);
        list.add(safeJSONObject);

        safeJSONObject = new SafeJSONObject();
        safeJSONObject.putString("buy", "$$$");
        safeJSONObject.putString("buyValue", "50,100,250,500");
        safeJSONObject.putBoolean("isSelected", false);
        list.add(safeJSONObject);

        safeJSONObject = new SafeJSONObject();
        safeJSONObject.putString("buy", "$$$$");
        safeJSONObject.putString("buyValue", "1000,2500,5000,10000");
        safeJSONObject.putBoolean("isSelected", false);
        list.add(safeJSONObject);

        safeJSONObject = new SafeJSONObject();
        safeJSONObject.putString("buy", "$$$$$");
        safeJSONObject.putString("buyValue", "25000,50000,100000,250000");
        safeJSONObject.putBoolean("isSelected", false);
        list.add(safeJSONObject);
        return list;
    }
}
