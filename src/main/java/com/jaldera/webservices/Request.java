/*
 * Sends one HTTP request through the Fast Android Networking builders, optionally behind a
 * progress dialog, and turns the reply into callbacks. The constructor picks POST. setRequestType
 * can swap in a GET or multipart-upload builder. Params, headers, tag and files are then routed to
 * whichever builder matches the stored type. executeString sends it, and the shared listener reads
 * the JSON "code": 1 to 3 go to onRequestComplete, other codes show the server message, and
 * transport failures go to onRequestError. The type must be set before anything is added.
 */
package com.jaldera.webservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.miratra.model.SafeJSONObject;
import com.miratra.utils.Logger;
import com.miratra.utils.UIUtils;
import com.jaldera.app.R;

import java.io.File;

import org.json.JSONObject;

public class Request {

    /**
     * Types are matched with equals against these exact strings, so callers should pass the
     * constants. Any other value creates no builder, and every later setter and executeString then
     * matches no branch and does nothing.
     */
    public static final String GET = "get";
    public static final String POST = "post";
    public static final String UPLOAD = "upoload";


    public static final String AUTHORIZATION_KEY = "Authorization";
    /**
     * Grows by "key=value&" for each setParams call, e.g. ("a","1") then ("b","2") gives
     * "a=1&b=2&"; the JSON overload adds nothing here.
     */
    String keyValues = "";

    /**
     * May be any Context. An Activity is needed only for the finishing check and the snackbar cast
     * in the listener.
     */
    protected Context mActivity;
    private String stringURL;
    private ANRequest.GetRequestBuilder getRequestBuilder;
    private ANRequest.PostRequestBuilder postRequestBuilder;
    private ANRequest.MultiPartBuilder uploadRequestBuilder;

    boolean isShowProgressDialogCancelable = true;

    private String requestType;
    private ProgressDialog pdialog;

    private AsyncTaskCallBack callbackListener;
    private boolean showProgressDialog;


    /**
     * The URL is stored before setRequestType because the builder is created from stringURL; the
     * dialog defaults to on.
     */
    public Request(Context mActivity, String url) {
        this.mActivity = mActivity;
        this.stringURL = url;
        this.showProgressDialog(true);
        setRequestType(Request.POST);
    }

    public void progressCancelAble(boolean isCancelAble) {
        isShowProgressDialogCancelable = isCancelAble;

    }

    public void showProgressDialog(boolean isShowProgressDialog) {
        showProgressDialog = isShowProgressDialog;

    }

    /**
     * set http request type. accept three type of value
     *
     * @param requestType GET or POST or UPLOAD
     */
    public void setRequestType(String requestType) {
        if (requestType.equals(GET)) {
            getRequestBuilder = AndroidNetworking.get(stringURL);
        } else if (requestType.equals(POST)) {
            postRequestBuilder = AndroidNetworking.post(stringURL);
        } else if (requestType.equals(UPLOAD)) {
            uploadRequestBuilder = AndroidNetworking.upload(stringURL);
        }
        this.requestType = requestType;
    }

    /**
     * For POST the pair goes into the URL query string via addQueryParameter, not into a form
     * body; for UPLOAD it becomes a multipart text part.
     */
    public void setParams(String key, String value) {

        Logger.debug("setparama " + stringURL + " " + key + " = " + value);
        if (requestType.equals(UPLOAD)) {
            keyValues += key + "=" + value + "&";
            uploadRequestBuilder.addMultipartParameter(key, value);
        } else if (requestType.equals(GET)) {
            keyValues += key + "=" + value + "&";
            getRequestBuilder.addQueryParameter(key, value);
        } else if (requestType.equals(POST)) {
            keyValues += key + "=" + value + "&";
            postRequestBuilder.addQueryParameter(key, value);
        }
    }

    public void setTag(String tag) {
        Logger.debug("settag request: " + tag);
        if (requestType.equals(UPLOAD)) {
            uploadRequestBuilder.setTag(tag);
        } else if (requestType.equals(GET)) {
            getRequestBuilder.setTag(tag);
        } else if (requestType.equals(POST)) {
            postRequestBuilder.setTag(tag);
        }
    }

    /**
     * Only POST takes a JSON body, with a content-type header; for GET or UPLOAD the object is
     * ignored.
     */
    public void setParams(JSONObject params) {
        if (requestType.equals(POST)) {
            postRequestBuilder.addJSONObjectBody(params);
            postRequestBuilder.addHeaders("content-type", "application/json");
        }
    }


    public void addHeader(String key, String value) {
        Logger.debug("setparama request: " + key + " = " + value);
        if (requestType.equals(UPLOAD)) {
            uploadRequestBuilder.addHeaders(key, value);
        } else if (requestType.equals(GET)) {
            getRequestBuilder.addHeaders(key, value);
        } else if (requestType.equals(POST)) {
            postRequestBuilder.addHeaders(key, value);
        }

    }

    /**
     * Needs the type set to UPLOAD first, as only that creates uploadRequestBuilder. A path with
     * no existing file adds nothing and returns false.
     */
    public boolean setFile(String key, String path) {

        Logger.debug("setparama request: " + key + " = " + path);
        File file = new File(path);
        if (file.exists()) {
            Logger.debug("setparama exist request:" + key + " = " + path);
            uploadRequestBuilder.addMultipartFile(key, file);
            return true;
        }
        return false;

    }

