/*
 * Checks the list shaping, paging and date rules that ExtraSportRequest and DateUtility are
 * expected to keep, by feeding them answers built by sport and flattening the results with rows.
 * The list tests compare whole flattened lists. This way a change in order, grouping or numbering
 * fails with a readable diff. The date tests work against the real clock or a forced default time
 * zone. The time zone is put back afterwards.
 */
package com.jaldera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldera.webservices.APIs;
import com.jaldera.webservices.ExtraSportRequest;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.DateUtility;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the my-tournaments, result and history screens rest on: list shaping, paging and dates. */
@RunWith(RobolectricTestRunner.class)
public class MyTournamentsRulesTest {

    /**
     * One request object serves every test here, since each call gets its answer passed in rather
     * than fetched.
     */
    private final ExtraSportRequest request = new ExtraSportRequest(RuntimeEnvironment.getApplication(), APIs.URL_USER_TOURNAMENT);

    @Test
    public void firstLoadGroupsSportsWithShownOfTotalAndSeeAllOnlyInHistory() {
        // Sports arrive in the order tennis, esports, soccer, nfl, yet the expected lists below
        // run esports, soccer, tennis and hold no nfl rows.
        String answer = "{\"tennis\":" + sport("tennis", 1, 1, 1) + ",\"esports\":" + sport("esports", 8, 1, 5)
                + ",\"soccer\":" + sport("soccer", 7, 1, 5) + ",\"nfl\":" + sport("nfl", 2, 1, 2) + "}";
        // A header reads shown of total: esports has 8 but only rows 1 to 5 came, hence "Esports
        // 5/8".
        List<String> esports = Arrays.asList("Esports 5/8", "1 esports1", "2 esports2", "3 esports3", "4 esports4", "5 esports5"),
                soccer = Arrays.asList("Soccer 5/7", "1 soccer1", "2 soccer2", "3 soccer3", "4 soccer4", "5 soccer5");
        List<String> active = new ArrayList<>(esports), history = new ArrayList<>(esports);
        active.addAll(soccer);
        active.addAll(Arrays.asList("Tennis 1/1", "1 tennis1"));
        history.add("see all esports Esports 8"); // every sport of more than five, esports too
        history.addAll(soccer);
        history.addAll(Arrays.asList("see all soccer Soccer 7", "Tennis 1/1", "1 tennis1"));
        // The active list has no see-all rows; only the history list gets them.
        assertEquals(active, rows(request.getActiveArray2(new SafeJSONObject(answer))));
        assertEquals(history, rows(request.getHistoryArray2(new SafeJSONObject(answer))));
    }

    @Test
    public void nextPageAppendsNumberedOnAndAnEmptyPageStopsPaging() {
        // The page object is shared state: the request writes isLoadMore into it, and the test
        // reads it back.
        SafeJSONObject more = new SafeJSONObject("{\"isLoadMore\":false,\"page\":2}");
        SafeJSONArray shown = request.getActiveArray(null, new SafeJSONObject("{\"soccer\":" + sport("soccer", 7, 1, 5) + "}"), "soccer", more);
        // Five of soccer's seven rows are shown, so loading more is switched on.
        assertTrue(more.getBoolean("isLoadMore"));
        SafeJSONObject page2 = new SafeJSONObject("{\"soccer\":" + sport("soccer", 7, 6, 7) + ",\"tennis\":" + sport("tennis", 3, 1, 3) + "}");
        // Page two's rows 6 and 7 are numbered on from the five already shown, and the tennis
        // group on that page is left out.
        List<String> seven = rows(request.getActiveArray(shown, page2, "soccer", more));
        assertEquals(Arrays.asList("1 soccer1", "2 soccer2", "3 soccer3", "4 soccer4", "5 soccer5", "6 soccer6", "7 soccer7"), seven);
        assertEquals(seven, rows(request.getHistoryArray(shown, page2, "soccer", 7, more)));

        SafeJSONObject stop = new SafeJSONObject("{\"isLoadMore\":false,\"page\":3}");
        SafeJSONObject empty = new SafeJSONObject("{\"soccer\":" + sport("soccer", 7, 1, 0) + "}");
        // shown is passed again here, so the expected length of 5 holds only if the earlier calls
        // left it at five rows. An empty page (first 1, last 0) adds nothing and turns loading
        // more off.
        assertEquals(5, request.getHistoryArray(shown, empty, "soccer", 7, stop).length());
        assertFalse(stop.getBoolean("isLoadMore"));
        assertEquals(5, request.getActiveArray(shown, empty, "soccer", stop).length());
        assertFalse(stop.getBoolean("isLoadMore"));
    }

