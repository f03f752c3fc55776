package com.jaldera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.jaldera.app.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 11-18: tournament and sit-and-go lists, filters, lobby, prizes, bets, sharing, invitations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TournamentJobsTest {

    private static <T extends android.app.Activity> ActivityController<T> listFromMenu(int entry, Class<T> cls) throws Exception {
        AppRunner.launch();
        MainActivity menu = Steps.next(MainActivity.class);
        Steps.row(menu, R.id.recyclerView, entry).performClick();
        ActivityController<T> list = Steps.open(cls);
        RecyclerView rv = list.get().findViewById(R.id.recyclerView);
        assertTrue(AppRunner.idle(() -> rv.getAdapter().getItemCount() > 0, 10000));
        return list;
    }

    private static void tapSport(android.app.Activity list, int chip, int expectedRows) {
        Steps.row(list, R.id.recyclerView_sport, chip).findViewById(R.id.LayoutCircle).performClick();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        assertTrue(AppRunner.idle(() -> rv.getAdapter().getItemCount() == expectedRows, 10000));
    }

    @Test
    public void tournamentsAreGroupedBySportAndChipsNarrowThem() throws Exception {
        AppRunner.signIn();
        ActivityTournaments list = listFromMenu(1, ActivityTournaments.class).get();
        assertEquals(Arrays.asList("Esports (1)", "Basket ball (1)", "cricket (1)", "soccer (1)", "tennis (1)"),
                Steps.texts(list, R.id.recyclerView, R.id.txtSportsName));
        assertTrue(Steps.texts(list, R.id.recyclerView, R.id.textview_name).contains("1 - Premier Weekend"));
        assertEquals("4 tournaments", Steps.text(list, R.id.tv_sub_header));

        tapSport(list, 1, 2); // soccer
        tapSport(list, 2, 4); // and tennis
        assertEquals(Arrays.asList("soccer (1)", "tennis (1)"), Steps.texts(list, R.id.recyclerView, R.id.txtSportsName));
        assertEquals(Arrays.asList("1 - Premier Weekend", "1 - Grand Slam Picks"), Steps.texts(list, R.id.recyclerView, R.id.textview_name));
        assertEquals("2 tournaments", Steps.text(list, R.id.tv_sub_header));
    }

    @Test
    public void sitAndGosShowSeatsAndChipsNarrowThem() throws Exception {
        AppRunner.signIn();
        ActivitySitAndGo list = listFromMenu(3, ActivitySitAndGo.class).get();
        assertTrue(Steps.texts(list, R.id.recyclerView, R.id.txtSportsName).containsAll(Arrays.asList("soccer (1)", "rugby (1)")));
        int soccer = Steps.texts(list, R.id.recyclerView, R.id.textview_name).indexOf("1 - Soccer Sit & Go");
        assertTrue(Steps.texts(list, R.id.recyclerView, R.id.textview_enrollValue).get(soccer).endsWith(" of 6"));

        tapSport(list, 5, 2); // rugby
        assertEquals(Arrays.asList("1 - Rugby Sit & Go"), Steps.texts(list, R.id.recyclerView, R.id.textview_name));
        assertEquals("1 sit & gos", Steps.text(list, R.id.tv_sub_header));
    }

    @Test
    public void filtersAreSavedPerScreenSentWithTheListAndCleared() throws Exception {
        AppRunner.signIn();
        ActivityController<ActivityTournaments> back = listFromMenu(1, ActivityTournaments.class);
        ActivityTournaments list = back.get();
        list.findViewById(R.id.img_filter).performClick();
        back.pause();
        ActivityFilters filters = Steps.next(ActivityFilters.class);
        filters.findViewById(R.id.btn_winner_takes_all).performClick();
        Steps.row(filters, R.id.recyclerView_buy_in, 1).findViewById(R.id.LayoutCircle).performClick(); // $$
        filters.findViewById(R.id.btn_apply).performClick();
        assertTrue(filters.isFinishing());

        back.resume();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        assertTrue(AppRunner.idle(() -> rv.getAdapter().getItemCount() == 2, 10000));
        assertEquals(Arrays.asList("1 - Grand Slam Picks"), Steps.texts(list, R.id.recyclerView, R.id.textview_name));
        assertEquals(R.drawable.filter_selected, shadowOf(((ImageView) list.findViewById(R.id.img_filter)).getDrawable()).getCreatedFromResId());

        // reset clears them
        list.findViewById(R.id.img_filter).performClick();
        back.pause();
        filters = Steps.next(ActivityFilters.class);
        filters.findViewById(R.id.tv_reset).performClick();
        filters.findViewById(R.id.btn_apply).performClick();
        back.resume();
        assertTrue(AppRunner.idle(() -> rv.getAdapter().getItemCount() == 10, 10000));
        assertEquals(R.drawable.volume, shadowOf(((ImageView) list.findViewById(R.id.img_filter)).getDrawable()).getCreatedFromResId());

        // cancel drops a choice just made; the country/league rows expand and collapse
        list.findViewById(R.id.img_filter).performClick();
        back.pause();
        filters = Steps.next(ActivityFilters.class);
        filters.findViewById(R.id.btn_flat).performClick();
        filters.findViewById(R.id.layout_country).performClick();
        ActivityCountryLeague leagues = Steps.next(ActivityCountryLeague.class);
        RecyclerView countries = leagues.findViewById(R.id.recyclerView);
        assertEquals(8, countries.getAdapter().getItemCount());
        Steps.row(leagues, R.id.recyclerView, 0).performClick();
        assertEquals(9, countries.getAdapter().getItemCount());
        Steps.row(leagues, R.id.recyclerView, 0).performClick();
        assertEquals(8, countries.getAdapter().getItemCount());
        leagues.findViewById(R.id.btn_done).performClick();
        filters.findViewById(R.id.img_cancel).performClick();
        back.resume();
        assertTrue(AppRunner.idle(() -> rv.getAdapter().getItemCount() == 10, 10000));
    }

    private static ActivityLobby lobby(android.app.Activity list, String row) {
        Steps.tapRow(list, row);
        ActivityLobby lobby = Steps.next(ActivityLobby.class);
        RecyclerView matches = lobby.findViewById(R.id.recyclerView);
        assertTrue(AppRunner.idle(() -> matches.getAdapter().getItemCount() > 0, 10000));
        return lobby;
    }

    private static int publicPlayers(int tournament) {
        int n = 0;
        for (JSONObject b : AppRunner.server().bets)
            if (b.optInt("tournament_id") == tournament && b.optInt("season_id") == 0 && b.optString("private_id").isEmpty()) n++;
        return n;
    }

    @Test
    public void lobbyShowsTheTournamentAndChecksTheBalanceBeforeRegistering() throws Exception {
        JSONObject me = AppRunner.signIn();
        Steps.user(me).put("ob_price", 7); // spent elsewhere; the main menu fetches the balance
        ActivityTournaments list = listFromMenu(1, ActivityTournaments.class).get();
        ActivityLobby lobby = lobby(list, "1 - Premier Weekend");
        assertEquals("Premier Weekend", Steps.text(lobby, R.id.textview_league));
        assertEquals("ID NO 101", Steps.text(lobby, R.id.textview_id_no));
        assertEquals("10 + 1 POINTS", Steps.text(lobby, R.id.textview_buy_in));
        assertEquals(String.valueOf(publicPlayers(101)), Steps.text(lobby, R.id.textview_registered));
        assertEquals("Payout structure: 3 places", Steps.text(lobby, R.id.textview_payout_structure));
        assertEquals(Arrays.asList("Riverside FC vs Harbor United", "Northgate vs Old Mill Rovers", "Lakeside City vs Stonebridge"),
                Steps.texts(lobby, R.id.recyclerView, R.id.textview_name));
        assertEquals(Arrays.asList("1X2 (0)", "1X2 (0)", "Handicap (-1)"), Steps.texts(lobby, R.id.recyclerView, R.id.textview_type_name));
        assertEquals(Arrays.asList("1.9", "2.4", "2.2"), Steps.texts(lobby, R.id.recyclerView, R.id.textview_ranking));
        assertEquals(Arrays.asList("4.1", "2.9", "2.8"), Steps.texts(lobby, R.id.recyclerView, R.id.textview_points));

        lobby.findViewById(R.id.btn_register).performClick();
        Steps.alert("You do not have enough points for this buy-in.");

        lobby = lobby(list, "1 - Grand Slam Picks");
        lobby.findViewById(R.id.btn_register).performClick();
        Steps.alert("You are about to register for the tournament Grand Slam Picks. The buy-in is 5 + 0.5 points.")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ActivityPlaceYourBets bets = Steps.next(ActivityPlaceYourBets.class);
        assertEquals("Grand Slam Picks", Steps.text(bets, R.id.textview_league));
        assertEquals(Arrays.asList("M. Keller vs J. Ortega", "S. Ivanova vs L. Brandt"), Steps.texts(bets, R.id.recyclerView, R.id.txtTeam));
    }

    @Test
    public void prizesAndPlayersTabsOfTheLobby() throws Exception {
        JSONObject other = AppRunner.signIn(); // another player, who joined from his phone
        Steps.post("bet/register", "email", other.getString("email"), "password", "secret1", "tournament_id", "103",
                "is_public", "1", "bet", "[100]", "type", "[1]", "match_id", "[1031]");
        AppRunner.signIn();
        ActivityTournaments list = listFromMenu(1, ActivityTournaments.class).get();
        ActivityLobby lobby = lobby(list, "1 - Hoops Night");
        lobby.findViewById(R.id.layout_payout).performClick();
        ActivityTournamentPrizes prizes = Steps.next(ActivityTournamentPrizes.class);
        AppRunner.idle(() -> Steps.text(prizes, R.id.tv_sub_header).contains("guaranteed"), 10000);
        assertEquals("Total prize pool: 500 (guaranteed)", Steps.text(prizes, R.id.tv_sub_header));
        ViewPager pager = prizes.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        TabLayout tabs = prizes.findViewById(R.id.sliding_tabs);
        AppRunner.idle(() -> Steps.shown(pager).contains("125 points"), 10000);
        assertTrue(Steps.shown(pager).contains("1st\t\n125 points\n2nd\t\n125 points\n3rd\t\n125 points\n4th\t\n125 points\n"));

        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        String name = other.getString("name");
        AppRunner.idle(() -> Steps.shown(pager).contains(name), 10000);
        assertTrue(Steps.shown(pager).contains(name));
    }

    private static ActivityPlaceYourBets placeYourBets(android.app.Activity list, String row) {
        lobby(list, row).findViewById(R.id.btn_register).performClick();
        Steps.alert(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return Steps.next(ActivityPlaceYourBets.class);
    }

    /** Picks the draw of the first match with a stake of 300 of the 1000 and places the bets. */
    private static AlertDialog stakeAndPlace(ActivityPlaceYourBets bets) {
        View match = Steps.row(bets, R.id.recyclerView, 0);
        match.findViewById(R.id.txtX).performClick();
        Steps.drag(match.findViewById(R.id.seek_bar), 30000);
        bets.findViewById(R.id.btn_place_bets).performClick();
        Steps.alert("You have not placed all your points. Are you sure you want to continue?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return Steps.alert("Who do you want to take on?");
    }

    @Test
    public void placedBetsRegisterForTheWorldOrPrivatelyAndAreShared() throws Exception {
        JSONObject me = AppRunner.signIn();
        ActivityController<ActivityTournaments> back = listFromMenu(1, ActivityTournaments.class);
        ActivityTournaments list = back.get();
        ActivityPlaceYourBets bets = placeYourBets(list, "1 - Premier Weekend");
        assertEquals("1000", Steps.text(bets, R.id.txtCurrentStackValue));
        bets.findViewById(R.id.btn_place_bets).performClick();
        Steps.alert("You have not placed any bets in this tournament yet.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        View match = Steps.row(bets, R.id.recyclerView, 0);
        match.findViewById(R.id.txtX).performClick();
        Steps.drag(match.findViewById(R.id.seek_bar), 30000);
        assertEquals("300", ((TextView) match.findViewById(R.id.txtPrice)).getText().toString());
        assertEquals("990", ((TextView) match.findViewById(R.id.txtGainPrice)).getText().toString());
        assertEquals("990", Steps.text(bets, R.id.txtPts));
        assertEquals("700", Steps.text(bets, R.id.txtCurrentStackValue));
        match.findViewById(R.id.txtPoints).performClick(); // home win after all
        assertEquals("570", Steps.text(bets, R.id.txtPts));
        bets.findViewById(R.id.btn_place_bets).performClick();
        Steps.alert("You have not placed all your points. Are you sure you want to continue?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.alert("Who do you want to take on?").getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the whole world
        AppRunner.idle(bets::isFinishing, 10000);
        assertEquals(1000 - 11, Steps.user(me).getDouble("ob_price"), 0.001);
        JSONObject bet = AppRunner.server().bets.get(AppRunner.server().bets.size() - 1);
        assertEquals("", bet.getString("private_id"));
        JSONObject stake = bet.getJSONArray("stakes").getJSONObject(0);
        assertEquals("1011 1 300.0", stake.get("match_id") + " " + stake.get("type") + " " + stake.getDouble("bet"));

        back.newIntent(Steps.open(ActivityTournaments.class).getIntent()); // back to the list, which asks to share
        Steps.alert("Do you want to share this tournament with your friends?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        JSONObject share = AppRunner.server().shares.get(AppRunner.server().shares.size() - 1);
        assertEquals(101, share.getInt("tournament_id"));
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith(AppRunner.serverUrl() + "share?code=" + share.getString("share_id")));

        // joined for the world already: only a private game is left
        back.pause().resume();
        AlertDialog who = stakeAndPlace(placeYourBets(list, "1 - Premier Weekend"));
        assertFalse(who.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        who.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRunner.idle(() -> Steps.user(me).optDouble("ob_price") < 989, 10000);
        assertEquals(1000 - 22, Steps.user(me).getDouble("ob_price"), 0.001);
        assertFalse(AppRunner.server().bets.get(AppRunner.server().bets.size() - 1).getString("private_id").isEmpty());
    }

    @Test
    public void placeYourBetsAsksForFiveStakesOfTenPercentWithFiveMatches() throws Exception {
        JSONObject me = AppRunner.signIn();
        org.json.JSONArray matches = new org.json.JSONArray();
        for (String id : new String[] {"101", "102"}) {
            org.json.JSONArray m = Steps.post("tournament/detail", "email", me.getString("email"), "password", "secret1",
                    "tournament_id", id).getJSONObject("tournament").getJSONArray("matches");
            for (int i = 0; i < m.length(); i++) matches.put(m.get(i));
        }
        ActivityPlaceYourBets bets = org.robolectric.Robolectric.buildActivity(ActivityPlaceYourBets.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPlaceYourBets.class).putExtra("matches", matches.toString())
                        .putExtra("initialStake", "1000").putExtra("tournament_id", "101")).setup().get();
        int[] stakes = {15000, 15000, 15000, 15000, 5000}; // four of 15%, one of 5%
        for (int i = 0; i < 5; i++)
            Steps.drag(Steps.row(bets, R.id.recyclerView, i).findViewById(R.id.seek_bar), stakes[i]);
        assertEquals("350", Steps.text(bets, R.id.txtCurrentStackValue));
        bets.findViewById(R.id.btn_place_bets).performClick();
        Steps.alert("Place at least 10% of your stake on each of at least five matches.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Steps.drag(Steps.row(bets, R.id.recyclerView, 4).findViewById(R.id.seek_bar), 40000); // the rest, more than is left
        assertEquals("0", Steps.text(bets, R.id.txtCurrentStackValue));
        assertEquals("400", ((TextView) Steps.row(bets, R.id.recyclerView, 4).findViewById(R.id.txtPrice)).getText().toString());
        bets.findViewById(R.id.btn_place_bets).performClick();
        Steps.alert("Who do you want to take on?");
    }

    /** ActivityInviteFriends as ActivityPlaceYourBets.showInviteFriends starts it, for a stake of 100 on Grand Slam Picks. */
    private static ActivityInviteFriends inviteFriends() throws Exception {
        JSONObject friendObj = new JSONObject().put("pointsArray", "[\"1.6\",\"1.9\"]").put("typesArray", "[1,1]")
                .put("betsArray", "[\"100.0\",\"0.0\"]").put("matchIdsArray", "[\"1021\",\"1022\"]").put("tournament_id", "102");
        return org.robolectric.Robolectric.buildActivity(ActivityInviteFriends.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityInviteFriends.class).putExtra("friendObj", friendObj.toString()))
                .setup().get();
    }

    @Test
    public void friendsFromTheContactsAreInvitedToAPrivateTournament() throws Exception {
        JSONObject known = AppRunner.signIn();
        JSONObject me = AppRunner.signIn();
        org.robolectric.Robolectric.setupContentProvider(DeviceContacts.class, android.provider.ContactsContract.AUTHORITY);
        DeviceContacts.add("Zed Stranger", "555-0101", "zed@mail.example");
        DeviceContacts.add("Ann Known", "555-0102", known.getString("email"));
        DeviceContacts.add("Me Myself", "555-0103", me.getString("email"));
        DeviceContacts.add("No Phone", null, "nophone@mail.example");

        ActivityInviteFriends invite = inviteFriends();
        assertEquals(Arrays.asList("Facebook Friends", "Contacts"), Steps.texts(invite, R.id.recyclerView, R.id.textview_name));
        Steps.row(invite, R.id.recyclerView, 1).performClick();
        ActivityFriends friends = Steps.next(ActivityFriends.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // it reads the contacts a second later
        assertEquals(Arrays.asList("Ann Known", "Zed Stranger"), Steps.texts(friends, R.id.recyclerView, R.id.textview_name));

        friends.findViewById(R.id.btn_choose_friend).performClick();
        Steps.alert("Please select at least one friend.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((TextView) friends.findViewById(R.id.edittext_search)).setText("zed");
        assertEquals(Arrays.asList("Zed Stranger"), Steps.texts(friends, R.id.recyclerView, R.id.textview_name));
        Steps.row(friends, R.id.recyclerView, 0).performClick();
        ((TextView) friends.findViewById(R.id.edittext_search)).setText("");
        Steps.row(friends, R.id.recyclerView, 0).performClick();
        friends.findViewById(R.id.btn_choose_friend).performClick();
        Steps.alert("By Email: 1\nBy Notification: 1\n").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(() -> false, 0);
        Intent menu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("jaldeRa", false)); // the menu goes on to the player's tournaments

        assertEquals(1000 - 5.5, Steps.user(me).getDouble("ob_price"), 0.001);
        JSONObject bet = AppRunner.server().bets.get(AppRunner.server().bets.size() - 1);
        assertFalse(bet.getString("private_id").isEmpty());
        List<String> invited = new ArrayList<>();
        for (JSONObject i : AppRunner.server().invites)
            if (i.getString("private_id").equals(bet.getString("private_id"))) invited.add(i.getString("email"));
        assertEquals(Arrays.asList(known.getString("email"), "zed@mail.example"), invited);

        // Facebook friends: the app asks Facebook to log in first
        ActivityInviteFriends fb = inviteFriends();
        Steps.row(fb, R.id.recyclerView, 0).performClick();
        assertEquals("com.facebook.FacebookActivity", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPlayerInvitedToAPrivateTournamentFindsItAndOpensItsLobby() throws Exception {
        JSONObject invitee = AppRunner.signIn();
        String host = "host." + System.nanoTime() + "@test.example"; // signed up and bet on another phone
        Steps.post("user/add", "username", "Host " + System.nanoTime(), "email", host, "password", "secret1");
        String privateId = Steps.post("bet/register", "email", host, "password", "secret1", "tournament_id", "102", "is_public", "0",
                "bet", "[200]", "type", "[3]", "match_id", "[1021]", "inviteemail", "[\"" + invitee.getString("email") + "\"]")
                .getJSONObject("share_link").getString("private_id");

        ActivityInvitedJaldeRa invited = org.robolectric.Robolectric.buildActivity(ActivityInvitedJaldeRa.class).setup().get();
        RecyclerView rv = invited.findViewById(R.id.recyclerView);
        assertTrue(AppRunner.idle(() -> rv.getAdapter().getItemCount() > 0, 10000));
        assertEquals(Arrays.asList("tennis (1)"), Steps.texts(invited, R.id.recyclerView, R.id.txtSportsName));
        assertEquals("1 invitations", Steps.text(invited, R.id.tv_sub_header));
        ActivityLobby lobby = lobby(invited, "1 - Grand Slam Picks");
        assertEquals(privateId, lobby.getIntent().getStringExtra("private_id"));
        assertEquals("1", Steps.text(lobby, R.id.textview_registered)); // the host, alone in his private game
    }
}
