/*
 * Keeps the app's session and user data in one private SharedPreferences file named by PREFS_NAME,
 * so every key here shares one namespace. Setters and removeKeys write with commit, which blocks
 * until the data is written. Login state is derived from whether the stored user-data JSON string
 * exists, and the profile image is parsed from that same string.
 */
package com.miratra.localmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.miratra.model.SafeJSONObject;

public class AppPreferences {
    /**
     * Not final, so reassigning it sends all later reads and writes to a different file, and
     * values stored under the old name are no longer seen.
     */
    public static String PREFS_NAME = "jaldeRa";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * All removals go into one editor and are committed together. Calling with no keys commits an
     * empty edit.
     */
    public static void removeKeys(Context context, String...keys) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        for (String key:keys) {
            editor.remove(key);
        }
        editor.commit();
    }

    public static final String PREF_KEY_TOKEN = "pref_token";
    public static final String PREF_KEY_USER_ID = "pref_user_id";
    public static final String PREF_KEY_USER_EMAIL = "pref_user_email";
    public static final String PREF_KEY_USER_PASSWORD = "pref_user_password";
    public static final String PREF_KEY_USER_DATA = "pref_user_data";

    public static String getUserEmail(Context context){
        return  getSharedPreferences(context).getString(PREF_KEY_USER_EMAIL,"");
    }
    public static String getUserPassword(Context context){
        return  getSharedPreferences(context).getString(PREF_KEY_USER_PASSWORD,"");
    }
    /**
     * Returns null when no user data is stored. Otherwise it parses the stored JSON and returns
     * its "image" field, or whatever SafeJSONObject gives for a missing one.
     */
    public static String getUserProfile(Context context) {
        String userdata = getSharedPreferences(context).getString(PREF_KEY_USER_DATA, null);
        if(userdata != null)
            return new SafeJSONObject(userdata).getString("image");
        else return null;
    }

    public static String getUserData(Context context){
        return getSharedPreferences(context).getString(PREF_KEY_USER_DATA,null);
    }

    /**
     * Only null is checked, so a stored empty string still counts as logged in.
     */
    public static boolean isUserLoggedIn(Context context){
        return getUserData (context) != null;
    }


    //value for anything

    public static void setSharedPreferencesString(Context context, String key,
                                                  String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();

    }

    /**
     * Returns "" for an absent key, so callers cannot tell an unset key from a stored empty
     * string.
     */
    public static String getSharedPreferencesString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getString(key, "");

    }
    public static void setToken(Context context, String value) {
        // The log line records only that an update happened, not the token value.
        Log.e("setTokenvalue", "token updated");
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_KEY_TOKEN, value);
        editor.commit();

    }

    public static String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getString(PREF_KEY_TOKEN, "");

    }
    public static void setSharedPreferencesBoolean(Context context, String key,
                                                   boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A key that was never set reads as false.
     */
    public static boolean getSharedPreferencesBoolean(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

}