    @Test
    public void countdownsAndDifferences() throws Exception {
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis(), minute = 60000, hour = 60 * minute, day = 24 * hour;
        // The extra 30 seconds keep the minute count from dropping to 02 while time passes between
        // now and the call.
        assertEquals("01d 02h 03min ", DateUtility.setDate(gmt.format(new Date(now + day + 2 * hour + 3 * minute + 30000))));
        assertEquals("01y 01m 10d ", DateUtility.setDate(gmt.format(new Date(now + 400 * day + 30000))));
        assertEquals("05h ", DateUtility.setDate(gmt.format(new Date(now + 5 * hour + 30000))));
        // Half a minute ahead or already past both read "Match Started"; text that does not parse
        // as a date gives an empty string.
        assertEquals("Match Started", DateUtility.setDate(gmt.format(new Date(now + 30000))));
        assertEquals("Match Started", DateUtility.setDate(gmt.format(new Date(now - hour))));
        assertEquals("", DateUtility.setDate("tomorrow"));

        Date ten = gmt.parse("2024-03-05 10:00:59");
        // The seconds of ten do not count: 29 min 1 s ahead gives 30, and 60 min 59 s behind gives
        // -60. A string that does not parse gives 0.
        assertEquals(30, DateUtility.minutesDiffNew("2024-03-05 10:30", ten));
        assertEquals(-60, DateUtility.minutesDiffNew("2024-03-05 09:00", ten));
        assertEquals(0, DateUtility.minutesDiffNew("soon", ten));
    }

    @Test
    public void datesAreReadAsUtcAndShownInLocalTime() {
        TimeZone before = TimeZone.getDefault();
        // Kolkata is UTC+5:30, so 23:30 read as UTC shows as 05:00 on the next day. The finally
        // block restores the default so other tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            assertEquals("06 Mar 05:00", DateUtility.getDateString("2024-03-05 23:30", "yyyy-MM-dd HH:mm", "dd MMM HH:mm"));
            assertEquals("03.06 2024, 05.00", DateUtility.getDateString("2024-03-05 23:30:00", "yyyy-MM-dd HH:mm:ss", "MM.dd yyyy, HH.mm"));
            assertEquals("", DateUtility.getDateString("05/03/2024", "yyyy-MM-dd HH:mm:ss", "MM.dd yyyy, HH.mm"));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    /** A sport of the tournament/main/user answer: its total and one page of rows. */
    private static String sport(String name, int total, int first, int last) {
        StringBuilder data = new StringBuilder();
        // Rows first to last get ids like soccer6; when last is below first, the data array stays
        // empty.
        for (int i = first; i <= last; i++) data.append(i > first ? "," : "").append("{\"id\":\"").append(name).append(i).append("\",\"sports\":\"").append(name).append("\"}");
        return "{\"total\":" + total + ",\"data\":[" + data + "]}";
    }

    private static List<String> rows(SafeJSONArray array) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            SafeJSONObject row = array.getJSONObject(i);
            int type = row.getInt("sportsType");
            // sportsType 1 is a group header, 3 a see-all row; any other type is a numbered
            // tournament row.
            out.add(type == 1 ? row.getString("sports") + " " + row.getString("length")
                    : type == 3 ? "see all " + row.getString("sports") + " " + row.getString("sportsName") + " " + row.getInt("total")
                    : row.getInt("number") + " " + row.getString("id"));
        }
        return out;
    }
}
