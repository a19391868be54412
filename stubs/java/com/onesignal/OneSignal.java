/*
 * Stand-in for the OneSignal push SDK (com.onesignal:OneSignal): there is no push service here, so
 * starting it only records the context and the app id and writes them to the log.
 */
package com.onesignal;

import android.content.Context;
import android.util.Log;

public final class OneSignal {
    private static Context context;
    private static String appId;

    public static void initWithContext(Context context) {
        OneSignal.context = context.getApplicationContext();
        Log.i("OneSignal", "initialized");
    }

    public static void setAppId(String appId) {
        OneSignal.appId = appId;
        Log.i("OneSignal", "app id " + appId);
    }
}
