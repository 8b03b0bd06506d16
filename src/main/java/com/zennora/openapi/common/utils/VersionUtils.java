/*
 * Records the SDK version of the last start in the private SharedPreferences file wk_openapi_sdk,
 * under sdk_version, so that a first start and each version change are reported exactly once.
 */
package com.zennora.openapi.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class VersionUtils {
    private static final String PREFS_NAME = "wk_openapi_sdk";
    private static final String KEY_SDK_VERSION = "sdk_version";

    /**
     * Compares sdkVersion with the one recorded at the last start. When they differ (first start,
     * upgrade) it logs the change, records sdkVersion and returns true.
     */
    public static boolean checkSDKVersion(Context context, String sdkVersion) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String lastVersion = prefs.getString(KEY_SDK_VERSION, null);
        // sdkVersion is dereferenced, so it must not be null. A missing stored value reads as null
        // and counts as a change.
        if (sdkVersion.equals(lastVersion)) {
            return false;
        }
        Log.i("WKConfig", "SDK version changed: " + lastVersion + " -> " + sdkVersion);
        // commit writes synchronously, so a check made right after returns false, as
        // versionCheckRecordsUpgradeOnce asserts.
        prefs.edit().putString(KEY_SDK_VERSION, sdkVersion).commit();
        return true;
    }
}
