/*
 * Adapts the Facebook Audience Network interstitial SDK to PTAdFullscreenAdContainer.
 * setJSONObject reads the placement id, and loadFullscreenAd builds and loads a new
 * InterstitialAd. FacebookInterstitialListener maps SDK callbacks onto PTAdFullscreenAdListener:
 * displayed to start, dismissed to end, error to load failure, loaded to load success and clicked
 * to clicked. Availability and showing both defer to the SDK's isAdLoaded.
 */
package com.norvivo.appetizer.recipes.ads.fullscreenAd;

import android.content.Context;

import com.norvivo.appetizer.recipes.utils.PTLogger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PTAdFullscreenFacebookAdContainer extends PTAdFullscreenAdContainer {
    public static String TAG = "facebook";
    Context mContext;
    PTAdFullscreenAdListener mFullscreenAdListener;
    /**
     * Stays null if the entry lacks placement_id, because setJSONObject only prints the
     * JSONException.
     */
    String mPlacementId;
    private InterstitialAd interstitialAd;

    class FacebookInterstitialListener implements InterstitialAdListener {
        FacebookInterstitialListener() {
        }

        public void onInterstitialDisplayed(Ad ad) {
            if (PTAdFullscreenFacebookAdContainer.this.mFullscreenAdListener != null) {
                PTAdFullscreenFacebookAdContainer.this.mFullscreenAdListener.onFullscreenAdStart();
            }
        }

        public void onInterstitialDismissed(Ad ad) {
            if (PTAdFullscreenFacebookAdContainer.this.mFullscreenAdListener != null) {
                PTAdFullscreenFacebookAdContainer.this.mFullscreenAdListener.onFullscreenAdEnd();
            }
        }

        /**
         * Every SDK error is reported as a load failure, which makes PTAdFullscreenAd move on to
         * the next config entry.
         */
        public void onError(Ad ad, AdError adError) {
            if (PTAdFullscreenFacebookAdContainer.this.mFullscreenAdListener != null) {
                PTAdFullscreenFacebookAdContainer.this.mFullscreenAdListener.onFullscreenAdLoadFailed();
            }
        }

        public void onAdLoaded(Ad ad) {
            if (PTAdFullscreenFacebookAdContainer.this.mFullscreenAdListener != null) {
                PTAdFullscreenFacebookAdContainer.this.mFullscreenAdListener.onFullscreenAdLoadSuccess();
            }
        }

        public void onAdClicked(Ad ad) {
            if (PTAdFullscreenFacebookAdContainer.this.mFullscreenAdListener != null) {
                PTAdFullscreenFacebookAdContainer.this.mFullscreenAdListener.onFullscreenAdClicked();
            }
        }

        /**
         * Impressions are not forwarded to the listener.
         */
        public void onLoggingImpression(Ad ad) {
        }
    }

    public PTAdFullscreenFacebookAdContainer(Context context) {
        super(context);
        this.mContext = context;
    }

    protected void setJSONObject(JSONObject adobject) {
        try {
            this.mPlacementId = adobject.getString("placement_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setFullscreenAdListener(PTAdFullscreenAdListener fullscreenAdListener) {
        this.mFullscreenAdListener = fullscreenAdListener;
    }

    /**
     * Creates a new InterstitialAd on each call, destroying any earlier one; the listener is set
     * before loadAd so the load result is not missed.
     */
    public void loadFullscreenAd() {
        // Without a placement id the load returns with no listener callback, so neither success
        // nor failure reaches PTAdFullscreenAd.
        if (this.mPlacementId == null) {
            PTLogger.logd("PTLog", TAG + ":mPlacementId is null");
            return;
        }
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        this.interstitialAd = new InterstitialAd(this.mContext, this.mPlacementId);
        this.interstitialAd.setAdListener(new FacebookInterstitialListener());
        this.interstitialAd.loadAd();
    }

    public boolean isFullscreenAdAvailable() {
        return this.interstitialAd == null ? false : this.interstitialAd.isAdLoaded();
    }

    /**
     * Ignores showLoading and shows only if the SDK reports a loaded ad; otherwise it does
     * nothing.
     */
    public void showFullscreenAd(boolean showLoading) {
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * Pause and resume do nothing for this network.
     */
    public void pauseFullscreenAd() {
    }

    public void resumeFullscreenAd() {
    }
}
