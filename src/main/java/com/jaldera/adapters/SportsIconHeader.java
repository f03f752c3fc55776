/*
 * Binds one sports header row from a JSON item: the label shows the sport name followed by the
 * count in brackets, and the icon is picked by matching the name, ignoring case, against a fixed
 * set of sport names.
 */
package com.jaldera.adapters;

import android.view.View;

import com.miratra.adapters.AdapterViewHolder;
import com.miratra.model.SafeJSONObject;
import com.jaldera.app.R;

public class SportsIconHeader extends AdapterViewHolder {

    public SportsIconHeader(View v) {
        super(v);
    }

    public void bindViewHolder(SafeJSONObject jSon) {
        String sportName =jSon.getString("sports");
        String length = jSon.getString("length");
        getTextView(R.id.txtSportsName).setText(sportName+" ("+length+")");
        // Clears the icon first because holders are recycled; a sport name with no match below
        // would otherwise keep the previous row's image.
        getImageView(R.id.imgSport).setImageDrawable(null);
        
        // Each check ignores case, so "Soccer" and "SOCCER" both pick soccer_red, and since the
        // names differ at most one branch sets the image; sports "Tennis" with length "4" shows
        // "Tennis (4)" with tennis_red.
        if(sportName.toLowerCase().equalsIgnoreCase("esports")){
            getImageView(R.id.imgSport).setImageResource(R.drawable.esports_red);
        }
        if(sportName.toLowerCase().equalsIgnoreCase("soccer")){
            getImageView(R.id.imgSport).setImageResource(R.drawable.soccer_red);
        }
        if(sportName.toLowerCase().equalsIgnoreCase("tennis")){
            getImageView(R.id.imgSport).setImageResource(R.drawable.tennis_red);
        }
        if(sportName.toLowerCase().equalsIgnoreCase("rugby")){
            getImageView(R.id.imgSport).setImageResource(R.drawable.rugby_red);
        }
        if(sportName.toLowerCase().equalsIgnoreCase("cricket")){
            getImageView(R.id.imgSport).setImageResource(R.drawable.cricket_red);
        }
        if(sportName.toLowerCase().equalsIgnoreCase("nfl")){
            getImageView(R.id.imgSport).setImageResource(R.drawable.nfl_red);
        }
        if(sportName.toLowerCase().equalsIgnoreCase("American football")){
            getImageView(R.id.imgSport).setImageResource(R.drawable.american_football);
        }
        if(sportName.toLowerCase().equalsIgnoreCase("Basket ball")){
            getImageView(R.id.imgSport).setImageResource(R.drawable.basketball);
        }
    }
}
