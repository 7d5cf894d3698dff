// Stand-in for the AdColony SDK (an ad service, not rebuilt): a filled request, c a close, f a
// click.
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {
    public abstract void a(AdColonyInterstitial ad);

    public void c(AdColonyInterstitial ad) {
    }

    public void f(AdColonyInterstitial ad) {
    }

    public void onRequestNotFilled(AdColonyZone zone) {
    }
}
