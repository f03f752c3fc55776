/*
 * Runtime permission checks for media, location, phone calls and contacts. Each method returns
 * true at once below API 23 or when the check passes. Otherwise it fires
 * ActivityCompat.requestPermissions with request code 1 and returns false. The user's answer
 * arrives later through the activity's onRequestPermissionsResult, so a false return means "not
 * yet", not "denied". Every method uses the same request code, so the callback cannot tell by code
 * alone which group was asked for.
 */
package com.miratra.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class Permissions {


    public static boolean isMediaPermissionGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request fires only when all three permissions are missing; if any one of them,
            // e.g. CAMERA alone, is already granted, the method returns true without asking for
            // the others.
            if ((activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    && (activity.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    && (activity.checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(activity, new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.CAMERA}
                        , 1);
                // The dialog is asynchronous; callers must retry the action after the permission
                // callback rather than act on this false.
                return false;
            }
        }
        return true;
    }

    public static boolean isLocationPermissionGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Either location permission alone is enough to return true; both are requested only
            // when neither is granted.
            if ((activity.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    && (activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(activity, new String[]{
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION}
                        , 1);
                return false;
            }
        }
        return true;
    }


    public static boolean isCallPhonePermissionGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // A single permission is checked and requested, so true here means CALL_PHONE
                // itself is granted.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        }
        return true;
    }

    public static boolean isReadContactsPermissionGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // Same pattern as the phone check, for READ_CONTACTS only, again under request
                // code 1.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                return false;
            }
        }
        return true;
    }
}
