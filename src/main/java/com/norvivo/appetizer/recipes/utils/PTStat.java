/*
 * Keeps one shared set of app and device identity values and reports usage events. init must run
 * first: it fills the identity from string resources, package info, the secure ANDROID_ID, the
 * default locale and the stored referrer. Before init every getter returns null, or 0 for the
 * numeric ones. sendStat always logs the action. When the ptserver.url system property is set, it
 * also posts the action, its value and the identity, joined as key=value pairs, to that URL plus
 * "/stat".
 */
package com.norvivo.appetizer.recipes.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.norvivo.appetizer.recipes.MyReferralReceiver;
import com.norvivo.appetizer.recipes.R;

import java.util.Date;
import java.util.Locale;

/**
 * The app and device identity that requests carry, and the stats sent to the server. Fields stay
 * null until init; sendStat may run from any thread.
 */
public class PTStat {
    /**
     * Action names passed to sendStat; each becomes the action= value in the request.
     */
    public static final String action_launch = "launch";
    public static final String action_new = "new";
    public static final String action_daily = "daily";
    public static final String action_alive = "alive";
    public static final String action_refer = "refer";
    public static final String action_download_more_games = "download_more_games";
    public static final String action_received_ad = "received_ad";
    public static final String action_failed_ad = "failed_ad";
    public static final String action_click_ad = "click_ad";

    private String mGameId;
    private String mChannelId;
    private String mAdPublisher;
    private String mShowAd;
    private String mVersion;
    private String mPackageName;
    private String mDeviceId;
    private Locale mOriginalLocale;
    private String mRegionId;
    private String mReferrer;
    private long mLastUpdateTime;
    private long mTimeSinceFirstLaunch;

    /**
     * Created on first use by getInstance and then shared by every caller.
     */
    private static PTStat _instance = null;

    public static PTStat getInstance() {
        if (_instance == null) {
            _instance = new PTStat();
        }
        return _instance;
    }

    /**
     * The stand-in server's base address (Java system property ptserver.url); null means the
     * app's own addresses are used and stats are only logged.
     */
    public static String getServerUrl() {
        return System.getProperty("ptserver.url");
    }

    /**
     * Reads everything again on each call, so calling it again after settings change (a new
     * ANDROID_ID or referrer, for example) replaces the old values.
     */
    public void init(Context context) {
        mGameId = context.getString(R.string.game_id);
        mChannelId = context.getString(R.string.channel_id);
        mAdPublisher = context.getString(R.string.ad_publisher);
        mShowAd = context.getString(R.string.showad);
        mPackageName = context.getPackageName();
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(mPackageName, 0);
            mVersion = pInfo.versionName;
            mLastUpdateTime = pInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the version stays null and mLastUpdateTime stays 0; init continues with
            // the remaining fields.
            PTLogger.logd("PTLog", "PTStat package not found " + mPackageName);
        }
        mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        mOriginalLocale = Locale.getDefault();
        // The country code of the default locale at init time, for example "US" for en_US; it can
        // be empty if the locale has no country.
        mRegionId = mOriginalLocale.getCountry();
        // Read once here, so a referrer stored after init is not seen until init runs again.
        mReferrer = MyReferralReceiver.retrieveReferralParams(context);
    }

    public void sendStat(String action) {
        // Sends an empty value, which still appears in the request as "value=".
        sendStat(action, "");
    }

    public void sendStat(String action, String value) {
        PTLogger.logd("PTLog", "sendStat action=" + action + " value=" + value);
        if (getServerUrl() != null) {
            // The fields follow a fixed order: action and value first, then game, channel,
            // version, device, region, package and timeSinceFirstLaunch. The strings are
            // concatenated as they are, without escaping.
            String data = "action=" + action + "&value=" + value + "&game_id=" + mGameId
                    + "&channel_id=" + mChannelId + "&version=" + mVersion + "&device=" + mDeviceId
                    + "&region_id=" + mRegionId + "&package=" + mPackageName
                    + "&timeSinceFirstLaunch=" + mTimeSinceFirstLaunch;
            new PTHttpClient().sendEncodedHttpRequest(getServerUrl() + "/stat", data);
        }
    }

    public String getMGameId() {
        return mGameId;
    }

    public String getMChannelId() {
        return mChannelId;
    }

    public String getAdPublisher() {
        return mAdPublisher;
    }

    public String getMShowAd() {
        return mShowAd;
    }

    public String getMVersion() {
        return mVersion;
    }

    public String getMPackageName() {
        return mPackageName;
    }

    public String getMDeviceId() {
        return mDeviceId;
    }

    public Locale getMOriginalLocale() {
        return mOriginalLocale;
    }

    public String getMRegionId() {
        return mRegionId;
    }

    public String getReferrer() {
        return mReferrer;
    }

    /**
     * Milliseconds since the last install or update, divided down to whole seconds, for example
     * 90,500 ms gives 90. If mLastUpdateTime is still 0, the result is the number of seconds since
     * the epoch.
     */
    public long getSecondSinceBuild() {
        return (new Date().getTime() - mLastUpdateTime) / 1000;
    }

    public long getMTimeSinceFirstLaunch() {
        return mTimeSinceFirstLaunch;
    }

    public void setMTimeSinceFirstLaunch(long timeSinceFirstLaunch) {
        // init never sets this field, so it stays 0 in stats until a caller sets it.
        mTimeSinceFirstLaunch = timeSinceFirstLaunch;
    }
}
