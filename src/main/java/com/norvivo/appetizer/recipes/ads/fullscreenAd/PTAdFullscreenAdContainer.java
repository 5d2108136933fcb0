/*
 * Abstract base for the per-network interstitial adapters that PTAdFullscreenAd drives: it calls
 * setJSONObject with the config entry and setFullscreenAdListener, then loadFullscreenAd, and uses
 * isFullscreenAdAvailable and showFullscreenAd after a load succeeds.
 */
package com.norvivo.appetizer.recipes.ads.fullscreenAd;

import android.content.Context;

import org.json.JSONObject;

public abstract class PTAdFullscreenAdContainer {
    private String mAdType;

    public PTAdFullscreenAdContainer(Context context) {}

    protected abstract void setJSONObject(JSONObject json);

    protected abstract void loadFullscreenAd();

    protected abstract void setFullscreenAdListener(PTAdFullscreenAdListener fullscreenAdListener);

    protected abstract void showFullscreenAd(boolean showCloseButton);

    protected abstract boolean isFullscreenAdAvailable();

    protected abstract void pauseFullscreenAd();

    protected abstract void resumeFullscreenAd();

    protected String getAdType() {
        return this.mAdType;
    }
}
