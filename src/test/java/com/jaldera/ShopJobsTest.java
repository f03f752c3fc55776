package com.jaldera;

import static com.jaldera.ScreenSteps.account;
import static com.jaldera.ScreenSteps.logged;
import static com.jaldera.ScreenSteps.next;
import static com.jaldera.ScreenSteps.press;
import static com.jaldera.ScreenSteps.shows;
import static com.jaldera.ScreenSteps.waitRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.jaldera.app.R;
import com.jaldera.season_bets.ActivitySeasonBets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import store.PlayStoreInstaller;
import store.PlayStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    @Test
    public void shopShowsTheStoresPricesAndAnUnpaidBuyLeavesTheBalance() throws Exception {
        JSONObject user = AppRunner.signIn();
        AppRunner.launch();
        RecyclerView tiles = next(MainActivity.class).findViewById(R.id.recyclerView);
        AppRunner.idle(() -> tiles.getChildCount() == 6, 10000);
        tiles.getChildAt(5).performClick();
        Activity shop = next(ActivityShop.class);
        RecyclerView list = products(shop);
        String[] shown = {"10", "USD\n1", "50", "USD\n3", "100", "USD\n5", "500", "USD\n13", "1000", "USD\n20", "5000", "USD\n50"};
        for (int i = 0; i < 6; i++) assertTrue(shows(list.getChildAt(i), shown[2 * i]) && shows(list.getChildAt(i), shown[2 * i + 1]));

        list.getChildAt(1).performClick();
        assertEquals("Do you want to buy 50 points for USD3.0?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(logged("result setup isFailure:", "Unable to buy item (response: 1)"));
        assertArrayEquals(new double[] {0, 0, 1000}, account(user), 0);
        assertEquals("1000", ((TextView) shop.findViewById(R.id.textview_dollar)).getText().toString());
    }

    @Test
    public void productsAreOrderedByTheStoresPrices() throws Exception {
        AppRunner.signIn();
        JSONArray products = new JSONArray(Files.readString(Path.of("stubs/store-products.json")));
        long[] micros = {9000000, 500000, 7000000, 2000000, 3000000, 1000000};
        for (int i = 0; i < micros.length; i++) products.getJSONObject(i).put("price_amount_micros", micros[i]);
        Path file = Files.writeString(Files.createTempFile("store-products", ".json"), products.toString());
        System.setProperty("store.products", file.toString());
        try {
            PlayStoreInstaller.install(RuntimeEnvironment.getApplication());
        } finally {
            System.clearProperty("store.products");
        }
        RecyclerView list = products(Robolectric.buildActivity(ActivityShop.class, new Intent()).setup().get());
        String[] points = {"50", "5000", "500", "1000", "100", "10"};
        for (int i = 0; i < points.length; i++) assertTrue(shows(list.getChildAt(i), points[i]));
    }

    @Test
    public void storePaidByTheTestIsStillRefusedByTheAppsKeyCheck() throws Exception {
        JSONObject user = AppRunner.signIn();
        PlayStoreStandIn store = PlayStoreInstaller.install(RuntimeEnvironment.getApplication());
        PlayStoreInstaller.pay(store);

        Activity shop = Robolectric.buildActivity(ActivityShop.class, new Intent()).setup().get();
        products(shop).getChildAt(1).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        AppRunner.idle(() -> shadowOf(shop).getLastIntentSenderRequest() != null, 10000);
        PlayStoreInstaller.confirmBuy(shop);
        assertTrue(logged("ShopOB", "Failed to query inventory: IabResult: Signature verification failed"));

        Activity seasons = Robolectric.buildActivity(ActivitySeasonBets.class, new Intent()).setup().get();
        waitRow(seasons.findViewById(R.id.recyclerView), "Premium Tennis Tour").findViewById(R.id.layout_register).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        AppRunner.idle(() -> shadowOf(seasons).getLastIntentSenderRequest() != null, 10000);
        PlayStoreInstaller.confirmBuy(seasons);
        assertTrue(logged("SeasonOB", "Failed to query inventory: IabResult: Signature verification failed"));

        // nothing reported, no points, not enrolled; both purchases stay unconsumed in the store
        assertArrayEquals(new double[] {0, 0, 1000}, account(user), 0);
        assertEquals(2, store.getPurchases(3, "com.jaldera.app", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
    }

    /** The products, once the store answered (the shop asks it three seconds after opening). */
    private static RecyclerView products(Activity shop) {
        AppRunner.idle(() -> true, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RecyclerView list = shop.findViewById(R.id.recyclerView_buyOB);
        assertTrue(AppRunner.idle(() -> list.getChildCount() == 6, 10000));
        return list;
    }
}
