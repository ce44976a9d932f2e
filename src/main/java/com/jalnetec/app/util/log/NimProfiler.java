package com.jalnetec.app.util.log;

import java.util.HashMap;

/**
 * Logs how long a named section takes: enter starts the clock for a name, exit logs the
 * milliseconds since that enter, and log writes a step with the time since the last enter.
 */
public class NimProfiler {
    private static final String TAG = "NimProfiler";

    private static HashMap<String, Long> starts = new HashMap<String, Long>();

    private static long lastEnter = System.currentTimeMillis();

    public static synchronized void enter(String name) {
        lastEnter = System.currentTimeMillis();
        starts.put(name, lastEnter);
        Nimlog.d(TAG, "enter " + name);
    }

    public static synchronized void exit(String name) {
        Long start = starts.remove(name);
        long elapsed = (start == null) ? 0 : System.currentTimeMillis() - start;
        Nimlog.d(TAG, "exit " + name + " " + elapsed + " ms");
    }

    public static synchronized void log(String msg) {
        Nimlog.d(TAG, msg + " +" + (System.currentTimeMillis() - lastEnter) + " ms");
    }
}
