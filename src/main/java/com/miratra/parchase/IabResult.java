package com.miratra.parchase;

/**
 * Outcome of an in-app billing operation: the store's (or IabHelper's own) response code and a
 * message describing it.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        this.mResponse = response;
        this.mMessage = message + " (response: " + response + ")";
    }

    public String getMessage() {
        return this.mMessage;
    }

    public boolean isSuccess() {
        return this.mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + getMessage();
    }
}
