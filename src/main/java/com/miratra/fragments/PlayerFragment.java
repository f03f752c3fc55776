/*
 * Lists the players registered for a tournament, taken from the host activity's intent extra
 * "register_users" as a JSON array string, one row per player with a name and a circular avatar.
 * setValues builds the list once from that extra. getDetail posts the stored credentials and the
 * intent's tournament_id to the tournament detail endpoint and only logs the response.
 */
package com.miratra.fragments;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.DividerItemDecoration;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

public class PlayerFragment extends BaseFragment {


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

    }

    @Override
    protected void setValues() {
        // The list is built here, from intent data already available, so no network call is needed
        // to fill it.
        setupRecyclerView();
    }


    /**
     * This function will setup the RV.
     */
    private void setupRecyclerView() {

        // Each row shows the name and a circle-cropped image; a null or blank image URL loads the
        // placeholder drawable instead.
        RecyclerViewAdapter adapterMain = new RecyclerViewAdapter(getActivity(), R.layout.adapter_tournament_players) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                AdapterViewHolder holder = (AdapterViewHolder) viewHolder;
                SafeJSONObject json = getItem(position);
                Log.e("json", "json = " + json);
                holder.getTextView(R.id.txtName).setText(json.getString("name"));
                String url = json.getString("image");
                Glide.with(ctx).load(url == null || url.trim().length() == 0 ? R.drawable.placeholder : url)
                        .apply(new RequestOptions().circleCrop()).into(holder.getImageView(R.id.imgUser));
                // Row taps are passed to the listener set through setOnClickListener, which here
                // is the fragment.
                viewHolder.itemView.setOnClickListener(mListener);
            }
        };
        // The extra holds the registered users as JSON text, which the SafeJSONArray constructor
        // parses into the adapter's rows.
        String stringValue = getActivity().getIntent().getStringExtra("register_users");
        SafeJSONArray arrayNotify = new SafeJSONArray(stringValue);
        adapterMain.setItemsData(arrayNotify);
        adapterMain.setOnClickListener(this);
        LinearLayoutManager mLayoutManagerPrevious = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        getRecyclerView(R.id.recyclerView).setLayoutManager(mLayoutManagerPrevious);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL);
        getRecyclerView(R.id.recyclerView).addItemDecoration(divider);
        getRecyclerView(R.id.recyclerView).setAdapter(adapterMain);
    }


    /**
     * THis function will get detail of the particular tournament.
     */
    private void getDetail() {
        // Progress dialog is not cancellable, and both callbacks close it if one is given.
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
                Log.e("--- user ", "response  = " + result);
            }

            @Override
            public void onRequestError(int statusCode, String message, Dialog progressBar) {
                if (progressBar != null)
                    progressBar.dismiss();
            }
        });
    }


    @Override
    public void onClick(View view) {


    }
}
