/*
 * Registration screen. It serves two paths: email and password sign-up, or Facebook sign-up when
 * an "fb_id" extra is present. In the Facebook path the email and password fields are hidden, and
 * the username and photo are prefilled from the intent. On tap, register() validates the inputs in
 * order and uploads a multipart request with the device details and an optional profile image.
 * ImagePickerActivity's static photoPath is the shared state that connects the picker result, the
 * preview and the upload.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miratra.activities.TransitionActivity;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.GeneralUtils;
import com.miratra.utils.Logger;
import com.miratra.utils.Permissions;
import com.miratra.utils.UIUtils;
import com.jaldera.app.BuildConfig;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

import java.util.TimeZone;

public class SignUp extends TransitionActivity implements android.view.View.OnClickListener {
    /**
     * A non-null value selects the Facebook path both in the form setup and in register().
     */
    private String fb_id;
    /**
     * Request code matched in onActivityResult to recognise the image picker's result.
     */
    private int REQUEST_CODE = 1;
    /**
     * Whether the terms box is ticked; register() refuses to proceed while it is false.
     */
    boolean isSelected = false;
    TimeZone tz = TimeZone.getDefault();
    String timeZone, versionRelease;
    String version = null;
    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_signup;
    }
    @Override
    protected void setVariables() {
         // Time zone ID, OS release and app version are captured once here and sent with the
         // registration request.
         timeZone = tz.getID();
        versionRelease = Build.VERSION.RELEASE;
        version = BuildConfig.VERSION_NAME;



    }

    @Override
    protected void setContents() {
        getTextView(R.id.txtCondition).setTextColor(ContextCompat.getColor(this, R.color.color_green));
        getTextView(R.id.txtPolicy).setTextColor(ContextCompat.getColor(this, R.color.color_green));
        getTextView(R.id.txtPolicy).setText(getString(R.string.privacy_policy).toLowerCase());
        if (getIntent().hasExtra("fb_id")) {
            fb_id = getIntent().getStringExtra("fb_id");
            // A "code" extra of 2 means the server rejected the username for this Facebook
            // account, so the user is asked to pick another.
            if (getIntent().hasExtra("code") && getIntent().getIntExtra("code", 0) == 2) {
                UIUtils.showAlertWithOkButton(this, "Username already exist please try a different one", null, null);
            }
            findViewById(R.id.tv_email_label).setVisibility(View.GONE);
            findViewById(R.id.edit_email).setVisibility(View.GONE);
            findViewById(R.id.tv_password_label).setVisibility(View.GONE);
            findViewById(R.id.edit_password).setVisibility(View.GONE);

            getEditText(R.id.edit_user_name).setText(getIntent().getStringExtra("username"));
            // Setting the shared static path here means register() uploads the Facebook image
            // unless the picker replaces it.
            ImagePickerActivity.photoPath = getIntent().getStringExtra("imagePath");

            if (ImagePickerActivity.photoPath != null && ImagePickerActivity.photoPath.length() != 0) {
                getTextView(R.id.txtPlus).setVisibility(View.GONE);
                Glide.with(this)
                        .load(ImagePickerActivity.photoPath != null && ImagePickerActivity.photoPath.trim().length() != 0 ?
                                ImagePickerActivity.photoPath : (Integer) R.drawable.placeholder)
                        .apply(new RequestOptions()
                                .circleCrop())
                        .into(getImageView(R.id.img_profile));
            }

        }
    }
    @Override
    protected void setActions() {
        findViewById(R.id.btn_signup).setOnClickListener(this);
        findViewById(R.id.layout_back_to_login).setOnClickListener(this);
        findViewById(R.id.btn_pick_image).setOnClickListener(this);
        findViewById(R.id.LayoutTerms).setOnClickListener(this);
        findViewById(R.id.txtCondition).setOnClickListener(this);
        findViewById(R.id.txtPolicy).setOnClickListener(this);
    }
    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.btn_signup:
                register();
                break;
            case R.id.layout_back_to_login:
                finish();
                break;
            case R.id.btn_pick_image:
                // The picker opens only if media permission is already granted; otherwise the tap
                // does nothing.
                if (Permissions.isMediaPermissionGranted(getActivity()))
                    startActivityForResult(new Intent(getActivity(), ImagePickerActivity.class), REQUEST_CODE);
                break;
            case R.id.LayoutTerms:
              // Toggles the agreement flag and swaps the checkbox image to match.
              if (isSelected) {
                  isSelected = false;
                  getImageView(R.id.imgTerms).setImageResource(R.drawable.unchecked_terms);
              } else {
                  isSelected = true;
                  getImageView(R.id.imgTerms).setImageResource(R.drawable.checked_terms);
              }
                break;
            case R.id.txtCondition:
                // The boolean extra makes TermAndConditionActivity load the terms page when true
                // and the privacy policy when false.
                startActivity(new Intent(this, TermAndConditionActivity.class).putExtra("condition",true));
                break;
            case R.id.txtPolicy:
                startActivity(new Intent(this, TermAndConditionActivity.class).putExtra("condition",false));
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                // The picker returns the image path in the "destination" extra. It is stored in
                // the static field that register() reads.
                ImagePickerActivity.photoPath = (String) data.getExtras().get("destination");
                if (ImagePickerActivity.photoPath != null && ImagePickerActivity.photoPath.length() != 0) {
                    getTextView(R.id.txtPlus).setVisibility(View.GONE);
                    Glide.with(this)
                            .load(ImagePickerActivity.photoPath != null && ImagePickerActivity.photoPath.trim().length() != 0 ?
                                    ImagePickerActivity.photoPath : (Integer) R.drawable.placeholder)
                            .apply(new RequestOptions()
                                    .circleCrop())
                            .into(getImageView(R.id.img_profile));
                }
            }
        }
    }
    /**
     * Checks run in this order: username not empty, terms accepted, then, for the email path only,
     * a valid email and a non-empty password. The first failure shows an alert and stops before
     * any request is sent.
     */
    private void register() {
        if (getEditTextNormal(R.id.edit_user_name).getText().toString().length() == 0) {
            String msg = getResources().getString(R.string.alert_msg_username_empty);
            UIUtils.showAlertWithOkButton(getActivity(), msg, "", null);
            return;
        }
        if (!isSelected) {
            String msg = getResources().getString(R.string.agree_term_condition);
            UIUtils.showAlertWithOkButton(getActivity(), msg, "", null);
            return;
        }

        // Sent as a multipart upload so the optional image file can go with the text fields. The
        // progress dialog cannot be cancelled while the request runs.
        Request request = new Request(this, APIs.URL_REGISTER);
        request.setRequestType(Request.UPLOAD);
        request.progressCancelAble(false);
        if (fb_id == null) {
            if (!GeneralUtils.isValidEmail(getEditTextNormal(R.id.edit_email).getText().toString().trim())) {
                String msg = getResources().getString(R.string.alert_msg_email_invalid);
                UIUtils.showAlertWithOkButton(getActivity(), msg, "", null);
                return;
            }
            if (getEditTextNormal(R.id.edit_password).getText().toString().length() == 0) {
                String msg = getResources().getString(R.string.alert_msg_password_empty);
                UIUtils.showAlertWithOkButton(getActivity(), msg, "", null);
                return;
            }
            request.setParams("email", getEditTextNormal(R.id.edit_email).getText().toString());
            request.setParams("password", getEditTextNormal(R.id.edit_password).getText().toString());

        } else {
            // The Facebook path sends fb_id as both the account ID and the password.
            request.setParams("fb_id", fb_id);
            request.setParams("password", fb_id);
        }
        request.setParams("username", getEditTextNormal(R.id.edit_user_name).getText().toString());
        request.setParams("device_type", "android");
        request.setParams("time_zone", timeZone);
        request.setParams("os_version", versionRelease);
        request.setParams("app_versions", version);
        request.setParams("android_token", AppPreferences.getToken(getActivity()));
        request.setParams("fcm", "1");
        // photoPath is static, so it holds the last value set by the picker or by the Facebook
        // extras. The image part is added only when that value is non-null.
        if (ImagePickerActivity.photoPath != null)
            request.setFile("image", ImagePickerActivity.photoPath);
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String result, final Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
                Logger.debug("---" + result);
                SafeJSONObject object = new SafeJSONObject(result);
                SafeJSONObject object1 = object.getJSONObject("data");
                SharedPreferences.Editor editor = AppPreferences.getSharedPreferences(getActivity()).edit();
                // Success needs code 1 and a "data" object. Any other response just dismisses the
                // dialog and leaves the user on the form.
                if (object.getInt("code") == 1 && object1 != null) {
                    // Facebook sign-ups are logged in at once. The user ID, email, fb_id (as the
                    // stored password) and the full user object are saved, then MainActivity
                    // opens, and any share link code from the launching intent is passed along.
                    if (fb_id != null) {
                        editor
                                .putString("pref_user_id", object1.getString("id"))
                                .putString("pref_user_email", object1.getString("email"))
                                .putString("pref_user_password", object1.getString("fb_id"))
                                .putString("pref_user_data", object1.toString()).apply();
                        Intent loginIntent = new Intent(getActivity(), MainActivity.class);
                        if (getIntent().hasExtra("share_link_code"))
                            loginIntent.putExtra("share_link_code", getIntent().getStringExtra("share_link_code"));

                        finishAndStartActivity(loginIntent);
                    } else {
                        // Email sign-ups must verify their address first. The screen shows the
                        // verification message and closes when it is dismissed, which returns the
                        // user to the previous screen.
                        UIUtils.showAlertWithOkButton(SignUp.this, getResources().getString(R.string.email_verification), getResources().getString(R.string.app_name), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }
                }
            }

            @Override
            public void onRequestError(int requestCode, String msg, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }



}
