/*
 * Abstract base activity that the app's screens share for usage statistics, a periodic alive ping,
 * and the timing of interstitial ads and of the rate-us and buy-ad-free prompts. All persisted
 * state lives in the "LaunchedFile" preferences. The launch flag, first launch time and last daily
 * stat time are stored in milliseconds. The prompt timestamps and appStartTime are stored in
 * seconds through setTime, next to the rated and buyAdfreeClicked flags. Each should-show check
 * allows a prompt only once a configured delay has passed since appStartTime and a configured
 * interval has passed since it was last shown. Both values come from AdCodeTable, falling back to
 * Constants defaults.
 */
package com.norvivo.appetizer.recipes;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norvivo.appetizer.recipes.ads.fullscreenAd.PTAdFullscreenAd;
import com.norvivo.appetizer.recipes.ads.fullscreenAd.PTAdFullscreenAdListener;
import com.norvivo.appetizer.recipes.utils.AdCodeTable;
import com.norvivo.appetizer.recipes.utils.PTLogger;
import com.norvivo.appetizer.recipes.utils.PTStat;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so all activities share it: set in onCreate and onResume, cleared in onPause. The
     * alive timer reads it to skip pings while no activity is in the foreground.
     */
    public static boolean isRunning = false;
    /**
     * Used as both the initial delay and the repeat period of the alive timer.
     */
    private static int KEEP_ALIVE_TIME = 60 * 1000;
    /**
     * Static and private, so one timer serves the whole process; nothing in this class cancels it.
     */
    private static Timer sendAliveTimer = null;
    public static boolean keepAliveRunning = false;
    protected Dialog activeDialog;
    /**
     * Epoch milliseconds of the first launch, read after isLaunched has stored it on a first run.
     */
    long mFirstLaunchedTime;
    /**
     * Null until initInterstitialAd runs in a non-paid build; while null, no interstitial is
     * shown.
     */
    protected PTAdFullscreenAd mFullscreenAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        // initStat runs before setTime, so stats computed during it still see the previous
        // appStartTime.
        initStat();
        startSendAliveTimer();
        // Overwritten on every activity creation, so first-delay checks count from the most
        // recently created activity, in seconds.
        setTime("appStartTime");
    }

    protected void startSendAliveTimer() {
        // Only the first activity created in the process starts the timer; later activities find
        // it already set.
        if (sendAliveTimer == null) {
            sendAliveTimer = new Timer();
            sendAliveTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own thread. Ticks while the app is in the background are
                    // skipped and not counted.
                    if (isRunning) {
                        PTStat.getInstance().sendStat(PTStat.action_alive);
                        addAliveCount();
                    }
                }
            }, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME); // 60 seconds * 1000 = 60000
        }
    }

    protected long getAliveCount() {
        final String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return settings.getLong("aliveCount", 0);
    }

    protected void addAliveCount() {
        final String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Read, increment and synchronous commit: a stored count of 41 becomes 42, and a missing
        // count starts from 0 and becomes 1.
        long aliveCount = settings.getLong("aliveCount", 0) + 1;
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("aliveCount", aliveCount);
        editor.commit();
    }

    protected void initStat() {
        PTStat.getInstance().init(this);

        // isLaunched must come first. On a first run it stores firstLaunchedTime, so the time
        // since first launch below is near zero rather than measured from 0.
        if (! isLaunched()) {
            PTStat.getInstance().sendStat(PTStat.action_new);
            // Only new installs schedule the delayed referrer check.
            checkReferrer();
        }

        mFirstLaunchedTime = getFirstLaunchedTime();
        PTStat.getInstance().setMTimeSinceFirstLaunch(new Date().getTime() - mFirstLaunchedTime);

        // isNeedSendDaily records the send time itself, so the daily stat is not sent again within
        // 24 hours even if the send fails.
        if (isNeedSendDaily()) {
            final String PREFS_NAME = "LaunchedFile";
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            long firstLaunchedTime = settings.getLong("firstLaunchedTime", 0);
            long installedDays = 0;
            if (firstLaunchedTime != 0) {
                // Whole days since first launch, plus one. Launched 36 hours ago: 129,600,000 ms
                // divided down gives 1 after integer division, so installedDays is 2. On the first
                // day it is 1.
                installedDays = ((new Date().getTime() - firstLaunchedTime) / 24 / 60 / 60 / 1000) + 1;
            }
            PTLogger.logd("PTLog", "installedDays=" + Long.toString(installedDays));
            PTStat.getInstance().sendStat(PTStat.action_daily, Long.toString(installedDays));
        }
    }

    protected void checkReferrer() {
        Timer myTimer = new Timer();
        // A one-shot task on a new timer thread, fired after 3 seconds. It reads the referrer
        // saved in ReferralParamsFile and sends it if present; if nothing was saved, it does
        // nothing.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                PTLogger.logd("PTLog", "checking referrer");
                final String PREFS_NAME = "ReferralParamsFile";
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                String referrer = settings.getString("referrer", null);
                if (referrer != null) {
                    PTStat.getInstance().sendStat(PTStat.action_refer, referrer);
                    PTLogger.logd("PTLog", "refer by " + referrer);
                }
            }
        }, 3000L);
    }

    /**
     * Not read-only: on the first call it stores launched=true and the current time as
     * firstLaunchedTime. It returns the previous value, so it returns false only once per
     * install's preference data.
     */
    protected boolean isLaunched() {
        final String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        boolean launched = settings.getBoolean("launched", false);
        PTLogger.logd("PTLog", "isLaunched="+Boolean.toString(launched));
        SharedPreferences.Editor editor = settings.edit();
        if (!launched) {
            editor.putBoolean("launched", true);
            editor.putLong("firstLaunchedTime", new Date().getTime());
        }
        editor.commit();
        return launched;
    }

    private long getFirstLaunchedTime() {
        final String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return settings.getLong("firstLaunchedTime", 0);
    }

    private boolean isNeedSendDaily() {
        boolean result = false;
        final String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        long lastSendDailyLong = settings.getLong("lastSendDaily", 0);
        Date nowDate = new Date();
        long nowLong = nowDate.getTime();

        PTLogger.logd("PTLog", "lastSendDailyLong="+lastSendDailyLong);
        // The stat is due when it has never been sent (0) or when strictly more than 86,400,000 ms
        // have passed. Sent at 10:00 yesterday and checked at 09:59 today gives 86,340,000, so it
        // is not due. The check only happens when an activity is created.
        if (lastSendDailyLong == 0 || (nowLong - lastSendDailyLong) > (24 * 60 * 60 * 1000)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("lastSendDaily", nowLong);
            editor.commit();
            result = true;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing one activity and resuming the next sets this false and then true again, so
        // switching screens does not stop the pings.
        isRunning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
    }

    public App getApp() {
        // Throws ClassCastException if the application object is not an App.
        return (App)getApplication();
    }

    public void initInterstitialAd() {
        // Paid builds never create the ad, which leaves mFullscreenAd null and turns
        // showInterstitialAd into a no-op.
        if (! isPaidApp()) {
            String view_id = "wdatabutton_fullscreen";
            mFullscreenAd = new PTAdFullscreenAd(this, view_id, new PTAdFullscreenAdListener() {
                @Override
                public void onFullscreenAdLoadSuccess() {
                }

                @Override
                public void onFullscreenAdLoadFailed() {
                }

                @Override
                public void onFullscreenAdStart() {
                }

                @Override
                public void onFullscreenAdEnd() {
                }

                @Override
                public void onFullscreenAdClicked() {
                }

                @Override
                public void onFullscreenAdView(double watched, double length) {
                }
            });
        }
    }

    public void showInterstitialAd() {
        if (mFullscreenAd != null && mFullscreenAd.isFullscreenAdAvailable()) {
            if (shouldShowInterstitialAd()) {
                mFullscreenAd.showFullscreenAd(false);
                // The interval clock restarts only when an ad is actually shown, not when one is
                // merely available.
                setTime("lastShowInterstitialAdTime");
            }
        }
    }

    public boolean shouldShowInterstitialAd() {
        boolean result;
        if (mFullscreenAd == null) {
            result = false;
        } else {
            if (!mFullscreenAd.isFullscreenAdAvailable()) {
                result = false;
            } else {
                long appStartTime = getTime("appStartTime");
                // Divided by 1000 to match the seconds that setTime stores.
                long now = new Date().getTime()/1000;
                long firstInterstitialAd = AdCodeTable.getAdCodeTableConfigInt("fullscreen_first", Constants.CONFIG_KEY_FULLSCREEN_FIRST_DEFAULT);
                // Delay config values are therefore taken as seconds. With appStartTime 1000 and
                // fullscreen_first 60, ads are blocked until now reaches 1060.
                if (now < (appStartTime + firstInterstitialAd)) {
                    result = false;
                } else {
                    long lastInterstitialAd = getTime("lastShowInterstitialAdTime");
                    long nextInterstitialAd = AdCodeTable.getAdCodeTableConfigInt("fullscreen_next", Constants.CONFIG_KEY_FULLSCREEN_NEXT_DEFAULT);
                    // A never-stored last time reads as 0, so the first ad is allowed once the
                    // start delay has passed. Otherwise, last shown at 1100 with fullscreen_next
                    // 300 allows the next ad at 1400.
                    result = now >= (lastInterstitialAd + nextInterstitialAd);
                }
            }
        }
        return result;
    }

    protected void setTime(final String key) {
        final String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Epoch seconds, unlike firstLaunchedTime and lastSendDaily, which are kept in
        // milliseconds in the same file.
        editor.putLong(key, new Date().getTime()/1000);
        editor.commit();
    }

    protected void setRated(final boolean rated) {
        final String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("rated", rated);
        editor.commit();
    }

    protected long getTime(final String key) {
        final String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Returns 0 for a key never set, which the should-show checks treat as "long ago".
        return settings.getLong(key, 0);
    }

    protected boolean getRated() {
        final String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return settings.getBoolean("rated", false);
    }

    public boolean shouldShowRateUs() {
        boolean result;
        // Once the user has pressed rate or no, the prompt is suppressed for good.
        if (getRated()) {
            result = false;
        } else {
            long appStartTime = getTime("appStartTime");
            long now = new Date().getTime()/1000;
            long firstRateUs = AdCodeTable.getAdCodeTableConfigInt("rateus_first", Constants.CONFIG_KEY_RATEUS_FIRST_DEFAULT);
            if (now < (appStartTime + firstRateUs)) {
                result = false;
            } else {
                long lastRateUsTime = getTime("lastRateUsTime");
                long nextRateUs = AdCodeTable.getAdCodeTableConfigInt("rateus_next", Constants.CONFIG_KEY_RATEUS_NEXT_DEFAULT);
                result = now >= (lastRateUsTime + nextRateUs);
            }
        }
        return result;
    }

    protected void showRateUsDialog() {
        if (shouldShowRateUs()) {
            // The title and message come from config with inline defaults. Positive and negative
            // both set rated, which stops future prompts. Neutral does not, so the dialog comes
            // back after rateus_next.
            new MaterialDialog.Builder(this)
                    .title(AdCodeTable.getAdCodeTableConfigString("rateus_title", "Rate this app"))
                    .content(AdCodeTable.getAdCodeTableConfigString("rateus_message", "If you enjoy using this app, would you mind taking a moment to rate it? Thank you for your support!"))
                    .positiveText(R.string.rta_dialog_ok)
                    .negativeText(R.string.rta_dialog_no)
                    .neutralText(R.string.rta_dialog_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            setRated(true);
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // These flags open the store in a separate document task and keep it
                            // out of the history once the user leaves it.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            PTStat.getInstance().sendStat("rateus_ok");
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                // Used when no app handles the market scheme; the web store page
                                // is opened for the same package instead.
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        }
                    })
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            PTStat.getInstance().sendStat("rateus_later");
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            PTStat.getInstance().sendStat("rateus_no");
                            setRated(true);
                        }
                    })
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Runs after whichever button was pressed, so every choice closes the
                            // dialog.
                            dialog.dismiss();
                        }
                    })
                    .show();
            // Stamped when the dialog is shown, whatever the user later picks, so a neutral answer
            // also waits the full interval.
            setTime("lastRateUsTime");
        }
    }

    protected void setBuyAdfreeClicked(final boolean buyAdfreeClicked) {
        final String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("buyAdfreeClicked", buyAdfreeClicked);
        editor.commit();
    }

    protected boolean getBuyAdfreeClicked() {
        final String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return settings.getBoolean("buyAdfreeClicked", false);
    }

    protected boolean isPaidApp() {
        return AdCodeTable.getAdCodeTableConfigBoolean("is_paid", false);
    }

    public boolean shouldShowBuyAdfree() {
        boolean result;
        // Paid builds and users who already pressed buy or no are never prompted; otherwise the
        // same start-delay and interval scheme applies.
        if (isPaidApp()) {
            result = false;
        } else if (getBuyAdfreeClicked()) {
            result = false;
        } else {
            long appStartTime = getTime("appStartTime");
            long now = new Date().getTime() / 1000;
            long firstBuyAdFree = AdCodeTable.getAdCodeTableConfigInt("buy_adfree_first", Constants.CONFIG_KEY_BUY_ADFREE_FIRST_DEFAULT);
            if (now < (appStartTime + firstBuyAdFree)) {
                result = false;
            } else {
                long lastBuyAdFree = getTime("lastBuyAdfreeTime");
                long nextBuyAdFree = AdCodeTable.getAdCodeTableConfigInt("buy_adfree_next", Constants.CONFIG_KEY_BUY_ADFREE_NEXT_DEFAULT);
                result = now >= (lastBuyAdFree + nextBuyAdFree);
            }
        }
        return result;
    }

    /**
     * Unlike showRateUsDialog, this does not check shouldShowBuyAdfree, so callers must gate it;
     * lastBuyAdfreeTime is stamped every time it is shown.
     */
    protected void showBuyAdfreeDialog() {
        new MaterialDialog.Builder(this)
                .title(AdCodeTable.getAdCodeTableConfigString("buy_adfree_title", "Ad Free Version"))
                .content(AdCodeTable.getAdCodeTableConfigString("buy_adfree_message", "If you enjoy using this app, you can buy its ad free version!"))
                .positiveText(R.string.buy_dialog_ok)
                .negativeText(R.string.rta_dialog_no)
                .neutralText(R.string.rta_dialog_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        setBuyAdfreeClicked(true);
                        // The store target comes from the paid_app_url config; the fallback below
                        // instead builds a web page for this package name with ".paid" appended.
                        Uri uri = Uri.parse(AdCodeTable.getAdCodeTableConfigString("paid_app_url", "market://details?id=com.norvivo.salad.recipe.paid&referrer=buyAdFree"));
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        PTStat.getInstance().sendStat("buyAdFree_ok");
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName() + ".paid")));
                        }
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        PTStat.getInstance().sendStat("buyAdFree_later");
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Declining also sets buyAdfreeClicked, so a "no" stops future prompts
                        // just as buying does; only the neutral choice leaves them on.
                        setBuyAdfreeClicked(true);
                        PTStat.getInstance().sendStat("buyAdFree_no");
                    }
                })
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
        setTime("lastBuyAdfreeTime");
    }
}
