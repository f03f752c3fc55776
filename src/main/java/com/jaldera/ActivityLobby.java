/*
 * Shows the lobby for one tournament, fetched from the tournament-detail service using the
 * tournament id and optional season and private ids from the launching intent. setVariables builds
 * the match list and then calls getDetail. The response callback fills the header fields and
 * stores tournamentJson, register_users and initialStake, and it loads the upcoming matches into
 * _adapterMatches. Later clicks read that stored state to check the user's balance against the
 * buy-in, confirm registration, and forward the data as intent extras to the bets or prizes
 * screens. Until the response arrives, that state is null and the click paths fall back
 * accordingly.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miratra.adapters.AdapterViewHolder;
import com.miratra.adapters.RecyclerViewAdapter;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.Const;
import com.miratra.utils.DateUtility;
import com.miratra.utils.DividerItemDecoration;
import com.miratra.utils.GeneralUtils;
import com.miratra.utils.Logger;
import com.miratra.utils.UIUtils;
import com.jaldera.app.R;
import com.jaldera.season_bets.ActivitySeasonBetsRounds;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

import java.util.Date;
import java.util.TimeZone;

/**
 * Lobby screen; the fields are set by the detail response and read by the click handlers and the
 * intent builders.
 */
public class ActivityLobby extends ActivityTopBarProfile implements View.OnClickListener {
    FrameLayout layoutStatus;
    /**
     * Null until getDetail succeeds, and it stays null if the request fails or the response has no
     * "tournament" object.
     */
    private SafeJSONObject tournamentJson;
    private SafeJSONArray register_users;
    private RecyclerViewAdapter _adapterMatches;
    /**
     * Taken from the tournament's "initial_points" string and passed unchanged to both follow-up
     * screens.
     */
    String initialStake;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls, which supply every id and
        // flag used here, see the new extras.
        setIntent(intent);
        setContents();
    }

    @Override
    protected void setContents() {

    }

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_lobby;
    }

    @Override
    protected void setVariables() {
        // tempFormatter is accessed through the class, so this switches a shared formatter to GMT
        // for every user of it, not only for this screen.
        DateUtility.tempFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        setupRecyclerView();
        getDetail();
    }

    @Override
    protected void setActions() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.layout_register_player).setOnClickListener(this);
        findViewById(R.id.layout_payout).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.btn_register:
                SafeJSONObject userData = new SafeJSONObject(AppPreferences.getUserData(this));
                if (tournamentJson != null) {
                    // The user needs the buy-in plus 10% on top; for example, with buy_in_points
                    // 100 the threshold is 110, so an ob_price of 109.5 shows the alert and 110
                    // passes.
                    if (userData.getDouble("ob_price") < tournamentJson.getDouble("buy_in_points") + tournamentJson.getDouble("buy_in_points") * 0.1) {
                        UIUtils.showAlertWithOkButton(this, getString(R.string.not_enough_current_obs), null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        // Season entries skip the confirmation dialog and go straight to placing
                        // bets.
                        if (getIntent().hasExtra("season_id")) {
                            showPlaceYourBetsScreen();
                        } else {
                            String tournamentName = tournamentJson.getString("name_en");
                            // buy-in plus a 10% rake
                            String buyInPointsValue = getString(R.string.odds_value, GeneralUtils.formatDouble(tournamentJson.getDouble("buy_in_points")) + " + " + GeneralUtils.formatDouble(tournamentJson.getDouble("buy_in_points") * 0.1));
                            int type = tournamentJson.getInt("type");
                            String alertMessage;
                            // Type 1 uses the tournament wording and any other type uses the
                            // sit-and-go wording; showPlaceYourBetsScreen makes the same split for
                            // its return class.
                            if (type == 1) {
                                alertMessage = getString(R.string.you_are_about_to_register_tournament, tournamentName, buyInPointsValue);
                            } else {
                                alertMessage = getString(R.string.you_are_about_to_register_sit, tournamentName, buyInPointsValue);
                            }
                            String title = getString(R.string.register);
                            String positiveButtonText = getString(R.string.ok);
                            String negativeButtonText = getString(R.string.cancel);
                            UIUtils.showAlertWithTwoButton(this, alertMessage, title, positiveButtonText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showPlaceYourBetsScreen();
                                }
                            }, negativeButtonText, null, false);
                        }
                    }
                } else {
                    // When the detail request has failed or has not finished yet, there is no
                    // buy-in data to check, so registration proceeds without the balance check or
                    // the dialog.
                    showPlaceYourBetsScreen();
                }
                break;
            case R.id.layout_register_player:
                showTournamMentPrizesPlayers(1);
                break;
            case R.id.layout_payout:
                showTournamMentPrizesPlayers(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setupTopBarLayout() {
        super.setupTopBarLayout();
        getTextView(R.id.tv_header).setText(getString(R.string.lobby));
        findViewById(R.id.tv_sub_header).setVisibility(View.GONE);

    }

    /**
     * Opens the prizes/players screen on the given tab; the lobby's callers pass 1 for registered
     * players and 0 for payouts.
     */
    private void showTournamMentPrizesPlayers(int tabPostion) {
        // Sends "[]" instead of omitting the extra, so the receiving screen always gets a JSON
        // array string.
        String registerUsers = register_users == null ? "[]" : register_users.toString();
        Intent intent = new Intent(this, ActivityTournamentPrizes.class);
        intent.putExtra("register_users", registerUsers);
        if (getIntent().hasExtra("me_enrolled")) {
            intent.putExtra("me_enrolled", getIntent().getIntExtra("me_enrolled", 0));
        }
        intent.putExtra(ActivityTournamentPrizes.INTENT_EXTRA_TAB_POSITION, tabPostion);
        if (tournamentJson != null) {
            intent.putExtra("tournamentJson", tournamentJson.toString());
        }
        // Forwards only the filtered upcoming matches currently in the adapter, not the full list
        // from the response.
        if (_adapterMatches != null && _adapterMatches.getallItems() != null) {
            intent.putExtra("matches", _adapterMatches.getallItems().toString());
        }
        intent.putExtra("initialStake", initialStake);
        intent.putExtra("tournament_id", getIntent().getStringExtra("tournament_id"));
        startActivity(intent);
    }

    private void showPlaceYourBetsScreen() {
        Intent intent = new Intent(this, ActivityPlaceYourBets.class);
        // A missing tournamentJson falls to the sit-and-go class, the same as any type other than
        // 1.
        if (tournamentJson != null && tournamentJson.getInt("type") == 1) {
            intent.putExtra("fromActivityClass", ActivityTournaments.class);
        } else {
            intent.putExtra("fromActivityClass", ActivitySitAndGo.class);

        }
        if (_adapterMatches != null && _adapterMatches.getallItems() != null) {
            intent.putExtra("matches", _adapterMatches.getallItems().toString());
        }
        if (tournamentJson != null) {
            intent.putExtra("tournament_name", tournamentJson.getString("name_en"));
        }
        intent.putExtra("initialStake", initialStake);
        intent.putExtra("tournament_id", getIntent().getStringExtra("tournament_id"));
        if (getIntent().hasExtra("private_id")) {
            intent.putExtra("private_id", getIntent().getStringExtra("private_id"));

        }
        if (getIntent().hasExtra("season_id")) {
            intent.putExtra("season_id", getIntent().getStringExtra("season_id"));
            if (getIntent().hasExtra("enroll_id")) {
                intent.putExtra("enroll_id", getIntent().getStringExtra("enroll_id"));

            }
            // Putting the same key again replaces the value set above, so a season entry always
            // returns to the season rounds screen, whatever the tournament type.
            intent.putExtra("fromActivityClass", ActivitySeasonBetsRounds.class);
        }
        if (getIntent().hasExtra("maximum_participants")) {
            // Read as an int with default 0, so the sender must have stored it as an int extra.
            intent.putExtra("maximum_participants", getIntent().getIntExtra("maximum_participants", 0));
        }
        startActivity(intent);

    }

    private void setupRecyclerView() {
        // The guard lets the adapter, layout manager and divider be created only once, so repeated
        // calls do not stack extra decorations.
        if (_adapterMatches == null) {
            _adapterMatches = new RecyclerViewAdapter(getActivity(), R.layout.adapter_lobby) {
                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    AdapterViewHolder itemHolder = (AdapterViewHolder) holder;

                    SafeJSONObject jSon = getItem(position);
                    Log.e("jSon", "jSon = " + jSon);
                    // Rows without an "odds" object still show the team names and date, but the
                    // type label is cleared below.
                    SafeJSONObject oddsJson = jSon.getJSONObject("odds");
                    String local_team_name = jSon.getString("local_team_name").trim();
                    String visitor_team_name = jSon.getString("visitor_team_name").trim();
                    itemHolder.getTextView(R.id.textview_name).setText(local_team_name + " vs " + visitor_team_name);
                    String created = jSon.getString("start_time");
                    Logger.debug("created = " + created);
                    // Reparses the server's "yyyy-MM-dd HH:mm" start time into the app's display
                    // pattern.
                    created = DateUtility.getDateString(created, "yyyy-MM-dd HH:mm", DateUtility.DATE_TIME_PATTERN);
                    itemHolder.getTextView(R.id.textview_date).setText(created);
                    // INVISIBLE rather than GONE keeps the draw column's space, so the home and
                    // away odds stay aligned with rows that do show a draw price.
                    if (oddsJson != null && oddsJson.getDouble("draw_win") == 0) {
                        itemHolder.getTextView(R.id.textview_status).setVisibility(View.INVISIBLE);

                    } else {
                        itemHolder.getTextView(R.id.textview_status).setVisibility(View.VISIBLE);

                    }
                    if (oddsJson != null) {
                        itemHolder.getTextView(R.id.textview_ranking).setText(GeneralUtils.formatDouble(oddsJson.getDouble("home_win")));
                        itemHolder.getTextView(R.id.textview_status).setText(GeneralUtils.formatDouble(oddsJson.getDouble("draw_win")));
                        itemHolder.getTextView(R.id.textview_points).setText(GeneralUtils.formatDouble(oddsJson.getDouble("away_win")));
                        String type = oddsJson.getString("type");
                        String name = oddsJson.getString("name");
                        // The name is appended when it parses to a non-zero number, or when it is
                        // literally "0" or "+0", because those parse to 0 and would otherwise be
                        // dropped. For example, type "X" with name "-1.5" becomes "X (-1.5)",
                        // while a name that is non-numeric and not "0"/"+0" leaves just "X".
                        if (oddsJson.getDouble("name") != 0 || name.equalsIgnoreCase("0") || name.equalsIgnoreCase("+0")) {
                            type = type + " (" + name + ")";
                        }
                        itemHolder.getTextView(R.id.textview_type_name).setText(type);
                    } else {
                        itemHolder.getTextView(R.id.textview_type_name).setText("");
                    }
                    // Each bound row shares the adapter's mListener for clicks.
                    itemHolder.itemView.setOnClickListener(mListener);
                }

            };

            // Starts the list empty; real rows arrive only from the getDetail callback.
            _adapterMatches.setItemsData(null);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            getRecyclerView(R.id.recyclerView).setLayoutManager(mLayoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL);
            getRecyclerView(R.id.recyclerView).addItemDecoration(dividerItemDecoration);
            getRecyclerView(R.id.recyclerView).setAdapter(_adapterMatches);
        }
    }

    /**
     * Posts the user's stored credentials with the tournament id; season_id and private_id are
     * sent only when the launching intent carries them. The progress dialog cannot be cancelled,
     * so the user waits for either the success or the error callback.
     */
    private void getDetail() {
        Request request = new Request(this, APIs.URL_TOURNAMENT_DETAIL);
        request.progressCancelAble(false);
        request.setParams("email", AppPreferences.getUserEmail(this));
        request.setParams("password", AppPreferences.getUserPassword(this));
        request.setParams("tournament_id", getIntent().getStringExtra("tournament_id"));
        if (getIntent().hasExtra("season_id")) {
            request.setParams("season_id", getIntent().getStringExtra("season_id"));
        }
        if (getIntent().hasExtra("private_id")) {
            request.setParams("private_id", getIntent().getStringExtra("private_id"));
        }
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String data, Dialog pDialog) {
                // Both callbacks dismiss the dialog themselves, because it is handed to them
                // rather than closed by the request.
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                SafeJSONObject jsonObject = new SafeJSONObject(data);
                tournamentJson = jsonObject.getJSONObject("tournament");
                if (tournamentJson != null) {
                    // Only the "tournament" object is used from the response; other top-level keys
                    // are ignored.
                    boolean sports = Const.sportsWithDrawOption().contains(tournamentJson.getString("sports"));
                    initialStake = tournamentJson.getString("initial_points");
                    getTextView(R.id.textview_league).setText(tournamentJson.getString("name_en"));
                    getTextView(R.id.textview_id_no).setText("ID NO " + tournamentJson.getString("id"));
                    // Same buy-in string as in the register dialog; for example, buy_in_points 100
                    // gives "100 + 10" as formatted by formatDouble.
                    String buyInPointsValue = GeneralUtils.formatDouble(tournamentJson.getDouble("buy_in_points")) + " + " + GeneralUtils.formatDouble(tournamentJson.getDouble("buy_in_points") * 0.1);

                    getTextView(R.id.textview_buy_in).setText(getString(R.string.odds_value, buyInPointsValue).toUpperCase());
                    // Kept in a field so the players screen can receive it later; a null array
                    // leaves the registered count untouched.
                    register_users = tournamentJson.getJSONArray("register_users");
                    if (register_users != null) {
                        getTextView(R.id.textview_registered).setText(String.valueOf(register_users.length()));

                    }
                    if (tournamentJson.has("pay_outs")) {
                        SafeJSONArray pay_outs = tournamentJson.getJSONArray("pay_outs");
                        if (pay_outs != null) {
                            // The payout text shows only the number of pay-out entries, not their
                            // amounts.
                            getTextView(R.id.textview_payout_structure).setText(getString(R.string.payout_structure, pay_outs.length()));

                        }
                    }

                    // only list matches that have not started yet
                    SafeJSONArray matches = tournamentJson.getJSONArray("matches");
                    SafeJSONArray validMatch = new SafeJSONArray();
                    // The null check sits in the loop condition, so a missing "matches" array
                    // yields an empty list instead of a crash.
                    for (int j = 0; matches != null && j < matches.length(); j++) {
                        SafeJSONObject matchObj = matches.getJSONObject(j);

                        // Keeps a match only when its minute difference from the current time is
                        // zero or more.
                        if (DateUtility.minutesDiffNew(matchObj.getString("start_time"), new Date()) >= 0) {
                            validMatch.addJSONObject(matchObj);
                            Logger.debug("minutesDiffNew - " + matchObj);
                        }
                    }
                    // Replaces the adapter's data with the filtered list; notifyDataSetChanged is
                    // needed for the RecyclerView to redraw it.
                    _adapterMatches.setItemsData(validMatch);
                    _adapterMatches.notifyDataSetChanged();

                }
            }

            @Override
            public void onRequestError(int statusCode, String data, Dialog pDialog) {
                // Failure only closes the dialog, so the screen keeps an empty list and a null
                // tournamentJson.
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set by callers that open the lobby from a notification, where there may be no app screen
        // beneath it.
        Boolean is_fromNotification = getIntent().getBooleanExtra("press_back_to_home_after_notification_clicked", false);
        if (is_fromNotification) {
            // Finishes this activity and those below it in the task, then starts MainActivity in a
            // new, cleared task, so back leads to the home screen instead of exiting.
            ActivityCompat.finishAffinity(this);
            Intent in = new Intent(getActivity(), MainActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        } else {
            super.onBackPressed();
        }

    }

}
