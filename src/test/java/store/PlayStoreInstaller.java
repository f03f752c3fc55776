package store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Installs the store stand-in into the Robolectric device the way the Play Store is installed on a
 * phone: its billing service resolves and binds for the billing intent. Not a test. Tests may switch
 * the store to paid and play its buy screen confirming.
 */
public class PlayStoreInstaller {
    /** Private half of the test key pair; the public half is the app's R.string.base64. */
    private static final String TEST_PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQClXB+uAacBBHFSve+jqGHfD0cukidqctmzJCVwbECqN9xNsfrooT+m5sYj9eHyGO/M9ycXsHLR4lKsDWy7DCHyIdPXEQ3XmeNbgSx9sEFPEzOlFgOdn3gO/r3uxw55SQIO03/vlI4znVG+h2R7FApLkgRugN5uOBv2b35t0K8X0MzfRFLEwn3hk4YMBtBEBZiQPkaIIljuOdwj6GB5J5bx7P+mF9B/Lu3xjTbpSdtP8bwJAma3gT3G7FX/HJ4S/H8v5ahrtMHPEV3kaaISPZT9V5Dk+N+RUe9yHvEK6gKkfvnbe+xd81XvcscDK5wJ1/CJsje2fW184xcE39fCSZE3AgMBAAECggEACse5Nv5blVjlTGgehdRV4RVdZh9YG3v2TlP2buBXzOEMZzJJsb3FaQuVckW237IZfArGzSgPLDitfBL5+i29zsu+xEAT33DkXhRLQrxpXY7aaJJJVQ7O5GdeGYF3o5eLX00Rg5xzMtE4QYwRFGcHjsqrqEqVdakJxaSaIO2gZJR4yCyR7Ilk61wn5lfgkP189hlp13FlVnOHVcjoavbLtH8UBvFOuzhu7zKKdUIXV/9V/SEhdb7Uz77JPpPFPOVimWIcTTIluGDMsDzLYdsyCwegYdtSXwfmFfW76FbVJm4GG0YEUKtM8sq1BQLpHEf2B06Sc6JJi0zB7hw3AKj7aQKBgQDdmWnjYpKpLFJa6YGj4eCeFI4sFpYZsaJcf+HTkBKun1nc8U4ICJaS6KacD7SPUj3/GOJ5+AkKAbU7F7cpTNgFvlILBYZjMA6wsVmJy++1RKcXPtL+RsQQE3yctiX56D7IrGczxV4srqTxahjPfntjqgam1ZAJ8Yklg55pJp+6DwKBgQC/B7J2v0AhmP+pl423lL3zxGBEGGAhaBmu9QzcEecuDLkm9Yojvy0QIRvz3ssJiVxCKvywB0OPj27UW8lKbpCYy3Dw78GQO1XmFucDiLBTSjhf6krlUIeiUlTsVsI1DxtmdpX1hYWTTXenTFKTEkryHoSp4c/PAJAgIQxl1mn+WQKBgFMEbk7pVthZ6mB0qkSjEmsmeDy8GW92xMSyg/+mMdmJiTjkjb8kuIRA9Gny2En5HZC72dynt3swOJzyvYOTbjp4mnPWlgoCrv4y8sBUznCyT4a92n24NStwoXZ0JrYA88RqEh+rCSTkKJbokHLrh35G7EcEKvoOqrqLHIV4Gs6xAoGAYnmdTgmZDbjJUquFqrVKlncNCQ1nwNDhLIe2cVvpSJvWdnbtFzBeEop+1mBrWictIA744+Vato7CG0aVpYEJmTqGpi1yIt/zkAEOZYv5GXaRSSCGK2AwC0VV8d9njeKTxWYsN7z09tJgdCWsC5TKfbWtvcViUtt/cJCYy4aUbUECgYEAwTKDnKJP/JNTdrR9f2XATWDjHwDoBucd2TaaYSIO91zog9HlAQ2FlDxkqNjqo4B49/irNjYrTBFSfvX3aF54JCDLfQKBYt1cpiD3nd9a7Z9RPeyqAuHZpeHKTNENGhVvTXQHZLVKyT5zTqqni0mrMFiKtJEqVHbdN9vMqw+pyNg=";

    public static PlayStoreStandIn install(Application app) throws Exception {
        PlayStoreStandIn store = new PlayStoreStandIn(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName service = new ComponentName("com.android.vending", PlayStoreStandIn.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, store);
        return store;
    }

    /** Paid mode: buys complete, signed with the test key. */
    public static void pay(PlayStoreStandIn store) throws Exception {
        store.setPaid(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(TEST_PRIVATE_KEY))));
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
