/*
 * Robolectric tests of the main screen: the root post list, a post's detail with web content, tag
 * chips, related posts and more apps, the tag and search filter dialog, favourites, deep links and
 * the category tree. The assertions pin exact titles and counts, so they depend on the data the
 * app loads. Each test starts the app with startMain, clicks views or menu items, calls idle so
 * queued fragment transactions run, and reads the fragment in the list container. The helpers
 * chain those steps: tap clicks and returns the new top fragment, detail opens a row, filter opens
 * the dialog from the menu and search fills and submits it.
 */
package com.norvivo.appetizer.recipes;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * The top fragment's root view must be the RecyclerView, or the cast fails.
     */
    private static RecyclerView list(MainActivity m) {
        return (RecyclerView) top(m).getView();
    }

    /**
     * Counts adapter items, not laid-out children, so rows off screen are included.
     */
    private static int count(MainActivity m) {
        return list(m).getAdapter().getItemCount();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Binds each of the adapter's rows as the RecyclerView would and collects the titles. */
    private static List<String> titles(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter a = rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            // A fresh holder per position, bound directly, so rows that were never laid out are
            // covered too. id names the title view, which differs between list layouts.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(text(h.itemView, id));
        }
        return out;
    }

    private static Fragment tap(MainActivity m, View v) {
        // Click handlers commit fragment transactions that run only when the main looper idles, so
        // top is read after idle.
        v.performClick();
        idle();
        return top(m);
    }

    private static View detail(MainActivity m, int row) {
        // getChildAt counts laid-out children, so the row must be on screen; the result is the new
        // top fragment's root view.
        return tap(m, list(m).getChildAt(row)).getView();
    }

    private static MaterialDialog filter(MainActivity m) {
        // Goes through the activity's options-item handling; the dialog it opens is then the
        // latest one shown.
        shadowOf(m).clickMenuItem(R.id.action_filter);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static ViewGroup chips(View v) {
        return (ViewGroup) v.findViewById(R.id.wrap_layout);
    }

    /**
     * key true submits through the field's IME search action, false through the search button. The
     * dialog is returned so callers can check whether it stayed open.
     */
    private static MaterialDialog search(MainActivity m, String s, boolean key) {
        MaterialDialog d = filter(m);
        EditText e = (EditText) d.getCustomView().findViewById(R.id.txt_search);
        e.setText(s);
        if (key) {
            e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        } else {
            d.getCustomView().findViewById(R.id.btn_search).performClick();
        }
        return d;
    }

    private static Intent link(String type, String id) {
        // The link extras the deep-link test feeds through startMain and onNewIntent.
        return new Intent().putExtra("linkType", type).putExtra("linkId", id);
    }

    /** The root list shows every post; a tap on a row opens that post. */
    @Test
    public void rootListShowsEveryPostAndATapOpensIt() throws Exception {
        MainActivity m = startMain();
        assertTrue(top(m) instanceof ListPostFragment);
        assertEquals(6, count(m));
        assertEquals("Spinach Artichoke Dip", text(list(m).getChildAt(0), R.id.postTitle));
        // Row 1 is the second post; the view returned belongs to the detail fragment that replaced
        // the list.
        View v = detail(m, 1);
        assertTrue(top(m) instanceof PostDetailFragment);
        assertEquals("Mac & Cheese Bites", text(v, R.id.postTitle));
    }

    /** Title, HTML, tag chips, related posts by weighted shared tags, more apps by score. */
    @Test
    public void detailShowsContentTagsRelatedPostsAndMoreApps() throws Exception {
        View v = detail(startMain(), 0);
        assertEquals("Spinach Artichoke Dip", text(v, R.id.postTitle));
        WebView web = (WebView) v.findViewById(R.id.webview);
        // The shadow records what the fragment passed to loadDataWithBaseURL; contains allows
        // surrounding markup.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Warm, creamy and ready in twenty minutes.</p>"));
        ViewGroup tags = chips(v);
        // The chips keep tag order: Cheese first, Party last, and Quick at index 1, which the next
        // test taps.
        assertEquals(3, tags.getChildCount());
        assertEquals("Cheese", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("Party", ((TextView) tags.getChildAt(2)).getText().toString());
        // All five other posts appear and the shown post is left out; the order fixes the ranking.
        assertEquals("[Mac & Cheese Bites, Buffalo Cauliflower Wings, Baked Brie, Jalapeno Poppers, Classic Hummus]",
                titles((RecyclerView) v.findViewById(R.id.related_post_recycler_view), R.id.title_gameitem).toString());
        // Four apps here, in a different order from the one MoreAppList shows, where Salad comes
        // first.
        assertEquals("[Soup Recipes, Dessert Recipes, Bread Recipes, Salad Recipes]",
                titles((RecyclerView) v.findViewById(R.id.more_app_recycler_view), R.id.title_gameitem).toString());
    }

    /** A tag chip in a detail returns to the root list filtered by that tag. */
    @Test
    public void detailTagChipFiltersTheRootList() throws Exception {
        MainActivity m = startMain();
        // Chip 1 of the first post is Quick; the tap clears the back stack instead of pushing a
        // list.
        tap(m, chips(detail(m, 0)).getChildAt(1));
        assertEquals(0, m.getSupportFragmentManager().getBackStackEntryCount());
        // Two posts carry Quick, and the action bar title becomes the tag.
        assertEquals(2, count(m));
        assertEquals("Quick", m.getSupportActionBar().getTitle().toString());
    }

    /** A related post tap opens that post. */
    @Test
    public void relatedPostTapOpensIt() throws Exception {
        MainActivity m = startMain();
        RecyclerView related = (RecyclerView) detail(m, 0).findViewById(R.id.related_post_recycler_view);
        // Row 1 of the related list is the second title in the order checked above. After two
        // details the back stack still holds one entry.
        View v = tap(m, related.getChildAt(1)).getView();
        assertEquals("Buffalo Cauliflower Wings", text(v, R.id.postTitle));
        assertEquals(1, m.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Tag chips with counts filter, "All" shows every post, search by button or key. */
    @Test
    public void filterDialogFiltersByTagShowsAllAndSearches() throws Exception {
        MainActivity m = startMain();
        MaterialDialog d = filter(m);
        assertTrue(d.isShowing());
        TextView cheese = (TextView) chips(d.getCustomView()).getChildAt(0);
        // The chip label is the tag followed by its post count: 4 of the 6 posts carry Cheese.
        assertEquals("Cheese(4)", cheese.getText().toString());
        cheese.performClick();
        assertFalse(d.isShowing());
        assertEquals(4, count(m));
        assertEquals("Cheese", m.getSupportActionBar().getTitle().toString());
        // The positive button is the All choice and brings back all 6 posts.
        filter(m).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(6, count(m));
        // A button search closes the dialog. The key search for "walnuts" finds Baked Brie
        // although the word is not in its title, so search looks past titles.
        assertFalse(search(m, "hummus", false).isShowing());
        assertEquals("[Classic Hummus]", titles(list(m), R.id.postTitle).toString());
        search(m, "walnuts", true);
        assertEquals("[Baked Brie]", titles(list(m), R.id.postTitle).toString());
    }

    /** The detail menu adds a favourite, Featured lists it, a confirmed long press removes it. */
    @Test
    public void favouriteIsAddedListedAndRemoved() throws Exception {
        MainActivity m = startMain();
        detail(m, 1);
        // Adds the open post, Mac & Cheese Bites, to favourites.
        shadowOf(m).clickMenuItem(R.id.action_feature);
        assertEquals(m.getString(R.string.addfetured), ShadowToast.getTextOfLatestToast());
        NavigationView nav = (NavigationView) m.findViewById(R.id.nav_view);
        // Called directly with the real menu item, without opening the drawer.
        m.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_featured));
        idle();
        assertTrue(top(m) instanceof ListFeaturedFragment);
        assertEquals("[Mac & Cheese Bites]", titles(list(m), R.id.postTitle).toString());
        // A long press only asks; the positive button removes the favourite, leaving the list
        // empty.
        list(m).getChildAt(0).performLongClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, count(m));
    }

    /** A post link through the launcher opens it over its category's list, a category link to the running
     *  MainActivity its posts; unknown ids change nothing, nor does a recreated activity apply its link again. */
    @Test
    public void deepLinksOpenAPostOrACategory() throws Exception {
        // Post 103 is Baked Brie. Launch mode singleTask matters because the category links below
        // reach the running activity through onNewIntent.
        MainActivity m = startMain(link("post", "103"));
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, m.getPackageManager().getActivityInfo(m.getComponentName(), 0).launchMode);
        FragmentManager fm = m.getSupportFragmentManager();
        // Two entries: "posts" for the category's list, then the detail on top.
        assertEquals(2, fm.getBackStackEntryCount());
        assertEquals("posts", fm.getBackStackEntryAt(0).getName());
        assertEquals("Baked Brie", text(top(m).getView(), R.id.postTitle));
        // By the rule in NavigationTest.interstitialTiming, a show recorded just now keeps the
        // interstitial from being due, so the back press below only pops the detail.
        m.getSharedPreferences("LaunchedFile", 0).edit()
                .putLong("lastShowInterstitialAdTime", System.currentTimeMillis() / 1000).commit();
        m.onBackPressed();
        idle();
        // Back lands on the post's category list: three posts, Baked Brie among them.
        assertEquals("[Spinach Artichoke Dip, Baked Brie, Classic Hummus]", titles(list(m), R.id.postTitle).toString());

        // An unknown post id leaves the plain root list with an empty back stack.
        m = startMain(link("post", "999"));
        assertEquals(0, m.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(6, count(m));
        // Category 28 pushes one list entry holding the same three posts that the second child of
        // category 26 lists in a later test.
        m.onNewIntent(link("category", "28"));
        idle();
        assertEquals(1, m.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("[Mac & Cheese Bites, Buffalo Cauliflower Wings, Jalapeno Poppers]", titles(list(m), R.id.postTitle).toString());
        // An unknown category keeps the current three-post list.
        m.onNewIntent(link("category", "99"));
        idle();
        assertEquals(3, count(m));

        // Built without the launcher, straight from a post link. Popping the detail leaves the
        // category list, and after recreate the counts stay 1 and 3 rather than growing back to 2.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, link("post", "103")).setup();
        c.get().getSupportFragmentManager().popBackStackImmediate();
        c.recreate();
        idle();
        assertEquals(1, c.get().getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(3, count(c.get()));
    }

    /** A parent category lists its children with posts; a child lists its own posts. */
    @Test
    public void parentCategoryListsChildrenAndAChildItsPosts() throws Exception {
        MainActivity m = startMain();
        // The Category is looked up by cid and passed directly, with null for the first argument.
        m.onItemClicked(null, category("26"));
        idle();
        assertTrue(top(m) instanceof ListCategoryFragment);
        // Category 26 lists its two children by name.
        assertEquals("[Dips & Spreads, Finger Food]", titles(list(m), R.id.category_name).toString());
        assertTrue(tap(m, list(m).getChildAt(1)) instanceof ListPostFragment);
        assertEquals("[Mac & Cheese Bites, Buffalo Cauliflower Wings, Jalapeno Poppers]", titles(list(m), R.id.postTitle).toString());
    }

    /** ListPostFragment rules: the tag filter works from a category's posts; a blank search is ignored. */
    @Test
    public void categoryListFiltersItsOwnPostsAndIgnoresBlankSearch() throws Exception {
        MainActivity m = startMain();
        m.onItemClicked(null, category("28"));
        idle();
        // With category 28 shown, the dialog's first chip cuts its three posts to two, so the
        // filter works on that category's posts rather than on every post.
        chips(filter(m).getCustomView()).getChildAt(0).performClick();
        assertEquals("[Mac & Cheese Bites, Jalapeno Poppers]", titles(list(m), R.id.postTitle).toString());
        // Whitespace-only text is ignored by both the button and the key: the dialog stays open
        // and the count stays 2.
        assertTrue(search(m, "  ", false).isShowing());
        assertEquals(2, count(m));
        assertTrue(search(m, " ", true).isShowing());
        assertEquals(2, count(m));
    }
}
