/*
 * Stand-in for the separate WKData analytics module, which reports to the maker's servers and
 * can't be had here. It holds only the members that WKConfig calls, and each one logs its call.
 */
package com.zennora.data.open;

import android.util.Log;

import java.util.Map;

public class WKData {
    private static final String TAG = "WKData";

    public static void init() {
        Log.i(TAG, "init");
    }

    public static void onPageStart(String pageId) {
        Log.i(TAG, "onPageStart " + pageId);
    }

    public static void onPageEnd(String pageId) {
        Log.i(TAG, "onPageEnd " + pageId);
    }

    public static void onEvent(String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onEvent(String eventId, Map<String, String> params) {
        Log.i(TAG, "onEvent " + eventId + " " + params);
    }

    public static void onEvent(String eventId, Map<String, String> params, long duration) {
        Log.i(TAG, "onEvent " + eventId + " " + params + " " + duration);
    }
}
