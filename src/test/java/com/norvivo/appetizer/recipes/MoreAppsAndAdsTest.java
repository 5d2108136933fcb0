/*
 * Robolectric tests of the more-apps screen and the banner ad slot. The first test opens
 * MoreAppList from the drawer, checks each row's rank, rating, download count and new badge, then
 * follows a tap through the stat line PTServer prints to the store intent that ends the flow. The
 * banner tests set the device id or install a crafted table with installTable. They start
 * MainActivity and wait for the wdatalist_bottom slot to hold a loaded container, whose class
 * shows which table entry was chosen. AppTestBase puts the standard table back after each test.
 */
package com.norvivo.appetizer.recipes;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.norvivo.appetizer.recipes.ads.bannerAd.PTAdFacebookAdContainer;
import com.norvivo.appetizer.recipes.ads.bannerAd.PTAdGoogleGmsAdContainer;
import com.norvivo.appetizer.recipes.utils.AdCodeTable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MoreAppsAndAdsTest extends AppTestBase {

    /** More apps lists the others by score; a tap reports, asks the click address and opens its answer. */
    @Test
    public void moreAppsListsRanksAndOpensTheStorePage() throws Exception {
        MainActivity main = startMain();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.more_recipes));
        Intent next = shadowOf(main).getNextStartedActivity();
        // Built from the intent MainActivity started, as the framework would.
        final MoreAppList list = Robolectric.buildActivity(MoreAppList.class, next).setup().get();
        idle();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        String[] titles = {"Salad Recipes", "Soup Recipes", "Bread Recipes", "Dessert Recipes"};
        assertEquals(4, recycler.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            // findViewHolderForAdapterPosition returns only laid-out holders, so all four rows
            // must fit on screen.
            View row = recycler.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title_gameitem)).getText().toString());
        }
        View salad = recycler.findViewHolderForAdapterPosition(0).itemView;
        View bread = recycler.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(4.5f, ((RatingBar) salad.findViewById(R.id.rating_rec)).getRating(), 0f);
        // The count carries a thousands separator. Bread shows the new badge and hides its count
        // instead.
        assertEquals("23,000", ((TextView) salad.findViewById(R.id.download_count)).getText().toString());
        assertEquals(View.GONE, salad.findViewById(R.id.new_rec).getVisibility());
        assertEquals(View.VISIBLE, bread.findViewById(R.id.new_rec).getVisibility());
        assertEquals(View.GONE, bread.findViewById(R.id.download_count).getVisibility());

        salad.performClick();
        // The tap's report must reach the server output first; only then is the view intent
        // awaited.
        awaitServer("stat: action=download_more_games&value=salad");
        final Intent[] view = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent i = shadowOf(list).getNextStartedActivity();
                // Other started intents are taken off the queue and skipped; only an ACTION_VIEW
                // is kept.
                if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) view[0] = i;
                return view[0] != null;
            }
        });
        assertEquals("market://details?id=com.example.salad", view[0].getDataString());
    }

    /** The main banner slot loads the table's first entry for its id. */
    @Test
    public void mainBannerLoadsTheFirstEntryForItsId() throws Exception {
        // Set before startMain so the device value in the awaited stat line is known.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "ban15");
        ViewGroup container = loadedBanner();
        assertEquals(PTAdGoogleGmsAdContainer.class, container.getClass());
        // Once loaded, the AdView holds one child.
        assertEquals(1, ((AdView) container.getChildAt(0)).getChildCount());
        awaitServer("stat: action=received_ad&value=google,wdatalist_bottom&game_id=appetizer_android"
                + "&channel_id=default&version=1.0&device=ban15");
    }

    /** Exact ids win over "*", "*" serves when none match, unknown ad types are skipped. */
    @Test
    public void bannerFallsBackToWildcardAndSkipsUnknownTypes() throws Exception {
        // Entry 0 is the configuration object and is kept; only the ad entries after it change.
        String config = AdCodeTable.getInstance().getJaAdCodeTable().getJSONObject(0).toString();
        // No entry names wdatalist_bottom and the google entry names another slot, so the facebook
        // "*" entry serves.
        installTable("[" + config + "," + banner("google", "other_slot") + "," + banner("facebook", "*") + "]");
        assertEquals(PTAdFacebookAdContainer.class, loadedBanner().getClass());
        // The unknown type comes first and is skipped. The exact facebook entry wins, and the
        // google "*" entry after it is not used.
        installTable("[" + config + "," + banner("mystery", "wdatalist_bottom") + ","
                + banner("facebook", "wdatalist_bottom") + "," + banner("google", "*") + "]");
        assertEquals(PTAdFacebookAdContainer.class, loadedBanner().getClass());
    }

    private static String banner(String type, String viewId) {
        // Only ad_type and view_id vary between calls; the other fields are fixed single letters.
        return "{\"ad_type\":\"" + type + "\",\"format\":\"banner\",\"view_id\":\"" + viewId
                + "\",\"ad_code\":\"u\",\"placement_id\":\"p\"}";
    }

    private static ViewGroup loadedBanner() throws Exception {
        // A fresh MainActivity per call, so each installed table is tried on a new slot.
        final ViewGroup slot = startMain().findViewById(R.id.wdatalist_bottom);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Loaded means the slot holds a container that itself has a child.
                return slot.getChildCount() > 0 && ((ViewGroup) slot.getChildAt(0)).getChildCount() > 0;
            }
        });
        // Exactly one container, so a second loaded ad would fail here.
        assertEquals(1, slot.getChildCount());
        return (ViewGroup) slot.getChildAt(0);
    }
}
