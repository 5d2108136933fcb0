/*
 * A layout that fills one banner slot from a shared ad-code table. Once the table singleton
 * reports a successful load, it collects the entries with format "banner" whose view_id equals
 * this view's resource entry name, or else the "*" entries, and tries them in order. Each try
 * builds a provider container from ad_type and gives it the entry and adListener. After load_delay
 * seconds it loads the container and adds it as a child. A failure report from the container moves
 * on to the next entry.
 */
package com.norvivo.appetizer.recipes.ads.bannerAd;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norvivo.appetizer.recipes.utils.AdCodeTable;
import com.norvivo.appetizer.recipes.utils.PTLogger;
import com.norvivo.appetizer.recipes.utils.PTStat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTAdAdView extends RelativeLayout {

	/**
	 * Candidates in try order, with adobject_index pointing at the next untried entry; stays null
	 * until getAdCode runs, which loadNextAd treats as nothing to load.
	 */
	private JSONArray adobject_list;
	private int adobject_index = 0;
	
	private Context mContext;
	private AttributeSet mAttrs;
	private String mViewId;
	/**
	 * Entries count only when their format equals this, ignoring case.
	 */
	private static String FORMAT = "banner";
	private String mAdType;
	private PTAdContainer mPTAdContainer;

	public PTAdAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAttrs = attrs;
		mViewId = getViewId(context, attrs);
		waitForAdCodeTable();
	}
	/**
	 * Takes the slot name directly instead of reading it from the id attribute.
	 */
	public PTAdAdView(Context context, AttributeSet attrs, String view_id) {
		super(context, attrs);
		mContext = context;
		mAttrs = attrs;
		mViewId = view_id;
		waitForAdCodeTable();
	}
	
	private String getViewId(Context context, AttributeSet attrs) {
		String view_id = "not_found";
		int resindex = -1;
		for (int i = 0; i < attrs.getAttributeCount(); ++i) {
			if (attrs.getAttributeName(i).compareTo("id") == 0) {
				resindex = i;
			}
		}
		if (resindex == -1) {
			view_id = "not_found";
		} else {
			try {
				int resid = Integer.parseInt(attrs.getAttributeValue(resindex).substring(1));
				view_id = context.getResources().getResourceEntryName(resid);
			}
			catch (Exception e) {
				view_id = "not_found";
			}
		}
		return view_id;
	}
	
	/**
	 * Handler() binds to the Looper of the thread that builds the view, so both the polling and
	 * the ad loading run there.
	 */
	private final Handler waitAdCodeTableHandler = new Handler();
	/**
	 * Polls the singleton's state every 500 ms while it is NOT_LOADED or LOADING, and goes on to
	 * getAdCode once it is LOAD_SUCCESS. On LOAD_ERROR it only logs and stops polling, so the slot
	 * stays empty.
	 */
	Runnable task =  new Runnable() {
		   public void run() {
			if (AdCodeTable.getInstance().getState() == AdCodeTable.ADCODETABLE_STATE.LOAD_SUCCESS) {
				waitAdCodeTableHandler.removeCallbacks(task);
				getAdCode();
			} else if (AdCodeTable.getInstance().getState() == AdCodeTable.ADCODETABLE_STATE.NOT_LOADED ||
					AdCodeTable.getInstance().getState() == AdCodeTable.ADCODETABLE_STATE.LOADING) {
				// wait again
				waitAdCodeTableHandler.postDelayed(this, 500);
			} else if (AdCodeTable.getInstance().getState() == AdCodeTable.ADCODETABLE_STATE.LOAD_ERROR) {
				PTLogger.logd("PTLog","AdCodeTable.ADCODETABLE_STATE.LOAD_ERROR");
			}
		   }
	};
	private void waitForAdCodeTable() {
		waitAdCodeTableHandler.postDelayed(task, 10);
	}
	
	/**
	 * Makes two passes over the table: exact name matches first, and "*" entries only if the first
	 * pass found none. An entry without view_id or format, or with either empty, is skipped.
	 */
	private void getAdCode() {
		JSONArray ja = AdCodeTable.getInstance().getJaAdCodeTable();
		if (ja == null || ja.length() == 0) {
			// nothing to load
			return;
		}
		// Rebuilt on each call, so earlier candidates are discarded.
		adobject_list = new JSONArray();
		// exact view_id
		for (int i = 0; i < ja.length(); ++i) {
			try {
				JSONObject jo = ja.getJSONObject(i);
				if (jo.has("view_id")) {
					String joViewId = jo.getString("view_id");
					if (joViewId == null || joViewId.length() == 0) {
						continue;
					}
					if (jo.has("format")) {
						String joFormat = jo.getString("format");
						if (joFormat == null || joFormat.length() == 0) {
							continue;
						}
						if (joFormat.compareToIgnoreCase(FORMAT) == 0) {
							if (joViewId.compareToIgnoreCase(mViewId) == 0) {
								adobject_list.put(jo);
							}
						}
					}
				}
			} catch (JSONException e) {
				// A malformed entry is skipped and the scan goes on with the next one.
				e.printStackTrace();
			}
		}

		// Exact matches fully shadow the wildcard. Example: with entries {view_id "ad_top",
		// banner} and {view_id "*", banner}, a view named "ad_top" gets only the first, and one
		// named "ad_bottom" gets only the second.
		if (adobject_list.length() == 0) {
			// wildcard view_id
			for (int i = 0; i < ja.length(); ++i) {
				try {
					JSONObject jo = ja.getJSONObject(i);
					if (jo.has("view_id")) {
						String joViewId = jo.getString("view_id");
						if (joViewId == null || joViewId.length() == 0) {
							continue;
						}
						if (jo.has("format")) {
							String joFormat = jo.getString("format");
							if (joFormat == null || joFormat.length() == 0) {
								continue;
							}
							if (joFormat.compareToIgnoreCase(FORMAT) == 0) {
								if (joViewId.compareToIgnoreCase("*") == 0) {
									adobject_list.put(jo);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (adobject_list.length() > 0) {
			try {
				// Restarts at the first candidate before trying any.
				adobject_index = 0;
				loadNextAd();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Advances the index before inspecting the entry, so the recursive calls skip entries that
	 * lack ad_type or name an unknown one. Returns quietly once every candidate has been used, so
	 * the recursion is at most one level per remaining entry.
	 */
	private void loadNextAd() throws JSONException {
		if (adobject_list == null) {
			return;
		}
		if (adobject_index >= adobject_list.length()) {
			return;
		}
		final JSONObject adobject = adobject_list.getJSONObject(adobject_index);
		adobject_index++;
		if (! adobject.has("ad_type")) {
			loadNextAd();
			return;
		}
		// instantiate based on ad_type
		String ad_type = adobject.getString("ad_type");
		mAdType = ad_type;
		mPTAdContainer = null;
		// "google" and "googlegms" build the same container; ad_type is compared case-sensitively.
		if (ad_type.compareTo("google") == 0) {
			mPTAdContainer = new PTAdGoogleGmsAdContainer(mContext, mAttrs);
		} else if (ad_type.compareTo("googlegms") == 0) {
			mPTAdContainer = new PTAdGoogleGmsAdContainer(mContext, mAttrs);
		} else if (ad_type.compareTo("facebook") == 0) {
			mPTAdContainer = new PTAdFacebookAdContainer(mContext, mAttrs);
		}
		if (mPTAdContainer == null) {
			PTLogger.logd("PTPlusLog", "cannot find container for view_id=" + mViewId + ", ad_type=" + ad_type + ", trying next ad");
			loadNextAd();
			return;
		}
		mPTAdContainer.setJSONObject(adobject);
		mPTAdContainer.setPTAdListener(adListener);
	    // load_delay is in seconds; if it is missing or not an integer, the delay stays 0.
	    // Example: load_delay 3 posts after 3000 ms.
	    int load_delay = 0;
	    try {
	    	load_delay = adobject.getInt("load_delay");
	    } catch (JSONException e) {
			e.printStackTrace();
	    }
	    loadAdsHandler.postDelayed(loadAdTask, load_delay * 1000);
	}
	private final Handler loadAdsHandler = new Handler();
	/**
	 * Reads mPTAdContainer and mAdType when it runs, so it acts on whichever container loadNextAd
	 * set last. The container is attached only if it has no parent yet.
	 */
	Runnable loadAdTask =  new Runnable() {
	   public void run() {
		   PTLogger.logd("PTPlusLog", mAdType + "," + FORMAT + "," + mViewId + ":loadAds");
			mPTAdContainer.loadAds();
			LayoutParams layoutParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	mPTAdContainer.setLayoutParams(layoutParams);
		    if (mPTAdContainer.getParent() == null) {
		    	PTAdAdView.this.addView(mPTAdContainer);
		    }
	   }
	};
    private PTAdListener adListener = new PTAdListener() {
		
		@Override
		public void onReceiveAdSucceed() {
			PTLogger.logd("PTPlusLog", mAdType + "," + FORMAT + "," + mViewId + ":onReceiveAdSucceed");
			// The stat label is ad type and view name, for example "facebook,ad_top".
			PTStat.getInstance().sendStat(PTStat.action_received_ad, mAdType + "," + mViewId);
		}
		
		// A failed load falls through to the next candidate, so each later failure advances one
		// step; the failed container leaves the layout.
		@Override
		public void onReceiveAdFailed() {
			PTLogger.logd("PTPlusLog", mAdType + "," + FORMAT + "," + mViewId + ":onReceiveAdFailed");
			PTStat.getInstance().sendStat(PTStat.action_failed_ad, mAdType + "," + mViewId);
			removeView(mPTAdContainer);
			try {
				// When no candidates remain this returns at once, leaving the slot without an ad
				// child.
				loadNextAd();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onClickAd() {
			PTLogger.logd("PTPlusLog", mAdType + "," + FORMAT + "," + mViewId + ":onClickAd");
			PTStat.getInstance().sendStat(PTStat.action_click_ad, mAdType + "," + mViewId);
		}
	};
}
