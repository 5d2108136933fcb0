package com.norvivo.appetizer.recipes;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ptserver.PTServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command. Does the host's part (the server stand-in, the Picasso
 * provider that Robolectric does not install), starts the app from its launcher and prints what
 * MainActivity shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick any free port, and the returned base URL becomes the
        // property value.
        System.setProperty("ptserver.url", PTServer.start(0));
    }

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.norvivo.appetizer.recipes.com.squareup.picasso");
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        Intent next = null;
        // This polls at most 100 times, so it gives up after about 10 seconds of real time with
        // next still null. Each round sleeps 100 ms of real time so work off the main thread can
        // progress, then advances the main looper's clock by 500 ms.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(launcher).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs whatever the setup posted to the main looper, so the list is filled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Toolbar: " + main.getSupportActionBar().getTitle());
        // The cast assumes the "top" fragment's root view is the RecyclerView itself.
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("top").getView();
        // This only counts rows the RecyclerView has laid out as children, not every post.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.postTitle)).getText());
        }
    }
}
