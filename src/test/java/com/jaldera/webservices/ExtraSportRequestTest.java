/*
 * Filter JSON goes in and query text comes out: params builds an ExtraSportRequest with a
 * placeholder URL and returns its keyValues after setExtraSportParam. getArray is driven directly
 * to turn grouped results into list rows and a total count. The screen tests tap controls on
 * ActivityFilters and press Apply or Reset. saved() then reads the stored preference strings and
 * sends them through the same params path, so each check compares what a request would send.
 */
package com.jaldera.webservices;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.jaldera.ActivityFilters;
import com.jaldera.app.R;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONArray;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.UIUtils;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list filters: what the Filters screen saves, and the params and rows ExtraSportRequest makes of them. */
@RunWith(RobolectricTestRunner.class)
public class ExtraSportRequestTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each filter that is set adds key=value& to the result, trailing ampersand included; when
     * every input is null or empty the result is the empty string.
     */
    private String params(List<SafeJSONObject> sports, String sortBy, String payout, String battle, String buyIn) {
        ExtraSportRequest r = new ExtraSportRequest(app, "http://127.0.0.1:1/");
        r.setExtraSportParam(sports, sortBy, payout, battle, buyIn);
        return r.keyValues;
    }

    /**
     * The four sports always come in the same order with "all" first, and only the named ones are
     * marked selected; "all" being first matters to the check at the end of the next test.
     */
    private static List<SafeJSONObject> sports(String... selected) {
        List<SafeJSONObject> out = new ArrayList<>();
        for (String s : new String[] {"all", "esports", "soccer", "tennis"})
            out.add(new SafeJSONObject("{\"sport\":\"" + s + "\",\"isSelected\":" + asList(selected).contains(s) + "}"));
        return out;
    }

    @Test
    public void filtersBecomeListParams() {
        assertEquals("", params(null, null, "", null, ""));
        // Trace: sortBy gives the key and Id its value; payout sends its Id 3 because selected_Id
        // is present; the empty battle object adds nothing; only the selected buy-in value "5,10"
        // is sent.
        assertEquals("sort_by_name=2&filter_payout_value=3&sport_type=esports,tennis&buy_in_level=5,10&",
                params(sports("esports", "tennis"), "{\"sortBy\":\"sort_by_name\",\"Id\":\"2\"}", "{\"selected_Id\":9,\"Id\":3}", "{}",
                        "[{\"buyValue\":\"1\",\"isSelected\":false},{\"buyValue\":\"5,10\",\"isSelected\":true}]"));
        // any other sort is by buy-in; payout and battle need selected_Id; a buy-in list with nothing chosen is still sent
        assertEquals("sort_by_buyin=1&filter_battle_type_value=2&buy_in_level=&", params(sports(), "{\"sortBy\":\"x\",\"Id\":\"1\"}",
                "{\"Id\":3}", "{\"selected_Id\":4,\"Id\":2}", "[{\"buyValue\":\"1\",\"isSelected\":false}]"));

        ExtraSportRequest r = new ExtraSportRequest(app, "http://127.0.0.1:1/");
        r.setExtraSportParam(sports("all", "soccer"));
        assertEquals("", r.keyValues); // "all" first and chosen: no sport filter
        r.setExtraSportParam(sports("soccer", "tennis"));
        assertEquals("sport_type=soccer,tennis&", r.keyValues);
    }

    @Test
    public void sportGroupsBecomeHeadedNumberedRows() {
        SafeJSONObject data = new SafeJSONObject();
        // Trace: golf and nfl produce no rows. Each other group gets a header row with sportsType
        // 1 and its size, and then its items numbered from 1. The groups come out as esports,
        // soccer, tennis, and the esports header is capitalised.
        SafeJSONArray rows = ExtraSportRequest.getArray(new SafeJSONObject("{\"tennis\":[{\"id\":1},{\"id\":2}],\"golf\":[{\"id\":9}],"
                + "\"esports\":[{\"id\":3},{\"id\":4}],\"soccer\":[{\"id\":5},{\"id\":6},{\"id\":7}],\"nfl\":[]}"), data);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            SafeJSONObject row = rows.getJSONObject(i);
            shown.add(row.getInt("sportsType") == 1 ? row.getString("sports") + "(" + row.getInt("length") + ")"
                    : row.getInt("id") + "#" + row.getInt("number"));
        }
        assertEquals(asList("Esports(2)", "3#1", "4#2", "soccer(3)", "5#1", "6#2", "7#3", "tennis(2)", "1#1", "2#2"), shown);
        assertEquals(7, data.getInt("length")); // every listed item counts, esports too
        // Empty input gives no rows and writes a length of 0 into data, so data is overwritten,
        // not added to.
        assertEquals(0, ExtraSportRequest.getArray(new SafeJSONObject(), data).length());
        assertEquals(0, data.getInt("length"));
    }

    private ActivityFilters filters() {
        // Opens the screen as if called from ActivityInvitedJaldeRa; that name is the suffix of
        // the preference keys the screen reads and writes.
        return Robolectric.buildActivity(ActivityFilters.class, new Intent(app, ActivityFilters.class)
                .putExtra("activityName", "ActivityInvitedJaldeRa")).setup().get();
    }

    private static View chip(ActivityFilters f, int position) {
        RecyclerView rv = f.findViewById(R.id.recyclerView_buy_in);
        rv.scrollToPosition(position);
        // Idles the main looper so the holder scrolled to is laid out before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.LayoutCircle);
    }

    private static int look(View v) {
        // Selection shows only in the background, so a control's state is read as the drawable
        // resource its background came from.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private String saved() {
        // Reads the four stored filter strings under the screen's suffix and passes them to params
        // with no sports.
        String[] keys = {"sortByObj_", "filterObj_", "battleObj_", "buyLevel_"};
        for (int i = 0; i < keys.length; i++) keys[i] = AppPreferences.getSharedPreferencesString(app, keys[i] + "ActivityInvitedJaldeRa");
        return params(null, keys[0], keys[1], keys[2], keys[3]);
    }

    @Test
    public void filterChoicesAreKeptPerScreenUntilReset() {
        ActivityFilters f = filters();
        for (int id : new int[] {R.id.btn_dollar2, R.id.btn_sleep, R.id.btn_sit_n_go}) f.findViewById(id).performClick();
        // Chips 0 and 4 are chosen; the saved buy-in list holds eight amounts, so a chip stands
        // for a comma-joined group of values.
        chip(f, 0).performClick();
        chip(f, 4).performClick();
        f.findViewById(R.id.btn_apply).performClick();
        // The three button taps each give an Id of 2, for sort, payout and battle.
        String chosen = "sort_by_buyin=2&filter_payout_value=2&filter_battle_type_value=2&buy_in_level=0.25,0.50,1.00,2,25000,50000,100000,250000&";
        assertEquals(chosen, saved());
        assertTrue(UIUtils.isFilter(app, "ActivityInvitedJaldeRa"));
        // Filters are stored for each calling screen, so a different screen name reports none.
        assertFalse(UIUtils.isFilter(app, "ActivitySitAndGo"));

        ActivityFilters again = filters(); // shows what was saved, and keeps it
        // A reopened screen draws the chosen buttons and chips on red backgrounds and the others
        // on dark or white; chip 1 was never tapped.
        assertEquals(asList(R.drawable.button_red_corner, R.drawable.button_red_corner, R.drawable.button_red_corner, R.drawable.button_dark_corner,
                R.drawable.circle_red_border_shape, R.drawable.circle_white_border_shape), asList(look(again.findViewById(R.id.btn_dollar2)),
                look(again.findViewById(R.id.btn_sleep)), look(again.findViewById(R.id.btn_sit_n_go)), look(again.findViewById(R.id.btn_a_z)),
                look(chip(again, 4)), look(chip(again, 1))));
        assertEquals(chosen, saved());
        again.findViewById(R.id.btn_dollar2).performClick(); // a second tap drops the sort, which is then sent empty
        assertEquals(chosen.replace("sort_by_buyin=2&", "sort_by_buyin=&"), saved());
        // Reset clears what is shown and what is saved; the sort key is still sent with an empty
        // value, as after the second tap.
        again.findViewById(R.id.tv_reset).performClick();
        assertEquals(asList(R.drawable.button_dark_corner, R.drawable.circle_white_border_shape),
                asList(look(again.findViewById(R.id.btn_sleep)), look(chip(again, 4))));
        assertEquals("sort_by_buyin=&", saved());
        assertFalse(UIUtils.isFilter(app, "ActivityInvitedJaldeRa"));
    }
}
