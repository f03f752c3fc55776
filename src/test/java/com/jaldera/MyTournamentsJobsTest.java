package com.jaldera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.jaldera.app.R;
import com.miratra.localmanager.AppPreferences;
import com.miratra.widget.CircularProgressBar;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 19-22: my tournaments, the result screen, transaction history, leaderboards (Frank, Gina, Hank: seeded). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp-xhdpi")
public class MyTournamentsJobsTest {

    @Test
    public void myTournamentsListActiveAndHistoryPagesSeeAllAndShare() throws Exception {
        // The new player bets on a public tournament and a private one; the private id comes back
        // in the answer's share link.
        JSONObject me = AppRunner.signIn();
        bet("101", "1", "", "1011");
        String privateId = bet("102", "0", "", "1021").getJSONObject("share_link").getString("private_id");
        // Menu entry 0 opens my tournaments, whose active tab lists the bets under sport headers.
        View tabs = v(menu(0, ActivityMyJaldera.class));
        assertTrue(await(tabs, "1 - Grand Slam Picks"));
        assertTrue(texts(tabs).containsAll(List.of("Soccer (1/1)", "1 - Premier Weekend", "Tennis (1/1)")));
        assertEquals("1", text(row(tabs, "1 - Grand Slam Picks"), R.id.txtRank));

        assertEquals(View.VISIBLE, row(tabs, "1 - Grand Slam Picks").findViewById(R.id.btn_share).getVisibility());
        // Share asks for confirmation first; the wait covers the time until the chooser intent is
        // started.
        row(tabs, "1 - Grand Slam Picks").findViewById(R.id.btn_share).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.idle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The newest server share must be for tournament 102 with the private id, and the
        // chooser's text must end with that share's code link.
        JSONObject share = AppRunner.server().shares.get(AppRunner.server().shares.size() - 1);
        assertEquals("102 " + privateId, share.getInt("tournament_id") + " " + share.getString("private_id"));
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("share?code=" + share.getString("share_id")));

        // Status on the public bet opens the result screen with the id of this player's bet in
        // tournament 101 without a private id.
        row(tabs, "1 - Premier Weekend").findViewById(R.id.btn_status).performClick();
        Intent status = next();
        assertEquals(ActivityMyJalderaFinished.class.getName(), status.getComponent().getClassName());
        assertEquals(betOf(me.getInt("id"), 101, "").getString("id"), status.getStringExtra("bet_id"));

