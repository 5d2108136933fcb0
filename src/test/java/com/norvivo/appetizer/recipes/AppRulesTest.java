/*
 * Robolectric tests for referrer handling, the identity carried by stats, and DbHelper's
 * featured-id and database-version preferences. The referrer tests send install-referrer
 * broadcasts straight to MyReferralReceiver and then rerun App.onCreate. For the stat checks,
 * ANDROID_ID is set and the PTStat singleton is replaced, so the next init reads the new identity;
 * the tests then wait for the matching request text in the server output.
 */
package com.norvivo.appetizer.recipes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.norvivo.appetizer.recipes.data.Post;
import com.norvivo.appetizer.recipes.utils.PTStat;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppRulesTest extends AppTestBase {
    /**
     * The identity tail that PTStat.sendStat appends after action and value, in the same field
     * order, with device set to the ANDROID_ID these tests store.
     */
    private static final String ID = "&game_id=appetizer_android&channel_id=default&version=1.0&device=dev17"
            + "&region_id=US&package=com.norvivo.appetizer.recipes";

    private static void refer(String referrer) {
        // Calls onReceive directly with the install-referrer action and a "referrer" extra, with
        // no real broadcast.
        new MyReferralReceiver().onReceive(app(), new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
    }

    /** The receiver stores the referrer; App sends it at start, with the identity, only while not yet sent. */
    @Test
    public void referrerIsStoredAndSentOnce() throws Exception {
        // At the start the referrer counts as sent, so the first App.onCreate below must not
        // report ref14a.
        assertTrue(MyReferralReceiver.isReferrerSent(app()));
        refer("utm_source=ref14a");
        assertEquals("utm_source=ref14a", MyReferralReceiver.retrieveReferralParams(app()));
        app().onCreate();
        // Clearing the flag and storing a new referrer makes the next start send exactly once.
        MyReferralReceiver.setReferrerSent(app(), false);
        refer("utm_source=ref14b");
        // Set before PTStat is replaced, so its next init reads "dev17" as the device id.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "dev17");
        // Drops the cached PTStat so App.onCreate builds a new one and its init picks up ref14b.
        replaceInstance(PTStat.class, null);
        app().onCreate();
        // The value is the whole stored referrer string, followed by the identity fields.
        awaitServer("stat: action=refer&value=utm_source=ref14b" + ID);
        assertTrue(MyReferralReceiver.isReferrerSent(app()));
        // ref14a was stored while the flag said sent, and it was replaced before the flag was
        // cleared, so it never reaches the server.
        assertEquals(-1, serverOutput.indexOf("ref14a"));
    }

    /** parseReferralString: whole keys, a missing name, a missing utm_source. */
    @Test
    public void parseReferralStringReadsOneValue() {
        // With no referrer stored, the result is the literal string "null".
        assertEquals("null", MyReferralReceiver.parseReferralString(app(), "utm_source"));
        refer("utm_source=src&utm_medium=cpc&utm_term=soup");
        assertEquals("src", MyReferralReceiver.parseReferralString(app(), "utm_source"));
        assertEquals("soup", MyReferralReceiver.parseReferralString(app(), "utm_term"));
        assertEquals("null", MyReferralReceiver.parseReferralString(app(), "utm_campaign"));
        // An empty key matches nothing and gives "null".
        assertEquals("null", MyReferralReceiver.parseReferralString(app(), ""));
        refer("utm_medium=cpc");
        // When utm_source is missing, asking for it returns the whole stored referrer instead of
        // "null"; other missing keys still give "null".
        assertEquals("utm_medium=cpc", MyReferralReceiver.parseReferralString(app(), "utm_source"));
        assertEquals("null", MyReferralReceiver.parseReferralString(app(), "utm_term"));
        refer("x=my_utm_source&utm_source=src&utm_medium");
        // "my_utm_source" is a value, not a key, so only the real utm_source key matches. A bare
        // "utm_medium" with no "=" gives "null".
        assertEquals("src", MyReferralReceiver.parseReferralString(app(), "utm_source"));
        assertEquals("null", MyReferralReceiver.parseReferralString(app(), "utm_medium"));
    }

    /** Launch, new, daily and search stats carry the app and device identity. */
    @Test
    public void statsCarryTheIdentity() throws Exception {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "dev17");
        MainActivity main = startMain();
        // launch and new carry empty values; daily carries 1.
        for (String stat : new String[]{"launch&value=", "new&value=", "daily&value=1"}) {
            awaitServer("stat: action=" + stat + ID);
        }
        // The filter menu item opens a search dialog; entering "Dip" and pressing search sends a
        // search stat with the text as its value.
        shadowOf(main).clickMenuItem(R.id.action_filter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_search)).setText("Dip");
        dialog.findViewById(R.id.btn_search).performClick();
        awaitServer("stat: action=search&value=Dip" + ID);
    }

    /** DbHelper keeps featured ids and the database version in "behindgame". */
    @Test
    public void dbHelperKeepsFeaturedIdsAndDbVersion() {
        DbHelper db = DbHelper.getInstance();
        // Adding 101 again leaves [105, 101] unchanged. A duplicate is ignored rather than moved,
        // and new ids go to the front.
        db.setFeatured("101");
        db.setFeatured("105");
        db.setFeatured("101");
        assertEquals(Arrays.asList("105", "101"), db.getFeaturedIds());
        db.setFeatured("999");
        // After adding 999 the list is [999, 105, 101]; removing 105 keeps the order of the rest.
        db.removeFeatured("105");
        assertEquals(Arrays.asList("999", "101"), db.getFeaturedIds());
        // Writes the raw comma-joined preference straight to storage; empty entries between commas
        // are skipped when it is read back.
        prefs().edit().putString("featuredids", ",,106,,999,102").commit();
        assertEquals(Arrays.asList("106", "999", "102"), db.getFeaturedIds());
        List<String> titles = new ArrayList<>();
        for (Post post : db.queryFeatured()) {
            titles.add(post.getTitle());
        }
        // Three ids give two titles, so an id with no matching post adds nothing. Titles come back
        // as stored, with "&amp;" left unescaped.
        assertEquals(Arrays.asList("Jalapeno Poppers", "Mac &amp; Cheese Bites"), titles);

        // A stored db_version of 7 instead of 1 makes needOverideDb true. setDbUpdated writes 1,
        // which clears it.
        assertFalse(db.needOverideDb());
        prefs().edit().putInt("db_version", 7).commit();
        assertTrue(db.needOverideDb());
        db.setDbUpdated();
        assertEquals(1, prefs().getInt("db_version", 0));
        assertFalse(db.needOverideDb());
    }

    /**
     * The "behindgame" preferences file, where DbHelper keeps "featuredids" and "db_version".
     */
    private static android.content.SharedPreferences prefs() {
        return app().getSharedPreferences("behindgame", Context.MODE_PRIVATE);
    }
}
