/*
 * Checks how BikeFileHolder names a received bike file. The product, the serial, the firmware
 * version, the project, the board id and the UTC timestamp from the proto header are joined with @
 * into the file name and with / into the upload path, and the extension follows the file type. The
 * product comes from the shared B2ppChannelManager.bikeData, so each case sets that first.
 */
package io.quabevan.zoovble.service.bike_file_receiver

import b2pp.ctrl.Ctrl
import b2pp.logs.Logs
import b2pp.raw_data.RawData
import io.quabevan.zoovble.model.bike.BikeData
import io.quabevan.zoovble.service.b2pp.B2ppChannelManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import splitties.init.injectAsAppCtx

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the library needs none of the app's
class BikeFileHolderTest {
    // What App Startup does in an app.
    @Before
    fun appCtx() = RuntimeEnvironment.getApplication().injectAsAppCtx()

    @Test
    fun fileNameHoldsProductSerialVersionProjectBoardAndTime() {
        // PRODUCT_UNKNOWN gives the prefix "unknown". Further down, having no bike data at all
        // gives "unknown_product" instead, so the two cases stay distinct.
        B2ppChannelManager.bikeData.value = BikeData(1234, product = Ctrl.product.PRODUCT_UNKNOWN)
        val raw = RawData.new_file.newBuilder().setTimestamp(1706702405).setFirmwareMajor(1).setFirmwareMinor(2)
            .setFirmwareBugfix(3).setBoardId(7).build()
        val holder = BikeFileHolder(1234, raw, ZoovBikeFileType.RAW_DATA)
        // The epoch-seconds timestamp is written as an ISO-8601 UTC instant. The project part is
        // project_unknown because nothing sets it here.
        assertEquals("unknown@1234@1.2.3@project_unknown@7@2024-01-31T12:00:05Z.zrd", holder.file.name)
        // The file sits in the directory of its type.
        assertEquals(ZoovBikeFileType.RAW_DATA.filesDirectory, holder.file.parentFile)
        assertEquals("unknown/1234/1.2.3/project_unknown/7/2024-01-31T12:00:05Z.zrd", holder.getFilePath())

        B2ppChannelManager.bikeData.value = null
        val logs = Logs.new_file.newBuilder().setTimestamp(0).setBoardId(2).build()
        val logHolder = BikeFileHolder(5, logs, ZoovBikeFileType.LOGS)
        // Unset firmware fields read as 0.0.0 and timestamp 0 as the epoch start; LOGS files end
        // in .zlg, where RAW_DATA files end in .zrd.
        assertEquals("unknown_product/5/0.0.0/project_unknown/2/1970-01-01T00:00:00Z.zlg", logHolder.getFilePath())
    }
}