        // the finished ones of Frank, by period; soccer has six
        FragmentActivity mine = history("frank@example.com", "frank123");
        // Waits for both pages: today's holds six soccer results behind a see-all row and the
        // Harbour Cup, last week's the tennis one; each sport appears on only one of the two
        // pages.
        assertTrue(AppRunner.idle(() -> texts(page(mine, 0)).contains("See all Soccer (6)") && texts(page(mine, 1)).contains("1 - Clay Open"), 10000));
        List<String> today = texts(page(mine, 0)), lastWeek = texts(page(mine, 1));
        assertTrue(today.containsAll(List.of("Soccer (5/6)", "1 - Harbour Cup")) && !today.contains("Tennis (1/1)"));
        assertTrue(lastWeek.containsAll(List.of("Tennis (1/1)", "1 - Clay Open")) && !lastWeek.contains("Soccer (5/6)"));
        View harbour = row(page(mine, 0), "1 - Harbour Cup");
        assertEquals(View.GONE, harbour.findViewById(R.id.btn_share).getVisibility());
        // with Share gone, Status takes the row's end and the name keeps its width beside it
        assertTrue(harbour.findViewById(R.id.textview_name).getWidth() > 0
                && harbour.findViewById(R.id.btn_status).getRight() == harbour.getWidth() - harbour.getPaddingEnd());
        // The see-all intent is kept and opened after the pager checks below.
        row(page(mine, 0), "See all Soccer (6)").performClick();
        Intent seeAll = next();
        // a jump of two pages drops the first page once the pager's scroll ends
        ((ViewPager) mine.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The wait ends once page 2 lists both the soccer see-all row and tennis.
        assertTrue(AppRunner.idle(() -> texts(page(mine, 2)).containsAll(List.of("See all Soccer (6)", "Tennis (1/1)")), 10000));
        // a jump back without the scroll drops the last page at once; back on it, its view is made anew with the sports row
        ((ViewPager) mine.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        // Without the smooth scroll the pager drops page 2 at once, so page finds no fragment for
        // it.
        assertEquals(null, page(mine, 2));
        ((ViewPager) mine.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        // Back on page 2, its view is rebuilt; the wait ends once the sports list there has
        // children.
        assertTrue(AppRunner.idle(() -> page(mine, 2) != null && page(mine, 2).findViewById(R.id.recyclerView_sport) != null
                && ((RecyclerView) page(mine, 2).findViewById(R.id.recyclerView_sport)).getChildCount() > 0, 10000));

        // Soccer page requests logged before the see-all screen opens; later counts are taken as
        // differences from it.
        int asked = seeAllPages();
        ActivityController<ActivitySeeAllTournaments> seeing = Robolectric.buildActivity(ActivitySeeAllTournaments.class, seeAll).setup();
        Activity all = seeing.get();
        // The sixth soccer result is on the second page, requested as the list scrolls to its end.
        assertTrue(await(v(all), "6 - Coastal Shield")); // page 2, asked for as the list scrolled to its end
        assertEquals("Soccer (6/6)", text(v(all), R.id.txtSportsName));
        AppRunner.idle(() -> false, 1000);
        // Requests made by opening the screen; for example, 3 logged before and 5 now gives pages
        // = 2, one for each page.
        int pages = seeAllPages() - asked;
        RecyclerView soccer = all.findViewById(R.id.recyclerView);
        seeing.pause().resume(); // back from the filters: page 1 again, and page 2 only once it is in
        assertTrue(AppRunner.idle(() -> soccer.getAdapter().getItemCount() == 6, 10000));
        AppRunner.idle(() -> false, 1000);
        // After pause and resume the list refills to six rows, and the new requests must equal the
        // first opening's: with asked 3 and pages 2, the log must reach 7, since 7 - 3 - 2 = 2, so
        // resuming asks for page 1 and then page 2 once.
        assertEquals(pages, seeAllPages() - asked - pages);
        assertTrue(await(v(all), "6 - Coastal Shield"));
    }

    @Test
    public void resultScreenShowsStandingBetsUsersAndPrizes() throws Exception {
        // A seeded player's history; the Harbour Cup row's Status opens its result.
        FragmentActivity mine = history("frank@example.com", "frank123");
        assertTrue(await(v(mine), "1 - Harbour Cup"));
        row(page(mine, 0), "1 - Harbour Cup").findViewById(R.id.btn_status).performClick();
        Activity result = Robolectric.buildActivity(ActivityMyJalderaFinished.class, next()).setup().get();
        View screen = v(result);
        assertTrue(await(screen, "Riverside FC vs Stonebridge"));
        // Values the seeded result must show: ID 305, rank 2 with the down arrow, 2 played, 1 won,
        // 1 lost, 800 points gained, payout 30 and progress 50.
        assertEquals("Jaldera ID NO 305", text(screen, R.id.tv_sub_header));
        assertEquals("2", text(screen, R.id.textview_rank)); // first after the first match: moved down
        assertEquals(R.drawable.down_arrow, shadowOf(((ImageView) result.findViewById(R.id.img_green_up_arrow)).getDrawable()).getCreatedFromResId());
        assertEquals("2 1 1 PTS 800 OB$ 30", text(screen, R.id.textview_played) + " " + text(screen, R.id.textview_won) + " "
                + text(screen, R.id.textview_lost) + " " + text(screen, R.id.txtTotalGained) + " " + text(screen, R.id.textview_payout_structure));
        assertEquals(50, ((CircularProgressBar) result.findViewById(R.id.progressBar)).getProgress());
        // The match row's texts from the second to the seventh, skipping the first shown text.
        assertEquals(List.of("Riverside FC vs Stonebridge", "PTS 800", "1", "1X2 (0)", "400 x 2", "HT[1 - 0] FT[2 - 0]"),
                texts(row(screen, "Riverside FC vs Stonebridge")).subList(1, 7));
        assertEquals("PTS 800 PTS 0", text(row(screen, "You"), R.id.txtPoints) + " " + text(row(screen, "Hank"), R.id.txtPoints));
        assertEquals(View.GONE, result.findViewById(R.id.layoutSeeAll).getVisibility());

        // Tapping another player's row opens the same result screen for that player, with status
        // "user".
        row(screen, "Gina").performClick();
        Intent other = next();
        assertEquals("user", other.getStringExtra("status"));
        View gina = v(Robolectric.buildActivity(ActivityMyJalderaFinished.class, other).setup().get());
        assertTrue(await(gina, "PTS 1200"));
        assertEquals("1", text(gina, R.id.textview_rank));
        assertEquals("PTS 1200", text(row(gina, "Northgate vs Lakeside City"), R.id.txtGained));

        // The prize pool opens the prize list, where this player's row shows OB$ 9.
        result.findViewById(R.id.layout_prize_pool).performClick();
        View prizes = v(Robolectric.buildActivity(ActivityPrizesTournaments.class, next()).setup().get());
        assertTrue(await(prizes, "OB$ 15"));
        assertEquals("OB$ 9", text(row(prizes, "You"), R.id.txtPoints));
        View you = row(prizes, "You");
        RecyclerView players = (RecyclerView) you.getParent();
        RecyclerView.ViewHolder holder = players.getChildViewHolder(you);
        // Rebinds the holder to the other of positions 0 and 1, as a scroll would reuse it, then
        // checks the row's background is the theme color.
        players.getAdapter().bindViewHolder(holder, holder.getAdapterPosition() == 0 ? 1 : 0); // the row scrolled off, reused for another
        assertEquals(you.getContext().getColor(R.color.app_theme_color), ((ColorDrawable) you.getBackground()).getColor());

        // a running private tournament of seven players: every user and the pay-outs
        JSONObject owner = AppRunner.signIn();
        String privateId = bet("101", "0", "", "1011").getJSONObject("share_link").getString("private_id");
        for (int i = 0; i < 6; i++) {
            AppRunner.signIn();
            bet("101", "0", privateId, "1012");
        }
        // Each signIn stores the newest player, so login switches the device back to the owner.
        login(owner.getString("email"), "secret1");
        // Opens the owner's running bet directly on the active fragment; the see-all row becomes
        // visible once the players are in.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityMyJalderaFinished.class).putExtra("tournament_id", "101")
                .putExtra("bet_id", betOf(owner.getInt("id"), 101, privateId).getString("id")).putExtra("status", "status").putExtra("fragment", "active");
        Activity running = Robolectric.buildActivity(ActivityMyJalderaFinished.class, open).setup().get();
        assertTrue(AppRunner.idle(() -> running.findViewById(R.id.layoutSeeAll).getVisibility() == View.VISIBLE, 10000));
        // The private tournament's ID is the tournament id joined to the private id by a dash.
        assertEquals("Jaldera ID NO 101-" + privateId, text(v(running), R.id.tv_sub_header));
        running.findViewById(R.id.layoutSeeAll).performClick();
        Activity users = Robolectric.buildActivity(TournamentUsers.class, next()).setup().get();
        // The users screen lists all seven players, the owner among them as You.
        assertEquals(7, ((RecyclerView) users.findViewById(R.id.recyclerView_results)).getAdapter().getItemCount());
        assertTrue(texts(v(users)).contains("You"));
        running.findViewById(R.id.layout_prize_pool).performClick();
        View payOuts = v(Robolectric.buildActivity(ActivityPrizesTournaments.class, next()).setup().get());
        // The payout lines of the seven-player pool.
        assertTrue(texts(payOuts).containsAll(List.of("35 points", "21 points", "14 points")));

        // the duel's result comes in after the server started: asked for, its prize is paid (Dave, seeded, bet first)
        bet("202", "1", "", "2021");
        // Moves the duel's first match three hours into the past (3 * 3600000 ms) and gives it a
        // 1-0 result, while holding the server's monitor.
        synchronized (AppRunner.server()) {
            AppRunner.server().tournaments.stream().filter(t -> t.optInt("id") == 202).findFirst().get().getJSONArray("matches").getJSONObject(0)
                    .put("at", System.currentTimeMillis() - 3 * 3600000L).put("result", new JSONObject().put("local_team_goals", 1).put("visitor_team_goals", 0));
        }
        // The same intent is reused for the owner's duel bet, now on the history fragment.
        open.putExtra("tournament_id", "202").putExtra("bet_id", betOf(owner.getInt("id"), 202, "").getString("id")).putExtra("fragment", "history");
        Activity duel = Robolectric.buildActivity(ActivityMyJalderaFinished.class, open).setup().get();
        assertTrue(await(v(duel), "Hill Rangers vs Delta Strikers"));
        duel.findViewById(R.id.layout_prize_pool).performClick();
        View paid = v(Robolectric.buildActivity(ActivityPrizesTournaments.class, next()).setup().get());
        assertTrue(await(paid, "Dave"));
        // The seeded first bettor's prize shows as OB$ 4.
        assertEquals("OB$ 4", text(row(paid, "Dave"), R.id.txtPoints));
    }

    @Test
    public void transactionHistoryListsPaymentsAndOpensResult() throws Exception {
        // A seeded player reports a 500-point purchase, so the history has a shop row beside the
        // seeded tournament entries.
        login("frank@example.com", "frank123");
        call("reportPurchase", "platform", "Android", "transaction_id", "h" + System.nanoTime(), "product_id", "points_500",
                "product_points", "500", "product_price", "USD 4.99", "receipt_data", "{}");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_user).performClick();
        Activity settings = Robolectric.buildActivity(ActivitySettings.class, next()).setup().get();
        settings.findViewById(R.id.imgHistory).performClick();
        View history = v(Robolectric.buildActivity(ActivityHistory.class, next()).setup().get());
        assertTrue(await(history, "Shop"));
        assertEquals("500", text(row(history, "Shop"), R.id.textview_enrollValue));
        assertTrue(texts(history).containsAll(List.of("Harbour Cup", "ID 305", "9", "-11"))); // prize, buy-in

        // The tournament entry opens its result for tournament 305 on the history fragment, with
        // the bet of seeded user id 6.
        row(history, "Harbour Cup").performClick();
        Intent open = next();
        assertEquals(ActivityMyJalderaFinished.class.getName() + " 305 history", open.getComponent().getClassName() + " "
                + open.getStringExtra("tournament_id") + " " + open.getStringExtra("fragment"));
        assertEquals(betOf(6, 305, "").getString("id"), open.getStringExtra("bet_id"));
    }

    @Test
    public void leaderboardSwitchesStakesAndSportsAndOpensFullRanking() throws Exception {
        AppRunner.signIn();
        FragmentActivity board = menu(4, ActivityLeaderBoard.class);
        // Six leaderboard pages; page 0 starts on the free season rounds, so the normal-stakes
        // players are absent.
        assertEquals(6, ((ViewPager) board.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertTrue(AppRunner.idle(() -> texts(page(board, 0)).contains("Alice"), 10000));
        View week = page(board, 0);
        assertTrue(!texts(week).contains("Frank")); // short stakes first: the free season rounds

        // Normal stakes bring in that ranking with its soccer and rugby sports, without the sixth
        // soccer player.
        week.findViewById(R.id.btn_Normal).performClick();
        assertTrue(AppRunner.idle(() -> texts(week).contains("Frank"), 10000));
        assertTrue(texts(week).containsAll(List.of("soccer(5)", "rugby(2)")) && !texts(week).contains("Hank"));
        assertEquals("4600.00", text(row(week, "Frank"), R.id.txtPoints));

        // See-all opens the full ranking of the first sport, carrying stake, period and sport as
        // extras.
        week.findViewById(R.id.btn_see_all_players).performClick(); // the first is soccer's
        Intent detail = next();
        assertEquals("normal week soccer", detail.getStringExtra("stake") + " " + detail.getStringExtra("from_day") + " " + detail.getStringExtra("sport_type"));
        View full = v(Robolectric.buildActivity(LeaderBoardDetailActivity.class, detail).setup().get());
        assertTrue(await(full, "Hank"));
        assertEquals("Normal stakes, This Week", text(full, R.id.tv_sub_header));
        assertEquals("6", text(row(full, "Hank"), R.id.txtRank));
        assertTrue(texts(full).contains("soccer(6)"));

        ((RecyclerView) week.findViewById(R.id.recyclerView_sport)).findViewHolderForAdapterPosition(6).itemView
                .findViewById(R.id.LayoutCircle).performClick(); // rugby
        // Choosing the sport at position 6 (rugby) replaces the list and keeps Normal stakes;
        // tapping Normal again must not bring soccer back.
        assertTrue(AppRunner.idle(() -> !texts(week).contains("soccer(5)"), 10000));
        assertTrue(texts(week).contains("rugby(2)")); // the new list keeps the Normal stakes
        week.findViewById(R.id.btn_Normal).performClick();
        assertTrue(AppRunner.idle(() -> texts(week).contains("rugby(2)"), 10000));
        assertTrue(!texts(week).contains("soccer(5)"));
        // no test device: the app's debug lines stay out of the log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.startsWith(">>>>>>>> ")));
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject call(String path, String... kv) throws Exception {
        // The query starts with the stored email and password, so call acts as whichever player
        // the preferences hold; the rest of kv is read as key, value pairs, and an odd count makes
        // kv[i + 1] throw.
        StringBuilder q = new StringBuilder("email=" + URLEncoder.encode(AppPreferences.getUserEmail(RuntimeEnvironment.getApplication()), "UTF-8")
                + "&password=" + URLEncoder.encode(AppPreferences.getUserPassword(RuntimeEnvironment.getApplication()), "UTF-8"));
        for (int i = 0; i < kv.length; i += 2) q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.serverUrl() + "api/mobile/" + path + "?" + q).openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The whole answer is the failure message, so a refused call shows the server's
            // reason.
            assertEquals(answer.toString(), 1, answer.getInt("code"));
            return answer;
        }
    }

    /** The signed-in player stakes 100 on the home win of one match, as the bets screen sends it. */
    private static JSONObject bet(String tournament, String isPublic, String privateId, String match) throws Exception {
        // Each field is a one-element array in brackets: a stake of 100, type 1 and 2 points on a
        // single match, with original_match_id 0.
        return call("bet/register", "tournament_id", tournament, "is_public", isPublic, "private_id", privateId, "bet", "[100]",
                "type", "[1]", "points", "[2]", "match_id", "[" + match + "]", "original_match_id", "[0]");
    }

    /** Stores a player as logged in, as LoginActivity does after user/login. */
    private static void login(String email, String password) throws Exception {
        // The credentials are stored first because call reads them; the id and user data from the
        // answer follow, and commit writes them at once for the next screen.
        AppRunner.device();
        AppPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_user_email", email).putString("pref_user_password", password).commit();
        JSONObject user = call("user/login").getJSONObject("data");
        AppPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_user_id", user.getString("id")).putString("pref_user_data", user.toString()).commit();
    }

    /**
     * The server's bet for a user, tournament and private id, empty for a public bet; no match
     * fails the test.
     */
    private static JSONObject betOf(int user, int tournament, String privateId) {
        for (JSONObject b : AppRunner.server().bets)
            if (b.optInt("user_id") == user && b.optInt("tournament_id") == tournament && b.optString("private_id").equals(privateId)) return b;
        throw new AssertionError("no bet of " + user + " in " + tournament);
    }

    /** Opens the main menu, taps the entry at a position and goes on to the screen it starts. */
    private static <T extends FragmentActivity> T menu(int position, Class<T> expected) {
        // Waits up to ten seconds for the entry's holder to be bound; the started intent must name
        // the expected class before that activity is built.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView entries = main.findViewById(R.id.recyclerView);
        AppRunner.idle(() -> entries.findViewHolderForAdapterPosition(position) != null, 10000);
        entries.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = next();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** My tournaments of a player, on the History tab. */
    private static FragmentActivity history(String email, String password) throws Exception {
        login(email, password);
        // Tab 1 is the History tab.
        FragmentActivity mine = menu(0, ActivityMyJaldera.class);
        ((TabLayout) mine.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        return mine;
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The view pager's page for a period (History tab, leaderboard), or null while it has none. */
    private static View page(FragmentActivity a, int position) {
        // Walks all fragments breadth first, appending each one's child fragments to the list as
        // it goes, and returns the view of the first whose viewPagerPosition argument matches; the
        // -1 default skips fragments without it.
        List<Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getArguments() != null && all.get(i).getArguments().getInt("viewPagerPosition", -1) == position) return all.get(i).getView();
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** The pages of one sport's finished tournaments asked for so far. */
    private static int seeAllPages() {
        int n = 0;
        // Counts logged soccer requests of the user tournament list; the space after the path
        // keeps longer paths from matching.
        for (String a : AppRunner.server().asked) if (a.contains("tournament/main/user ") && a.contains("sport_type=soccer")) n++;
        return n;
    }

    private static View v(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Waits up to ten seconds for the text to be shown anywhere under the view.
     */
    private static boolean await(View screen, String text) {
        return AppRunner.idle(() -> texts(screen).contains(text), 10000);
    }

    private static String text(View root, int id) {
        // Throws if the view with that id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only shown TextViews count, so hidden views and pages that are not shown do not match.
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The list row (the view its holder tags) that shows a text. */
    private static View row(View v, String text) {
        // Returns the first view in depth-first order whose tag is a ViewHolder and which shows
        // the text, else null.
        if (v.getTag() instanceof RecyclerView.ViewHolder && texts(v).contains(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = row(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }
}
