package com.androidnetworking.error;

/**
 * Stand-in for ANError of the Fast Android Networking library (com.androidnetworking), which no
 * registry serves. errorCode is the HTTP status, or 0 when the server could not be reached.
 */
public class ANError extends Exception {

    private final int errorCode;
    private final String errorDetail;
    private final String errorBody;

    public ANError(int errorCode, String errorDetail, String errorBody, Throwable cause) {
        super(errorDetail, cause);
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
        this.errorBody = errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
