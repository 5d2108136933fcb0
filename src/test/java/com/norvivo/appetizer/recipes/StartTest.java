package com.norvivo.appetizer.recipes;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensMainOnceTheTableIsLoaded() throws Exception {
        assertTrue(app().getDatabasePath("ga-db.db").exists());
        assertEquals(6, app().getDaoSession().getPostDao().loadAll().size());
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        idle();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        awaitServer("stat: action=launch");
    }
}
