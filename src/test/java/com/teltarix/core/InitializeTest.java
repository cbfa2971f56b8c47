/*
 * Tests CoreImpl's initialize paths directly, without CoreActivity: a returning player is logged
 * in and the infodesk loaded, the latency-test variant loads the infodesk without logging in, a
 * configuration that cannot be read fails with 4000 and sends nothing, and an infodesk without
 * serverConnectionType sends session requests over the socket.
 */
package com.teltarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetManager;

import com.teltarix.KGSession;
import com.teltarix.stubs.PlatformServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InitializeTest extends Host {

    static Activity activity() {
        // A plain activity whose assets hold the configuration that initialize reads.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initializeLogsInReturningPlayerAndLoadsInfodesk() throws Exception {
        serve(read("stubs/platform-data.json"));
        saveAccount("guest", "u200", "token-u200");
        assertEquals(200, CoreImpl.initialize(activity()).getCode());
        assertEquals("3.4.2", CoreImpl.getSdkVersion());
        assertEquals(1, count("http login {\"idpCode\":\"guest\",\"idpUserId\":\"u200\""));
        assertEquals(1, count("http infodesk {\"sdkVersion\":\"3.4.2\"}"));
        assertTrue(KGSession.isLoggedIn());

        // once initialized, a call only takes the new activity
        assertEquals(200, CoreImpl.initialize(activity()).getCode());
        // Two requests are the first call's login and infodesk, so the second call sent none.
        assertEquals(2, PlatformServer.requests.size());
    }

    @Test
    public void latencyTestInitializeDoesNotLogIn() throws Exception {
        serve(read("stubs/platform-data.json"));
        saveAccount("guest", "u200", "token-u200");
        assertEquals(200, CoreImpl.initializeForLatencyTest(activity()).getCode());
        assertEquals(0, count("http login"));
        assertEquals(1, count("http infodesk"));
        assertFalse(KGSession.isLoggedIn());
    }

    @Test
    public void missingConfigurationFailsInitializeUntilItIsThere() throws Exception {
        serve(read("stubs/platform-data.json"));
        // getAssets throws, so no configuration can be read; the later success shows the failure
        // did not leave CoreImpl marked initialized.
        assertEquals(4000, CoreImpl.initialize(Robolectric.buildActivity(NoAssetsActivity.class).setup().get()).getCode());
        assertEquals(0, PlatformServer.requests.size());
        assertEquals(200, CoreImpl.initialize(activity()).getCode());
    }

    public static class NoAssetsActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            throw new IllegalStateException("no assets");
        }
    }

    @Test
    public void infodeskWithoutConnectionTypeMovesRequestsToTheSocket() throws Exception {
        serveInfodesk("{}");
        saveAccount("guest", "u200", "token-u200");
        assertEquals(200, CoreImpl.initialize(activity()).getCode());
        assertEquals(1, count("http login"));
        assertEquals(200, CoreImpl.pause().getCode());
        // The prefix shows the pause went over the socket carrying the logged-in player id P1.
        assertEquals(1, count("socket session/pause {\"playerId\":\"P1\""));
    }
}
