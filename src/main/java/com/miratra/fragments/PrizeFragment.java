/*
 * Shows a tournament's prize payouts as a ranked list with ordinal labels, plus a header giving
 * the total prize pool. setValues builds an adapter with no data. setListeners calls getDetail,
 * whose callback fills the adapter from the response's pay_outs array and writes the pool total,
 * computed as buy-in points times the number of registered users. The tournament is identified by
 * the tournament_id extra on the host activity's intent.
 */
package com.miratra.fragments;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.text.Html;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.DividerItemDecoration;
import com.miratra.utils.GeneralUtils;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

public class PrizeFragment extends BaseFragment {


    /**
     * Hold the parsed tournament and its payouts after a successful response; both stay null until
     * then.
     */
    SafeJSONObject tournamentJson;
    SafeJSONArray prizesArray;
    RecyclerViewAdapter _adapter;

    @Override
    protected int getLayoutRecource() {
        return R.layout.fragment_tournament_players;
    }

    @Override
    protected void setVariables(View v) {

    }

    @Override
    protected void setVisibility(View v) {

    }

    @Override
    protected void setListeners(View v) {
        getDetail();
    }

    @Override
    protected void setValues() {
        setupRecyclerView();
    }


    /**
     * This function will setup the RV.
     */
    private void setupRecyclerView() {

        // Each row shows one payout's total, formatted by GeneralUtils.formatDouble and inserted
        // into the odds_prizes_value string, and the rank position + 1 with an ordinal suffix in
        // superscript.
        _adapter = new RecyclerViewAdapter(getActivity(), R.layout.adapter_tournament_prizes) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                AdapterViewHolder holder = (AdapterViewHolder) viewHolder;
                SafeJSONObject json = _adapter.getItem(position);
                if (json != null) {
                    holder.getTextView(R.id.txtPrizeValue).setText(getString(R.string.odds_prizes_value,
                            GeneralUtils.formatDouble(json.getDouble("total"))));
                    // Ranks 11 to 19 of each hundred get -1 and so fall to "th". Otherwise the
                    // last digit of the zero-based position picks the suffix: position 0 is rank
                    // 1, giving "st", position 20 is rank 21, giving "st", and position 10 is rank
                    // 11, giving "th". Position 3 is rank 4, which takes the default "th".
                    switch ((position + 1) % 100 / 10 == 1 ? -1 : position % 10) {
                        case 0:
                            holder.getTextView(R.id.txtPrizeNumber)
                                    .setText(Html.fromHtml((position + 1) + "<sup><small>st</small></sup>\t"));
                            break;
                        case 1:
                            holder.getTextView(R.id.txtPrizeNumber)
                                    .setText(Html.fromHtml((position + 1) + "<sup><small>nd</small></sup>\t"));
                            break;
                        case 2:
                            holder.getTextView(R.id.txtPrizeNumber)
                                    .setText(Html.fromHtml((position + 1) + "<sup><small>rd</small></sup>\t"));
                            break;
                        default:
                            holder.getTextView(R.id.txtPrizeNumber)
                                    .setText(Html.fromHtml((position + 1) + "<sup><small>th</small></sup>\t"));
                            break;
                    }
                    viewHolder.itemView.setOnClickListener(mListener);
                }
            }
        };
        // Starts with no rows; getDetail's callback supplies the payouts when the response
        // arrives.
        _adapter.setItemsData(null);
        _adapter.setOnClickListener(this);
        LinearLayoutManager prizeLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        getRecyclerView(R.id.recyclerView).setLayoutManager(prizeLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL);
        getRecyclerView(R.id.recyclerView).addItemDecoration(divider);
        getRecyclerView(R.id.recyclerView).setAdapter(_adapter);
    }


    @Override
    public void onClick(View view) {


    }

    /**
     * THis function will get detail of the particular tournament.
     */
    private void getDetail() {
        // Callback writes into _adapter, so setupRecyclerView must have run before the response
        // arrives.
        Request request = new Request(getActivity(), APIs.URL_TOURNAMENT_DETAIL);
        request.progressCancelAble(false);
        request.setParams("email", AppPreferences.getUserEmail(getActivity()));
        request.setParams("password", AppPreferences.getUserPassword(getActivity()));
        request.setParams("tournament_id", getActivity().getIntent().getStringExtra("tournament_id"));
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog progressBar) {
                if (progressBar != null)
                    progressBar.dismiss();
                // Expects the response's "tournament" object to hold pay_outs, buy_in_points and
                // register_users.
                tournamentJson = new SafeJSONObject(result).getJSONObject("tournament");
                prizesArray = tournamentJson.getJSONArray("pay_outs");
                _adapter.setItemsData(prizesArray);
                _adapter.notifyDataSetChanged();
                // Pool is buy-in times entrant count, for example 10 points and 8 registered users
                // give 80.0, shown as "Total Prize Pool $80.0" because a double is concatenated.
                double totalPrize = tournamentJson.getDouble("buy_in_points") * tournamentJson.getJSONArray("register_users").length();
                getTextView(R.id.tv_sub_header).setText("Total Prize Pool $" + totalPrize);
            }

            @Override
            public void onRequestError(int statusCode, String message, Dialog progressBar) {
                // On failure only the dialog is closed, so the list stays empty and the header
                // unchanged.
                if (progressBar != null)
                    progressBar.dismiss();
            }
        });
    }
}
