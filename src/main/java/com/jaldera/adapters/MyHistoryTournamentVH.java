package com.jaldera.adapters;

import android.view.View;

import com.miratra.adapters.AdapterViewHolder;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.DateUtility;
import com.jaldera.app.R;

/**
 * Row of a finished tournament of the user: number and name, start date, the user's rank, and the
 * status button that opens the result; history rows hide the share button.
 */
public class MyHistoryTournamentVH extends AdapterViewHolder {

    public MyHistoryTournamentVH(View view) {
        super(view);
    }

    /**
     * The listener gets the status button; its parent is the row, whose tag is this holder.
     */
    public void bindView(SafeJSONObject item, View.OnClickListener listener) {
        getTextView(R.id.textview_name).setText(item.getInt("number") + " - " + item.getString("name_en"));
        getTextView(R.id.textview_date).setText(DateUtility.setDate(item.getString("start_time")));
        getTextView(R.id.txtRank).setText(item.getJSONObject("my_bet").getString("current_rank"));
        getView(R.id.btn_status).setOnClickListener(listener);
        getView(R.id.btn_share).setVisibility(View.GONE);
    }
}
