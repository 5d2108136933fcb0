/*
 * Banner container backed by the Facebook Audience Network AdView. It reads a placement id and an
 * optional size from the table entry. loadAds builds the AdView for that size and starts the load.
 * Load results and clicks are relayed to the host listener, and the AdView becomes this layout's
 * only child once an ad arrives.
 */
package com.norvivo.appetizer.recipes.ads.bannerAd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

public class PTAdFacebookAdContainer extends PTAdContainer {
	private Context mContext;
	private String mPlacementId;
	private String mSize;
	private AdView mAdView;
	private PTAdListener mPTAdListener;
	private static String TAG = "facebook";
	
	public PTAdFacebookAdContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	@Override
	protected void setJSONObject(JSONObject adobject) {
		try {
			// If placement_id is missing, the exception skips the size read too, leaving both
			// fields unset.
			mPlacementId = adobject.getString("placement_id");
			if (adobject.has("size")) {
		        mSize = adobject.getString("size");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void setPTAdListener(PTAdListener adListener) {
		mPTAdListener = adListener;
	}
	@Override
	protected void loadAds() {
		// Registers a fixed device hash as a test device before every load.
		AdSettings.addTestDevice("3d988dd2ecc6d31220304fe430b5c55d");
		// Sizes match ignoring case: MEDIUM_RECTANGLE gives a 250-high rectangle, LARGE_BANNER
		// gives a 90-high banner, and no size, SMART_BANNER or any other value gives a 50-high
		// banner.
		if (mSize == null) {
			mAdView = new AdView(mContext, mPlacementId, AdSize.BANNER_HEIGHT_50);
		} else if (mSize.compareToIgnoreCase("SMART_BANNER") == 0) {
			mAdView = new AdView(mContext, mPlacementId, AdSize.BANNER_HEIGHT_50);
		} else if (mSize.compareToIgnoreCase("MEDIUM_RECTANGLE") == 0) {
			mAdView = new AdView(mContext, mPlacementId, AdSize.RECTANGLE_HEIGHT_250);
		} else if (mSize.compareToIgnoreCase("LARGE_BANNER") == 0) {
			mAdView = new AdView(mContext, mPlacementId, AdSize.BANNER_HEIGHT_90);
		} else {
			mAdView = new AdView(mContext, mPlacementId, AdSize.BANNER_HEIGHT_50);
		}
		LayoutParams layoutParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mAdView.setAdListener(new AdListener() {

			@Override
			public void onError(Ad ad, AdError adError) {
				// Events are dropped if no host listener was set.
				if (mPTAdListener != null) {
    				mPTAdListener.onReceiveAdFailed();
				}
			}

			@Override
			public void onAdLoaded(Ad ad) {
			    // Clears old children and detaches the AdView from any other parent, because
			    // addView throws IllegalStateException for a view that already has a parent.
			    if (PTAdFacebookAdContainer.this.getChildCount() > 0) {
			    	PTAdFacebookAdContainer.this.removeAllViews();
			    }
			    if (mAdView.getParent() != null) {
			    	((ViewGroup)mAdView.getParent()).removeView(mAdView);
			    }
			    PTAdFacebookAdContainer.this.addView(mAdView);
				if (mPTAdListener != null) {
    				mPTAdListener.onReceiveAdSucceed();
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				if (mPTAdListener != null) {
    				mPTAdListener.onClickAd();
				}
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
    	});
        mAdView.loadAd();        
        // These params take effect when the AdView is added in onAdLoaded.
        mAdView.setLayoutParams(layoutParams);
	}
}
