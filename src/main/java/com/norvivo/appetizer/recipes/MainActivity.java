/*
 * Hosts the app's single content container and moves between the root post list, category lists,
 * post detail and the featured list through the support back stack. The root ListPostFragment is
 * added without a back-stack entry. Every other screen is pushed with addToBackStack, using the
 * same string as its fragment tag, and getTopFragment relies on that match. Drawer items, list and
 * detail callbacks, deep-link intents and the back button each either push a screen or first pop
 * back to the root. Ad, purchase and rating prompts are checked before ordinary back navigation,
 * and ad and social settings are read from AdCodeTable.
 */
package com.norvivo.appetizer.recipes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.norvivo.appetizer.recipes.data.Category;
import com.norvivo.appetizer.recipes.data.CategoryDao;
import com.norvivo.appetizer.recipes.data.DaoSession;
import com.norvivo.appetizer.recipes.data.Post;
import com.norvivo.appetizer.recipes.data.PostDao;
import com.norvivo.appetizer.recipes.data.Tag;
import com.norvivo.appetizer.recipes.utils.AdCodeTable;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        PostDetailFragment.TagSelectListener, PostDetailFragment.RelatedPostSelectListener, RecyclerItemListener {
    private final static String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Paid builds hide the ad-free purchase item in the drawer.
        if (isPaidApp()) {
            hideBuyAdFreeItem();
        }

        getApp().getDaoSession();

        // The root list is added without a back-stack entry, so popping everything always returns
        // to it. A recreated activity keeps the fragments it restores.
        if (savedInstanceState == null) {
            Fragment fragment = ListPostFragment.newInstance("");

            getSupportFragmentManager().beginTransaction().replace(R.id.category_list_container, fragment, "top").commit();

            // Deep links in the launching intent are handled only on a fresh start; intents that
            // arrive later come through onNewIntent.
            loadDeepLink(getIntent());
        }

        // The ad SDK starts with the app id read from AdCodeTable, or with the given default
        // string when no value is configured.
        MobileAds.initialize(this, AdCodeTable.getAdCodeTableConfigString("admob_app_id", "YOUR_ADMOB_APP_ID"));
        initInterstitialAd();

        initFacebookSDK();
    }

    /**
     * Each lookup is null-checked, so a menu without this item leaves the drawer as it is.
     */
    private void hideBuyAdFreeItem() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            Menu navMenu = navigationView.getMenu();
            if (navMenu != null) {
                MenuItem item = navMenu.findItem(R.id.nav_buy_adfree);
                if (item != null) {
                    item.setVisible(false);
                }
            }
        }
    }

    private void initFacebookSDK() {
        String fbAppId = AdCodeTable.getAdCodeTableConfigString("facebook_app_id", "YOUR_FACEBOOK_APP_ID");
        // Facebook setup runs only for an id that is non-null, non-empty and not the text null in
        // any letter case; for example, NULL skips it.
        if(fbAppId != null && fbAppId.length() != 0 && fbAppId.compareToIgnoreCase("null") != 0){
            FacebookSdk.setApplicationId(fbAppId);
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this, fbAppId);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets an intent delivered to the already running activity open its deep link.
        loadDeepLink(intent);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else if (shouldShowInterstitialAd() && AdCodeTable.getAdCodeTableConfigString("show_fullscreen_ad_on", "exit").compareToIgnoreCase("exit") == 0) {
            // The interstitial is considered only when show_fullscreen_ad_on equals exit, ignoring
            // case, and exit is the default passed when the setting is absent.
            showInterstitialAd();
        }
        else if (shouldShowBuyAdfree()) {
            showBuyAdfreeDialog();
        }
        else if (shouldShowRateUs()) {
            showRateUsDialog();
        }
        else {
            FragmentManager fm = getSupportFragmentManager();
            // With a back stack, the screen on top is popped, whatever fragment it holds.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                // At the root, the more-apps activity is started before the default back handling
                // runs for this activity.
                showMoreApps();
                super.onBackPressed();
            }
        }

    }


    /**
     * Returns false, so NavigationView does not mark the tapped item as checked; the drawer is
     * closed for every item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Home is a separate if rather than part of the chain below; after popping to the root
        // list, it matches none of the later branches.
        if (id == R.id.nav_home) {
            getApp().logNavigation("home");
            FragmentManager fm = getSupportFragmentManager();
            while (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            }
        }

        if (id == R.id.nav_featured) {
            getApp().logNavigation("favourite");
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("featured");

            // An existing featured entry is popped inclusively, together with anything above it,
            // before a new one is pushed, so the stack holds at most one featured screen; for
            // example, root, featured, detail becomes root and then root, featured.
            if (fragment != null) {
                fm.popBackStackImmediate("featured", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            fm.beginTransaction().replace(R.id.category_list_container, ListFeaturedFragment.newInstance(), "featured").addToBackStack("featured").commit();

        } else if (id == R.id.nav_page) {
            getApp().logNavigation("facebook_page");

            try {
                // The page link opens only when the Facebook app package is installed and enabled.
                // A missing package, or no activity able to handle the uri, is caught and nothing
                // opens.
                if (getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled) {
                    Uri uri = Uri.parse(AdCodeTable.getAdCodeTableConfigString("facebook_page_url", "fb://page/000000000000000"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

            } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {

            }
        } else if (id == R.id.nav_share) {
            getApp().logNavigation("share");
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out delicious " + getString(R.string.app_name));
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "Check out delicious " + getString(R.string.app_name) +
                    " at" + " https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=share");
            startActivity(Intent.createChooser(intent, "Share"));
        } else if (id == R.id.more_recipes) {
            showMoreApps();
        }
        else if (id == R.id.nav_buy_adfree) {
            showBuyAdfreeDialog();
        }
        else if (id == R.id.nav_about) {
            getApp().logNavigation("about");
            Intent intent = new Intent();
            intent.setClass(this, AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_send) {
            getApp().logNavigation("contribute");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AdCodeTable.getAdCodeTableConfigString("receive_email_address", "contact@mail.example")});
            intent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name) + " Contribute ");
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(intent, "Choose an Email Client"));

        } else if (id == R.id.nav_disclaimer) {
            getApp().logNavigation("disclaimer");
            Intent intent = new Intent();
            intent.setClass(this, DisclaimerActivity.class);
            startActivity(intent);

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * Used both by the drawer item and by the back button at the root; each use is logged as
     * more_apps.
     */
    private void showMoreApps() {
        getApp().logNavigation("more_apps");
        Intent intent = new Intent();
        intent.setClass(this, MoreAppList.class);
        startActivity(intent);
    }


    @Override
    public void onItemClicked(View view, Category category) {
        // A count of zero is taken to mean a parent category and opens its subcategories; any
        // other count opens its posts. For example, count 0 pushes ListCategoryFragment, and count
        // 5 pushes ListPostFragment.
        if (category.getCount() == 0) {
            listCategories(category.getCid());
        } else {
            listPosts(category.getCid());
        }

    }


    private void listCategories(String id) {
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)

                .replace(R.id.category_list_container, ListCategoryFragment.newInstance(id), "categories").addToBackStack("categories").commit()
        ;
    }

    private void listPosts(String id) {

        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.category_list_container, ListPostFragment.newInstance(id), "posts").addToBackStack("posts").commit()
        ;
    }

    private void openPost(String id) {
        // When show_fullscreen_ad_on equals enter, ignoring case, the interstitial is shown each
        // time a post opens; the detail screen is pushed in either case.
        if(AdCodeTable.getAdCodeTableConfigString("show_fullscreen_ad_on", "exit").compareToIgnoreCase("enter") == 0) {
            showInterstitialAd();
        }
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.category_list_container, PostDetailFragment.newInstance(id), "detail").addToBackStack("detail").commit()
        ;


    }

    @Override
    public void onItemClicked(View view, Post post) {
        openPost(post.getPid());

    }

    @Override
    public void onItemLongClicked(View view, Post post) {
        // Long clicks act only when the featured list is on top, which removes the post; on other
        // screens they are ignored.
        Fragment fragment = getTopFragment();
        if (fragment instanceof ListFeaturedFragment) {
            ((ListFeaturedFragment) fragment).deleteItem(view, post);
        }

    }


    /**
     * Both the linkType and linkId extras must be present. A post link clears the stack and pushes
     * that post's category list and then its detail, so back moves from detail to category list to
     * root. A category link clears the stack and pushes that category's list. Unknown link types,
     * and ids with no matching row, leave the screens as they are, and exceptions are caught.
     */
    public void loadDeepLink(Intent intent) {

        if (intent != null) {
            String linkType = intent.getStringExtra("linkType");
            String linkId = intent.getStringExtra("linkId");

            if (linkId != null && linkType != null) {
                try {
                    DaoSession daoSession = getApp().getDaoSession();
                    if (linkType.equals("post")) {

                        // unique gives null when no row matches, which the check below handles.
                        Post post = daoSession.getPostDao().queryBuilder().where(PostDao.Properties.Pid.eq(linkId)).build().unique();
                        if (post != null) {
                            FragmentManager fm = getSupportFragmentManager();
                            while (fm.getBackStackEntryCount() > 0) {
                                fm.popBackStackImmediate();
                            }
                            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                    .replace(R.id.category_list_container, ListPostFragment.newInstance(post.getCategories()), "posts").addToBackStack("posts").commit()
                            ;
                            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                    .replace(R.id.category_list_container, PostDetailFragment.newInstance(post.getPid()), "detail").addToBackStack("detail").commit()
                            ;
                        }
                    } else if (linkType.equals("category")) {
                        Category category = daoSession.getCategoryDao().queryBuilder().where(CategoryDao.Properties.Cid.eq(linkId)).build().unique();
                        if (category != null) {
                            FragmentManager fm = getSupportFragmentManager();
                            while (fm.getBackStackEntryCount() > 0) {
                                fm.popBackStackImmediate();
                            }
                            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                    .replace(R.id.category_list_container, ListPostFragment.newInstance(category.getCid()), "posts").addToBackStack("posts").commit()
                            ;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Reads the name of the top back-stack entry and uses it as a fragment tag; this works because
     * every push here uses the same string for both. It needs at least one entry, so the root list
     * cannot be reached through this method.
     */
    public Fragment getTopFragment() {
        int index = getSupportFragmentManager().getBackStackEntryCount() - 1;
        FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(index);
        String tag = backEntry.getName();
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTagSelected(Tag tag) {
        FragmentManager fm = getSupportFragmentManager();
        while (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }
        EventBus.getDefault().post(new TagMessageEvent(tag));
    }

    @Override
    public void onRelatedPostSelected(Post post) {
        // Clearing the stack places the related post's detail directly above the root list, so
        // back returns to the root rather than to the previous detail.
        FragmentManager fm = getSupportFragmentManager();
        while (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }
        openPost(post.getPid());
    }


}
