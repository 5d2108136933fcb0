/*
 * Adapts the Google Mobile Ads interstitial to PTAdFullscreenAdContainer. setJSONObject reads the
 * ad unit id from the entry's ad_code field, and loadFullscreenAd creates a new InterstitialAd and
 * requests an ad. GmsInterstitialListener logs each SDK callback and maps loaded, closed, failed,
 * left-application and opened onto the listener's success, end, failure, clicked and start.
 * Availability and showing defer to the SDK's isLoaded.
 */
package com.norvivo.appetizer.recipes.ads.fullscreenAd;

import android.app.Activity;
import android.content.Context;

import com.norvivo.appetizer.recipes.utils.PTLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;

public class PTAdFullscreenGoogleGmsAdContainer extends PTAdFullscreenAdContainer {
    public static String TAG = "googlegms";
    Context mContext;
    PTAdFullscreenAdListener mFullscreenAdListener;
    /**
     * The ad unit id; it stays null when ad_code is missing, and loadFullscreenAd then returns
     * without a request or any callback.
     */
    String mPublisherId;
    boolean isFullscreenAdAvailable = false;
    private InterstitialAd interstitialAd;

    class GmsInterstitialListener extends AdListener {
        GmsInterstitialListener() {
        }

        public void onAdLoaded() {
            PTLogger.logd("PTLog", PTAdFullscreenGoogleGmsAdContainer.TAG + ":mFullscreenAdListener.onAdLoaded");
            if (PTAdFullscreenGoogleGmsAdContainer.this.mFullscreenAdListener != null) {
                PTAdFullscreenGoogleGmsAdContainer.this.mFullscreenAdListener.onFullscreenAdLoadSuccess();
            }
        }

        public void onAdClosed() {
            PTLogger.logd("PTLog", PTAdFullscreenGoogleGmsAdContainer.TAG + ":mFullscreenAdListener.onAdClosed");
            if (PTAdFullscreenGoogleGmsAdContainer.this.mFullscreenAdListener != null) {
                PTAdFullscreenGoogleGmsAdContainer.this.mFullscreenAdListener.onFullscreenAdEnd();
            }
        }

        /**
         * The errorCode is dropped, so every kind of failure looks the same to PTAdFullscreenAd,
         * which moves to the next entry.
         */
        public void onAdFailedToLoad(int errorCode) {
            PTLogger.logd("PTLog", PTAdFullscreenGoogleGmsAdContainer.TAG + ":mFullscreenAdListener.onAdFailedToLoad");
            if (PTAdFullscreenGoogleGmsAdContainer.this.mFullscreenAdListener != null) {
                PTAdFullscreenGoogleGmsAdContainer.this.mFullscreenAdListener.onFullscreenAdLoadFailed();
            }
        }

        /**
         * Leaving the app is reported as the click event.
         */
        public void onAdLeftApplication() {
            PTLogger.logd("PTLog", PTAdFullscreenGoogleGmsAdContainer.TAG + ":mFullscreenAdListener.onAdLeftApplication");
            if (PTAdFullscreenGoogleGmsAdContainer.this.mFullscreenAdListener != null) {
                PTAdFullscreenGoogleGmsAdContainer.this.mFullscreenAdListener.onFullscreenAdClicked();
            }
        }

        public void onAdOpened() {
            PTLogger.logd("PTLog", PTAdFullscreenGoogleGmsAdContainer.TAG + ":mFullscreenAdListener.onAdOpened");
            if (PTAdFullscreenGoogleGmsAdContainer.this.mFullscreenAdListener != null) {
                PTAdFullscreenGoogleGmsAdContainer.this.mFullscreenAdListener.onFullscreenAdStart();
            }
        }
    }

    public PTAdFullscreenGoogleGmsAdContainer(Context context) {
        super(context);
        this.mContext = context;
    }

    protected void setJSONObject(JSONObject adobject) {
        try {
            this.mPublisherId = adobject.getString("ad_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setFullscreenAdListener(PTAdFullscreenAdListener fullscreenAdListener) {
        this.mFullscreenAdListener = fullscreenAdListener;
    }

    public void loadFullscreenAd() {
        if (this.mPublisherId == null) {
            PTLogger.logd("PTLog", TAG + ":mPublisherId is null");
            return;
        }
        // The context is cast to Activity, so this container must be built with an Activity
        // context or a ClassCastException is thrown here. Each call replaces the previous
        // InterstitialAd object.
        this.interstitialAd = new InterstitialAd((Activity) this.mContext);
        this.interstitialAd.setAdUnitId(this.mPublisherId);
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
        this.interstitialAd.setAdListener(new GmsInterstitialListener());
    }

    public boolean isFullscreenAdAvailable() {
        return this.interstitialAd == null ? false : this.interstitialAd.isLoaded();
    }

    /**
     * Ignores showLoading; nothing is shown unless the SDK reports a loaded ad.
     */
    public void showFullscreenAd(boolean showLoading) {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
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
