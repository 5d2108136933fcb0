/*
 * Robolectric tests of the drawer items, the back-button flow, the rate-us and buy-ad-free
 * prompts, and the timing rules for the interstitial ad in MainActivity. Timing state lives in the
 * LaunchedFile preferences as epoch seconds and booleans. ago and flag write it directly, and
 * config rewrites one key of the table's first object and reinstalls it, so each rule is tested by
 * moving timestamps instead of waiting. Results are read from started intents, the latest
 * MaterialDialog, stat lines printed after a saved serverOutput offset, and MainActivity's should…
 * methods.
 */
package com.norvivo.appetizer.recipes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norvivo.appetizer.recipes.utils.AdCodeTable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestBase {

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this is the file name MainActivityTest also writes through the
        // activity.
        return app().getSharedPreferences("LaunchedFile", 0);
    }

    private static long now() {
        // Seconds, matching how the timestamps are stored.
        return System.currentTimeMillis() / 1000;
    }

    private static void ago(String key, long seconds) {
        // Stores now minus seconds, so ago(key, 0) means just now and ago("appStartTime", 1000)
        // puts the start 1000 s back.
        prefs().edit().putLong(key, now() - seconds).commit();
    }

    private static void flag(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    private static void config(String key, Object value) throws Exception {
        // A copy parsed from the table's text, so the standard table object kept by AppTestBase is
        // never changed in place and restoreTable's reference check still sees the swap.
        JSONArray table = new JSONArray(AdCodeTable.getInstance().getJaAdCodeTable().toString());
        table.getJSONObject(0).put(key, value);
        installTable(table.toString());
    }

    private static void select(MainActivity main, int id) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
        idle();
    }

    private static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent chosen(MainActivity main) {
        // Share and contact wrap their ACTION_SEND in a chooser; the inner intent is returned.
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        return inner;
    }

    private static void openPost(MainActivity main) {
        ((RecyclerView) top(main).getView()).getChildAt(0).performClick();
        idle();
        assertTrue(top(main) instanceof PostDetailFragment);
    }

    private static void awaitAd(final MainActivity main) throws Exception {
        // Waits until the activity's fullscreen ad reports itself available.
        waitFor(() -> main.mFullscreenAd.isFullscreenAdAvailable());
    }

    private static void awaitStat(final int from, final String action) throws Exception {
        // Searches only output after from, so stat lines of earlier actions or tests cannot match.
        // The trailing & stops a longer action name that starts with action from matching.
        waitFor(() -> serverOutput.indexOf("stat: action=" + action + "&", from) >= 0);
    }

    private static MaterialDialog dialog(String title) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title tells which prompt opened.
        assertEquals(title, dialog.getTitleView().getText().toString());
        return dialog;
    }

    private static void click(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        idle();
        // The button must close the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Home pops to the root list, Featured stacks the favourites. */
    @Test
    public void drawerHomeAndFeatured() throws Exception {
        MainActivity main = startMain();
        openPost(main);
        select(main, R.id.nav_featured);
        assertTrue(top(main) instanceof ListFeaturedFragment);
        // Home clears both the detail and Featured entries.
        select(main, R.id.nav_home);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(top(main) instanceof ListPostFragment);
    }

    /** Share, More recipes, About, Contribute and Disclaimer start their screens. */
    @Test
    public void drawerItemsStartTheirScreens() throws Exception {
        MainActivity main = startMain();
        select(main, R.id.nav_share);
        Intent share = chosen(main);
        assertEquals("text/plain", share.getType());
        // The shared text carries the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.norvivo.appetizer.recipes"));
        select(main, R.id.more_recipes);
        assertEquals(MoreAppList.class.getName(), next(main).getComponent().getClassName());
        select(main, R.id.nav_about);
        assertEquals(AboutActivity.class.getName(), next(main).getComponent().getClassName());
        select(main, R.id.nav_send);
        assertEquals("contact@mail.example", chosen(main).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        select(main, R.id.nav_disclaimer);
        assertEquals(DisclaimerActivity.class.getName(), next(main).getComponent().getClassName());
        // The first child of AboutActivity's content shows the app name and version on two lines.
        ViewGroup about = Robolectric.setupActivity(AboutActivity.class).findViewById(android.R.id.content);
        assertEquals("Appetizer Recipes\n1.0", ((TextView) about.getChildAt(0)).getText().toString());
    }

    /** The Facebook page opens only when the Facebook app is installed. */
    @Test
    public void facebookPageNeedsTheFacebookApp() throws Exception {
        MainActivity main = startMain();
        select(main, R.id.nav_page);
        // Without that package the item starts nothing.
        assertNull(next(main));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.enabled = true;
        // A minimal enabled package is enough for the lookup to find it.
        shadowOf(main.getPackageManager()).installPackage(info);
        select(main, R.id.nav_page);
        Intent view = next(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("fb://page/100000000000001", view.getDataString());
    }

    /** Back closes the drawer, then shows the exit interstitial. */
    @Test
    public void backClosesDrawerThenShowsExitInterstitial() throws Exception {
        MainActivity main = startMain();
        awaitAd(main);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation. The close from back animates, so waitFor steps computeScroll
        // until the drawer is shut.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // Closing the drawer shows no ad: no show time is recorded yet.
        assertEquals(0, prefs().getLong("lastShowInterstitialAdTime", 0));
        assertTrue(main.mFullscreenAd.isFullscreenAdAvailable());
        // Offset so only stats from this press count.
        int from = serverOutput.length();
        main.onBackPressed();
        awaitStat(from, "inter_start");
        awaitStat(from, "inter_end");
        assertTrue(now() - prefs().getLong("lastShowInterstitialAdTime", 0) < 5);
        // The interstitial took this press: the activity does not finish and no More apps screen
        // starts, unlike the last back in the next test.
        assertFalse(main.isFinishing());
        assertNull(next(main));
    }

    private static Fragment back(MainActivity main) {
        main.onBackPressed();
        idle();
        return top(main);
    }

    /** Back shows the due prompts, pops a detail, Favourites and a category's screens, then opens More apps and finishes. */
    @Test
    public void backPromptsPopsDetailThenLeaves() throws Exception {
        MainActivity main = startMain();
        FragmentManager fm = main.getSupportFragmentManager();
        openPost(main);
        // The interstitial is marked as just shown and the start is put 1000 s back, so the
        // prompts are due but the interstitial is not.
        ago("lastShowInterstitialAdTime", 0);
        ago("appStartTime", 1000);
        // On a detail, each back press first shows one due prompt, buy-ad-free and then rate-us;
        // only the third press pops.
        main.onBackPressed();
        dialog("Go ad free").dismiss();
        main.onBackPressed();
        dialog("Rate Appetizer Recipes").dismiss();
        back(main);
        assertEquals(0, fm.getBackStackEntryCount());
        select(main, R.id.nav_featured);
        // Back from Featured returns to the root list.
        assertTrue(back(main) instanceof ListPostFragment);
        assertEquals(0, fm.getBackStackEntryCount());
        // Category 26 and then its second child: two entries to pop one at a time.
        main.onItemClicked(null, category("26"));
        idle();
        ((RecyclerView) top(main).getView()).getChildAt(1).performClick();
        idle();
        assertTrue(top(main) instanceof ListPostFragment);
        assertTrue(back(main) instanceof ListCategoryFragment);
        assertTrue(back(main) instanceof ListPostFragment);
        assertEquals(0, fm.getBackStackEntryCount());
        assertFalse(main.isFinishing());
        // At the root with nothing to pop, back opens More apps and finishes.
        main.onBackPressed();
        assertEquals(MoreAppList.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Rate-us Later waits, No stops, OK opens the store page. */
    @Test
    public void rateUsDialogButtons() throws Exception {
        MainActivity main = startMain();
        ago("lastShowInterstitialAdTime", 0);
        ago("appStartTime", 1000);
        // With buyAdfreeClicked set, the ad-free prompt is not due, so rate-us comes first.
        flag("buyAdfreeClicked", true);
        main.onBackPressed();
        // Later leaves rated false, and the prompt is not due again right away.
        click(dialog("Rate Appetizer Recipes"), DialogAction.NEUTRAL);
        assertFalse(main.getRated());
        assertFalse(main.shouldShowRateUs());
        // 301 s after the last prompt it shows again; No starts nothing.
        ago("lastRateUsTime", 301);
        main.onBackPressed();
        click(dialog("Rate Appetizer Recipes"), DialogAction.NEGATIVE);
        assertNull(next(main));
        // After No it is not due even at 1000 s, and clearing rated brings the dialog back.
        ago("lastRateUsTime", 1000);
        assertFalse(main.shouldShowRateUs());
        flag("rated", false);
        main.onBackPressed();
        click(dialog("Rate Appetizer Recipes"), DialogAction.POSITIVE);
        Intent store = next(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.norvivo.appetizer.recipes", store.getDataString());
        // OK opens the app's own store page and sets rated.
        assertTrue(main.getRated());
    }

    /** The drawer's buy-ad-free dialog; Later waits, No stops, OK opens the paid app. */
    @Test
    public void buyAdfreeDialogButtons() throws Exception {
        MainActivity main = startMain();
        ago("appStartTime", 1000);
        select(main, R.id.nav_buy_adfree);
        click(dialog("Go ad free"), DialogAction.NEUTRAL);
        // After Later the prompt is not due; 301 s since the last one it is again.
        assertFalse(main.shouldShowBuyAdfree());
        ago("lastBuyAdfreeTime", 301);
        assertTrue(main.shouldShowBuyAdfree());
        select(main, R.id.nav_buy_adfree);
        click(dialog("Go ad free"), DialogAction.NEGATIVE);
        assertNull(next(main));
        // After No it stays off even at 1000 s, until buyAdfreeClicked is cleared.
        ago("lastBuyAdfreeTime", 1000);
        assertFalse(main.shouldShowBuyAdfree());
        flag("buyAdfreeClicked", false);
        select(main, R.id.nav_buy_adfree);
        click(dialog("Go ad free"), DialogAction.POSITIVE);
        Intent store = next(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.appetizer.paid&referrer=buyAdFree", store.getDataString());
        // OK opens the paid app's page with a referrer and sets buyAdfreeClicked.
        assertTrue(main.getBuyAdfreeClicked());
    }

    /** With show_fullscreen_ad_on "enter", entering a post shows the interstitial. */
    @Test
    public void fullscreenAdOnEnteringAPost() throws Exception {
        // The table is reinstalled before startMain, so the new MainActivity sees "enter".
        config("show_fullscreen_ad_on", "enter");
        MainActivity main = startMain();
        awaitAd(main);
        int from = serverOutput.length();
        openPost(main);
        awaitStat(from, "inter_start");
        assertTrue(now() - prefs().getLong("lastShowInterstitialAdTime", 0) < 5);
    }

    /** Rule: the interstitial waits fullscreen_first after start and fullscreen_next between shows. */
    @Test
    public void interstitialTiming() throws Exception {
        // With fullscreen_first at 100, a fresh start (0 s) is not due and a start 150 s back is.
        config("fullscreen_first", 100);
        MainActivity main = startMain();
        awaitAd(main);
        assertFalse(main.shouldShowInterstitialAd());
        ago("appStartTime", 150);
        assertTrue(main.shouldShowInterstitialAd());
        // 25 s since the last show is too soon under the table's fullscreen_next, while 35 s is
        // enough.
        ago("lastShowInterstitialAdTime", 25);
        assertFalse(main.shouldShowInterstitialAd());
        ago("lastShowInterstitialAdTime", 35);
        assertTrue(main.shouldShowInterstitialAd());
    }

    /** Rule: rate-us and buy-ad-free wait their table's first and next windows, never once answered. */
    @Test
    public void promptTiming() throws Exception {
        MainActivity main = startMain();
        // With the standard table, buy-ad-free becomes due between 45 and 90 s after start and
        // rate-us between 90 and 150 s. Both next windows fall between 200 and 400 s since their
        // last prompt.
        ago("appStartTime", 45);
        assertFalse(main.shouldShowBuyAdfree());
        ago("appStartTime", 90);
        assertTrue(main.shouldShowBuyAdfree());
        assertFalse(main.shouldShowRateUs());
        ago("appStartTime", 150);
        assertTrue(main.shouldShowRateUs());
        ago("lastRateUsTime", 200);
        ago("lastBuyAdfreeTime", 200);
        assertFalse(main.shouldShowRateUs());
        assertFalse(main.shouldShowBuyAdfree());
        ago("lastRateUsTime", 400);
        ago("lastBuyAdfreeTime", 400);
        assertTrue(main.shouldShowRateUs());
        assertTrue(main.shouldShowBuyAdfree());
        // Once answered (rated, or ad-free clicked), neither is due again.
        flag("rated", true);
        flag("buyAdfreeClicked", true);
        assertFalse(main.shouldShowRateUs());
        assertFalse(main.shouldShowBuyAdfree());
    }

    /** Rule: is_paid hides the buy-ad-free item and drops the prompt and the interstitial. */
    @Test
    public void paidTableHidesBuyAdfreeAndAds() throws Exception {
        // With the standard table the item is visible.
        assertTrue(((NavigationView) startMain().findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_buy_adfree).isVisible());
        // is_paid goes on the first object, then a fresh MainActivity reads it.
        config("is_paid", true);
        MainActivity main = startMain();
        assertFalse(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_buy_adfree).isVisible());
        ago("appStartTime", 1000);
        assertFalse(main.shouldShowBuyAdfree());
        // No fullscreen ad object is made, and shouldShowInterstitialAd still returns false while
        // it is null.
        assertNull(main.mFullscreenAd);
        assertFalse(main.shouldShowInterstitialAd());
    }
}
