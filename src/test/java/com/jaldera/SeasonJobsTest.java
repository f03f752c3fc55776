/*
 * Robolectric tests of the season screens: enrolling in free and paid seasons, sharing a season
 * and opening its link, betting on a round through the lobby, leaderboards, and the history of
 * public and private seasons. Each test signs in through AppRunner and drives the real activities
 * with clicks and dialog presses from ScreenSteps. It waits with AppRunner.idle for the
 * asynchronous server answers, then checks both the views and the records that AppRunner.server()
 * keeps. The rounds screen is opened with the intent that enrolledSeasonClicked captures from the
 * seasons screen's ENROLLED tab. Tab switches and list lookups go through the small helpers at the
 * end.
 */
package com.jaldera;

import static com.jaldera.ScreenSteps.account;
import static com.jaldera.ScreenSteps.logged;
import static com.jaldera.ScreenSteps.next;
import static com.jaldera.ScreenSteps.post;
import static com.jaldera.ScreenSteps.press;
import static com.jaldera.ScreenSteps.row;
import static com.jaldera.ScreenSteps.shows;
import static com.jaldera.ScreenSteps.waitRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.jaldera.app.R;
import com.jaldera.season_bets.ActivitySeasonBets;
import com.jaldera.season_bets.ActivitySeasonBetsRounds;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SeasonJobsTest {

    @Test
    public void seasonsListEnrollFreeNotPaidShareAndOpenTheLink() throws Exception {
        // The JSON user that signIn returns is later passed to account(user) to read the server's
        // figures for this player.
        JSONObject user = AppRunner.signIn();
        AppRunner.launch();
        RecyclerView tiles = next(MainActivity.class).findViewById(R.id.recyclerView);
        // The main menu loads its tiles asynchronously, so the test waits for all six before it
        // clicks the third one (index 2), which opens the seasons screen.
        AppRunner.idle(() -> tiles.getChildCount() == 6, 10000);
        tiles.getChildAt(2).performClick();
        Activity seasons = next(ActivitySeasonBets.class);
        RecyclerView list = seasons.findViewById(R.id.recyclerView);
        TabLayout tabs = seasons.findViewById(R.id.sliding_tabs);
        waitRow(list, "Premium Tennis Tour").findViewById(R.id.layout_register).performClick();
        // The ALL list groups its seasons under sport headers that carry a count, so both seasons
        // and both headers must be shown.
        assertTrue(shows(list, "soccer (1)") && shows(list, "tennis (1)") && shows(list, "Free Soccer League"));

        // paid: the store answers unpaid, so no enrolment
        press(AlertDialog.BUTTON_POSITIVE);
        // The first positive press confirms the registration, and only then does the price dialog
        // for the paid season appear.
        assertEquals("You are about to register for the season Premium Tennis Tour for 0.99$.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        // The store answers with response 1, so the purchase fails and no enrolment request
        // follows.
        assertTrue(logged("result setup isFailure:", "Unable to buy item (response: 1)"));
        // All three account figures are unchanged, the last being the 1000-point balance that a
        // fresh sign-in starts with.
        assertArrayEquals(new double[] {0, 0, 1000}, account(user), 0);

        // free: enrolled after the competitors choice, and the list switches to ENROLLED
        row(list, "Free Soccer League").findViewById(R.id.layout_register).performClick();
        // Two presses: one confirms the registration and one answers the competitors choice.
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        // A successful enrolment moves the list to the ENROLLED tab (position 1). The unpaid
        // season must then be gone from the list.
        AppRunner.idle(() -> tabs.getSelectedTabPosition() == 1 && !shows(list, "Premium Tennis Tour"), 10000);
        assertTrue(shows(waitRow(list, "Free Soccer League"), "3 rounds"));
        assertEquals(1, tabs.getSelectedTabPosition());

        // share: a share code and the chooser; the link opens this screen with that season
        int shares = AppRunner.server().shares.size();
        row(list, "Free Soccer League").findViewById(R.id.btn_share).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // The chooser is started only after the server has answered with a share code, so the test
        // polls for it.
        AppRunner.idle(() -> shadowOf(seasons).peekNextStartedActivity() != null, 10000);
        Intent chooser = shadowOf(seasons).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text is carried by the intent wrapped inside the chooser, not by the chooser
        // itself.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        JSONObject share = AppRunner.server().shares.get(shares);
        // Season 1 is the free league, the same one the other tests enrol in with season_id=1.
        assertEquals(1, share.getInt("season_id"));
        assertTrue(text.endsWith("share?code=" + share.getString("share_id")));
        // The text has words before the link, so it is cut from "http". The link is delivered to
        // LoginActivity as a VIEW intent. With the stored login it goes on to MainActivity, which
        // then starts the seasons screen.
        Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.indexOf("http"))))).setup();
        Activity menu = next(MainActivity.class);
        AppRunner.idle(() -> shadowOf(menu).peekNextStartedActivity() != null, 10000);
        Activity opened = next(ActivitySeasonBets.class);
        // The season id travels as a string extra taken from the link.
        assertEquals("1", opened.getIntent().getStringExtra("season_id"));
        assertTrue(waitRow(opened.findViewById(R.id.recyclerView), "Free Soccer League") != null);
    }

    @Test
    public void seasonRoundsBetLeaderboardsAndHistory() throws Exception {
        JSONObject user = AppRunner.signIn();
        // The enrolment is done directly on the server, so the ENROLLED tab lists season 1 without
        // going through the dialogs.
        post("seasons/enroll", "season_id=1");
        // The controller is kept so the test can pause, stop and later restart this screen as the
        // device would.
        ActivityController<ActivitySeasonBetsRounds> screen = Robolectric.buildActivity(ActivitySeasonBetsRounds.class,
                enrolledSeasonClicked()).setup();
        ActivitySeasonBetsRounds rounds = screen.get();

        // a round not yet bet opens its Lobby in season mode; betting there registers a season bet
        waitRow(list(rounds), "League Round 2").performClick();
        // The lobby covers the rounds screen, so the screen is stopped here and later restarted
        // with the intent the bet screen sends back.
        screen.pause().stop();
        Activity lobby = next(ActivityLobby.class);
        AppRunner.idle(() -> ((RecyclerView) lobby.findViewById(R.id.recyclerView)).getChildCount() == 1, 10000);
        lobby.findViewById(R.id.btn_register).performClick();
        Activity bets = next(ActivityPlaceYourBets.class);
        RecyclerView matches = bets.findViewById(R.id.recyclerView);
        AppRunner.idle(() -> matches.getChildCount() == 1, 10000);
        SeekBar stake = matches.getChildAt(0).findViewById(R.id.seek_bar);
        // The start and stop tracking calls wrap setProgress so the app handles it as a drag.
        // Setting the progress to its maximum stakes the whole 1000.
        shadowOf(stake).getOnSeekBarChangeListener().onStartTrackingTouch(stake);
        stake.setProgress(stake.getMax());
        shadowOf(stake).getOnSeekBarChangeListener().onStopTrackingTouch(stake);
        bets.findViewById(R.id.btn_place_bets).performClick();
        AppRunner.idle(bets::isFinishing, 10000);
        // Other players' bets may already be on the server, so only this user's bet is picked out.
        JSONObject bet = AppRunner.server().bets.stream().filter(b -> b.optInt("user_id") == user.optInt("id")).findFirst().get();
        // The expected bet is tournament 402 (round 2), season 1, and a stake of 1000 on its
        // single match.
        assertEquals("402 1 1000", bet.getInt("tournament_id") + " " + bet.getInt("season_id") + " " + bet.getJSONArray("stakes").getJSONObject(0).getInt("bet"));

        // back on the rounds (the bet screen cleared the top): the round shows as bet and opens its result
        screen.newIntent(shadowOf(bets).getNextStartedActivity()).restart().start().resume();
        // The green dot only appears once the rounds have been reloaded after the resume, so the
        // test waits for it.
        assertTrue(AppRunner.idle(() -> betShown(row(list(rounds), "League Round 2")), 10000));
        assertFalse(betShown(row(list(rounds), "League Round 3")));
        row(list(rounds), "League Round 2").performClick();
        // A round that has already been bet opens its result screen rather than the lobby.
        assertEquals("402", next(ActivityMyJalderaFinished.class).getIntent().getStringExtra("tournament_id"));

        // leaderboard: all time, then each round's top player
        tab(rounds, R.id.btn_leaderboard);
        assertTrue(shows(waitRow(list(rounds), "Alice"), "1760.00") && shows(waitRow(list(rounds), "Bob"), "2"));
        rounds.findViewById(R.id.btn_eachround).performClick();
        // In the each-round view, this player tops round 2 with the bet just placed, and round 3
        // has no bet.
        assertTrue(shows(waitRow(list(rounds), "2nd"), user.getString("name")) && shows(waitRow(list(rounds), "3rd"), "No bet"));

        // history: the finished rounds open their result
        tab(rounds, R.id.btn_history);
        RecyclerView history = list(rounds);
        waitRow(history, "League Round 1");
        RecyclerView.Adapter<?> shown = history.getAdapter();
        screen.pause().resume(); // back on the screen, the history is asked for again: one divider still
        // The refetch installs a new adapter, so the test waits until the adapter is no longer the
        // one saved before the pause.
        assertTrue(AppRunner.idle(() -> history.getAdapter() != shown, 10000));
        // The refetch must reuse the list's divider rather than add a second item decoration.
        assertEquals(1, history.getItemDecorationCount());
        waitRow(list(rounds), "League Round 1").performClick();
        Activity finished = next(ActivityMyJalderaFinished.class);
        assertTrue(waitRow(finished.findViewById(R.id.recyclerView_results), "Alice") != null);
        // Round 1 of the season is tournament 401.
        assertEquals("Jaldera ID NO 401", ((TextView) finished.findViewById(R.id.tv_sub_header)).getText().toString());
    }

    @Test
    public void privateSeasonHistoryOpensThePrivatePoolsResult() throws Exception {
        AppRunner.signIn();
        // An enrolment with private_id=0 makes the server create a private pool and answer with
        // its id.
        int privateId = post("seasons/enroll", "season_id=1&private_id=0").getInt("private_id");
        Activity rounds = Robolectric.buildActivity(ActivitySeasonBetsRounds.class, enrolledSeasonClicked()).setup().get();
        tab(rounds, R.id.btn_history);
        waitRow(list(rounds), "League Round 1").performClick();
        Activity finished = next(ActivityMyJalderaFinished.class);
        // The history row passes on the private pool's id, so the result screen loads that pool
        // instead of the public one.
        assertEquals(privateId, finished.getIntent().getIntExtra("private_id", 0));
        TextView sub = finished.findViewById(R.id.tv_sub_header);
        // The sub header is filled in from the server's answer, so the test waits for the
        // tournament id to appear in it.
        assertTrue(AppRunner.idle(() -> sub.getText().toString().endsWith("401"), 10000));
        // nobody bet in this private pool, so the public pool's players are not listed
        assertEquals(0, ((RecyclerView) finished.findViewById(R.id.recyclerView_results)).getAdapter().getItemCount());
    }

    /**
     * The seasons screen's ENROLLED tab, its season clicked: the intent of the rounds screen. The ALL
     * tab lists the season too, but its rows open nothing, so the ALL list must be in before the tab
     * changes and the ENROLLED list (without the paid season) in its place before the click.
     */
    private static Intent enrolledSeasonClicked() {
        // The seasons screen is built here only to capture the intent that its row click starts.
        // The activity itself is not kept.
        Activity seasons = Robolectric.buildActivity(ActivitySeasonBets.class, new Intent()).setup().get();
        RecyclerView list = seasons.findViewById(R.id.recyclerView);
        waitRow(list, "Premium Tennis Tour");
        ((TabLayout) seasons.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        // The paid season vanishing shows that the ENROLLED list has replaced the ALL list.
        AppRunner.idle(() -> !shows(list, "Premium Tennis Tour"), 10000);
        waitRow(list, "Free Soccer League").performClick();
        return shadowOf(seasons).getNextStartedActivity();
    }

    private static void tab(Activity rounds, int button) {
        // The idle with a condition that is true at once and no time limit lets the click's queued
        // work run before the list is looked up.
        rounds.findViewById(button).performClick();
        AppRunner.idle(() -> true, 0);
    }

    private static RecyclerView list(Activity rounds) {
        // The list is looked up inside the fragment container on every call, so it follows
        // whatever view the current tab put there.
        return rounds.findViewById(R.id.frame_container_seasons).findViewById(R.id.recyclerView);
    }

    /** A round's dot turns green once the player bet on it. */
    private static boolean betShown(View round) {
        // A missing row gives false rather than an exception, so the method can be polled while
        // the list is still loading.
        ImageView dot = round == null ? null : round.findViewById(R.id.imgRed);
        // The shadow records which drawable resource the dot was inflated from, which is compared
        // with the green circle.
        return dot != null && shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.circle_green_shape;
    }
}
