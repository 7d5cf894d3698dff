// Stand-in for the AdColony SDK (an ad service, not rebuilt): a placeholder interstitial; show()
// shows it, and it reports its close later on the main looper.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Shows no ad but posts onClosed at once, whereas AdColony waits for the viewer.
     */
    public boolean show() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onClosed(this));
        return true;
    }
}
