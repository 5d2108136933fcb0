/*
 * Checks that LauncherActivity hands over to MainActivity, both when the ad code table loads and
 * when it fails to load.
 */
package com.norvivo.appetizer.recipes;

import android.content.Intent;

import com.norvivo.appetizer.recipes.utils.AdCodeTable;
import com.norvivo.appetizer.recipes.utils.PTStat;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensMainOnceTheTableIsLoaded() throws Exception {
        // The launch starts from the prepared database: the file exists and already holds six
        // posts.
        assertTrue(app().getDatabasePath("ga-db.db").exists());
        assertEquals(6, app().getDaoSession().getPostDao().loadAll().size());
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        idle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        awaitServer("stat: action=launch");
    }

    /** A table that fails to load (the stand-in has none for game_id=null) still leads on to MainActivity. */
    @Test
    public void launcherMovesOnWhenTheTableFailsToLoad() throws Exception {
        // Both singletons are swapped out so getInstance builds fresh ones, and the old ones are
        // kept to put back.
        Object stat = replaceInstance(PTStat.class, null);
        Object table = replaceInstance(AdCodeTable.class, null);
        try {
            AdCodeTable.getInstance().init();
            // The original PTStat goes back before MainActivity starts, while the fresh table
            // keeps its failed state.
            replaceInstance(PTStat.class, stat);
            assertTrue(top(startMain()) instanceof ListPostFragment);
            assertEquals(AdCodeTable.ADCODETABLE_STATE.LOAD_ERROR, AdCodeTable.getInstance().getState());
        } finally {
            // This restores the shared singletons even when an assertion fails, so later tests see
            // them unchanged.
            replaceInstance(PTStat.class, stat);
            replaceInstance(AdCodeTable.class, table);
        }
    }
}
