/*
 * Callbacks a container uses to report load success or failure, the ad opening and closing,
 * clicks, and viewing progress.
 */
package com.norvivo.appetizer.recipes.ads.fullscreenAd;

public interface PTAdFullscreenAdListener {
    void onFullscreenAdClicked();

    void onFullscreenAdEnd();

    void onFullscreenAdLoadFailed();

    void onFullscreenAdLoadSuccess();

    void onFullscreenAdStart();

    void onFullscreenAdView(double watched, double length);
}
