/*
 * Account settings screen that shows the stored profile and lets the user edit name, email,
 * password and avatar, log out, or delete the account. setContents fills the fields from
 * AppPreferences, and onClick routes each tap. Logout and delete both pass through
 * showConfirmDialog before calling the server. An avatar chosen in ImagePickerActivity is kept in
 * its static photoPath, which editUser later uploads. When a request succeeds, the preferences are
 * rewritten or cleared; logout and delete also close the task and start LoginActivity.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miratra.activities.TransitionActivity;
import com.miratra.localmanager.AppPreferences;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.GeneralUtils;
import com.miratra.utils.Logger;
import com.miratra.utils.Permissions;
import com.miratra.utils.UIUtils;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

public class ActivitySettings extends TransitionActivity implements View.OnClickListener {
    /**
     * Tags the image picker launch so onActivityResult can tell its result apart from others; the
     * value 1 is only compared, never changed.
     */
    private int REQUEST_CODE = 1;

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_setting;
    }

    @Override
    protected void setVariables() {
    }

    @Override
    protected void setContents() {
        getTextView(R.id.tv_header).setText(getString(R.string.account_settings));
        getImageView(R.id.img_logout).setVisibility(View.VISIBLE);
        String profileImage = AppPreferences.getUserProfile(this);

        // A null or blank stored URL falls back to the placeholder drawable, so "  " trims to
        // length 0 and shows the placeholder; either way the image is cropped to a circle.
        Glide.with(this)
                .load(profileImage == null || profileImage.trim().length() == 0 ? R.drawable.placeholder : profileImage)
                .apply(new RequestOptions().circleCrop()).
                into(getImageView(R.id.img_profile));

        // Parsed from the user JSON saved in preferences; editUser replaces that JSON with the
        // server's "data" object, so the name shown here comes from the last successful edit or
        // login.
        SafeJSONObject data = new SafeJSONObject(AppPreferences.getUserData(this));

        String _name = data.getString("name");

        getEditTextNormal(R.id.edit_email).setText(AppPreferences.getUserEmail(this));
        getEditTextNormal(R.id.edit_password).setText(AppPreferences.getUserPassword(this));

        // Accounts with a non-empty fb_id hide the email and password fields and their labels. The
        // fields were already filled just above, so editUser still validates and compares that
        // hidden text.
        if (data.getString("fb_id").length() > 0) {
            getEditTextNormal(R.id.edit_email).setVisibility(View.GONE);
            getEditTextNormal(R.id.edit_password).setVisibility(View.GONE);
            getTextView(R.id.txtEmaill).setVisibility(View.GONE);
            getTextView(R.id.txtPassword).setVisibility(View.GONE);
        }
        getEditTextNormal(R.id.edit_user_name).setText(_name);
    }

    @Override
    protected void setActions() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btn_save_changes).setOnClickListener(this);
        findViewById(R.id.layoutChangeAvatar).setOnClickListener(this);
        findViewById(R.id.img_logout).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
        findViewById(R.id.imgHistory).setOnClickListener(this);
        // A colour of 0 is fully transparent, which clears the delete button's background.
        findViewById(R.id.btnDelete).setBackgroundColor(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDelete:
                showConfirmDialog(getString(R.string.are_you_sure_you_delete),true);
                break;
            case R.id.btn_save_changes:
                editUser();
                break;
            case R.id.imgHistory:
                startActivity(new Intent(this, ActivityHistory.class));
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.img_logout:
                showConfirmDialog(getString(R.string.are_you_sure_you_logout),false);
                break;
            case R.id.layoutChangeAvatar:
                // When the media permission check returns false, this branch starts nothing, so
                // the picker opens only once permission is already held.
                if (Permissions.isMediaPermissionGranted(getActivity())) {
                    startActivityForResult(new Intent(getActivity(), ImagePickerActivity.class), REQUEST_CODE);
                }
                break;
        }
    }

    private void showConfirmDialog(String msg, boolean isDelete) {
        // Only the delete prompt gets a title; the logout prompt passes an empty one.
        String title = isDelete ? getString(R.string.cancel_account_title) : "";
        UIUtils.showAlertWithTwoButton(this,
                msg,
                title,
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // isDelete is captured by the anonymous listener, so one dialog method
                        // serves both actions and only the Yes button triggers a request.
                        if (isDelete){
                            deleteAccount();
                        }else {
                            logoutRequest();
                        }
                    }
                },
                getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, true);
    }

    /**
     * Sends the stored credentials and push token, not the values currently typed in the fields.
     */
    public void logoutRequest() {
        Request request = new Request(this, APIs.URL_LOGOUT);
        request.setParams("email", AppPreferences.getUserEmail(this));
        request.setParams("password", AppPreferences.getUserPassword(this));
        request.setParams("android_token", AppPreferences.getToken(getActivity()));
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String data, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                SafeJSONObject jsonObject = new SafeJSONObject(data);

                // Only code 1 counts as success. Any other code leaves preferences and the screen
                // as they are, apart from the dialog closed above.
                if (jsonObject.getInt("code") == 1) {
                    // Keep the push token across the preference wipe
                    String temp_token = AppPreferences.getToken(getActivity());
                    // SharedPreferences.Editor applies clear() before the other edits in the same
                    // commit, whatever the call order, so the saved token survives while
                    // everything else is wiped.
                    AppPreferences.getSharedPreferences(getActivity()).edit().clear()
                            .putString("pref_token", temp_token)
                            .apply();

                    // Closes this activity and those below it in the task, so Back from
                    // LoginActivity cannot return to signed-in screens.
                    ActivityCompat.finishAffinity(ActivitySettings.this);

                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onRequestError(int code, String data, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Unlike logout, no push token is sent, and the later clear() wipes pref_token as well.
     */
    public void deleteAccount() {
        Request request = new Request(this, APIs.URL_DELETE_ACCOUNT);
        request.setParams("email", AppPreferences.getUserEmail(this));
        request.setParams("password", AppPreferences.getUserPassword(this));
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String data, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                SafeJSONObject jsonObject = new SafeJSONObject(data);

                if (jsonObject.getInt("code") == 1) {
                    AppPreferences.getSharedPreferences(getActivity()).edit().clear()
                            .apply();

                    ActivityCompat.finishAffinity(ActivitySettings.this);

                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onRequestError(int code, String data, Dialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are required: a cancelled pick or a result for another request code is
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            // The path is stored in a static field, so it outlives this activity and is attached
            // by every later editUser call until something overwrites it.
            ImagePickerActivity.photoPath = (String) (data.getExtras().get("destination"));
            // The outer check only rejects null or empty. A whitespace-only path still gets here,
            // and the inner trim check then loads the placeholder.
            if (ImagePickerActivity.photoPath != null && ImagePickerActivity.photoPath.length() != 0) {

                Glide.with(this)
                        .load(ImagePickerActivity.photoPath == null || ImagePickerActivity.photoPath.trim().length() == 0 ? R.drawable.placeholder : ImagePickerActivity.photoPath)
                        .apply(new RequestOptions().circleCrop())
                        .into(getImageView(R.id.img_profile));
            }
        }
    }

    private void editUser() {
        // The checks run in a fixed order (name, email, password); the first failure shows one
        // alert and no request is sent.
        if (getEditTextNormal(R.id.edit_user_name).getText().toString().length() <= 0) {
            String message = getResources().getString(R.string.alert_msg_username_empty);
            UIUtils.showAlertWithOkButton(getActivity(), message, "", null);
        } else if (!GeneralUtils.isValidEmail(getEditTextNormal(R.id.edit_email).getText().toString().trim())) {
            String message = getResources().getString(R.string.alert_msg_email_invalid);
            UIUtils.showAlertWithOkButton(getActivity(), message, "", null);
        } else if (getEditTextNormal(R.id.edit_password).getText().toString().length() <= 0) {
            String message = getResources().getString(R.string.alert_msg_password_empty);
            UIUtils.showAlertWithOkButton(getActivity(), message, "", null);
        } else {
            Request request = new Request(this, APIs.URL_EDIT_USER);
            request.setRequestType(Request.UPLOAD);
            // The server is authenticated with the stored credentials, while the edited values
            // travel as separate change fields.
            request.setParams("email", AppPreferences.getUserEmail(this));
            request.setParams("password", AppPreferences.getUserPassword(this));
            if (!AppPreferences.getUserEmail(this).trim().equalsIgnoreCase(getEditTextNormal(R.id.edit_email).getText().toString().trim())) {
                request.setParams("change_email", getEditTextNormal(R.id.edit_email).getText().toString());
            }
            // The password comparison is exact with no trim, so any difference, even a trailing
            // space, sends change_password.
            if (!AppPreferences.getUserPassword(this).equals(getEditTextNormal(R.id.edit_password).getText().toString())) {
                request.setParams("change_password", getEditTextNormal(R.id.edit_password).getText().toString());
            }
            request.setParams("username", getEditTextNormal(R.id.edit_user_name).getText().toString());
            // A path chosen during an earlier visit to this screen is still uploaded here, because
            // photoPath is static.
            if (ImagePickerActivity.photoPath != null) {
                request.setFile("image", ImagePickerActivity.photoPath);
            }

            request.executeString(new AsyncTaskCallBack() {
                @Override
                public void onRequestComplete(String data, Dialog dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    Logger.debug("---" + data);
                    Log.e("---response --", data);
                    SafeJSONObject dataObject = new SafeJSONObject(data);

                    // Success here means a "data" object is present; no code field is checked,
                    // unlike logout and delete.
                    SafeJSONObject object = dataObject.getJSONObject("data");
                    if (object != null) {
                        // The typed email and password become the new stored credentials, and the
                        // server object replaces the user JSON that setContents reads on the next
                        // visit.
                        AppPreferences.getSharedPreferences(getActivity())
                                .edit()
                                .putString("pref_user_id", object.getString("id"))
                                .putString("pref_user_email", getEditTextNormal(R.id.edit_email).getText().toString())
                                .putString("pref_user_password", getEditTextNormal(R.id.edit_password).getText().toString())
                                .putString("pref_user_data", object.toString())
                                .apply();
                        finish();
                    }
                }

                // Failures only close the progress dialog; the screen stays open with the edits
                // still in the fields.
                @Override
                public void onRequestError(int code, String data, Dialog dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
