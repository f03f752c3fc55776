/*
 * Pair of callbacks through which Request hands back server replies, errors and its progress
 * dialog.
 */
package com.jaldera.webservices;

import android.app.Dialog;

public interface AsyncTaskCallBack {

    public void onRequestComplete(String result, Dialog dialog);

    public void onRequestError(int errorCode, String errorDetail, Dialog dialog);
}
