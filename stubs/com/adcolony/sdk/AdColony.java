// Stand-in for the AdColony SDK (an ad service, not rebuilt): a zone that was configured is
// filled with a placeholder interstitial, any other is not. Answers come later on the main looper.
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AdColony {
    private static final Set<String> zones = new HashSet<>();

    /**
     * Ignores context and app id, unlike AdColony, which starts its service with them.
     */
    public static void configure(Context context, String appId, String... zoneIds) {
        zones.addAll(Arrays.asList(zoneIds));
    }

    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (zones.contains(zoneId)) {
                listener.onRequestFilled(new AdColonyInterstitial(listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone());
            }
        });
    }
}
