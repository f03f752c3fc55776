package store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.security.KeyPairGenerator;

/**
 * Installs the store stand-in into the Robolectric device the way the Play Store is installed on a
 * phone: its billing service resolves and binds for the billing intent. Not a test. Tests may switch
 * the store to paid and play its buy screen confirming.
 */
public class PlayStoreInstaller {
    public static PlayStoreStandIn install(Application app) throws Exception {
        PlayStoreStandIn store = new PlayStoreStandIn(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName service = new ComponentName("com.android.vending", PlayStoreStandIn.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, store);
        return store;
    }

    /** Paid mode: buys complete, signed with a key of the test's own, which the app does not hold. */
    public static void pay(PlayStoreStandIn store) throws Exception {
        store.setPaid(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
    }

    /** The user confirms the store's buy screen: its result goes back to the activity that opened it. */
    public static void confirmBuy(Activity activity) {
        Intent buyScreen;
        do {
            buyScreen = shadowOf(activity.getApplication()).getNextStartedActivity();
        } while (buyScreen != null && !"com.android.vending.billing.PURCHASE".equals(buyScreen.getAction()));
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, buyScreen);
    }
}
