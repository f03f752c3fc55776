/*
 * Builds the sport chip items and draws each one as an icon in a circle whose border shows
 * selection. getSportsList makes fresh items in SPORTS order, each with its icon from
 * getSportIconRes, and onBindViewHolder reads resIcon and isSelected back from the item at each
 * position. Selection lives only in the items, so a flipped isSelected shows once the row is bound
 * again.
 */
package com.jaldera.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewGeneralAdapter;
import com.miratra.model.SafeJSONObject;
import com.jaldera.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of sport chips above the lists. Each item holds "sport", "resIcon" and "isSelected";
 * a tap on a chip reaches the listener set with setOnClickListener, which flips "isSelected".
 */
public class RecyclerViewSports extends RecyclerViewGeneralAdapter {

    /**
     * Chips appear in this order; "nfl" has an icon in getSportIconRes but is not listed here, so
     * getSportsList never produces it.
     */
    private static final String[] SPORTS = {"esports", "soccer", "tennis", "cricket", "american_football", "rugby", "basketball"};

    public RecyclerViewSports(Context ctx, int layoutResource) {
        super(ctx, layoutResource);
    }

    /**
     * A new list with every sport, none selected.
     */
    public List<SafeJSONObject> getSportsList() {
        List<SafeJSONObject> sports = new ArrayList<>();
        for (String sport : SPORTS) {
            SafeJSONObject json = new SafeJSONObject();
            json.putInt("resIcon", getSportIconRes(sport));
            json.putString("sport", sport);
            json.putBoolean("isSelected", false);
            sports.add(json);
        }
        return sports;
    }

    /**
     * The icon of a sport key; an unknown key gives 0.
     */
    public int getSportIconRes(String sport) {
        // A switch on a String compares with equals and throws NullPointerException on a null key
        // instead of reaching default.
        switch (sport) {
            case "esports":
                return R.drawable.esports_red;
            case "soccer":
                return R.drawable.soccer_red;
            case "tennis":
                return R.drawable.tennis_red;
            case "cricket":
                return R.drawable.cricket_red;
            case "american_football":
                return R.drawable.american_football;
            case "nfl":
                return R.drawable.nfl_red;
            case "rugby":
                return R.drawable.rugby_red;
            case "basketball":
                return R.drawable.basketball;
            default:
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdapterViewHolder viewHolder = (AdapterViewHolder) holder;
        SafeJSONObject sport = (SafeJSONObject) getItem(position);

        viewHolder.getImageView(R.id.imgSport).setImageResource(sport.getInt("resIcon"));
        // An item without isSelected reads as false through SafeJSONObject, so it draws the white
        // border.
        viewHolder.getRelativeLayout(R.id.LayoutCircle).setBackgroundResource(sport.getBoolean("isSelected")
                ? R.drawable.circle_red_border_shape : R.drawable.circle_white_border_shape);
        // Every chip gets the same mListener, so the listener must work out from the clicked view
        // which item was tapped.
        viewHolder.getRelativeLayout(R.id.LayoutCircle).setOnClickListener(mListener);
    }
}
