// Stand-in for the Facebook SDK's initialisation (an analytics service, not rebuilt).
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
        // Only logs; the real SDK also reads the app ID and sets itself up.
        Log.i("FacebookSdk", "initialized for " + context.getPackageName());
    }
}
