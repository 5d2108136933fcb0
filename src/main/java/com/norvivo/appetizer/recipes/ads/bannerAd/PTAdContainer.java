/*
 * Base layout for one provider's banner; the host calls setJSONObject, then setPTAdListener, then
 * loadAds, and the container shows the ad itself.
 */
package com.norvivo.appetizer.recipes.ads.bannerAd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.json.JSONObject;

public abstract class PTAdContainer extends RelativeLayout {

	public PTAdContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	protected abstract void setJSONObject(JSONObject adobject);
	protected abstract void setPTAdListener(PTAdListener adListener);
	protected abstract void loadAds();

}
