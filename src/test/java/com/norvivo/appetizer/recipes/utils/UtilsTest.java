package com.norvivo.appetizer.recipes.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.norvivo.appetizer.recipes.AppTestBase;

import org.junit.Test;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowNetworkInfo.newInstance;

public class UtilsTest extends AppTestBase {
    /**
     * This is null unless the server's URL was published before this instance is created.
     */
    private final String base = System.getProperty("ptserver.url");
    /**
     * Slot 0 holds the last reply passed to the response handler, and slot 1 holds "error" once
     * the error handler has run.
     */
    private final String[] got = new String[2];

    private final PTResponseHandler handler = new PTResponseHandler() {
        public void handle(String received) {
            got[0] = received;
        }
    };

    /** PTNetworkConnetion's checks. */
    @Test
    public void networkChecksFollowConnectivity() throws Exception {
        Context c = app();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either network being connected is enough for isWifiAnd3GNetworkAvailable; only both off
        // gives false.
        network(cm, true, false);
        assertTrue(PTNetworkConnetion.isWifiAvailable(c));
        assertFalse(PTNetworkConnetion.is3GAvailable(c));
        assertTrue(PTNetworkConnetion.isWifiAnd3GNetworkAvailable(c));
        network(cm, false, true);
        assertFalse(PTNetworkConnetion.isWifiAvailable(c));
        assertTrue(PTNetworkConnetion.is3GAvailable(c));
        assertTrue(PTNetworkConnetion.isWifiAnd3GNetworkAvailable(c));
        network(cm, false, false);
        assertFalse(PTNetworkConnetion.isWifiAnd3GNetworkAvailable(c));

        WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.1.2.3"));
        shadowOf((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("127.1.2.3", PTNetworkConnetion.getWifiIp(c));
    }

    /**
     * Each call sets both network types, so every state fully replaces the previous one.
     */
    private static void network(ConnectivityManager cm, boolean wifi, boolean mobile) {
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
    }

    private static NetworkInfo info(int type, boolean on) {
        // The arguments are: detailed state, network type, subtype 0, available, and the coarse
        // state matching the detailed one.
        return newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** PTHttpClient.run falls back to the backup address; getHttpResponseBody reads a GET reply. */
    @Test
    public void runUsesTheBackupAndGetReadsTheBody() throws Exception {
        final PTHttpClient client = new PTHttpClient();
        // Nothing is meant to listen on port 1 of loopback, so the first request fails and run
        // moves to the backup address.
        client.mUrl = "http://127.0.0.1:1/";
        client.mData = "";
        // The backup /stat answers "ok", which matches mExpectedPattern.
        client.mBackupUrl = base + "/stat";
        client.mExpectedPattern = "ok";
        client.mhandler = handler;
        // The thread is joined, so the handler has written got[0] before the assertion reads it.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                client.run();
            }
        });
        thread.start();
        thread.join();
        assertEquals("ok", got[0]);
        // /click finds the more_apps entry whose game_id is soup and answers with the market
        // address of its package.
        assertEquals("market://details?id=com.example.soup", PTHttpClient.getHttpResponseBody(base + "/click?game_id=soup"));
    }

