/*
 * Lists a season's tournaments fetched with active set to 0. On each resume it posts the season
 * id, the stored credentials and an optional private group id to the seasons detail endpoint. A
 * successful reply rebuilds the adapter with the returned tournaments. Tapping a row opens
 * ActivityMyJalderaFinished with the tournament and season details. The season JSON comes from the
 * fragment arguments set by the hosting activity.
 */
package com.jaldera.season_bets;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewAdapter;
import com.miratra.fragments.BaseFragment;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.DividerItemDecoration;
import com.miratra.utils.Logger;
import com.jaldera.ActivityMyJalderaFinished;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

public class HistoryFragmentSeasons extends BaseFragment {

    RecyclerViewAdapter _adapter;

    SafeJSONObject seasonobject = new SafeJSONObject();

    @Override
    protected int getLayoutRecource() {
        return R.layout.fragment_rounds;
    }

    @Override
    protected void setVariables(View view) {
        // Expects the arguments to carry a seasonobject string, as
        // ActivitySeasonBetsRounds.changeDrawable sets; with no arguments, getArguments() returns
        // null and this line throws.
        seasonobject = new SafeJSONObject(getArguments().getString("seasonobject"));
    }

    @Override
    protected void setVisibility(View view) {
    }

    @Override
    protected void setListeners(View view) {
    }

    /**
     * Runs once per successful response, so each refresh creates a new adapter and layout manager.
     * The divider is added only when none exists, so repeated calls don't stack dividers.
     */
    private void setupRecyclerView() {
        _adapter = new RecyclerViewAdapter(getActivity(), R.layout.adapter_rounds) {

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                AdapterViewHolder holder = (AdapterViewHolder) viewHolder;
                final SafeJSONObject jSon = getItem(position);

                Logger.debug("jSonrounds - " + jSon);

                // An already_bet value of 1 shows a green dot, and any other value shows a red
                // one.
                if(jSon.getInt("already_bet") == 1){
                    holder.getImageView(R.id.imgRed).setImageResource(R.drawable.circle_green_shape);
                }else {
                    holder.getImageView(R.id.imgRed).setImageResource(R.drawable.circle_red_shape);
                }

                holder.getRelativeLayout(R.id.layoutBack).setBackgroundColor(ContextCompat.getColor(HistoryFragmentSeasons.this.getActivity(), R.color.app_theme_color));
                holder.getTextView(R.id.txtName).setText(jSon.getString("name_en"));

                // Both bet_id and tournament_id carry the row's id, and private_id comes from the
                // season object rather than from the row.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HistoryFragmentSeasons.this.startActivity(new Intent(HistoryFragmentSeasons.this.getActivity(), ActivityMyJalderaFinished.class)
                                .putExtra("bet_id", jSon.getString("id"))
                                .putExtra("tournament_id", jSon.getString("id"))
                                .putExtra("user", jSon.toString())
                                .putExtra("status", "status")
                                .putExtra("season_id", jSon.getString("season_id"))
                                .putExtra("private_id",seasonobject.getInt("private_id"))
                                .putExtra("fragment", "season_history"));
                    }
                });

            }

        };
        LinearLayoutManager _LayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        getRecyclerView(R.id.recyclerView).setLayoutManager(_LayoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        if (getRecyclerView(R.id.recyclerView).getItemDecorationCount() == 0)
            getRecyclerView(R.id.recyclerView).addItemDecoration(mDividerItemDecoration);
        getRecyclerView(R.id.recyclerView).setAdapter(_adapter);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void setValues() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on each resume, so coming back from the detail screen refreshes the list.
        getList();
    }

    private void getList() {

        String url = APIs.URL_SEASONS_DETAIL;

        Request request = new Request(getActivity(), url);

        request.setParams("email", AppPreferences.getUserEmail(getActivity()));
        request.setParams("password", AppPreferences.getUserPassword(getActivity()));
        request.setParams("season_id", seasonobject.getString("id"));

        // The private id is always read but is sent only when the season object contains
        // private_id, and in that case is_public is sent as 0.
        int private_id = seasonobject.getInt("private_id");

        if(seasonobject.has("private_id")){
            request.setParams("private_id", ""+private_id);
            request.setParams("is_public", "0");
        }

        request.setParams("active", "0");

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog dialog) {
                // Dismisses the request's dialog when one is supplied; the error callback does the
                // same.
                if (dialog != null)
                    dialog.dismiss();
                SafeJSONObject jSon = new SafeJSONObject(result);
                // Only code 1 with a tournaments array updates the list, and any other reply
                // leaves the current rows in place; a reply with code 1 and three tournaments
                // builds a new adapter showing three rows.
                if (jSon.getInt("code") == 1) {
                    SafeJSONArray jsonArray = jSon.getJSONArray("tournaments");
                    if (jsonArray != null) {
                        setupRecyclerView();
                        _adapter.setItemsData(jsonArray);
                    }
                }
            }

            @Override
            public void onRequestError(int responseCode, String error, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
            }

        });

    }
}
