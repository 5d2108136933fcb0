/*
 * Banner container backed by the Google Mobile Ads AdView. It takes the ad unit id from the
 * entry's ad_code and an optional size. loadAds builds a sized AdView and sends a request. Its
 * callbacks report failure, success and opening to the host listener, and the loaded view becomes
 * this layout's only child.
 */
package com.norvivo.appetizer.recipes.ads.bannerAd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.norvivo.appetizer.recipes.utils.PTLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

public class PTAdGoogleGmsAdContainer extends PTAdContainer {
	private Context mContext;
	private String mPublisherId = null;
	/**
	 * The default "banner" matches none of the named sizes, so it falls through to AdSize.BANNER.
	 */
	private String mSize = "banner";
	private PTAdListener mPTAdListener = null;
	private static String TAG = "googlegms";
	private AdView mGoogleAdView;
	
	public PTAdGoogleGmsAdContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	@Override
	protected void setJSONObject(JSONObject adobject) {
		try {
			// If ad_code is missing, loadAds logs and returns without creating a view or calling
			// the listener.
			mPublisherId = adobject.getString("ad_code");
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
		if (mPublisherId == null) {
        	PTLogger.logd("PTLog", TAG + ":mPublisherId is null");
        	return;
		}
		mGoogleAdView = new AdView(mContext);
		mGoogleAdView.setAdUnitId(mPublisherId);
		// Named sizes match ignoring case; null or any unlisted value gives AdSize.BANNER.
		if (mSize == null) {
			mGoogleAdView.setAdSize(AdSize.BANNER);
		} else if (mSize.compareToIgnoreCase("SMART_BANNER") == 0) {
			mGoogleAdView.setAdSize(AdSize.SMART_BANNER);
		} else if (mSize.compareToIgnoreCase("MEDIUM_RECTANGLE") == 0) {
			mGoogleAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		} else if (mSize.compareToIgnoreCase("LARGE_BANNER") == 0) {
			mGoogleAdView.setAdSize(AdSize.LARGE_BANNER);
		} else {
			mGoogleAdView.setAdSize(AdSize.BANNER);
		}
		LayoutParams layoutParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mGoogleAdView.setLayoutParams(layoutParams);
		// The request marks two fixed device ids as test devices.
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("4E3E1B253B8628746BBABBC8C4A62BDE")
			.addTestDevice("EDB7C0EE2EB867DD6AC1BEF3D1BA97E0")
			.build();
		mGoogleAdView.loadAd(adRequest);
		mGoogleAdView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				mPTAdListener.onReceiveAdFailed();
			}
			@Override
			public void onAdLeftApplication() {
			}
			// Opening the ad is reported to the host as a click.
			@Override
			public void onAdOpened() {
				mPTAdListener.onClickAd();
			}
			@Override
			public void onAdLoaded() {
			    // Old children are cleared and the view detached from any other parent before
			    // addView, which would otherwise throw IllegalStateException.
			    if (PTAdGoogleGmsAdContainer.this.getChildCount() > 0) {
			    	PTAdGoogleGmsAdContainer.this.removeAllViews();
			    }
			    if (mGoogleAdView.getParent() != null) {
			    	((ViewGroup)mGoogleAdView.getParent()).removeView(mGoogleAdView);
			    }
			    PTAdGoogleGmsAdContainer.this.addView(mGoogleAdView);
				mPTAdListener.onReceiveAdSucceed();
			}

		});
		
	}

}
