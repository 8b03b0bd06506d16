/*
 * Plain stand-in for the optional WKAdios ad module, which is not rebuilt here. WKConfig starts it
 * by reflection on its background thread; this one only logs the channel it was handed.
 */
package com.zennora.open.adios;

import android.content.Context;
import android.util.Log;

public class WKAdios {

    public static void init(Context context, String channel) {
        Log.i("WKAdios", "init channel " + channel);
    }
}
