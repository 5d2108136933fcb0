/*
 * Stores the Play install referrer string from the INSTALL_REFERRER broadcast in private
 * SharedPreferences. Other code can read it back, pull single parameters out of it, and keep a
 * flag for whether it has been sent. onReceive writes only a non-empty referrer. Each static
 * helper opens the same "ReferralParamsFile" preferences, so any of them can be called from
 * anywhere that has a Context.
 */
package com.norvivo.appetizer.recipes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class MyReferralReceiver extends BroadcastReceiver {

    public static final String PREFS_FILE_NAME = "ReferralParamsFile";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // touch the extras so a malformed bundle fails here
                extras.containsKey(null);
            }
        } catch (Exception e) {
            // A bundle that can't be read ends handling without storing anything.
            return;
        }

        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            String referralString = intent.getStringExtra("referrer");

            if (referralString != null && referralString.length() != 0) {
                storeReferralParams(context, referralString);
            }

        }
    }

    /**
     * Overwrites any earlier referrer; commit writes synchronously, so the value is saved before
     * onReceive returns.
     */
    public static void storeReferralParams(Context ctx, String referralString) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("referrer", referralString);
        editor.commit();
    }

    public static String retrieveReferralParams(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_FILE_NAME,
                Context.MODE_PRIVATE);

        // Returns null until a referrer has been stored.
        return settings.getString("referrer", null);
    }

    public static boolean isReferrerSent(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_FILE_NAME,
                Context.MODE_PRIVATE);

        // Defaults to false, so a fresh install reads as not yet sent.
        return settings.getBoolean("referrer_sent", false);
    }

    public static void setReferrerSent(Context ctx, boolean sent) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("referrer_sent", sent);
        editor.commit();
    }

    /**
     * Returns the value of one name=value pair from the stored referrer. When the name is empty or
     * no referrer is stored, it returns the text "null" rather than a null reference. For example,
     * with "utm_source=g&utm_medium=x" and name "utm_medium", the search finds index 13 and the
     * result is "x".
     */
    public static String parseReferralString(Context ctx, String name) {
        String referral_string = MyReferralReceiver.retrieveReferralParams(ctx);
        if (name == null || name.length() == 0) {
            referral_string = "null";
        } else {
            if (referral_string == null) {
                referral_string = "null";
            } else {
                // The name counts only as a whole key: at the start or after '&', followed by '='.
                int index = ("&" + referral_string).indexOf("&" + name + "=");
                // a missing utm_source leaves the whole referrer string as the result
                if (index != -1 || name != "utm_source") {
                    if (index == -1) {
                        referral_string = "null";
                    } else {
                        // The index found in the "&"-prefixed string already points at the name's
                        // start in the unprefixed string, so skipping the name and the '=' lands
                        // on the value. In the example above, 13 + 10 + 1 = 24 is where "x"
                        // starts, and the value runs to the next '&' or the end.
                        String substr = referral_string.substring(index + name.length() + 1);
                        if (substr.indexOf("&") != -1) {
                            int last_index = substr.indexOf("&");
                            substr = substr.substring(0, last_index);
                        }
                        referral_string = substr;
                    }
                }
            }
        }
        return referral_string;
    }
}