    /**
     * The listener is stored before sending because the response handler calls it. The dialog
     * appears only when enabled, the context is non-null, and, for an Activity, it is not
     * finishing. A non-Activity context passes that check. GET and POST are queued at MEDIUM
     * priority and uploads at HIGH.
     */
    public void executeString(AsyncTaskCallBack callbackListener) {
        this.callbackListener = callbackListener;
        if (showProgressDialog && mActivity != null && (mActivity instanceof Activity ? !((Activity) mActivity).isFinishing() : true)) {
            pdialog = new ProgressDialog(mActivity);
            pdialog.setMessage(mActivity.getResources().getString(R.string.string_progress_msg));
            pdialog.setCancelable(isShowProgressDialogCancelable);
            pdialog.show();
        }
        if (requestType.equals(GET)) {
            getRequestBuilder.setPriority(Priority.MEDIUM);
            getRequestBuilder.build().getAsString(stringRequestListener);
        } else if (requestType.equals(POST)) {

            postRequestBuilder.setPriority(Priority.MEDIUM).build().getAsString(stringRequestListener);
        } else if (requestType.equals(UPLOAD)) {
            uploadRequestBuilder.setPriority(Priority.HIGH).build().getAsString(stringRequestListener);
        }
    }

    /**
     * Same routing as addHeader, with the key fixed to "Authorization".
     */
    public void addAuthenticationHeader(String value) {
        if (requestType.equals(UPLOAD)) {
            uploadRequestBuilder.addHeaders(AUTHORIZATION_KEY, value);
        } else if (requestType.equals(GET)) {
            getRequestBuilder.addHeaders(AUTHORIZATION_KEY, value);
        } else if (requestType.equals(POST)) {
            postRequestBuilder.addHeaders(AUTHORIZATION_KEY, value);
        }
    }

    //on request complete and on request failed listener

    StringRequestListener stringRequestListener = new StringRequestListener() {

        @Override
        public void onResponse(String response) {
            Logger.debug("request: " + stringURL + " RESPONSE: " + response);
            String msgAlert;
            // For a null response the callback is never invoked; the dialog is dismissed here.
            // The alert appears only for requests that show progress.
            if (response == null) {
                if (pdialog != null) {
                    pdialog.dismiss();
                }
                msgAlert = mActivity.getResources().getString(R.string.string_alert_title_error);
                String msgDetail = mActivity.getResources().getString(R.string.string_alert_msg_server_not_responding);

                if (showProgressDialog) {
                    UIUtils.showAlertWithOkButton(mActivity, msgDetail, "", null);
                }
            } else {
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(response);
                    // A reply without "code" (or no JSON at all) reaches no callback: the dialog is
                    // dismissed and the server's failure shown, as for a null response.
                    if (!jsonObject.has("code")) {
                        if (pdialog != null) {
                            pdialog.dismiss();
                        }
                        if (showProgressDialog) {
                            UIUtils.showAlertWithOkButton(mActivity, mActivity.getResources().getString(R.string.string_alert_msg_server_not_responding), "", null);
                        }
                    } else {
                        // Codes 1, 2 and 3 are all passed through unchanged. The dialog is not
                        // dismissed on these paths, so the callback receives it and is responsible
                        // for closing it.
                        int statusCode = jsonObject.getInt("code");
                        switch (statusCode) {
                            case 1:
                                //return to activity to handle result
                                callbackListener.onRequestComplete(response, pdialog);
                                break;
                            case 2:
                                //return to activity to handle result
                                callbackListener.onRequestComplete(response, pdialog);
                                break;

                            case 3:
                                //return to activity to handle result
                                callbackListener.onRequestComplete(response, pdialog);
                                break;


                            // The server's "message" replaces the generic title; if that yields
                            // null or empty, the title string is used instead.
                            default:
                                if (pdialog != null) {
                                    pdialog.dismiss();
                                }
                                msgAlert = mActivity.getResources().getString(R.string.string_alert_title_error);
                                msgAlert = jsonObject.getString("message");

                                if (msgAlert == null || msgAlert.length() == 0) {
                                    msgAlert = mActivity.getResources().getString(R.string.string_alert_title_error);
                                }
                                Log.e("msg", "msg = " + msgAlert);
                                if (showProgressDialog) {
                                    // The snackbar needs an Activity. With any other context the
                                    // ClassCastException is swallowed, and the message reaches
                                    // only the log.
                                    try {

                                        UIUtils.showErrorSnackBar((Activity) mActivity, msgAlert);

                                    } catch (ClassCastException e) {

                                    }
                                    Log.e("msg", "msgAlert = " + msgAlert);
                                }
                                break;

                        }
                    }
                } catch (Exception e) {
                    // Failures are printed and the dialog dismissed; the caller gets no callback.
                    e.printStackTrace();
                    if (pdialog != null) {
                        pdialog.dismiss();
                    }
                }
            }
        }

        @Override
        public void onError(ANError anError) {
            // The caller is notified first and handed the still-open dialog; this handler does not
            // dismiss it.
            callbackListener.onRequestError(anError.getErrorCode(), anError.getErrorDetail() + " - " + anError.getErrorBody(), pdialog);
            String msgAlert = mActivity.getResources().getString(R.string.string_alert_title_error);
            // A body of null concatenates as "null", e.g. code 0, detail "connectionError" gives
            // "0: connectionError - null", which the next check maps to the connection_error
            // string.
            String msgDetail = anError.getErrorCode() + ": " + anError.getErrorDetail() + " - " + anError.getErrorBody();
            Logger.debug(stringURL + " errmsg = " + msgDetail);
            if (msgDetail.startsWith("0: connectionError")) {
                msgDetail = mActivity.getResources().getString(R.string.connection_error);
            } else if (msgDetail.contains("responseFromServerError")) {
                msgDetail = mActivity.getResources().getString(R.string.response_from_server_error);
            }
            Logger.debug("error msg request:" + msgDetail);
            if (showProgressDialog) {
                UIUtils.showAlertWithOkButton(mActivity, msgDetail, "", null);
            }
        }
    };


}
