/*
 * Runs DebugLogger under Robolectric, whose ShadowLog captures android.util.Log calls, and checks
 * both switch positions. Enabled, it writes one debug entry under the tag prefixed with "AS/";
 * disabled, it writes none under that tag.
 */
package app.logging

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DebugLoggerTest {
    @Test
    fun logsAtDebugLevelUnderThePrefixedTagWhenEnabled() {
        val logger: Logger = DebugLogger(true)
        logger.log("Audio", "routed")
        // single() fails unless exactly one entry has that tag.
        val entry = ShadowLog.getLogsForTag("AS/Audio").single()
        assertEquals(Log.DEBUG, entry.type)
        assertEquals("routed", entry.msg)
    }

    @Test
    fun logsNothingWhenDisabled() {
        DebugLogger(false).log("Audio", "routed")
        assertTrue(ShadowLog.getLogs().none { it.tag == "AS/Audio" })
    }
}
