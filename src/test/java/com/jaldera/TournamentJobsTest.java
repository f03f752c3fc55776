/*
 * Robolectric tests of tournaments and sit-and-gos, covering sport chips and filters that narrow
 * the lists, lobby details and the balance check, prizes and players, placing bets publicly or
 * privately with sharing, the stake rule across five matches, inviting contacts, and an invitee
 * finding a private tournament. Each test signs in, usually reaches its list through fromMenu, and
 * steps through the screens with TournamentSteps helpers. row, rows and texts read RecyclerView
 * rows, ok and alert answer dialogs, and next and started follow the activities the app opens.
 * Server state is set up or checked through post, user, last and AppRunner.server(). The
 * tall-screen qualifier gives the lists room to lay out their rows as children.
 */
package com.jaldera;

import static com.jaldera.AppRunner.idle;
import static com.jaldera.AppRunner.signIn;
import static com.jaldera.TournamentSteps.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.jaldera.app.R;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONObject;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 11-18: tournament and sit-and-go lists, filters, lobby, prizes, bets and sharing, invitations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TournamentJobsTest {
    /**
     * These are short names for the list id, the row name label and the dialog's positive button.
     */
    private static final int LIST = R.id.recyclerView, NAME = R.id.textview_name, POSITIVE = AlertDialog.BUTTON_POSITIVE;

    /** From the launcher through the main menu entry to its list. */
    private static <T extends Activity> ActivityController<T> fromMenu(int entry, Class<T> cls) throws Exception {
        AppRunner.launch();
        // The main menu's entry index picks the list: 1 for tournaments, 3 for sit-and-gos.
        row(next(MainActivity.class), LIST, entry).performClick();
        ActivityController<T> list = open(cls);
        rows(list.get(), -1);
        return list;
    }

    private static void tapSport(Activity list, int chip, int rows) {
        // The chip at that index in the sport strip is tapped, and then the list must settle at
        // the given number of rows, headers included.
        row(list, R.id.recyclerView_sport, chip).findViewById(R.id.LayoutCircle).performClick();
        rows(list, rows);
    }

    private static int filterIcon(Activity list) {
        // The filter icon's drawable resource tells whether a filter is active: filter_selected
        // when one is set, volume when none is.
        return shadowOf(((ImageView) list.findViewById(R.id.img_filter)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tournamentsAreGroupedBySportAndChipsNarrowThem() throws Exception {
        signIn();
        Activity list = fromMenu(1, ActivityTournaments.class).get();
        // Each sport header names its sport with the number of tournaments under it.
        assertEquals(asList("Esports (1)", "Basket ball (1)", "cricket (1)", "soccer (1)", "tennis (1)"), texts(list, R.id.txtSportsName));
        assertEquals("5 tournaments", text(list, R.id.tv_sub_header));
        // Soccer alone leaves 2 rows: its header and its tournament.
        tapSport(list, 1, 2); // soccer
        // Adding tennis gives 4 rows, two headers and two tournaments.
        tapSport(list, 2, 4); // and tennis
        assertEquals(asList("soccer (1)", "tennis (1)"), texts(list, R.id.txtSportsName));
        assertEquals(asList("1 - Premier Weekend", "1 - Grand Slam Picks"), texts(list, NAME));
        assertEquals("2 tournaments", text(list, R.id.tv_sub_header));
    }

    @Test
    public void sitAndGosShowSeatsAndChipsNarrowThem() throws Exception {
        signIn();
        Activity list = fromMenu(3, ActivitySitAndGo.class).get();
        assertTrue(texts(list, R.id.txtSportsName).containsAll(asList("soccer (1)", "rugby (1)")));
        // The name's index is used to read the seat count from the same row.
        int soccer = texts(list, NAME).indexOf("1 - Soccer Sit & Go");
        assertTrue(texts(list, R.id.textview_enrollValue).get(soccer).endsWith(" of 6"));
        tapSport(list, 5, 2); // rugby
        assertEquals(asList("1 - Rugby Sit & Go"), texts(list, NAME));
        assertEquals("1 sit & gos", text(list, R.id.tv_sub_header));
    }

    /** Opens the Filters screen from the list, which goes to the background. */
    private static ActivityFilters filters(ActivityController<?> list) {
        list.get().findViewById(R.id.img_filter).performClick();
        // Pausing the list lets the later resume trigger the fresh list request that picks up the
        // filter choice.
        list.pause();
        return next(ActivityFilters.class);
    }

    @Test
    public void filtersChangeTheNextListRequestUntilResetOrCancelled() throws Exception {
        signIn();
        ActivityController<ActivityTournaments> back = fromMenu(1, ActivityTournaments.class);
        Activity list = back.get();
        ActivityFilters filters = filters(back);
        filters.findViewById(R.id.btn_winner_takes_all).performClick();
        // The second buy-in chip is tapped through its circle layout.
        row(filters, R.id.recyclerView_buy_in, 1).findViewById(R.id.LayoutCircle).performClick(); // $$
        filters.findViewById(R.id.btn_apply).performClick();
        back.resume();
        // With the filters applied, one header and one tournament are left.
        rows(list, 2);
        assertEquals(asList("1 - Grand Slam Picks"), texts(list, NAME));
        assertEquals(R.drawable.filter_selected, filterIcon(list));

        filters = filters(back);
        filters.findViewById(R.id.tv_reset).performClick();
        filters.findViewById(R.id.btn_apply).performClick();
        back.resume();
        // A reset brings back all five headers and five tournaments.
        rows(list, 10);
        assertEquals(R.drawable.volume, filterIcon(list));

        filters = filters(back); // a choice, then country/league (rows expand and collapse), then cancel
        filters.findViewById(R.id.btn_flat).performClick();
        filters.findViewById(R.id.layout_country).performClick();
        ActivityCountryLeague leagues = next(ActivityCountryLeague.class);
        for (int rows : new int[] {9, 8}) {
            // Each tap on the first row opens or closes its group, and the list alternates between
            // 9 and 8 rows.
            row(leagues, LIST, 0).performClick();
            rows(leagues, rows);
        }
        row(leagues, LIST, 0).performClick();
        rows(leagues, 9);
        assertEquals(View.INVISIBLE, row(leagues, LIST, 1).findViewById(R.id.check).getVisibility()); // no division chosen
        leagues.findViewById(R.id.btn_done).performClick();
        // A cancel throws away both the choice and the country and league pick, so the icon must
        // still show no filter.
        filters.findViewById(R.id.img_cancel).performClick();
        back.resume();
        assertEquals(R.drawable.volume, filterIcon(list));
        assertTrue(idle(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000)); // the list's answer is in: none arrives in the next test
    }

    private static ActivityLobby lobby(Activity list, String row) {
        // The lobby loads its matches from the server, and the test waits for its rows before
        // returning it.
        tapRow(list, row);
        ActivityLobby lobby = next(ActivityLobby.class);
        rows(lobby, -1);
        return lobby;
    }

    @Test
    public void lobbyShowsTheTournamentAndChecksTheBalanceBeforeRegistering() throws Exception {
        user(signIn()).put("ob_price", 10.5); // spent elsewhere; the main menu fetches the balance
        Activity list = fromMenu(1, ActivityTournaments.class).get();
        // The balance shown in the lobby comes from the user data that the main menu stores, so
        // the test waits for that menu answer first.
        assertTrue(idle(() -> new SafeJSONObject(AppPreferences.getUserData(list)).getDouble("ob_price") == 10.5, 10000)); // the menu's answer
        ActivityLobby lobby = lobby(list, "1 - Premier Weekend");
        // Only public bets count as registered players, so season bets and bets with a private id
        // are left out.
        int players = 0;
        for (JSONObject b : AppRunner.server().bets)
            if (b.getInt("tournament_id") == 101 && b.getInt("season_id") == 0 && b.getString("private_id").isEmpty()) players++;
        // The buy-in is shown as 10 plus a fee of 1.
        assertEquals(asList("Premier Weekend", "ID NO 101", "10 + 1 POINTS", "" + players, "Payout structure: 3 places"), values(lobby.getWindow().getDecorView(),
                R.id.textview_league, R.id.textview_id_no, R.id.textview_buy_in, R.id.textview_registered, R.id.textview_payout_structure));
        assertEquals(asList("Riverside FC vs Harbor United", "Northgate vs Old Mill Rovers", "Lakeside City vs Stonebridge"), texts(lobby, NAME));
        // The third match row is a handicap market, listed with its three odds.
        assertEquals(asList("Handicap (-1)", "2.2", "3.6", "2.8"), values(row(lobby, LIST, 2),
                R.id.textview_type_name, R.id.textview_ranking, R.id.textview_status, R.id.textview_points));
        lobby.findViewById(R.id.btn_register).performClick();
        alert("You do not have enough points for this buy-in."); // 10.5 covers the buy-in, not its 10 + 1 total

        lobby(list, "1 - Grand Slam Picks").findViewById(R.id.btn_register).performClick();
        // This tournament's buy-in is 5 + 0.5, which the 1000-point balance covers.
        ok("You are about to register for the tournament Grand Slam Picks. The buy-in is 5 + 0.5 points.");
        ActivityPlaceYourBets bets = next(ActivityPlaceYourBets.class);
        assertEquals(asList("M. Keller vs J. Ortega", "S. Ivanova vs L. Brandt"), texts(bets, R.id.txtTeam));
    }

    @Test
    public void prizesAndPlayersTabsOfTheLobby() throws Exception {
        // The first signIn creates the other player, whose address is kept before a second signIn
        // replaces him on the device.
        String other = signIn().getString("email"); // another player, who joined from his phone
        // His bet on tournament 103 is registered directly on the server.
        post("bet/register", "email", other, "password", "secret1", "tournament_id", "103", "is_public", "1",
                "bet", "[100]", "type", "[1]", "match_id", "[1031]");
        signIn();
        lobby(fromMenu(1, ActivityTournaments.class).get(), "1 - Hoops Night").findViewById(R.id.layout_payout).performClick();
        ActivityTournamentPrizes prizes = next(ActivityTournamentPrizes.class);
        ViewPager pager = prizes.findViewById(R.id.viewpager);
        // The prize table and the sub header come from separate answers, so the test waits for
        // both.
        idle(() -> shown(pager).contains("125 points") && text(prizes, R.id.tv_sub_header).contains("guaranteed"), 10000);
        assertEquals("Total prize pool: 500 (guaranteed)", text(prizes, R.id.tv_sub_header));
        assertEquals(0, pager.getCurrentItem());
        // A guaranteed pool of 500 over 4 places pays 125 points to each place.
        assertTrue(shown(pager).contains("1st\t\n125 points\n2nd\t\n125 points\n3rd\t\n125 points\n4th\t\n125 points\n"));
        ((TabLayout) prizes.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        // The players tab shows the other player by the part of his email before the @.
        assertTrue(idle(() -> shown(pager).contains("Player " + other.substring(0, other.indexOf('@'))), 10000));
    }

    private static ActivityPlaceYourBets placeYourBets(Activity list, String row) {
        lobby(list, row).findViewById(R.id.btn_register).performClick();
        // The registration confirmation is accepted without checking its text.
        ok(null);
        return next(ActivityPlaceYourBets.class);
    }

    /** Picks a match's outcome (R.id.txtPoints home, txtX draw, txtPointsTwo away) and drags its stake. */
    private static View pick(Activity bets, int match, int outcome, int stake) {
        View row = row(bets, LIST, match);
        row.findViewById(outcome).performClick();
        // The seek bar has 100 steps per point, so a stake of 300 is dragged to 30000 and shown as
        // 300.
        drag(row.findViewById(R.id.seek_bar), stake * 100);
        return row;
    }

    private static AlertDialog place(Activity bets) {
        bets.findViewById(R.id.btn_place_bets).performClick();
        // Part of the stake is left unplaced, so the app warns before it asks for the opponent.
        ok("You have not placed all your points. Are you sure you want to continue?");
        return alert("Who do you want to take on?");
    }

    @Test
    public void placedBetsRegisterForTheWorldOrPrivatelyAndAreShared() throws Exception {
        JSONObject me = signIn();
        ActivityController<ActivityTournaments> back = fromMenu(1, ActivityTournaments.class);
        ActivityPlaceYourBets bets = placeYourBets(back.get(), "1 - Premier Weekend");
        bets.findViewById(R.id.btn_place_bets).performClick();
        // Pressing place with no stake yet only brings up a warning.
        ok("You have not placed any bets in this tournament yet.");
        View match = pick(bets, 0, R.id.txtX, 300);
        // A draw stake of 300 can win 990, which means odds of 3.3.
        assertEquals(asList("300", "990"), values(match, R.id.txtPrice, R.id.txtGainPrice));
        // The potential total is 990 and 1000 − 300 = 700 points are left to place.
        assertEquals(asList("990", "700"), values(bets.getWindow().getDecorView(), R.id.txtPts, R.id.txtCurrentStackValue));
        match.findViewById(R.id.txtPoints).performClick(); // home win after all
        // A home win at the same stake gives 570, at odds of 1.9.
        assertEquals("570", text(bets, R.id.txtPts));
        place(bets).getButton(POSITIVE).performClick(); // the whole world
        assertTrue(idle(bets::isFinishing, 10000));
        // The buy-in of 10 + 1 has been taken from the 1000 balance.
        assertEquals(1000 - 11, user(me).getDouble("ob_price"), 0.001);
        JSONObject bet = last(AppRunner.server().bets), stake = bet.getJSONArray("stakes").getJSONObject(0);
        // A bet for the whole world has an empty private id. Its one stake is 300 on match 1011 as
        // type 1, the home win.
        assertEquals("|1011|1|300.0", bet.get("private_id") + "|" + stake.get("match_id") + "|" + stake.get("type") + "|" + stake.getDouble("bet"));

        back.newIntent(started(ActivityTournaments.class)); // back to the list, which offers to share
        ok("Do you want to share this tournament with your friends?");
        assertTrue(idle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        JSONObject share = last(AppRunner.server().shares);
        assertEquals(101, share.getInt("tournament_id"));
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith(AppRunner.serverUrl() + "share?code=" + share.getString("share_id")));

        back.pause().resume(); // joined for the world already: the list's new answer marks the row, only a private game is left
        assertTrue(idle(() -> rowNamed(back.get(), "1 - Premier Weekend").findViewById(R.id.txtPrivate).getVisibility() == View.VISIBLE, 10000));
        ActivityPlaceYourBets again = placeYourBets(back.get(), "1 - Premier Weekend");
        pick(again, 0, R.id.txtX, 300);
        AlertDialog who = place(again);
        // This player has already joined the world game, so the world choice is disabled.
        assertFalse(who.getButton(POSITIVE).isEnabled());
        who.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(idle(again::isFinishing, 10000));
        // The private game costs a second 10 + 1, leaving 1000 − 22.
        assertEquals(1000 - 22, user(me).getDouble("ob_price"), 0.001);
        assertFalse(last(AppRunner.server().bets).getString("private_id").isEmpty());
    }

    @Test
    public void placeYourBetsWantsTenPercentOnFiveMatchesWhenThereAreFive() throws Exception {
        JSONObject me = signIn();
        JSONArray matches = new JSONArray();
        // The matches of tournaments 101 and 102 are gathered so that the bet screen has at least
        // five matches.
        for (String id : new String[] {"101", "102"}) {
            JSONArray m = post("tournament/detail", "email", me.getString("email"), "password", "secret1", "tournament_id", id)
                    .getJSONObject("tournament").getJSONArray("matches");
            for (int i = 0; i < m.length(); i++) matches.put(m.get(i));
        }
        // The bet screen is opened directly with the matches and a starting stake of 1000 as
        // extras.
        Activity bets = Robolectric.buildActivity(ActivityPlaceYourBets.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityPlaceYourBets.class).putExtra("matches", matches.toString()).putExtra("initialStake", "1000")).setup().get();
        int[] stakes = {150, 150, 150, 150, 50}; // of the 1000, one below 10%
        for (int i = 0; i < 5; i++) pick(bets, i, R.id.txtPoints, stakes[i]);
        // 1000 − 4 × 150 − 50 leaves 350 to place.
        assertEquals("350", text(bets, R.id.txtCurrentStackValue));
        bets.findViewById(R.id.btn_place_bets).performClick();
        ok("Place at least 10% of your stake on each of at least five matches.");
        // A 500 stake on the last match is capped at the 50 already there plus the 350 left, which
        // makes 400.
        assertEquals("400", text(pick(bets, 4, R.id.txtPoints, 500), R.id.txtPrice)); // no more than is left
        assertEquals("0", text(bets, R.id.txtCurrentStackValue));
        bets.findViewById(R.id.btn_place_bets).performClick();
        // Every match now holds at least 10%, so the app goes on to ask for the opponent.
        alert("Who do you want to take on?");
    }

    /** ActivityInviteFriends as ActivityPlaceYourBets.showInviteFriends starts it: a stake of 100 on Grand Slam Picks. */
    private static ActivityInviteFriends inviteFriends() throws Exception {
        // The bet arrays travel as JSON strings inside the friend object: odds, types, stakes and
        // match ids for the two matches of tournament 102.
        JSONObject friendObj = new JSONObject().put("pointsArray", "[\"1.6\",\"1.9\"]").put("typesArray", "[1,1]")
                .put("betsArray", "[\"100.0\",\"0.0\"]").put("matchIdsArray", "[\"1021\",\"1022\"]").put("tournament_id", "102");
        return Robolectric.buildActivity(ActivityInviteFriends.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityInviteFriends.class).putExtra("friendObj", friendObj.toString())).setup().get();
    }

    @Test
    public void friendsFromTheContactsAreInvitedToAPrivateTournament() throws Exception {
        // The first signIn makes a player already known to the server. The second becomes the
        // player on the device.
        String known = signIn().getString("email");
        JSONObject me = signIn();
        // The contacts provider is registered so that the friends screen reads these four
        // contacts.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        DeviceContacts.add("Zed Stranger", "555-0101", "zed@mail.example");
        DeviceContacts.add("Ann Known", "555-0102", known);
        DeviceContacts.add("Me Myself", "555-0103", me.getString("email"));
        DeviceContacts.add("No Phone", null, "nophone@mail.example");

        ActivityInviteFriends invite = inviteFriends();
        assertEquals(asList("Facebook Friends", "Contacts"), texts(invite, NAME));
        row(invite, LIST, 1).performClick();
        ActivityFriends friends = next(ActivityFriends.class);
        ((TextView) friends.findViewById(R.id.edittext_search)).setText("zed"); // no contacts read yet: nothing to search
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it reads the contacts a second later
        // The player's own address and the contact without a phone number are left out of the
        // list.
        assertEquals(asList("Ann Known", "Zed Stranger"), texts(friends, NAME));
        friends.findViewById(R.id.btn_choose_friend).performClick();
        ok("Please select at least one friend.");
        // The first row is chosen before the search narrows the list.
        row(friends, LIST, 0).performClick();
        ((TextView) friends.findViewById(R.id.edittext_search)).setText("zed");
        assertEquals(asList("Zed Stranger"), texts(friends, NAME));
        row(friends, LIST, 0).performClick();
        friends.findViewById(R.id.btn_choose_friend).performClick(); // Ann, chosen before the search hid her, is invited too
        // The contact who is already a player is invited by notification, and the other contact by
        // email.
        ok("By Email: 1\nBy Notification: 1\n");
        assertTrue(started(MainActivity.class).getBooleanExtra("jaldeRa", false)); // the menu goes on to the player's tournaments

        // Only this tournament's buy-in of 5 + 0.5 is taken from the 1000 balance.
        assertEquals(1000 - 5.5, user(me).getDouble("ob_price"), 0.001);
        String privateId = last(AppRunner.server().bets).getString("private_id");
        List<String> invited = new ArrayList<>();
        for (JSONObject i : AppRunner.server().invites)
            if (i.getString("private_id").equals(privateId)) invited.add(i.getString("email"));
        // The invites are matched to this private pool through its private id.
        assertEquals(asList(known, "zed@mail.example"), invited);
        assertFalse(privateId.isEmpty());

        row(inviteFriends(), LIST, 0).performClick(); // Facebook friends: Facebook's login comes first
        started(com.facebook.FacebookActivity.class);
    }

    @Test
    public void aPlayerInvitedToAPrivateTournamentFindsItAndOpensItsLobby() throws Exception {
        JSONObject invitee = signIn();
        // A host whose name and address are unique is created on the server, so the test does not
        // clash with players from other tests.
        String host = "host." + System.nanoTime() + "@test.example"; // signed up and bet on another phone
        post("user/add", "username", "Host " + System.nanoTime(), "email", host, "password", "secret1");
        // The host's private bet on tournament 102 invites the player on the device, and the
        // server answers with the new private id.
        String privateId = post("bet/register", "email", host, "password", "secret1", "tournament_id", "102", "is_public", "0",
                "bet", "[200]", "type", "[3]", "match_id", "[1021]", "inviteemail", "[\"" + invitee.getString("email") + "\"]")
                .getJSONObject("share_link").getString("private_id");

        Activity invited = Robolectric.buildActivity(ActivityInvitedJaldeRa.class).setup().get();
        // The list shows the tennis header and the one invitation.
        rows(invited, 2);
        assertEquals(asList("tennis (1)", "1 invitations"), asList(texts(invited, R.id.txtSportsName).get(0), text(invited, R.id.tv_sub_header)));
        tapSport(invited, 1, 0); // soccer: none, and the tennis invitation goes
        assertEquals("0 invitations", text(invited, R.id.tv_sub_header));
        // A second tap on the same chip takes the soccer filter off and brings the invitation
        // back.
        tapSport(invited, 1, 2);
        ActivityLobby lobby = lobby(invited, "1 - Grand Slam Picks");
        // The lobby is opened for the private game, so it carries the host's private id.
        assertEquals(privateId, lobby.getIntent().getStringExtra("private_id"));
        assertEquals("1", text(lobby, R.id.textview_registered)); // the host, alone in his private game
    }
}
