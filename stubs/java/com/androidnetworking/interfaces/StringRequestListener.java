package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Stand-in for StringRequestListener of the Fast Android Networking library (com.androidnetworking),
 * which no registry serves. Both methods are called on the Android main thread.
 */
public interface StringRequestListener {

    void onResponse(String response);

    void onError(ANError anError);
}
