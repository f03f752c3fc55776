/*
 * Sends a password-reset request for the entered email. The address is validated locally first,
 * and a valid one is posted with a JSON Accept header. Only a response with code 1 clears the
 * field and shows the server's message.
 */
package com.jaldera;

import com.jaldera.webservices.APIs;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;

import com.miratra.activities.TransitionActivity;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.GeneralUtils;
import com.miratra.utils.Logger;
import com.miratra.utils.UIUtils;
import com.jaldera.app.R;
import com.jaldera.webservices.AsyncTaskCallBack;
import com.jaldera.webservices.Request;

public class ForgotPassword extends TransitionActivity implements View.OnClickListener {

    @Override
    protected void setVariables() {

    }

    @Override
    protected void setContents() {

    }

    @Override
    protected void setActions() {
        findViewById(R.id.btn_request).setOnClickListener(this);
        findViewById(R.id.layout_back_to_login).setOnClickListener(this);

        // Keeps txtWin's current typeface and adds italic to it.
        getTextView(R.id.txtWin).setTypeface(getTextView(R.id.txtWin).getTypeface(), Typeface.ITALIC);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_request:
                UIUtils.hideKeyboardInActivity(this);
                sendEmail();
                break;
            case R.id.layout_back_to_login:
                finish();
                break;
        }

    }

    @Override
    protected int getActivityLayoutRes() {
        return R.layout.activity_forgot_password;
    }



    private void sendEmail() {

        String email = getEditTextNormal(R.id.edit_email).getText().toString().trim();

        // An invalid address shows an alert and returns without sending any request.
        if (!GeneralUtils.isValidEmail(email)) {
            String alert = getResources().getString(R.string.alert_msg_email_invalid);
            UIUtils.showAlertWithOkButton(getActivity(), alert, "", null);
            return;
        }

        Request request = new Request(this, APIs.URL_FORGOT_PASSWORD);
        // Reads and trims the field again, giving the same value as email.
        request.setParams("email", getEditTextNormal(R.id.edit_email).getText().toString().trim());
        request.addHeader("Accept", "application/json");
        request.executeString(new AsyncTaskCallBack() {
            @Override
            public void onRequestComplete(String response, Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
                Logger.debug("---" + response);
                SafeJSONObject json = new SafeJSONObject(response);
                // Only code 1 is handled; any other code, or a missing code, closes the dialog
                // with no feedback.
                if (json.has("code") && json.getInt("code") == 1) {

                    getEditTextNormal(R.id.edit_email).setText("");
                    String message = json.getString("message");
                    UIUtils.showAlertWithOkButton(ForgotPassword.this, message, "", null);
                }
            }

            @Override
            public void onRequestError(int status, String message, Dialog dialog) {
                // Network errors also end silently once the dialog is closed.
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }

}
