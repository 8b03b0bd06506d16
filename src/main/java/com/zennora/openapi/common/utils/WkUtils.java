/*
 * Reads one value from the app's manifest meta-data through the PackageManager and gives it back
 * as text.
 */
package com.zennora.openapi.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class WkUtils {

    /**
     * Returns the value under key in the app's manifest meta-data as a String, or null when there
     * is none or it can't be read.
     */
    public static String getMetaDataValue(String key, Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            // Values that are not strings go through String.valueOf; for example, integer
            // meta-data 42 comes back as "42".
            return value == null ? null : String.valueOf(value);
        } catch (Throwable e) {
            // Every failure, a missing package included, becomes null, so callers can't tell it
            // from an absent key.
            return null;
        }
    }
}
