/*
 * Tests IabHelper on a device with no billing service, and its purchase signature check. Setup and
 * the purchase flow both report BILLING_UNAVAILABLE through their listeners, and the price query
 * gives null. The signature test makes an RSA key pair, signs purchase JSON with SHA1withRSA and
 * hands the Base64 public key to the helper. It then calls verifyPurchase with matching, altered
 * and malformed input.
 */
package com.miratra.parchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.Base64;
import com.jaldera.app.R;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    @Test
    public void noStoreOnTheDeviceFailsCleanly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IabResult[] result = new IabResult[1];
        IabHelper helper = new IabHelper(app, app.getString(R.string.base64));
        // The assertion right after it shows the listener runs before startSetup returns; the
        // one-element array lets the lambda store the result.
        helper.startSetup(r -> result[0] = r);
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, result[0].mResponse);
        result[0] = null;
        // After the failed setup, a purchase still reports through its listener rather than
        // throwing.
        helper.launchPurchaseFlow(Robolectric.setupActivity(Activity.class), "com.oddbattle.app.buy50", 10001, (r, p) -> result[0] = r, "");
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, result[0].mResponse);
        assertNull(helper.getPricesDev(app.getPackageName()));
    }

    @Test
    public void keyCheckAcceptsOnlyWhatTheKeySignedAndTheEmptyAppKeyNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"com.oddbattle.app.buy50\",\"purchaseToken\":\"t1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        IabHelper keyed = new IabHelper(app, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
        assertTrue(keyed.verifyPurchase(data, signature));
        // One changed character in the data is enough for verification to fail against the same
        // signature.
        assertFalse(keyed.verifyPurchase(data.replace("GPA.1", "GPA.2"), signature));
        assertFalse(keyed.verifyPurchase(data, "not a signature"));
        assertEquals("", app.getString(R.string.base64));
        // A helper built from the app's own key resource rejects even the correctly signed data.
        assertFalse(new IabHelper(app, app.getString(R.string.base64)).verifyPurchase(data, signature));
    }
}
