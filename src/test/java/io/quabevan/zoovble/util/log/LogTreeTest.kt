/*
 * Checks that the ZoovLog loggers obey the global ZoovBLE.logLevel and write through
 * android.util.Log, whose output Robolectric's ShadowLog captures. For each level, three lines are
 * logged at verbose, warn and error, and the captured priority, tag and message are compared.
 */
package io.quabevan.zoovble.util.log

import io.quabevan.zoovble.ZoovBLE
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the library needs none of the app's
class LogTreeTest {
    @After
    fun reset() {
        // logLevel is global state. Restoring RELEASE keeps later tests from inheriting DEBUG or
        // NONE.
        ZoovBLE.logLevel = ZoovBLE.LogLevel.RELEASE
    }

    private fun logged(level: ZoovBLE.LogLevel): List<String> {
        ZoovBLE.logLevel = level
        ShadowLog.clear()
        ZoovLog.B2PP.v("verbose")
        ZoovLog.BLE.w("warn")
        ZoovLog.B2PP.e("two\nlines")
        // Only this test's lines: other tests' background work may log meanwhile.
        return ShadowLog.getLogs().filter { it.msg in setOf("verbose", "warn", "two lines") }.map { "${it.type} ${it.tag} ${it.msg}" }
    }

    @Test
    fun levelsFilterAndMessagesStayOnOneLine() {
        assertEquals(emptyList<String>(), logged(ZoovBLE.LogLevel.NONE))
        // The numbers are android.util.Log priorities: 2 is verbose, 5 warn and 6 error. NONE
        // keeps nothing, RELEASE only the error and DEBUG all three. Tags are [Zoov] followed by
        // the logger name, and the newline in the message becomes a space.
        assertEquals(listOf("6 [Zoov][B2PP] two lines"), logged(ZoovBLE.LogLevel.RELEASE))
        assertEquals(listOf("2 [Zoov][B2PP] verbose", "5 [Zoov][BLE] warn", "6 [Zoov][B2PP] two lines"),
            logged(ZoovBLE.LogLevel.DEBUG))
    }
}
