// Stand-in for the Facebook SDK's events logger (an analytics service, not rebuilt): c makes a
// logger, a activates and b deactivates the app; events go to android.util.Log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger c(Context context) {
        return new AppEventsLogger();
    }

    public static void a(Context context) {
        Log.i(TAG, "activated");
    }

    public static void b(Context context) {
        Log.i(TAG, "deactivated");
    }

    public void logEvent(String eventName, Bundle params) {
        Log.i(TAG, eventName + " " + params);
    }
}
