package com.jaldera;

import static com.jaldera.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import com.jaldera.app.R;
import com.jaldera.webservices.APIs;
import com.miratra.localmanager.AppPreferences;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Launches the login screen, taps its sign-up button and opens SignUp from the intent that tap
     * started; the sign-up tests start from here.
     */
    private static Activity signUpScreen() throws Exception {
        click(AppRunner.launch(), R.id.btn_signup);
        return open(SignUp.class, next());
    }

    /**
     * Reads the local avatar file and the bytes fetched from the server's image URL, so the test
     * fails if a different file was uploaded than the one stored on the device.
     */
    private static void assertUploaded(String path, String image) throws Exception {
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), fetch(image));
    }

    @Test
    public void logInWithEmailOpensMainMenuWithNameAndBalance() throws Exception {
        // Each wrong input is fixed in turn so the next check can be reached: first a malformed
        // email gets its alert, then the empty password, and a wrong password only gets the
        // server's message in a snackbar.
        JSONObject user = loggedOut();
        Activity login = AppRunner.launch();
        type(login, R.id.edit_user_name, "not-an-email");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.alert_msg_email_invalid), alert());
        type(login, R.id.edit_user_name, user.getString("email"));
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.alert_msg_password_empty), alert());
        type(login, R.id.edit_password, "wrong");
        click(login, R.id.btn_login);
        assertEquals("Wrong email or password", snackbar(login));
        // The same password that AppRunner.signIn registers accounts with.
        type(login, R.id.edit_password, "secret1");
        click(login, R.id.btn_login);
        Activity menu = open(MainActivity.class, next());
        assertEquals(user.getString("name"), text(menu, R.id.tv_header));
        // The header shows the stored name, and the balance reads 1000, the same figure
        // MainMenuJobsTest expects for a fresh account.
        assertEquals("1000", text(menu, R.id.textview_dollar));
    }

    @Test
    public void facebookLoginOfNewPlayerSignsUpPrefilledThenOpensMainMenu() throws Exception {
        // A fresh profile id per run means the server has no player for it, so the login leads to
        // a prefilled sign-up rather than to the main menu.
        String fbId = "fb" + System.nanoTime();
        // The profile's picture URL points at a locally served 120x120 image; the path of its
        // stored copy travels to sign-up as the imagePath extra.
        String picture = serve(200, Files.readAllBytes(picture(120, 120).toPath()));
        JSONObject profile = new JSONObject().put("id", fbId).put("name", "Fb " + fbId)
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", picture)));
        LoginActivity login = (LoginActivity) AppRunner.launch();
        // setRequest hands the profile to the login screen, and idling the main looper for a
        // second lets the posted work run and start the next screen.
        login.setRequest(profile);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent prefilled = next();
        Activity signUp = open(SignUp.class, prefilled);
        // While sign-up opens, the latest dialog is a progress dialog; the name comes from the
        // profile and the email field is hidden.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertEquals("Fb " + fbId, text(signUp, R.id.edit_user_name));
        assertEquals(View.GONE, signUp.findViewById(R.id.edit_email).getVisibility());
        // The terms row is tapped before submitting, as in the email sign-up test below.
        click(signUp, R.id.LayoutTerms);
        click(signUp, R.id.btn_signup);
        assertEquals(MainActivity.class.getName(), nextScreen());
        // The stored user data carries the profile id as fb_id and an image URL whose bytes must
        // equal the downloaded picture's stored file.
        JSONObject stored = new JSONObject(AppPreferences.getUserData(signUp));
        assertEquals(fbId, stored.getString("fb_id"));
        assertUploaded(prefilled.getStringExtra("imagePath"), stored.getString("image"));
        // Saving settings unchanged right after this sign-up must still finish the screen within
        // ten seconds.
        Activity settings = open(ActivitySettings.class, new Intent());
        click(settings, R.id.btn_save_changes);
        assertTrue(AppRunner.idle(settings::isFinishing, 10000));
    }

    @Test
    public void signUpWithPickedAvatarUploadsTheStoredFile() throws Exception {
        // pickAvatar returns the path of the stored avatar, compared later with what the server
        // received.
        Activity signUp = signUpScreen();
        String path = pickAvatar(signUp, R.id.btn_pick_image);
        String email = "new" + System.nanoTime() + "@test.example";
        type(signUp, R.id.edit_user_name, "Alice");
        type(signUp, R.id.edit_email, email);
        type(signUp, R.id.edit_password, "pw1");
        click(signUp, R.id.LayoutTerms);
        // The first name typed is one the server reports as taken; renaming to a name built from
        // the unique email lets the second attempt reach the verification alert.
        click(signUp, R.id.btn_signup);
        assertEquals("That name is taken, please choose another", snackbar(signUp));
        type(signUp, R.id.edit_user_name, "New " + email);
        click(signUp, R.id.btn_signup);
        assertEquals(signUp.getString(R.string.email_verification), alert());
        JSONObject u = null;
        // Finds the new account by its email; the loop keeps the last match, and u stays null if
        // none was created, failing on the next line.
        for (JSONObject x : AppRunner.server().users) if (x.optString("email").equals(email)) u = x;
        assertEquals("New " + email, u.getString("name"));
        assertEquals("pw1", u.getString("password"));
        // The server record holds an image name, joined here to URL_BASE plus img/ to form the URL
        // that is fetched.
        assertUploaded(path, APIs.URL_BASE + "img/" + u.getString("image"));
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() throws Exception {
        JSONObject user = loggedOut();
        Activity login = AppRunner.launch();
        click(login, R.id.textview_forgot_password);
        Activity forgot = open(ForgotPassword.class, next());
        // An address no account uses gets the server's refusal as a snackbar starting with "No
        // account uses nobody"; the real address then gets the confirmation alert naming it.
        type(forgot, R.id.edit_email, "nobody" + System.nanoTime() + "@test.example");
        click(forgot, R.id.btn_request);
        assertTrue(snackbar(forgot).startsWith("No account uses nobody"));
        type(forgot, R.id.edit_email, user.getString("email"));
        click(forgot, R.id.btn_request);
        assertEquals("A link to reset your password was sent to " + user.getString("email"), alert());
    }

    @Test
    public void termsAndPrivacyPagesShowTheServersText() throws Exception {
        Activity signUp = signUpScreen();
        String[] heads = {"Terms and Conditions", "Privacy Policy"};
        int[] links = {R.id.txtCondition, R.id.txtPolicy};
        int[] titles = {R.string.term_condition, R.string.privacy_policy};
        // Opens the terms page and then the privacy page from sign-up, each time waiting for the
        // WebView's HTML to carry the page's h3 heading and checking the title string.
        for (int i = 0; i < 2; i++) {
            click(signUp, links[i]);
            Activity page = open(TermAndConditionActivity.class, next());
            ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
            // The wait's result is not asserted; the next line fails on null if no HTML arrived in
            // ten seconds.
            AppRunner.idle(() -> web.getLastLoadDataWithBaseURL() != null, 10000);
            assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h3>" + heads[i] + "</h3>"));
            assertEquals(page.getString(titles[i]), text(page, R.id.txtTitle));
        }
    }

    @Test
    public void pickAndCropAnAvatarStoresASquareImage() throws Exception {
        Activity signUp = signUpScreen();
        String path = pickAvatar(signUp, R.id.btn_pick_image);
        // The avatar is written under the app's files folder, as MediaManager.storeImage does, and
        // the crop leaves a 400x400 square; the plus label over the avatar is then hidden.
        assertTrue(path.startsWith(signUp.getFilesDir().getPath()));
        Bitmap stored = BitmapFactory.decodeFile(path);
        assertEquals(400, stored.getWidth());
        assertEquals(400, stored.getHeight());
        assertEquals(View.GONE, signUp.findViewById(R.id.txtPlus).getVisibility());
    }

    @Test
    public void settingsChangeNameEmailPasswordAndAvatar() throws Exception {
        // signIn registers a player with password secret1 and stores it as logged in, so settings
        // opens prefilled with that name.
        JSONObject user = AppRunner.signIn();
        Activity settings = open(ActivitySettings.class, new Intent());
        assertEquals(user.getString("name"), text(settings, R.id.edit_user_name));
        String email = "moved" + System.nanoTime() + "@test.example";
        type(settings, R.id.edit_user_name, "Renamed " + email);
        type(settings, R.id.edit_email, email);
        type(settings, R.id.edit_password, "newpw");
        // pickAvatar is given the settings screen's avatar layout instead of sign-up's button.
        String path = pickAvatar(settings, R.id.layoutChangeAvatar);
        click(settings, R.id.btn_save_changes);
        // The screen finishing within ten seconds marks the save as done; then the server record,
        // the uploaded image and the local preferences must all hold the new values.
        assertTrue(AppRunner.idle(settings::isFinishing, 10000));
        JSONObject u = serverUser(user.getInt("id"));
        assertEquals("Renamed " + email, u.getString("name"));
        assertEquals(email, u.getString("email"));
        assertEquals("newpw", u.getString("password"));
        assertUploaded(path, APIs.URL_BASE + "img/" + u.getString("image"));
        assertEquals(email, AppPreferences.getUserEmail(settings));
        assertEquals("newpw", AppPreferences.getUserPassword(settings));
        assertEquals("Renamed " + email, new JSONObject(AppPreferences.getUserData(settings)).getString("name"));

        // A password that differs only in case must still be sent as a change, so the server ends
        // up holding the upper-case one.
        Activity again = open(ActivitySettings.class, new Intent()); // only the case changes: still a new password
        type(again, R.id.edit_password, "NEWPW");
        click(again, R.id.btn_save_changes);
        assertTrue(AppRunner.idle(again::isFinishing, 10000));
        assertEquals("NEWPW", serverUser(user.getInt("id")).getString("password"));
    }

    /** Opens settings, taps the button and says yes; returns the screen that follows. */
    private static Intent confirmInSettings(int button) {
        // The dialog is found as the latest alert dialog, so the tap has to come right before it;
        // the screen started after confirming must be the login screen.
        click(open(ActivitySettings.class, new Intent()), button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent i = next();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void logOutReturnsToLoginLoggedOut() throws Exception {
        JSONObject user = AppRunner.signIn();
        // Device and server record get the same push token first, so the test can see log-out
        // remove it on the server while the device keeps its copy.
        AppPreferences.setToken(AppRunner.device(), "push-token");
        synchronized (AppRunner.server()) {
            serverUser(user.getInt("id")).put("android_token", "push-token");
        }
        Activity login = open(LoginActivity.class, confirmInSettings(R.id.img_logout));
        // After log-out the server record has no android_token, the device is logged out but still
        // holds the token, and the login screen stays open.
        assertFalse(serverUser(user.getInt("id")).has("android_token"));
        assertFalse(AppPreferences.isUserLoggedIn(login));
        assertEquals("push-token", AppPreferences.getToken(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void deleteAccountForgetsThePlayer() throws Exception {
        JSONObject user = AppRunner.signIn();
        // Deleting removes the server's user record, so logging in again with the old email and
        // password gets the wrong-credentials snackbar and leaves the device logged out.
        Activity login = open(LoginActivity.class, confirmInSettings(R.id.btnDelete));
        assertNull(serverUser(user.getInt("id")));
        type(login, R.id.edit_user_name, user.getString("email"));
        type(login, R.id.edit_password, "secret1");
        click(login, R.id.btn_login);
        assertEquals("Wrong email or password", snackbar(login));
        assertFalse(AppPreferences.isUserLoggedIn(login));
    }
}
