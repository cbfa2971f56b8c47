/*
 * Checks, under Robolectric so that logcat output can be read back through ShadowLog, that NZLog's
 * logging level filters only what reaches logcat while registered listeners get every call. It
 * also checks that showW is reported and logged at DEBUG, not WARN, and that a level above ASSERT
 * is refused.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NZLogTest {

    @Test
    public void levelFiltersLogcatWhileListenersHearEverything() {
        List<String> heard = new ArrayList<String>();
        NZLog.NZLoggingEventListener listener = (level, tag, msg, tr) -> heard.add(level + " " + msg);
        NZLog.addLoggingEventListener(listener);
        NZLog.setLoggingLevel(NZLog.WARN);
        try {
            NZLog.d("T", "debug");
            NZLog.w("T", "warn");
            NZLog.showW("T", "careful");
            // The listener gets every call with its numeric level, including the debug call that
            // logcat dropped.
            assertEquals("[3 debug, 5 warn, 3 careful]", heard.toString());
            assertEquals(1, ShadowLog.getLogsForTag("T").size());
            assertEquals("warn", ShadowLog.getLogsForTag("T").get(0).msg);

            NZLog.setLoggingLevel(NZLog.DEBUG);
            NZLog.showW("T", "careful");
            // Index 1 because the earlier warn entry stays first in ShadowLog's list for the tag.
            assertTrue(ShadowLog.getLogsForTag("T").get(1).msg.contains("W A R N I N G"));
            assertThrows(IllegalArgumentException.class, () -> NZLog.setLoggingLevel(NZLog.ASSERT + 1));
        } finally {
            // The level and the listener are static, so both are put back even when an assertion
            // fails, to keep them from reaching other tests in the process.
            NZLog.setLoggingLevel(NZLog.INFO);
            NZLog.removeLoggingEventListener(listener);
        }
    }
}
