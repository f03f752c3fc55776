/*
 * Runs LaunchScreen.launch through JUnitCore, prints each failure's trace to stderr and exits with
 * 0 on success or 1 otherwise.
 */
package com.jaldera;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app outside surefire: mvn -q test-compile exec:exec@run */
public class DevLauncher {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(Request.method(LaunchScreen.class, "launch"));
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