    /** AdCodeTable's config getters. */
    @Test
    public void configGettersReadTheFirstConfigWithTheKey() throws Exception {
        // Before any table is installed, the getter reports under censor.
        assertTrue(AdCodeTable.getIsUnderCensor());
        // The table holds a google entry and then two config entries. The int getter gives 3 from
        // the first config entry, not 1 from the google entry or 5 from the later config.
        // is_under_censor and try_game_days appear only in the second config entry, so they give
        // false and 7. fs_show_chance gives 25 from the first config entry, not 40.
        installTable("[{\"ad_type\":\"google\",\"n\":1},{\"ad_type\":\"config\",\"n\":3,\"flag\":\"maybe\",\"s\":\"a,b\",\"fs_show_chance\":25},"
                + "{\"ad_type\":\"config\",\"n\":5,\"flag\":true,\"is_under_censor\":false,\"fs_show_chance\":40,\"try_game_days\":7}]");
        assertEquals(3, AdCodeTable.getAdCodeTableConfigInt("n", -1));
        // A key that no config entry has gives the default.
        assertEquals(-1, AdCodeTable.getAdCodeTableConfigInt("none", -1));
        assertEquals("3", AdCodeTable.getAdCodeTableConfigString("n", ""));
        assertTrue(AdCodeTable.getAdCodeTableConfigBoolean("flag", false));
        // The string "a,b" is split on the comma into two elements.
        assertArrayEquals(new String[]{"a", "b"}, AdCodeTable.getStringArray("s"));
        assertNull(AdCodeTable.getStringArray("none"));
        assertFalse(AdCodeTable.getIsUnderCensor());
        assertEquals(25, AdCodeTable.getFSShowChance());
        assertEquals(7, AdCodeTable.getTryGameDays());
    }

    /** Rule: the table handler sets the state and collects native entries; init asks the stand-in at both addresses. */
    @Test
    public void tableHandlerSetsStateAndCollectsNativeEntries() throws Exception {
        // A fresh PTStat sends game_id=null, for which the stand-in has no table, so the backup is tried.
        Object stat = replaceInstance(PTStat.class, null);
        // Marks the current end of the server output, so only the requests from this init are
        // counted.
        Object table = replaceInstance(AdCodeTable.class, null);
        final int from = serverOutput.length();
        try {
            AdCodeTable.getInstance().init();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Splitting on the request text gives 3 parts once it appears twice: once for
                    // the main address and once for the backup.
                    return serverOutput.substring(from).split("config: game_id=null&").length == 3;
                }
            });
        } finally {
            replaceInstance(PTStat.class, stat);
            replaceInstance(AdCodeTable.class, table);
        }
        // Text that is not JSON leaves the table in LOAD_ERROR.
        installTable("not json");
        assertEquals(AdCodeTable.ADCODETABLE_STATE.LOAD_ERROR, AdCodeTable.getInstance().getState());
        // A config entry plus a google entry with format native loads successfully, and the native
        // entry is read from the last position of the native list.
        installTable("[{\"ad_type\":\"config\"},{\"ad_type\":\"google\",\"format\":\"native\",\"ad_code\":\"n1\"}]");
        assertEquals(AdCodeTable.ADCODETABLE_STATE.LOAD_SUCCESS, AdCodeTable.getInstance().getState());
        org.json.JSONArray natives = AdCodeTable.getInstance().getJaNativeAdCodeTable();
        assertEquals("n1", natives.getJSONObject(natives.length() - 1).getString("ad_code"));
    }

    /** Rule: hex replies are decoded; a reply without the expected pattern goes to the backup, or to the error handler. */
    @Test
    public void encodedRequestsDecodeHexAndFallBack() throws Exception {
        send("game_id=appetizer_android", null, "ad_type");
        assertTrue(got[0].startsWith("[") && got[0].contains("\"ad_type\""));
        send("game_id=nosuchgame", base + "/stat", "ok");
        assertEquals("ok", got[0]);
        // With no backup, only the error handler runs and slot 0 stays null.
        send("game_id=nosuchgame", null, "ok");
        assertNull(got[0]);
    }

    private void send(String data, String backupUrl, String pattern) throws Exception {
        // Both slots are cleared so waitFor sees only this request's outcome.
        got[0] = got[1] = null;
        PTHttpClient client = new PTHttpClient();
        client.setResponseHandler(handler);
        client.setErrorResponseHandler(new PTResponseHandler() {
            public void handle(String received) {
                got[1] = "error";
            }
        });
        client.sendEncodedHttpRequest(base + "/config", data, backupUrl, pattern);
        // Waits until either handler has written its slot.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return got[0] != null || got[1] != null;
            }
        });
    }
}
