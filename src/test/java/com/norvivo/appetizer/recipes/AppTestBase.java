/*
 * Shared base for the Robolectric tests. A class-level hook starts PTServer while ptserver.url is
 * unset, and copies every byte written to System.out into serverOutput so tests can wait for lines
 * the server prints. Before each test the Picasso provider is registered, and the test blocks
 * until AdCodeTable reports LOAD_SUCCESS and keeps the loaded table. After each test that table is
 * put back if a test swapped it. waitFor polls a condition while advancing the main looper,
 * startMain builds LauncherActivity and then the MainActivity it started, and small accessors
 * reach the top fragment, a Category by cid and the App.
 */
package com.norvivo.appetizer.recipes;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.norvivo.appetizer.recipes.data.Category;
import com.norvivo.appetizer.recipes.data.CategoryDao;
import com.norvivo.appetizer.recipes.utils.AdCodeTable;
import com.norvivo.appetizer.recipes.utils.PTResponseHandler;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import ptserver.PTServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the server stand-in at ptserver.url before the first App is
 * created, a copy of what it prints, the Picasso provider, and the app started from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Grows for the whole JVM run, so text printed in earlier tests stays here and searches that
     * must see only new output start from a saved length. StringBuffer's synchronized methods let
     * appends from any thread interleave with reads.
     */
    protected static final StringBuffer serverOutput = new StringBuffer();
    /**
     * The exact JSONArray object seen after loading, compared by reference in restoreTable.
     */
    private JSONArray standardTable;

    @BeforeClass
    public static void startServer() throws Exception {
        // The property doubles as a started flag: @BeforeClass runs for every subclass, but the
        // server and the copy of System.out are set up only the first time. A url supplied from
        // outside skips both and leaves serverOutput empty.
        if (System.getProperty("ptserver.url") == null) {
            // Kept so output still reaches the real console.
            final PrintStream out = System.out;
            // Each byte becomes one char, so non-ASCII text arrives byte by byte; the ASCII lines
            // the tests await match as printed.
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    serverOutput.append((char) b);
                }
            }, true));
            // The property is set only after start returns, so a failing start leaves it unset and
            // the next test class tries again.
            System.setProperty("ptserver.url", PTServer.start(0));
        }
    }

    @Before
    public void loadTable() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.norvivo.appetizer.recipes.com.squareup.picasso");
        // A table that never loads fails every test here with "condition not reached".
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AdCodeTable.getInstance().getState() == AdCodeTable.ADCODETABLE_STATE.LOAD_SUCCESS;
            }
        });
        // Kept as the same object so restoreTable can tell by reference whether a test installed
        // another.
        standardTable = AdCodeTable.getInstance().getJaAdCodeTable();
    }

    @After
    public void restoreTable() throws Exception {
        // Only a table object other than the one kept at load time triggers a reinstall, which
        // uses the same handler path as installTable.
        if (AdCodeTable.getInstance().getJaAdCodeTable() != standardTable) {
            installTable(standardTable.toString());
        }
    }

    /** Hands a table to AdCodeTable's own response handler, as a server answer would. */
    protected static void installTable(String json) throws Exception {
        // The private field is looked up by its declared name as it stands; a rename there makes
        // every installTable call throw NoSuchFieldException.
        Field field = AdCodeTable.class.getDeclaredField("getAdCodeResposneHandler");
        field.setAccessible(true);
        ((PTResponseHandler) field.get(AdCodeTable.getInstance())).handle(json);
    }

    /** Puts instance (null: a fresh one on next use, as in a new process) in place of a singleton's; returns the old one. */
    protected static Object replaceInstance(Class<?> type, Object instance) throws Exception {
        // field.get(null) and field.set(null, …) work only because the field is static.
        Field field = type.getDeclaredField("_instance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, instance);
        return old;
    }

    protected static void idle() {
        // Runs only tasks already due on the paused main looper without advancing its clock;
        // delayed work needs waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and real time run until the condition holds (at most ~20 s). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, so a condition that already holds returns without
        // sleeping. Each round sleeps 100 ms of real time for other threads and moves the looper
        // clock 100 ms for posted delays. Traced: the check that fails with i = 200 trips the
        // assert, after 200 sleeps.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("condition not reached", i < 200);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Matches anywhere in the output since the copy started, including earlier tests' lines.
     */
    protected static void awaitServer(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return serverOutput.indexOf(text) >= 0;
            }
        });
    }

    /** Starts LauncherActivity and the MainActivity it asks for. */
    protected static MainActivity startMain() throws Exception {
        return startMain(null);
    }

    /**
     * A null intent is passed straight to LauncherActivity; MainActivity gets exactly the Intent
     * the launcher started.
     */
    protected static MainActivity startMain(Intent intent) throws Exception {
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // One-element array so the anonymous Callable can hand the captured Intent out.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each call removes the returned intent from the shadow's queue, so it is kept in
                // next[0] rather than read again.
                next[0] = shadowOf(launcher).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // MainActivity is built straight from the captured intent; idle then runs the work its
        // setup posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        idle();
        return main;
    }

    protected static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.category_list_container);
    }

    /**
     * greenDAO's unique() gives null when no Category has this cid.
     */
    protected static Category category(String cid) {
        return app().getDaoSession().getCategoryDao().queryBuilder()
                .where(CategoryDao.Properties.Cid.eq(cid)).build().unique();
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }
}
