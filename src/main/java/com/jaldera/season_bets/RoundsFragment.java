/*
 * Lists a season's rounds, loaded again on each resume, with a green or red dot showing whether
 * the user has already bet on each round. A tap opens the finished-bet screen for rounds already
 * bet on and the lobby for the others. The season JSON from the arguments supplies the request
 * parameters and the extras passed to those screens. The base-class hooks for visibility, values,
 * listeners and clicks are empty; the list is set up only after a successful response.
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
import com.jaldera.ActivityLobby;
import com.jaldera.ActivityMyJalderaFinished;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

public class RoundsFragment extends BaseFragment {

    /**
     * Rebuilt on each successful getList response.
     */
    RecyclerViewAdapter _adapter;
    /**
     * Read when the request is built and again when a row is tapped, for private_id, enroll_id and
     * me_enrolled.
     */
    SafeJSONObject seasonobject = new SafeJSONObject();

    @Override
    protected int getLayoutRecource() {
        return R.layout.fragment_rounds;
    }

    @Override
    protected void setVariables(View view) {
        // The fragment needs arguments holding the season JSON as a string under "seasonobject".
        seasonobject = new SafeJSONObject(getArguments().getString("seasonobject"));

    }

    @Override
    protected void setVisibility(View view) {

    }

    @Override
    protected void setValues() {

    }

    @Override
    protected void setListeners(View view) {

    }

    @Override
    public void onClick(View v) {

    }

    private void setupRecyclerView() {
        _adapter = new RecyclerViewAdapter(getActivity(), R.layout.adapter_rounds) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                AdapterViewHolder viewHolder = (AdapterViewHolder) holder;

                SafeJSONObject jSon = getItem(position);

                // This holder is never recycled, so each row keeps its own view and click
                // listener.
                viewHolder.setIsRecyclable(false);

                Logger.debug("jSonrounds - " + jSon);

                viewHolder.getRelativeLayout(R.id.layoutBack).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_theme_color));

                // already_bet equal to 1 shows a green dot; any other value shows red.
                if (jSon.getInt("already_bet") == 1) {
                    viewHolder.getImageView(R.id.imgRed).setImageResource(R.drawable.circle_green_shape);
                } else {
                    viewHolder.getImageView(R.id.imgRed).setImageResource(R.drawable.circle_red_shape);
                }

                viewHolder.getTextView(R.id.txtName).setText(jSon.getString("name_en"));


                // The listener captures this row's jSon, so a tap uses the data that was bound at
                // this position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rounds already bet on open the finished view, others open the lobby
                        if (jSon.getInt("already_bet") == 1) {
                            // The round id is sent as both bet_id and tournament_id, and the whole
                            // round JSON is sent as "user"; private_id falls back to 0 when the
                            // season has none.
                            startActivity(new Intent(getActivity(), ActivityMyJalderaFinished.class)
                                    .putExtra("bet_id", jSon.getString("id"))
                                    .putExtra("tournament_id", jSon.getString("id"))
                                    .putExtra("user", jSon.toString())
                                    .putExtra("status", "status")
                                    .putExtra("private_id", seasonobject.has("private_id") ?
                                            seasonobject.getInt("private_id") : 0)
                                    .putExtra("season_id", jSon.getString("season_id"))
                                    .putExtra("fragment", "season_history"));
                        } else {
                            Logger.debug("jsonjsonjson --- " + jSon);
                            Logger.debug("jsonjsonjsonseasonobject --- " + seasonobject);
                            // enroll_id falls back to the string "0" when the season lacks it;
                            // me_enrolled comes from the season and already_bet from the round.
                            startActivity(new Intent(getActivity(), ActivityLobby.class)
                                    .putExtra("tournament_id", jSon.getString("id"))
                                    .putExtra("season_id", jSon.getString("season_id"))
                                    .putExtra("enroll_id", seasonobject.has("enroll_id") ? seasonobject.getString("enroll_id") : "0")
                                    .putExtra("me_enrolled", seasonobject.getInt("me_enrolled"))
                                    .putExtra("already_bet", jSon.getInt("already_bet"))
                            );


                        }
                    }
                });
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        getRecyclerView(R.id.recyclerView).setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        // A divider is added only when the list has none, because this method runs after each
        // resume's response and would otherwise stack dividers.
        if (getRecyclerView(R.id.recyclerView).getItemDecorationCount() == 0)
            getRecyclerView(R.id.recyclerView).addItemDecoration(dividerItemDecoration);
        getRecyclerView(R.id.recyclerView).setAdapter(_adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so coming back from the lobby or the finished screen shows fresh
        // already_bet values.
        getList();
    }

    private void getList() {

        Request request = new Request(getActivity(), APIs.URL_SEASONS_DETAIL);
        request.setParams("email", AppPreferences.getUserEmail(getActivity()));
        request.setParams("password", AppPreferences.getUserPassword(getActivity()));
        request.setParams("season_id", seasonobject.getString("id"));
        int private_id = seasonobject.getInt("private_id");
        // private_id is sent only when the season has that key, and then is_public is sent as "0".
        if (seasonobject.has("private_id")) {
            request.setParams("private_id", "" + private_id);
            request.setParams("is_public", "0");
        }
        request.setParams("active", "1");

        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog loadingDialog) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                SafeJSONObject jSon = new SafeJSONObject(result);
                // Only code 1 with a "tournaments" array rebuilds the list; any other response
                // leaves it unchanged.
                if (jSon.getInt("code") == 1) {
                    SafeJSONArray jSonData = jSon.getJSONArray("tournaments");
                    if (jSonData != null) {
                        setupRecyclerView();
                        _adapter.setItemsData(jSonData);
                    }
                }
            }

            @Override
            public void onRequestError(int statusCode, String error, Dialog loadingDialog) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
