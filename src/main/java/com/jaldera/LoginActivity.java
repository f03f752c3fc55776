/*
 * Signs a user in either with email and password or through a Facebook account, then opens
 * MainActivity. When AppPreferences already reports a logged-in user, setContents forwards
 * straight to MainActivity and the form is never prepared. Otherwise a successful Facebook login
 * runs getProfileData, whose Graph response goes to setRequest. setRequest fills the name, id and
 * downloaded picture fields and schedules login one second later. login picks its Facebook or
 * email branch by whether fb_id is null. A share-link "code" read from the launching or a new
 * intent is passed on to MainActivity or SignUp.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.miratra.activities.TransitionActivity;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.GeneralUtils;
import com.miratra.utils.Logger;
import com.miratra.utils.MediaManager;
import com.miratra.utils.UIUtils;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.jaldera.app.BuildConfig;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.TimeZone;

import org.json.JSONObject;

public class LoginActivity extends TransitionActivity implements View.OnClickListener {
    /***FB**/
    PackageInfo info;
    private LoginButton loginButton;
    /**
     * These stay null until setRequest parses a Graph response. A non-null fb_id switches both the
     * request and its response handling in login to Facebook mode.
     */
    String txt_name = null, fb_id = null, imgUrl = null, imgStoreUrl = null;
    private AccessToken accessToken;
    private CallbackManager callbackManager;
    /**
     * The default zone is captured when the activity is constructed, and its ID is later sent as
     * time_zone.
     */
    TimeZone tz = TimeZone.getDefault();

    LinearLayout layoutFb;

    String timeZone, version = null, versionRelease;
    /**
     * The "code" query parameter of the intent's data URI, or null when there is no URI or no such
     * parameter; it is forwarded as the share_link_code extra.
     */
    private String share_link_code;
    /**
     * Its change callback is empty. Constructing it starts tracking, and onDestroy stops it.
     */
    private AccessTokenTracker accessTokenTracker;

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    protected void setVariables() {

        // getQueryParameter returns null when the parameter is absent, so no extra is attached
        // later.
        if (getIntent().getData() != null)
            share_link_code = getIntent().getData().getQueryParameter("code");

        timeZone = tz.getID();
        versionRelease = Build.VERSION.RELEASE;
        version = BuildConfig.VERSION_NAME;
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken currentToken) {

            }
        };
        try {
            // Each signing certificate is hashed with SHA-1 and logged in Base64, the key-hash
            // form the Facebook SDK setup asks for. Failures are only logged and setVariables
            // carries on.
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("something ", "error name = " + e);
        } catch (NoSuchAlgorithmException e) {
            Log.e("something ", "error algo = " + e);
        }
    }

    @Override
    protected void setContents() {

        // When Logger.isTestDevice is true the form is prefilled; otherwise both fields are
        // cleared.
        if (Logger.isTestDevice()) {
            getEditTextNormal(R.id.edit_user_name).setText("tester@mail.example");
            getEditTextNormal(R.id.edit_password).setText("123");
        } else {
            getEditTextNormal(R.id.edit_user_name).setText("");
            getEditTextNormal(R.id.edit_password).setText("");
        }

        getTextView(R.id.txtWin).setTypeface(getTextView(R.id.txtWin).getTypeface(), Typeface.ITALIC);

        // When already logged in, initParameters and initViews are skipped, so callbackManager and
        // loginButton stay unset for this instance.
        if (AppPreferences.isUserLoggedIn(LoginActivity.this)) {
            Intent mainIntent = new Intent(getActivity(), MainActivity.class);
            if (share_link_code != null)
                mainIntent.putExtra("share_link_code", share_link_code);
            finishAndStartActivity(mainIntent);
        } else {
            initParameters();
            initViews();

        }
    }

    @Override
    protected void setActions() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.textview_forgot_password).setOnClickListener(this);
        findViewById(R.id.btn_signup).setOnClickListener(this);

        // The visible layoutFb row only forwards its click to the SDK LoginButton, which starts
        // the Facebook flow.
        layoutFb = (LinearLayout) this.findViewById(R.id.layoutFb);
        layoutFb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loginButton.performClick();
            }
        });
        // A second callback is registered on LoginManager with its own new CallbackManager. Its
        // onSuccess also loads the profile, while cancel and error are only logged.
        LoginManager.getInstance().registerCallback(CallbackManager.Factory.create(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e("User login successfully", "User login successfully " + loginResult);
                        getProfileData();
                    }

                    @Override
                    public void onCancel() {
                        Log.e("User login cancel", "User login cancel ");

                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.e("User login error", "User login error " + e);

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three buttons wired in setActions; any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;

            case R.id.textview_forgot_password:
                startActivity(new Intent(this, ForgotPassword.class));
                break;

            case R.id.btn_signup:
                // Sign-up receives the share code too, so a new account can still open the shared
                // item.
                Intent signUpIntent = new Intent(this, SignUp.class);
                if (share_link_code != null)
                    signUpIntent.putExtra("share_link_code", share_link_code);

                startActivity(signUpIntent);

                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        accessTokenTracker.stopTracking();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null)
            share_link_code = intent.getData().getQueryParameter("code");
    }

    /**
     * Start login request
     */
    private void login() {

        // The request is built before validation, and the invalid-input paths below return without
        // executing it.
        Request request = new Request(this, APIs.URL_LOGIN);
        request.progressCancelAble(false);
        // Facebook mode, which attaches an image file below, uses the UPLOAD request type.
        if (fb_id != null)
            request.setRequestType(Request.UPLOAD);
        request.setParams("android_token", AppPreferences.getToken(getActivity()));
        request.setParams("device_type", "android");
        request.setParams("time_zone", timeZone);
        request.setParams("os_version", versionRelease);
        request.setParams("app_versions", version);
        request.setParams("fcm", "1");

        /***( For Normal Login)*/
        if (fb_id == null) {
            // Checks run in order: the trimmed email must pass GeneralUtils.isValidEmail, then the
            // password must be non-empty. Each failure shows an alert and returns without sending
            // anything.
            boolean isEmailValid = GeneralUtils.isValidEmail(getEditTextNormal(R.id.edit_user_name).getText().toString().trim());
            if (!isEmailValid) {
                String msg = getResources().getString(R.string.alert_msg_email_invalid);
                UIUtils.showAlertWithOkButton(getActivity(), msg, "", null);
                return;
            } else if (getEditTextNormal(R.id.edit_password).getText().toString().isEmpty()) {
                String msg = getResources().getString(R.string.alert_msg_password_empty);
                UIUtils.showAlertWithOkButton(getActivity(), msg, "", null);
                return;
            }
            request.setParams("email", getEditTextNormal(R.id.edit_user_name).getText().toString().trim());
            request.setParams("password", getEditTextNormal(R.id.edit_password).getText().toString().trim());

        } else {
            // Facebook mode sends the profile name, fb_id as both fb_id and password, and
            // check_fb=1. The image comes from imgStoreUrl, which is null if the picture download
            // failed.
            request.setParams("username", txt_name);
            request.setParams("fb_id", fb_id);
            request.setParams("password", fb_id);
            request.setParams("check_fb", "1");
            request.setFile("image", imgStoreUrl);

        }
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, Dialog progressDialog) {

                if (progressDialog != null)
                    progressDialog.dismiss();

                Logger.debug("---" + result);
                // The top-level object holds "code" and a "data" object with the user record.
                SafeJSONObject jsonObjectnormal = new SafeJSONObject(result);
                SafeJSONObject jsonObject = jsonObjectnormal.getJSONObject("data");
                SharedPreferences.Editor editor = AppPreferences.getSharedPreferences(getActivity()).edit();
                // In email mode, success is judged only by a non-null "data". The id, the typed
                // email and password, and the whole record are stored, and MainActivity later
                // reads them back for its requests. Nothing is shown when data is missing.
                if (fb_id == null) {
                    if (jsonObject != null) {
                        editor.putString("pref_user_id", jsonObject.getString("id"))
                                .putString("pref_user_email", getEditTextNormal(R.id.edit_user_name).getText().toString())
                                .putString("pref_user_password", getEditTextNormal(R.id.edit_password).getText().toString())
                                .putString("pref_user_data", jsonObject.toString()).apply();

                        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                        if (share_link_code != null)
                            mainIntent.putExtra("share_link_code", share_link_code);
                        finishAndStartActivity(mainIntent);
                    }

                } else {


                    // Facebook mode branches on the top-level code. For example, code 1 stores the
                    // user with the server's email and fb_id and opens MainActivity. Codes 2 and 3
                    // open SignUp prefilled with the Facebook data and that code. Any other value
                    // does nothing.
                    int code = jsonObjectnormal.getInt("code");
                    if (code == 1) {
                        editor.putString("pref_user_id", jsonObject.getString("id"))
                                .putString("pref_user_email", jsonObject.getString("email"))
                                .putString("pref_user_password", jsonObject.getString("fb_id"))
                                .putString("pref_user_data", jsonObject.toString()).apply();

                        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                        if (share_link_code != null)
                            mainIntent.putExtra("share_link_code", share_link_code);
                        finishAndStartActivity(mainIntent);
                    } else if (code == 2 || code == 3) {
                        Intent i = new Intent(LoginActivity.this, SignUp.class);
                        i.putExtra("fb_id", fb_id).putExtra("username", txt_name).putExtra("imagePath", imgStoreUrl).putExtra("code", code);

                        if (share_link_code != null)
                            i.putExtra("share_link_code", share_link_code);
                        startActivity(i);
                    }


                }
            }

            @Override
            public void onRequestError(int httpCode, String errorCode, Dialog progressDialog) {
                // Errors only dismiss the progress dialog; no message is shown.
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Facebook login
     */
    public void initParameters() {
        // The token may be null when there is no Facebook session. onActivityResult forwards
        // results to this callbackManager.
        accessToken = AccessToken.getCurrentAccessToken();
        callbackManager = CallbackManager.Factory.create();

    }

    public void initViews() {
        loginButton = (LoginButton) findViewById(R.id.activity_main_btn_login);
        loginButton.setText("Welcome To Facebook");
        loginButton.setReadPermissions(Arrays.asList(
                "email",
                "user_friends",
                "public_profile"));

        // An existing token fetches the profile right away, so a stored Facebook session reaches
        // login without a tap.
        if (accessToken != null) {
            Log.e("accessToken ", "accessToken = " + accessToken);
            getProfileData();
        }
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getProfileData();


            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the callback registered on loginButton receive the login
        // outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void getProfileData() {
        try {

            accessToken = AccessToken.getCurrentAccessToken();
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken, new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // Clearing the SDK's current token once the response arrives stops
                            // initViews from auto-fetching the profile on a later start.
                            AccessToken.setCurrentAccessToken(null);
                            Log.e("object", "object = " + object);
                            setRequest(object);
                        }
                    });
            Bundle parameters = new Bundle();
            // Of these fields, setRequest reads only name, id and picture.data.url.
            parameters.putString("fields", "id,name,link,birthday,gender,email,picture.type(large)");
            request.setParameters(parameters);
            request.executeAsync();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRequest(JSONObject object) {
        try {

            Logger.debug("fbJson: " + object);
            // Any missing key throws and returns before login is scheduled. Fields assigned before
            // the failing key keep their new values.
            txt_name = object.getString("name");
            fb_id = object.getString("id");
            imgUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");

            // The picture is downloaded on the calling thread. The returned local path, or null,
            // becomes the upload file.
            imgStoreUrl = downloadImageFromPath(imgUrl);
            AppPreferences.getSharedPreferences(LoginActivity.this).edit().putString("fbid", fb_id).apply();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Posts login with a 1000 ms delay on the calling thread's looper, after the fields above
        // are set.
        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                login();

            }
        }, 1000);

    }

    public String downloadImageFromPath(String path) {
        String photoPath = null;
        // Permitting everything in this thread's StrictMode policy keeps StrictMode from rejecting
        // the network I/O below on the current thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HttpURLConnection conn = null;
        try {
            URL urlStr = null;

            InputStream in;
            int response;

            urlStr = new URL(path);
            conn = (HttpURLConnection) urlStr.openConnection();
            conn.setDoInput(true);
            conn.connect();
            response = conn.getResponseCode();
            // Only HTTP 200 is decoded and stored. Any other status leaves photoPath null.
            if (response == 200) {
                in = conn.getInputStream();
                Bitmap bitmapFb = BitmapFactory.decodeStream(in);
                in.close();
                photoPath = MediaManager.storeImage(this, bitmapFb);
                Log.e("photoPath", "photoPath = " + photoPath);
            }

        } catch (Exception ex) {
            // Any exception is logged and null is returned; the finally block still disconnects.
            Log.e("Exception", ex.toString());
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return photoPath;
    }


}
