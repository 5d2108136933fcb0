// Stand-in for Facebook Audience Network's InterstitialAd: no real ads, show() only reports displayed then dismissed; see README.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        mAdListener = adListener;
    }

    // Reports success later on the main looper, as the real one does.
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    // Drops the listener, so a pending load reports nothing.
    public void destroy() {
        mAdListener = null;
        mLoaded = false;
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    /**
     * Both fire inside show(); a real one reports dismissal only once closed.
     */
    public void show() {
        mLoaded = false;
        if (mAdListener != null) {
            mAdListener.onInterstitialDisplayed(this);
            mAdListener.onInterstitialDismissed(this);
        }
    }
}
