/*
 * Tests of the points shop and of purchases through the store the app binds to. They cover the
 * prices taken from the store listing, the order of products by price, an unpaid purchase that
 * leaves the balance, and a paid one that credits points, consumes the purchase and enrols the
 * player in the paid season. PlayStoreInstaller.install returns the store object that the tests
 * then query. The app's own signature check rejects the store's answer, so verified builds the
 * Inventory by reflection and hands it straight to the activity's inventory listener. products
 * waits out the shop's delayed store query before any row is read.
 */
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
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.jaldera.app.R;
import com.jaldera.season_bets.ActivitySeasonBets;
import com.miratra.parchase.IabHelper;
import com.miratra.parchase.IabResult;
import com.miratra.parchase.Inventory;
import com.miratra.parchase.Purchase;
import com.miratra.parchase.SkuDetails;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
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
        // The sixth tile (index 5) opens the shop.
        tiles.getChildAt(5).performClick();
        Activity shop = next(ActivityShop.class);
        RecyclerView list = products(shop);
        // The array holds pairs of points and price label, one pair per product in the order they
        // are shown.
        String[] shown = {"10", "USD\n1", "50", "USD\n3", "100", "USD\n5", "500", "USD\n13", "1000", "USD\n20", "5000", "USD\n50"};
        // Row i must show shown[2i] and shown[2i+1]. For example, row 1 shows "50" and "USD\n3".
        for (int i = 0; i < 6; i++) assertTrue(shows(list.getChildAt(i), shown[2 * i]) && shows(list.getChildAt(i), shown[2 * i + 1]));

        list.getChildAt(1).performClick();
        assertEquals("Do you want to buy 50 points for USD3.0?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        // The store answers response 1, so no points are credited.
        assertTrue(logged("result setup isFailure:", "Unable to buy item (response: 1)"));
        assertArrayEquals(new double[] {0, 0, 1000}, account(user), 0);
        // The balance label still reads the unchanged 1000.
        assertEquals("1000", ((TextView) shop.findViewById(R.id.textview_dollar)).getText().toString());
    }

    @Test
    public void productsAreOrderedByTheStoresPrices() throws Exception {
        AppRunner.signIn();
        JSONArray products = new JSONArray(Files.readString(Path.of("stubs/store-products.json")));
        // The prices are put into the products in the file's order, and the shop sorts them
        // ascending. The cheapest, 500000 micros, is the 50-point product, which comes first; the
        // dearest, 9000000, is the 10-point product, which comes last.
        long[] micros = {9000000, 500000, 7000000, 2000000, 3000000, 1000000};
        for (int i = 0; i < micros.length; i++) products.getJSONObject(i).put("price_amount_micros", micros[i]);
        Path file = Files.writeString(Files.createTempFile("store-products", ".json"), products.toString());
        // The install reads the product file from this property. Clearing it in finally leaves the
        // default file for any later install.
        System.setProperty("store.products", file.toString());
        try {
            PlayStoreInstaller.install(RuntimeEnvironment.getApplication());
        } finally {
            System.clearProperty("store.products");
        }
        RecyclerView list = products(Robolectric.buildActivity(ActivityShop.class, new Intent()).setup().get());
        // This order follows the prices, not the file: 0.5, 1, 2, 3, 7 and 9 in millions of
        // micros.
        String[] points = {"50", "5000", "500", "1000", "100", "10"};
        for (int i = 0; i < points.length; i++) assertTrue(shows(list.getChildAt(i), points[i]));
    }

    @Test
    public void aVerifiedPurchaseIsReportedGrantedConsumedAndEnrollsThePaidSeason() throws Exception {
        JSONObject user = AppRunner.signIn();
        PlayStoreStandIn store = PlayStoreInstaller.install(RuntimeEnvironment.getApplication());
        // From here on the store answers purchases as paid.
        PlayStoreInstaller.pay(store);
        // Response 0 is the billing success code that the listener expects.
        IabResult ok = new IabResult(0, "Inventory refresh successful.");

        ActivityShop shop = Robolectric.buildActivity(ActivityShop.class, new Intent()).setup().get();
        products(shop).getChildAt(1).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // The buy flow launches an intent sender once the helper is set up, so the test waits for
        // that request before confirming the purchase.
        AppRunner.idle(() -> shadowOf(shop).getLastIntentSenderRequest() != null, 10000);
        PlayStoreInstaller.confirmBuy(shop);
        assertTrue(logged("ShopOB", "Signature verification failed")); // the app's empty key; the test begins behind its check
        // The listener is handed the verified inventory that holds the 50-point purchase, as if
        // the signature check had passed.
        shop.mGotInventoryListener.onQueryInventoryFinished(ok, verified(store, "com.oddbattle.app.buy50"));
        // The purchase has been processed when the balance reads 1000 + 50 = 1050 and the store
        // owns nothing, because the item was consumed.
        assertTrue(AppRunner.idle(() -> account(user)[2] == 1050 && owned(store) == 0, 10000));

        Activity seasons = Robolectric.buildActivity(ActivitySeasonBets.class, new Intent()).setup().get();
        waitRow(seasons.findViewById(R.id.recyclerView), "Premium Tennis Tour").findViewById(R.id.layout_register).performClick();
        // The first press confirms the registration and the second accepts the price dialog.
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        AppRunner.idle(() -> shadowOf(seasons).getLastIntentSenderRequest() != null, 10000);
        PlayStoreInstaller.confirmBuy(seasons);
        assertTrue(logged("SeasonOB", "Signature verification failed"));
        // ActivitySeasonBets does not expose its listener the way ActivityShop does, so it is
        // reached by reflection.
        Field listener = ActivitySeasonBets.class.getDeclaredField("mGotInventoryListener");
        listener.setAccessible(true);
        ((IabHelper.QueryInventoryFinishedListener) listener.get(seasons)).onQueryInventoryFinished(ok, verified(store, "com.example.season_0_99"));
        assertTrue(AppRunner.idle(() -> account(user)[0] == 1 && owned(store) == 0, 10000));
        // The balance keeps the 1050 from the earlier purchase, and the other two figures now
        // record the paid enrolment.
        assertArrayEquals(new double[] {1, 2, 1050}, account(user), 0);
    }

    /** The inventory IabHelper hands on once the store's signature is verified: the owned purchases and the product bought. */
    private static Inventory verified(PlayStoreStandIn store, String sku) throws Exception {
        Inventory inventory = new Inventory();
        // Inventory's add methods are not public, so they are opened by reflection.
        Method addPurchase = Inventory.class.getDeclaredMethod("addPurchase", Purchase.class);
        Method addDetails = Inventory.class.getDeclaredMethod("addSkuDetails", SkuDetails.class);
        addPurchase.setAccessible(true);
        addDetails.setAccessible(true);
        // The call asks billing API version 3 for every in-app purchase the store holds for the
        // package. Each purchase's JSON becomes a Purchase.
        for (String json : store.getPurchases(3, "com.jaldera.app", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
            addPurchase.invoke(inventory, new Purchase(json));
        Bundle skus = new Bundle();
        skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(List.of(sku)));
        // The details are asked for the single product bought, and only the first entry of the
        // answer is used.
        addDetails.invoke(inventory, new SkuDetails(store.getSkuDetails(3, "com.jaldera.app", "inapp", skus).getStringArrayList("DETAILS_LIST").get(0)));
        return inventory;
    }

    private static int owned(PlayStoreStandIn store) {
        // This is the number of purchases the store still holds. It drops to zero once the app
        // consumes what it bought.
        return store.getPurchases(3, "com.jaldera.app", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
    }

    /** The products, once the store answered (the shop asks it three seconds after opening). */
    private static RecyclerView products(Activity shop) {
        // Work the open has already queued runs first, then the looper clock is moved on three
        // seconds so the delayed store query fires.
        AppRunner.idle(() -> true, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RecyclerView list = shop.findViewById(R.id.recyclerView_buyOB);
        // The test fails unless all six products appear before the time limit.
        assertTrue(AppRunner.idle(() -> list.getChildCount() == 6, 10000));
        return list;
    }
}
