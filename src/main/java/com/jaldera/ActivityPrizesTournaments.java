/*
 * Shows one tournament's prize table or its results table, picked by the "fragment" intent extra.
 * Tournament id, rank, payouts and user list all arrive as intent extras, which setVariables and
 * setContents read into views and two RecyclerView adapters. The results adapter reads the userId
 * and current_rank fields when it binds a row. getFinishedStatusData can refetch the tournament
 * status from the server and replace the results rows. It reuses the same adapter and those
 * fields, so it must run after setupRecyclerViewResults has created _adapter_users.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.text.Html;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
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
import com.miratra.utils.GeneralUtils;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

import java.util.Comparator;

public class ActivityPrizesTournaments extends ActivityTopBarProfile implements View.OnClickListener
{

    /**
     * Created only on the results path; it stays null when the prize table is shown.
     */
    private RecyclerViewAdapter _adapter_users;
    /**
     * Holds the rows shown by the results adapter, first from the "users" extra and later from a
     * server response.
     */
    SafeJSONArray usersArray;

    String userId;
    /**
     * Zero means no rank, and the results rows then show "-" instead of a gain; it comes from the
     * intent, defaulting to 0, or from the status response.
     */
    int current_rank;

    @Override
    protected void setVariables()
    {
        // The signed-in user's id is compared case-insensitively with each result row's user id to
        // highlight that row.
        userId = new SafeJSONObject(AppPreferences.getUserData(this)).getString("id");
        current_rank = getIntent().getIntExtra("current_rank", 0);
        getTextView(R.id.tv_header).setText(this.getString(R.string.tournament_id, getIntent().getStringExtra("tournament_id")));
        getTextView(R.id.tv_sub_header).setText(this.getString(R.string.total_prize_pool, getIntent().getStringExtra("buyInPoints")));
        getTextView(R.id.txtPoints).setText(this.getString(R.string.prize));
    }

    @Override
    protected void setContents()
    {
        // The comparison is case-insensitive, so any spelling of "active" picks the prize table;
        // every other value picks the results table.
        if (getIntent().getStringExtra("fragment").equalsIgnoreCase("active"))
        {
            findViewById(R.id.layout_my_jaldera_prize_heading).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_my_jaldera_result_heading).setVisibility(View.GONE);
            setupTournamentPrizes();
        } else
        {
            findViewById(R.id.layout_my_jaldera_prize_heading).setVisibility(View.GONE);
            findViewById(R.id.layout_my_jaldera_result_heading).setVisibility(View.VISIBLE);
            setupRecyclerViewResults();
        }
    }

    @Override
    protected void setActions()
    {
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The base top-bar activity gets the click first, then only the back arrow is handled
        // here.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected int getActivityLayoutRes()
    {
        return R.layout.activity_prize_tournament;
    }

    /**
     * Builds the prize-by-place list from the "pay_outs" JSON extra, where list position n is
     * place n+1 and each item's "total" is its prize.
     */
    private void setupTournamentPrizes()
    {
        RecyclerViewAdapter _adapter_prizes = new RecyclerViewAdapter(getActivity(), R.layout.adapter_tournament_prizes)
        {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
            {
                AdapterViewHolder vHolder = (AdapterViewHolder) holder;
                SafeJSONObject item = getItem(position);
                if (item != null)
                {
                    vHolder.getTextView(R.id.txtPrizeValue).setText(getString(R.string.odds_prizes_value, GeneralUtils.formatDouble(item.getDouble("total"))));


                    // Picks the English ordinal suffix for rank position+1: ranks whose tens digit
                    // is 1 (11–19, 111–119…) map to -1 and so to "th"; otherwise the last digit of
                    // position chooses. Example: position 0 → rank 1, 1%100/10=0, 0%10=0 → "st";
                    // position 10 → rank 11, 11%100/10=1 → "th"; position 21 → rank 22, 21%10=1 →
                    // "nd".
                    switch ((position + 1) % 100 / 10 == 1 ? -1 : position % 10)
                    {
                        case 0:
                            // The suffix is drawn as small superscript HTML and followed by a tab
                            // before the prize value.
                            String free_m = (position + 1 + "<sup><small>st</small></sup>\t");
                            vHolder.getTextView(R.id.txtPrizeNumber).setText(Html.fromHtml(free_m));
                            break;
                        case 1:
                            free_m = (position + 1 + "<sup><small>nd</small></sup>\t");
                            vHolder.getTextView(R.id.txtPrizeNumber).setText(Html.fromHtml(free_m));
                            break;
                        case 2:
                            free_m = (position + 1 + "<sup><small>rd</small></sup>\t");
                            vHolder.getTextView(R.id.txtPrizeNumber).setText(Html.fromHtml(free_m));
                            break;
                        default:
                            free_m = (position + 1 + "<sup><small>th</small></sup>\t");
                            vHolder.getTextView(R.id.txtPrizeNumber).setText(Html.fromHtml(free_m));
                            break;
                    }
                }

            }
        };

        SafeJSONArray offersArray = new SafeJSONArray(getIntent().getStringExtra("pay_outs"));
        _adapter_prizes.setItemsData(offersArray);
        _adapter_prizes.setOnClickListener(this);

        DividerItemDecoration itemDecor = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        getRecyclerView(R.id.recyclerView_results).addItemDecoration(itemDecor);
        getRecyclerView(R.id.recyclerView_results).setAdapter(_adapter_prizes);
    }

    /**
     * Builds the results list; a row's rank is its position in the users array plus one, so the
     * array's order is the ranking.
     */
    private void setupRecyclerViewResults()
    {
        _adapter_users = new RecyclerViewAdapter(getActivity(), R.layout.adapter_my_jaldera_result_child)
        {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
            {
                AdapterViewHolder vHolder = (AdapterViewHolder) holder;
                SafeJSONObject item = _adapter_users.getItem(position);

                // Rows without a "user" object still show a rank and points but an empty name and
                // the placeholder image.
                SafeJSONObject user = item.getJSONObject("user");
                String imgUrl = null;
                vHolder.getTextView(R.id.txtRank).setText("" + (position + 1));
                // The background is reset on every bind because rows are recycled; without this a
                // row reused after the current user's row would keep the highlight.
                vHolder.getRelativeLayout(R.id.layout_my_jaldera_result_child).setBackgroundColor(ContextCompat.getColor(ctx, R.color.app_theme_color));

                if (user != null)
                {
                    imgUrl = user.getString("image");
                    vHolder.getTextView(R.id.txtPlayer).setText(user.getString("name"));
                    // The current user's row gets the action-bar colour and "You" in place of the
                    // name.
                    if (user.getString("id").equalsIgnoreCase(userId))
                    {
                        vHolder.getRelativeLayout(R.id.layout_my_jaldera_result_child).setBackgroundColor(ContextCompat.getColor(ctx, R.color.color_action_bar));
                        vHolder.getTextView(R.id.txtPlayer).setText("You");
                    }
                } else
                {
                    vHolder.getTextView(R.id.txtPlayer).setText("");
                }

                if (current_rank == 0)
                {
                    vHolder.getTextView(R.id.txtPoints).setText("-");
                } else
                {

                    // Each row shows that row's own userBet "ob_gain", formatted, once the viewer
                    // has a nonzero rank.
                    vHolder.getTextView(R.id.txtPoints).setText("OB$ " + GeneralUtils.formatDouble(item.getJSONObject("userBet").getDouble("ob_gain")));
                }
                vHolder.getTextView(R.id.txtPoints).setTextColor(ContextCompat.getColor(ctx, R.color.color_green));

                // A null or blank image URL falls back to the placeholder drawable; either way the
                // image is cropped to a circle.
                Glide.with(ActivityPrizesTournaments.this)
                        .load(imgUrl == null || imgUrl.trim().length() == 0 ? R.drawable.placeholder : imgUrl)
                        .apply(new RequestOptions().circleCrop())
                        .into(vHolder.getImageView(R.id.imgProfile));

                vHolder.itemView.setOnClickListener(mListener);
            }
        };

        // The "users" extra fills the rows before any server call, and this field keeps them so a
        // later status response can replace them.
        usersArray = new SafeJSONArray(getIntent().getStringExtra("users"));
        _adapter_users.setItemsData(usersArray);
        _adapter_users.setOnClickListener(this);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        getRecyclerView(R.id.recyclerView_results).setLayoutManager(linearLayoutManager);

        DividerItemDecoration itemDecor = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        getRecyclerView(R.id.recyclerView_results).addItemDecoration(itemDecor);
        getRecyclerView(R.id.recyclerView_results).setAdapter(_adapter_users);
    }


    /**
     * Posts the stored email and password with the tournament and bet ids from the intent, then
     * replaces the results rows and header from the "tournament" object in the response.
     */
    private void getFinishedStatusData()
    {
        Request request = new Request(getActivity(), APIs.URL_TOURNAMENT_STATUS_);
        request.setParams("email", AppPreferences.getUserEmail(getActivity()));
        request.setParams("password", AppPreferences.getUserPassword(getActivity()));
        request.setParams("tournament_id", getIntent().getStringExtra("tournament_id"));
        request.setParams("bet_id", getIntent().getStringExtra("bet_id"));

        request.executeString(new AsyncTaskCallBack()
        {
            @Override
            public void onRequestComplete(String responseData, Dialog dialog)
            {
                // The request's dialog is dismissed in both the success and error callbacks.
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                SafeJSONObject responseObj = new SafeJSONObject(responseData);
                SafeJSONObject _item = responseObj.getJSONObject("tournament");
                SafeJSONObject myBet = _item.getJSONObject("my_bet");
                // The rank from the response replaces the intent value, so rows bound after this
                // point switch between "-" and the gain display.
                current_rank = myBet.getInt("current_rank");
                usersArray = _item.getJSONArray("users");
                double obGain = 0;
                if (usersArray.length() > 0)
                {
                    // Users are ordered by "start_time" using plain string comparison, and that
                    // order becomes the displayed rank.
                    usersArray.sortArray(new Comparator<SafeJSONObject>()
                    {
                        @Override
                        public int compare(SafeJSONObject o1, SafeJSONObject o2)
                        {
                            return (o1.getString("start_time")).compareTo(o2.getString("start_time"));
                        }
                    });

                    // The prize pool shown in the sub-header is the sum of every user's ob_gain;
                    // for gains of 10 and 5.5 it shows the formatted 15.5. With no users it stays
                    // 0.
                    for (int i = 0; i < usersArray.length(); i++)
                    {
                        obGain += usersArray.getJSONObject(i).getJSONObject("userBet").getDouble("ob_gain");
                        Log.e("obGain", "obGain = " + obGain);
                    }
                    Log.e("obGain", "obGain = " + obGain);
                    _adapter_users.setItemsData(usersArray);
                    _adapter_users.notifyDataSetChanged();
                }

                // The header is rewritten even when the users array is empty; only the rows are
                // left unchanged then.
                getTextView(R.id.tv_header).setText(getString(R.string.tournament_id, _item.getString("id")));
                getTextView(R.id.tv_sub_header).setText(getString(R.string.total_prize_pool, GeneralUtils.formatDouble(obGain)));


            }

            @Override
            public void onRequestError(int errorType, String errorData, Dialog dialog)
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
        });

    }
}
