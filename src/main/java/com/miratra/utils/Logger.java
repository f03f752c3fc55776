/*
 * Decides whether the app is running on a marked test device and gates verbose logging on that. A
 * device counts as a test device when its build fingerprint contains "generic", or when its device
 * name, either Bluetooth name or lock-screen owner text contains the marker keyword. canRun
 * compares that result with a wanted flag. debug() re-runs the check before each message and
 * passes it to log(), which writes to Logcat. Every check reads system settings through the
 * application context, so that context must exist before the class is first touched.
 */
package com.miratra.utils;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.jaldera.MyApplication;

@SuppressWarnings({"DesignEnums", "unused"})
public class Logger {

    // Set once when the class loads and refreshed by every debug() call; other code may read it
    // between calls, so it can be stale.
    public static boolean debug_enabled = canRun();

    Logger() {
        //Prevent from initializing.
    }

    // A missing setting comes back as null and is turned into "", so the contains() checks in
    // isTestDevice never see null.
    private static String getGlobalString(String key) {
        ContentResolver cr = (MyApplication.getAppContext()).getContentResolver();
        String str = Settings.Global.getString(cr, key);
        if (str == null) str = "";
        return str;
    }

    private static String getSecureString(String key) {
        ContentResolver cr = (MyApplication.getAppContext()).getContentResolver();
        String str = Settings.Secure.getString(cr, key);
        if (str == null) str = "";
        return str;
    }

    public static boolean isTestDevice() {
        String[] keywords = {"#$" + "app|tech" + "$#"};
        // Below API 25 the device name is treated as empty, so only the other sources can match.
        String deviceName = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) ? getGlobalString("device_name") : "";
        String bt_name = getGlobalString("bluetooth_name");
        String bt_name_sec = getSecureString("bluetooth_name");
        String lock_owner = getGlobalString("lock_screen_owner_info");
        // The emulator test does not depend on the keyword; because it sits inside the loop, a
        // match returns true on the first pass.
        boolean isEmulator = Build.FINGERPRINT.contains("generic");
        for (String st : keywords) {
            if (isEmulator || deviceName.contains(st)
                    || bt_name.contains(st) || bt_name_sec.contains(st)
                    || lock_owner.contains(st)) {
                return true;
            }
        }
        return false;
    }

    public static boolean canRun() {
        return canRun(true);
    }

    public static boolean canRun(boolean forTestDevice) {
        boolean testDevice = isTestDevice();
        // Same as testDevice == forTestDevice: canRun(true) holds only on a test device,
        // canRun(false) only on other devices.
        return (testDevice && forTestDevice) || (!testDevice && !forTestDevice);
    }

    public static void debug(String msg) {
        // Re-checking on each call means a renamed device or changed settings take effect without
        // a restart, at the cost of four settings reads per message.
        debug_enabled = canRun(); //update debug mode flag
        if (debug_enabled)
            log(msg);
    }

    public static void log(String msg) {
        // The tag is the context's class name plus the thread name, e.g. "...:main". log() itself
        // ignores debug_enabled.
        String comp = MyApplication.getAppContext().getClass().getName();
        String temp = ">>>>>>>> " + msg;
        String caller = Thread.currentThread().getName();
        String tag = comp + ":" + caller;

        Log.v(tag, temp);
    }

}
