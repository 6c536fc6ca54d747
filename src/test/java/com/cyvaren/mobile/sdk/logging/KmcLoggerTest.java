/*
 * Checks KmcLogger's per-package switch, with PACKAGE being the package these calls are made from.
 * When enabled, info writes under a fixed tag with a caller-location prefix and debug splits long
 * messages into 4000-character pieces; when disabled, nothing is written.
 */
package com.cyvaren.mobile.sdk.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvaren.mobile.sdk._internal.KmcLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KmcLoggerTest {
    private static final String PACKAGE = "com.cyvaren.mobile.sdk.logging";

    @Test
    public void enabledPackageLogsWithLocationInChunks() {
        KmcLogger.getLogger().setPackageEnabled(PACKAGE, true);
        KmcLogger.info("hello");
        List<ShadowLog.LogItem> located = ShadowLog.getLogsForTag("cyvaren_mobile_sdk");
        assertEquals(1, located.size());
        // The prefix is class simple name, method name and line number; \d+ keeps the check from
        // depending on where the call sits.
        assertTrue(located.get(0).msg, located.get(0).msg.matches(" > KmcLoggerTest:enabledPackageLogsWithLocationInChunks:\\d+ hello"));

        StringBuilder message = new StringBuilder();
        // 4500 letters cycling a to z make the pieces distinct, so the cut at 4000 and the order
        // of the two pieces are both checked.
        for (int i = 0; i < 4500; i++) {
            message.append((char) ('a' + i % 26));
        }
        KmcLogger.debug("T", message.toString());
        List<ShadowLog.LogItem> chunks = ShadowLog.getLogsForTag("T");
        assertEquals(2, chunks.size());
        assertEquals(message.substring(0, 4000), chunks.get(0).msg);
        assertEquals(message.substring(4000), chunks.get(1).msg);
    }

    @Test
    public void disabledPackageLogsNothing() {
        KmcLogger.getLogger().setPackageEnabled(PACKAGE, false);
        KmcLogger.info("hello");
        // Logging an exception with e is silenced too when the package is off.
        KmcLogger.e("T", new IllegalStateException("boom"));
        assertTrue(ShadowLog.getLogsForTag("cyvaren_mobile_sdk").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("T").isEmpty());
    }
}
