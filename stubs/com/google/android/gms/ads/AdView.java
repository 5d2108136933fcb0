// Stand-in for Google Mobile Ads' AdView: no real ads, a load shows a grey box of the ad size; see README.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize mAdSize;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The ID is ignored here; the real AdView will not load without one.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    // Reports success later on the main looper, as the caller may set its listener after this.
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                int width = mAdSize.width < 0 ? LayoutParams.MATCH_PARENT : (int) (mAdSize.width * density);
                View box = new View(getContext());
                box.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(box, new LayoutParams(width, (int) (mAdSize.height * density)));
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }
}
