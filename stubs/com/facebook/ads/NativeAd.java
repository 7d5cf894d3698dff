// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a placeholder
// native ad, loaded later on the main looper; its registered views report clicks.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    public static class Image {
    }

    private AdListener listener;
    private final List<View> registered = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(this));
    }

    /**
     * Fixed text, unlike the SDK's, which comes from the loaded ad.
     */
    public String getAdTitle() {
        return "Placeholder ad";
    }

    public String getAdBody() {
        return "An ad would show here.";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Image getAdIcon() {
        return new Image();
    }

    /**
     * Paints gray; the SDK downloads the image.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(new ColorDrawable(Color.GRAY));
    }

    /**
     * Ignores view and never logs an impression.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View v : clickableViews) {
            v.setOnClickListener(clicked -> listener.onAdClicked(this));
            registered.add(v);
        }
    }

    public void unregisterView() {
        for (View v : registered) {
            v.setOnClickListener(null);
        }
        registered.clear();
    }
}
