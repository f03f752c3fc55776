/*
 * Shows the user's payment history as a list. On setup it labels the column headers and posts the
 * stored email and password to the history endpoint. When the response arrives, its "payments"
 * array becomes the adapter's data. Each row shows the payment amount (red when negative, green
 * otherwise), the tournament name and id or "Shop", a gain value and a reformatted date. Tapping a
 * row that has a tournament opens ActivityMyJalderaFinished with a "fragment" extra of "history"
 * for finished tournaments and "active" for the rest. setDate and daysFromate turn a GMT timestamp
 * into a two-digit countdown text.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miratra.activities.TransitionActivity;
import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.DateUtility;
import com.miratra.utils.DividerItemDecoration;
import com.miratra.utils.GeneralUtils;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ActivityHistory extends TransitionActivity implements View.OnClickListener   {
    /**
     * Assigned in setupRecyclerView and read both by the row click handler and by the history
     * response callback, so it must exist before either of them fires.
     */
    RecyclerViewAdapter _adapter;

    @Override
    protected void setContents() {
    }

    @Override
    protected void setVariables() {

        // Reuses the shared header and column title views of the layout, giving them
        // history-specific captions.
        TextView tv_header=getTextView(R.id.tv_header);
        tv_header.setText(getString(R.string.account_transaction));
        TextView match = getTextView(R.id.txtMatch);
        match.setText(getString(R.string.source));
        TextView results = getTextView(R.id.txtResults);
        results.setText(getString(R.string.transaction));
        TextView gained = getTextView(R.id.txtGained);
        gained.setText(getString(R.string.account));
        // getList only starts an asynchronous request; setupRecyclerView runs right after it on
        // the same thread, so _adapter is set before the response callback stores the payments in
        // it.
        getList();
        setupRecyclerView();
    }

    @Override
    protected void setActions() {
        // Only the back button is wired here; row taps reach onClick through the adapter, which
        // gets this activity as its listener in setupRecyclerView.
        findViewById(R.id.img_back).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.layoutOverview:
                // The tapped row's tag must carry its AdapterViewHolder; the holder's current
                // adapter position selects the matching payment object.
                AdapterViewHolder holder = (AdapterViewHolder) v.getTag();
                SafeJSONObject jSon = _adapter.getItem(holder.getAdapterPosition());
                Log.e("jSon","jSon = "+jSon);
                SafeJSONObject object = jSon.getJSONObject("tournament");
                // Payments without a tournament (the rows labelled "Shop") open nothing when
                // tapped.
                if(object != null) {
                    String tourId = object.getString("id");
                    // The "status" extra always carries the literal text "status", not the
                    // tournament's status; only the "fragment" extra varies with it.
                    String status = "status";
                    // Stays empty when the tournament has no "my_bet" object or that object is
                    // null, so the next screen always receives a non-null bet_id.
                    String betId = "";
                    Intent intent = new Intent(ActivityHistory.this, ActivityMyJalderaFinished.class);
                    if (object.has("my_bet")) {
                        SafeJSONObject jsonOBj = object.getJSONObject("my_bet");
                        if (jsonOBj != null) {
                            betId = jsonOBj.getString("id");
                        }
                    }
                    // Case-insensitive match, so "FINISH" or "finish" opens the history fragment,
                    // while any other status, such as a running one, opens the active fragment.
                    if(object.getString("status").equalsIgnoreCase("FINISH")) {
                        startActivity(intent.
                                putExtra("tournament_id", tourId)
                                .putExtra("bet_id", betId)
                                .putExtra("status", status)
                                .putExtra("fragment","history")
                        );
                    }else {
                        startActivity(intent.
                                putExtra("tournament_id", tourId)
                                .putExtra("bet_id", betId)
                                .putExtra("status", status)
                                .putExtra("fragment","active")
                        );
                    }
                }
                break;
        }
    }

    private void setupRecyclerView()
    {
        // Row binding is defined inline so it can read this activity's resources and colors; each
        // row is built from one payment JSON object.
        _adapter =new RecyclerViewAdapter(this,R.layout.adapter_history) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder operatorHolder, int i) {


                AdapterViewHolder holder = (AdapterViewHolder) operatorHolder;
                SafeJSONObject jsonObject = getItem(i);

                // The sign alone picks the color: -5.0 is shown red, while 0.0 and 12.5 are shown
                // green; the text is formatted the same way in both branches.
                double _double = jsonObject.getDouble("payment");

                holder.itemView.findViewById(R.id.view).setVisibility(View.VISIBLE);
                if (_double < 0) {
                    holder.getTextView(R.id.textview_enrollValue).setText(GeneralUtils.formatDouble(_double));
                    holder.getTextView(R.id.textview_enrollValue).setTextColor(ContextCompat.getColor(ctx, R.color.color_red));
                } else {
                    holder.getTextView(R.id.textview_enrollValue).setText(GeneralUtils.formatDouble(_double));
                    holder.getTextView(R.id.textview_enrollValue).setTextColor(ContextCompat.getColor(ctx, R.color.color_green));
                }

                SafeJSONObject tournamentObj = jsonObject.getJSONObject("tournament");

                if (tournamentObj != null) {
                    // Visibility is restored here because a recycled row may have been hidden by
                    // the "Shop" branch below.
                    holder.getTextView(R.id.textview_id_no).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.textview_name).setText(tournamentObj.getString("name_en"));

                    SafeJSONObject betObj = tournamentObj.getJSONObject("my_bet");
                    // Falls back to 0 when there is no bet object or its private_id is null, which
                    // leads to the plain tournament id below.
                    int privateId = betObj != null && !betObj.isNull("private_id") ? betObj.getInt("private_id") : 0;

                    // With tournament id "12" and private_id 7 the row shows the id text built
                    // from "12-7"; with no private id it shows it built from "12" alone.
                    if (privateId > 0) {
                        String str = tournamentObj.getString("id") + "-" + privateId;
                        holder.getTextView(R.id.textview_id_no).setText(ActivityHistory.this.getActivity().getString(R.string.oddsbattles_id_no, str));
                    } else {
                        holder.getTextView(R.id.textview_id_no).setText(ActivityHistory.this.getActivity().getString(R.string.oddsbattles_id_no, tournamentObj.getString("id")));
                    }
                } else {
                    // Text is cleared and the view hidden so a recycled row does not keep a
                    // previous tournament's id.
                    holder.getTextView(R.id.textview_id_no).setText("");
                    holder.getTextView(R.id.textview_id_no).setVisibility(View.GONE);
                    holder.getTextView(R.id.textview_name).setText("Shop");
                }

                holder.getTextView(R.id.textview_price).setText(GeneralUtils.formatDouble(jsonObject.getDouble("ob_gain")));

                // Rewrites created_at from the server's "yyyy-MM-dd HH:mm:ss" form into
                // DateUtility.DATE_TIME_PATTERN for display.
                String date = DateUtility.getDateString(jsonObject.getString("created_at"), "yyyy-MM-dd HH:mm:ss",DateUtility.DATE_TIME_PATTERN);

                holder.getTextView(R.id.textview_date).setText(date);
                holder.getTextView(R.id.textview_date).setTextSize(TypedValue.COMPLEX_UNIT_PX, ActivityHistory.this.getResources().getDimension(R.dimen.small_size));

                // mListener is the adapter's own click listener; onClick above reads the holder
                // from the tapped view's tag.
                operatorHolder.itemView.setOnClickListener(mListener);
            }
        };
        // The list starts empty and is filled only when the history response arrives.
        _adapter.setItemsData(null);
        _adapter.setOnClickListener(this);
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        getRecyclerView(R.id.recyclerView).setLayoutManager(layoutManager);
        getRecyclerView(R.id.recyclerView).addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        getRecyclerView(R.id.recyclerView).setAdapter(_adapter);

    }
    private void getList()
    {
        // Credentials come from AppPreferences, so the request depends on a user stored there by
        // an earlier login.
        Request request = new Request(this, APIs.URL_HISTORY);
        request.setParams("email", AppPreferences.getUserEmail(this));
        request.setParams("password", AppPreferences.getUserPassword(this));
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog dialog) {

                if (dialog != null) {
                    dialog.dismiss();
                }

                // Expects a JSON object whose "payments" array holds one object per row.
                SafeJSONObject jsonObject = new SafeJSONObject(result);
                SafeJSONArray jsonArray = jsonObject.getJSONArray("payments");
                // Replaces the whole data set, then notifies the adapter so every row is rebound.
                _adapter.setItemsData(jsonArray);
                _adapter.notifyDataSetChanged();

                Log.e("HistoryResponse ","HistoryResponse = "+result);
            }

            @Override
            public void onRequestError(int statusCode, String errorMsg, Dialog dialog) {
                // On failure only the dialog is closed; the list keeps whatever it held, which is
                // empty on first load.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    // Builds a countdown like "01y 02m 03d 04h 05min" until the given GMT time,
    // or "Match Started" once that time has been reached.
    public String setDate(String itemDate) {
        String result = "";
        // Input is read as GMT, so the comparison with the current instant does not depend on the
        // device time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat finalFormate = new SimpleDateFormat("dd MMM HH:mm");
        TimeUnit timeUnit = TimeUnit.SECONDS;
        SafeJSONArray jsonArr = new SafeJSONArray();
        try {
            Date currentDate = new Date(System.currentTimeMillis());
            Date eventDate = format.parse(itemDate);
            // Any event time already in the past yields "Match Started"; the unit values computed
            // in this branch do not reach the result.
            if (currentDate.compareTo(eventDate) > 0) {
                // in milliseconds
                long diff = currentDate.getTime() - eventDate.getTime();

                long diffSeconds = timeUnit.convert(diff, TimeUnit.MILLISECONDS);
                long days = diffSeconds / (60 * 60 * 24);
                long hours = diffSeconds - (days * 24) * 60 * 60;
                long mins = (hours - (hours / 3600) * 60 * 60) / 60;
                long seconds = diffSeconds % 60;

                result = "Match Started";
            } else if (currentDate.compareTo(eventDate) < 0) {
                // in milliseconds
                long diff = eventDate.getTime() - currentDate.getTime();
                long months;
                long diffSeconds = timeUnit.convert(diff, TimeUnit.MILLISECONDS);

                // Worked example: 90061 seconds left gives days 1, hours 3661 (the seconds left
                // after whole days), hours1 1 and mins (3661-3600)/60 = 1, so the text is "01d 01h
                // 01min ".
                long days = diffSeconds / (60 * 60 * 24);
                long hours = diffSeconds - (days * 24) * 60 * 60;
                long hours1 = hours / (60 * 60);
                long mins = (hours - hours1 * 60 * 60) / 60;
                long seconds = diffSeconds % 60;
                String months_result = "";
                String years_result = "";
                long years = 0;
                if (days > 0) {
                    Log.e("days", "days = " + days);
                    // Years and months use 360- and 30-day approximations: 400 days becomes 1 year
                    // and 40 days, and then 1 month and 10 days.
                    if (days >= 360) {
                        years = days / 360;
                        days = days % 360;
                    }
                    if (days >= 30) {
                        Log.e("days", "days = " + days);
                        months = days / 30;
                        Log.e("month", "month = " + months);
                        days = days % 30;
                    } else {
                        months = 0;
                    }
                } else {
                    months = 0;
                }

                // Units are appended largest first and zero units are skipped, so 2 hours and 5
                // minutes reads "02h 05min " with a trailing space.
                if (years > 0) {
                    years_result = daysFromate((int) years) + "y ";
                    result += years_result;
                }

                if (months > 0) {
                    Log.e("month", "month = " + months);
                    months_result = daysFromate((int) months) + "m ";
                    result = result + months_result;
                }
                String days_result = "";
                if (days > 0) {
                    days_result = daysFromate((int) days) + "d ";
                    result = result + days_result;
                }

                String hour_result = "";
                if (hours1 > 0) {
                    hour_result = daysFromate((int) hours1) + "h ";
                    result = result + hour_result;
                }
                String min_result = "";
                if (mins > 0) {
                    min_result = daysFromate((int) mins) + "min ";
                    result = result + min_result;
                }

                Log.e("dates", "dates = " + result);


                // Less than one minute remaining leaves every unit at zero, which is shown as
                // "Match Started" instead of an empty countdown.
                if (years == 0 && months == 0 && days == 0 && hours1 == 0 && mins == 0) {
                    result = "Match Started";
                }

            } else if (currentDate.compareTo(eventDate) == 0) {
                result = "Match Started";
            } else {
                System.out.println("How to get here?");
            }
        } catch (ParseException e) {
            // An unparseable date leaves result unchanged, so the method returns an empty string.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Left-pads single-digit values to two characters: 5 gives "05", while 12 stays "12" and 123
     * stays "123".
     */
    public String daysFromate(int days) {
        String result = "";
        String _d = String.valueOf(days);
        if (_d.length() < 2) {
            result = "0" + _d;
        } else {
            result = _d;
        }
        return result;
    }

    @Override
    protected  int getActivityLayoutRes()
    {
        // Supplies the layout that the base activity inflates before calling the setup hooks.
        return R.layout.history_layout;
    }
}
