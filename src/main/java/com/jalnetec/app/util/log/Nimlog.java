package com.jalnetec.app.util.log;

import android.util.Log;

/**
 * The app's logger over android.util.Log. The tag is the given String, or the simple class name
 * of any other object (callers pass "this").
 */
public class Nimlog {

    public static void v(Object tag, String msg) {
        Log.v(tagOf(tag), String.valueOf(msg));
    }

    public static void d(Object tag, String msg) {
        Log.d(tagOf(tag), String.valueOf(msg));
    }

    public static void i(Object tag, String msg) {
        Log.i(tagOf(tag), String.valueOf(msg));
    }

    public static void w(Object tag, String msg) {
        Log.w(tagOf(tag), String.valueOf(msg));
    }

    public static void e(Object tag, String msg) {
        Log.e(tagOf(tag), String.valueOf(msg));
    }

    public static void e(Object tag, String msg, Throwable t) {
        Log.e(tagOf(tag), String.valueOf(msg), t);
    }

    private static String tagOf(Object tag) {
        return (tag instanceof String) ? (String) tag : tag.getClass().getSimpleName();
    }
}
