// Stand-in for the Facebook SDK's events logger (an analytics service, not rebuilt): events go to
// android.util.Log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activated");
    }

    public static void deactivateApp(Context context) {
        Log.i(TAG, "deactivated");
    }

    /**
     * Nothing is sent; the SDK queues events for upload.
     */
    public void logEvent(String eventName, Bundle params) {
        Log.i(TAG, eventName + " " + params);
    }
}
