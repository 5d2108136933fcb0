/*
 * Runs a waterfall of fullscreen interstitial ads for one view id. The constructor starts polling
 * AdCodeTable. Once the table has loaded, getAdCode picks the matching fullscreen config entries
 * in table order, and loadNextAd turns the current entry into a network-specific
 * PTAdFullscreenAdContainer and loads it after the entry's delay. InternalFullscreenAdListener
 * receives each container callback, sends stats and logs, and forwards the event to the caller's
 * listener. It also moves to the next entry after a load failure and reloads the same container
 * after an ad closes. Callers check isFullscreenAdAvailable and then call showFullscreenAd.
 */
package com.norvivo.appetizer.recipes.ads.fullscreenAd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.norvivo.appetizer.recipes.utils.AdCodeTable;
import com.norvivo.appetizer.recipes.utils.PTLogger;
import com.norvivo.appetizer.recipes.utils.PTStat;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTAdFullscreenAd {
    /**
     * Used only in log lines; the filter in getAdCode compares against the literal "fullscreen"
     * instead.
     */
    public static String FORMAT = "fullscreen";
    /**
     * Config entries chosen for this view id, in table order; adobject_index points at the next
     * entry loadNextAd will try, so every entry before it has already been used once.
     */
    private JSONArray adobject_list;
    /**
     * The ad_type of the entry most recently taken by loadNextAd, used in every stat and log line.
     */
    private String mAdType;
    private boolean mAutofireEnabled = false;
    private Context mContext;
    /**
     * Replaced on each loadNextAd and null until the first usable entry; the public methods treat
     * null as no ad.
     */
    private PTAdFullscreenAdContainer mPTAdFullscreenAdContainer;
    private String mViewId;
    /**
     * new Handler() binds to the looper of the thread running the constructor, so this object must
     * be built on a thread with a Looper, and the posted tasks run on that thread.
     */
    private final Handler waitAdCodeTableHandler = new Handler();
    Runnable task = new WaitAdCodeTableTask();
    private int adobject_index = 0;
    private boolean isFullscreenAdAvailable = false;
    private PTAdFullscreenAdListener mExternalGnuFullscreenAdListener;
    private final Handler loadAdsHandler = new Handler();
    /**
     * One shared Runnable, so a later postDelayed schedules the same task again; it loads
     * whichever container is current when it fires.
     */
    Runnable loadAdTask = new LoadAdTask();
    private PTAdFullscreenAdListener internalGnuFullscreenAdListener = new InternalFullscreenAdListener();

    // Polls the ad code table until it has finished loading.
    class WaitAdCodeTableTask implements Runnable {
        WaitAdCodeTableTask() {
        }

        public void run() {
            // LOAD_SUCCESS stops polling and builds the ad list; NOT_LOADED or LOADING reposts
            // this task after 500 ms; LOAD_ERROR only logs and does not repost, so no ad is ever
            // loaded for this instance.
            if (AdCodeTable.getInstance().getState() == AdCodeTable.ADCODETABLE_STATE.LOAD_SUCCESS) {
                PTAdFullscreenAd.this.waitAdCodeTableHandler.removeCallbacks(PTAdFullscreenAd.this.task);
                PTAdFullscreenAd.this.getAdCode();
            } else if (AdCodeTable.getInstance().getState() == AdCodeTable.ADCODETABLE_STATE.NOT_LOADED || AdCodeTable.getInstance().getState() == AdCodeTable.ADCODETABLE_STATE.LOADING) {
                PTAdFullscreenAd.this.waitAdCodeTableHandler.postDelayed(this, 500);
            } else if (AdCodeTable.getInstance().getState() == AdCodeTable.ADCODETABLE_STATE.LOAD_ERROR) {
                PTLogger.logd("PTLog", "AdCodeTable or GnuPluginLoader LOAD_ERROR");
            }
        }
    }

    class LoadAdTask implements Runnable {
        LoadAdTask() {
        }

        public void run() {
            PTLogger.logd("PTPlusLog", PTAdFullscreenAd.this.mAdType + "," + PTAdFullscreenAd.FORMAT + "," + PTAdFullscreenAd.this.mViewId + ":loadAds");
            PTAdFullscreenAd.this.mPTAdFullscreenAdContainer.loadFullscreenAd();
        }
    }

    class InternalFullscreenAdListener implements PTAdFullscreenAdListener {
        InternalFullscreenAdListener() {
        }

        public void onFullscreenAdLoadSuccess() {
            if (PTAdFullscreenAd.this.mExternalGnuFullscreenAdListener != null) {
                PTAdFullscreenAd.this.mExternalGnuFullscreenAdListener.onFullscreenAdLoadSuccess();
            }
            PTAdFullscreenAd.this.isFullscreenAdAvailable = true;
            PTStat.getInstance().sendStat("inter_load_success", PTAdFullscreenAd.this.mAdType + "," + PTAdFullscreenAd.this.mViewId);
            PTLogger.logd("PTPlusLog", PTAdFullscreenAd.this.mAdType + "," + PTAdFullscreenAd.FORMAT + "," + PTAdFullscreenAd.this.mViewId + ":onReceiveAdSucceed");
        }

        public void onFullscreenAdLoadFailed() {
            if (PTAdFullscreenAd.this.mExternalGnuFullscreenAdListener != null) {
                PTAdFullscreenAd.this.mExternalGnuFullscreenAdListener.onFullscreenAdLoadFailed();
            }
            PTStat.getInstance().sendStat("inter_load_fail", PTAdFullscreenAd.this.mAdType + "," + PTAdFullscreenAd.this.mViewId);
            PTLogger.logd("PTPlusLog", PTAdFullscreenAd.this.mAdType + "," + PTAdFullscreenAd.FORMAT + "," + PTAdFullscreenAd.this.mViewId + ":onReceiveAdFailed");
            // Waterfall step: a failed load advances to the next entry. Once the list is exhausted
            // loadNextAd does nothing, and no further loads happen.
            try {
                PTAdFullscreenAd.this.loadNextAd();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void onFullscreenAdStart() {
            PTStat.getInstance().sendStat("inter_start", PTAdFullscreenAd.this.mAdType + "," + PTAdFullscreenAd.this.mViewId);
            PTLogger.logd("PTPlusLog", PTAdFullscreenAd.this.mAdType + "," + PTAdFullscreenAd.FORMAT + "," + PTAdFullscreenAd.this.mViewId + ":onAdStart");
            if (PTAdFullscreenAd.this.mExternalGnuFullscreenAdListener != null) {
                PTAdFullscreenAd.this.mExternalGnuFullscreenAdListener.onFullscreenAdStart();
            }
        }

        public void onFullscreenAdEnd() {
            PTStat.getInstance().sendStat("inter_end", PTAdFullscreenAd.this.mAdType + "," + PTAdFullscreenAd.this.mViewId);
            PTLogger.logd("PTPlusLog", PTAdFullscreenAd.this.mAdType + "," + PTAdFullscreenAd.FORMAT + "," + PTAdFullscreenAd.this.mViewId + ":onAdEnd");
            if (PTAdFullscreenAd.this.mExternalGnuFullscreenAdListener != null) {
                PTAdFullscreenAd.this.mExternalGnuFullscreenAdListener.onFullscreenAdEnd();
            }
            // commit() writes synchronously on this thread.
            SharedPreferences settings = PTAdFullscreenAd.this.mContext.getSharedPreferences("Gnu_INTER_ADS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Records the close time in epoch milliseconds under lastshowinter in the
            // Gnu_INTER_ADS preferences.
            editor.putLong("lastshowinter", new Date().getTime());
            editor.commit();
            // Preloads the next ad from the same container at once, with no load_delay, so the
            // entry index does not move after a successful show.
            PTAdFullscreenAd.this.mPTAdFullscreenAdContainer.loadFullscreenAd();
        }

        public void onFullscreenAdClicked() {
            PTStat.getInstance().sendStat("click_ad", PTAdFullscreenAd.this.mAdType + "," + PTAdFullscreenAd.this.mViewId);
            PTLogger.logd("PTPlusLog", PTAdFullscreenAd.this.mAdType + "," + PTAdFullscreenAd.FORMAT + "," + PTAdFullscreenAd.this.mViewId + ":onClickAd");
            if (PTAdFullscreenAd.this.mExternalGnuFullscreenAdListener != null) {
                PTAdFullscreenAd.this.mExternalGnuFullscreenAdListener.onFullscreenAdClicked();
            }
        }

        public void onFullscreenAdView(double currentPosition, double maxPosition) {
            // The stat value ends with watched/total, for example 12.0/30.0 for 12 seconds of a 30
            // second ad.
            PTStat.getInstance().sendStat("inter_watched", PTAdFullscreenAd.this.mAdType + "," + PTAdFullscreenAd.this.mViewId + "," + currentPosition + "/" + maxPosition);
            PTLogger.logd("PTPlusLog", PTAdFullscreenAd.this.mAdType + "," + PTAdFullscreenAd.FORMAT + "," + PTAdFullscreenAd.this.mViewId + ":onAdView");
            if (PTAdFullscreenAd.this.mExternalGnuFullscreenAdListener != null) {
                PTAdFullscreenAd.this.mExternalGnuFullscreenAdListener.onFullscreenAdView(currentPosition, maxPosition);
            }
        }
    }

    /**
     * Returns immediately; the ad list is built asynchronously once the table loads, so
     * isFullscreenAdAvailable stays false until a container has loaded.
     */
    public PTAdFullscreenAd(Context context, String viewId, PTAdFullscreenAdListener fullscreenAdListener) {
        this.mContext = context;
        this.mExternalGnuFullscreenAdListener = fullscreenAdListener;
        this.mViewId = viewId;
        waitForAdCodeTable();
    }

    private void waitForAdCodeTable() {
        // The first check runs after 10 ms; later checks are spaced 500 ms apart by the task
        // itself.
        this.waitAdCodeTableHandler.postDelayed(this.task, 10);
    }

    /**
     * Does nothing when the table is null or empty. The first pass keeps entries whose format is
     * fullscreen and whose view_id equals mViewId, both compared case-insensitively. Only if none
     * match does a second pass keep entries whose view_id is "*". Example: with entries {home,
     * fullscreen} and {*, fullscreen}, view id "HOME" gets only the first and "settings" gets only
     * the wildcard. An entry that throws JSONException is skipped and the scan goes on.
     */
    private void getAdCode() {
        JSONArray ja = AdCodeTable.getInstance().getJaAdCodeTable();
        if (ja != null && ja.length() != 0) {
            this.adobject_list = new JSONArray();
            JSONObject jo;
            String joViewId;
            String joFormat;
            int i;
            for (i = 0; i < ja.length(); i++) {
                try {
                    jo = ja.getJSONObject(i);
                    if (jo.has("view_id")) {
                        joViewId = jo.getString("view_id");
                        if (joViewId != null && joViewId.length() != 0 && jo.has("format")) {
                            joFormat = jo.getString("format");
                            if (!(joFormat == null || joFormat.length() == 0 || joFormat.compareToIgnoreCase("fullscreen") != 0 || joViewId.compareToIgnoreCase(this.mViewId) != 0)) {
                                this.adobject_list.put(jo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (this.adobject_list.length() == 0) {
                for (i = 0; i < ja.length(); i++) {
                    try {
                        jo = ja.getJSONObject(i);
                        if (jo.has("view_id")) {
                            joViewId = jo.getString("view_id");
                            if (joViewId != null && joViewId.length() != 0 && jo.has("format")) {
                                joFormat = jo.getString("format");
                                if (!(joFormat == null || joFormat.length() == 0 || joFormat.compareToIgnoreCase("fullscreen") != 0 || joViewId.compareToIgnoreCase("*") != 0)) {
                                    this.adobject_list.put(jo);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (this.adobject_list.length() > 0) {
                try {
                    // Restarting at 0 makes the waterfall begin with the first matching entry.
                    this.adobject_index = 0;
                    loadNextAd();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes the entry at adobject_index and advances the index before anything else, so a failed
     * or skipped entry is never retried. Entries without ad_type, or with an ad_type other than
     * google, googlegms or facebook (matched exactly and case-sensitively), are skipped by
     * recursing to the next entry. The recursion ends when the index reaches the list length.
     * Example: [{ad_type:x},{ad_type:facebook,load_delay:2}] skips index 0, builds a Facebook
     * container from index 1 and posts its load after 2000 ms.
     */
    private void loadNextAd() throws JSONException {
        boolean enabled = true;
        if (this.adobject_list != null && this.adobject_index < this.adobject_list.length()) {
            JSONObject adobject = this.adobject_list.getJSONObject(this.adobject_index);
            this.adobject_index++;
            if (adobject.has("ad_type")) {
                String ad_type = adobject.getString("ad_type");
                // An autofire_enabled of 1 gives true and any other number gives false; an entry
                // without the key keeps the value from an earlier entry.
                if (adobject.has("autofire_enabled")) {
                    if (adobject.getInt("autofire_enabled") != 1) {
                        enabled = false;
                    }
                    this.mAutofireEnabled = enabled;
                }
                // Set before the container check, so the skip log and later stats name this
                // entry's type.
                this.mAdType = ad_type;
                this.mPTAdFullscreenAdContainer = null;
                // The google and googlegms types both map to the same GMS container.
                if (ad_type.compareTo("google") == 0) {
                    this.mPTAdFullscreenAdContainer = new PTAdFullscreenGoogleGmsAdContainer(this.mContext);
                } else if (ad_type.compareTo("googlegms") == 0) {
                    this.mPTAdFullscreenAdContainer = new PTAdFullscreenGoogleGmsAdContainer(this.mContext);
                } else if (ad_type.compareTo("facebook") == 0) {
                    this.mPTAdFullscreenAdContainer = new PTAdFullscreenFacebookAdContainer(this.mContext);
                }
                if (this.mPTAdFullscreenAdContainer == null) {
                    PTLogger.logd("PTLog", "cannot find container for view_id=" + this.mViewId + ", ad_type=" + ad_type + ", trying next ad");
                    loadNextAd();
                    return;
                }
                // Config and listener are set before the delayed load, so the container has its id
                // and reports back to the internal listener.
                this.mPTAdFullscreenAdContainer.setJSONObject(adobject);
                this.mPTAdFullscreenAdContainer.setFullscreenAdListener(this.internalGnuFullscreenAdListener);
                int load_delay = 0;
                // The load_delay value is in seconds. If it is missing or not a number, getInt
                // throws and the delay stays 0, so the load is posted with no wait.
                try {
                    load_delay = adobject.getInt("load_delay");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.loadAdsHandler.postDelayed(this.loadAdTask, load_delay * 1000);
            } else {
                loadNextAd();
            }
        }
    }

    /**
     * Silently does nothing when no ad is loaded; showLoading is passed through unchanged to the
     * container.
     */
    public void showFullscreenAd(boolean showLoading) {
        if (this.mPTAdFullscreenAdContainer != null && this.mPTAdFullscreenAdContainer.isFullscreenAdAvailable()) {
            this.mPTAdFullscreenAdContainer.showFullscreenAd(showLoading);
        }
    }

    /**
     * Asks the current container, so the answer is false before the first load completes, while a
     * reload after a close is pending, and after every entry has failed.
     */
    public boolean isFullscreenAdAvailable() {
        return this.mPTAdFullscreenAdContainer != null ? this.mPTAdFullscreenAdContainer.isFullscreenAdAvailable() : false;
    }

    /**
     * Reflects the last entry taken by loadNextAd that carried autofire_enabled, or false if none
     * did.
     */
    public boolean isAutofireEnabled() {
        return this.mAutofireEnabled;
    }
}
