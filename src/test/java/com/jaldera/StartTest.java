/*
 * Two launch checks: without a stored login the launcher shows the login screen with its fields
 * and buttons, and after AppRunner.signIn the launch goes straight on to MainActivity.
 */
package com.jaldera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import com.jaldera.app.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensLoginScreen() throws Exception {
        Activity a = AppRunner.launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(a.findViewById(R.id.edit_user_name) instanceof EditText);
        assertTrue(a.findViewById(R.id.edit_password) instanceof EditText);
        // These are the login, sign-up, forgot-password and social-login controls.
        for (int id : new int[] {R.id.btn_login, R.id.btn_signup, R.id.textview_forgot_password, R.id.layoutFb}) {
            assertNotNull(a.findViewById(id));
        }
    }

    @Test
    public void storedLoginOpensMainMenu() throws Exception {
        org.json.JSONObject user = AppRunner.signIn();
        AppRunner.launch();
        // The next activity started is read from the application's shadow, because the login
        // screen hands over to the main menu without showing itself.
        android.content.Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("MainActivity"));
        assertNotNull(user.getString("name"));
    }
}
