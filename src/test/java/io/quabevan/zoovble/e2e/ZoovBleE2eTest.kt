/*
 * Runs the ZoovBLE library end to end under Robolectric against a BackendServer and simulated Bike
 * objects. setUp clears any connection left by an earlier test, starts the server and hands its
 * URL and LibraryArea's tokens to ZoovBLE.setUp. Each test builds a Bike with bike(), connects
 * through connect and turns callback APIs into values with call and state. Bike.waitFor polls
 * conditions, and Bike.pass is given the delays the library's timeouts need. tearDown disconnects,
 * waits for the link to drop and resets the RxJava scheduler handlers that connectErrors replaces.
 */
package io.quabevan.zoovble.e2e

import android.Manifest
import android.app.Application
import android.location.Location
import androidx.test.core.app.ApplicationProvider
import b2pp.ctrl.Ctrl
import b2pp.info.Info
import bikestate.BikeState
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.Tasks
import io.quabevan.zoovble.ZoovBLE
import io.quabevan.zoovble.model.BikeError
import io.quabevan.zoovble.model.BikeErrorCode
import io.quabevan.zoovble.model.WriteBikeStateRequest
import io.quabevan.zoovble.model.bike.OtaStatus
import io.quabevan.zoovble.service.bike.LocationReport
import io.quabevan.zoovble.service.bike_file_receiver.BikeFileManager
import io.quabevan.zoovble.service.bike_file_receiver.ZoovBikeFileType
import io.quabevan.zoovble.service.ble.BleConnectionEvent
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.io.ByteArrayInputStream
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.zip.ZipInputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import splitties.init.injectAsAppCtx
import stubs.backend.BackendServer
import stubs.backend.LibraryArea
import stubs.bike.Bike
import timber.log.Timber

/** The library's jobs as an app runs them: through ZoovBLE, against the bike and backend stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ZoovBleE2eTest {
    /**
     * With the Config annotation, Robolectric creates a plain Application instead of the
     * manifest's class, so setUp injects the context by hand.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Set by BackendServer.start in setUp; expiredTokenIsRefreshedOn401 passes it to ZoovBLE.setUp
     * again.
     */
    private lateinit var url: String

    @Before
    fun setUp() {
        // What the startup provider of the merged manifest does in the app.
        app.injectAsAppCtx()
        // A test that failed while connecting does not leave the next one connecting.
        ZoovBLE.isConnecting = false
        // Disconnects first, so a link still open from an earlier test does not carry over.
        ZoovBLE.disconnect()
        url = BackendServer.start()
        Bike.radioOn()
        // Both Bluetooth permissions are granted on the shadow application before any connect.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // With the automatic update off, a firmware update starts only when a test calls
        // startFirmwareUpdate.
        ZoovBLE.enableAutoFirmwareUpdate = false
        // No API key: calls carry the access token, and the refresh token is used when one
        // expires.
        ZoovBLE.setUp(url, null, LibraryArea.accessToken, LibraryArea.refreshToken)
    }

    @After
    fun tearDown() {
        ZoovBLE.disconnect()
        // Waits for the link to drop, so the next setUp does not start while still connected.
        Bike.waitFor { !ZoovBLE.isConnected() }
        // Removes the TestScheduler handlers set in connectErrors; otherwise later tests' timers
        // would never run.
        RxJavaPlugins.reset()
    }

    /**
     * The default secret is four bytes, the last being the serial's low byte: 4242 is 16 × 256 +
     * 146, and 146 as a signed byte is -110. A null secret registers nothing with LibraryArea, and
     * the bike advertises only after its secret is registered.
     */
    private fun bike(serial: Int, secret: ByteArray? = byteArrayOf(7, 1, 9, serial.toByte())) = Bike(serial, secret).also {
        secret?.let { s -> LibraryArea.bikeSecrets[serial] = s }
        it.advertise()
    }

    /** connect as an app does; returns the error, or null on success. */
    private fun connect(bike: Bike): Throwable? {
        var done = false
        var error: Throwable? = null
        // Either callback ends the wait; only onError stores a value, so null means success.
        ZoovBLE.connect(app, bike.serial, { done = true }, { error = it; done = true })
        Bike.waitFor { done }
        return error
    }

    /** Runs a ZoovBLE call that reports through onSuccess/onError; returns its result or error. */
    private fun <T> call(block: ((T) -> Unit, (Throwable) -> Unit) -> Unit): Result<T> {
        var result: Result<T>? = null
        // result stays null until either callback runs; once waitFor sees it set, the !! below
        // cannot fail.
        block({ result = Result.success(it) }, { result = Result.failure(it) })
        Bike.waitFor { result != null }
        return result!!
    }

    /**
     * Adapts state writes, whose callbacks are nullable and have no value, to call, mapping
     * success to Unit. It returns only the error, or null on success.
     */
    private fun state(block: ((() -> Unit)?, ((Throwable) -> Unit)?) -> Unit): Throwable? =
        call<Unit> { ok, err -> block({ ok(Unit) }, err) }.exceptionOrNull()

    /**
     * The bike reports its info again (each report sent takes the autodiagnostics), then the app
     * sends it; returns sendBikeInfo's answer.
     */
    private fun reportThenSendBikeInfo(bike: Bike): Boolean {
        bike.reportInfo()
        // Waits until the new report's autodiagnostic is in bikeData before sending, so the send
        // has it to post.
        Bike.waitFor { ZoovBLE.bikeData.value?.autodiagnostic != null }
        var sent: Boolean? = null
        // first() runs under runBlocking on its own thread, while this thread polls for the
        // answer.
        Thread { sent = runBlocking { ZoovBLE.sendBikeInfo().first() } }.start()
        Bike.waitFor { sent != null }
        return sent!!
    }

    @Test
    fun connectFindsTheBikeAuthorizesWithTheBackendKeyAndSyncs() {
        val bike = bike(4242)
        var meta: Info.bike_state_meta? = null
        // The collector starts before connect, so it receives the first meta emitted after the
        // connection.
        Thread { meta = runBlocking { ZoovBLE.bikeStateMeta.first() } }.start()
        assertEquals(null, connect(bike))
        assertTrue(ZoovBLE.isConnected())
        assertTrue(ZoovBLE.isConnectedAndReady())
        // The last connection event after a successful connect is ON_BLE_SYNC_SUCCESS.
        assertEquals(BleConnectionEvent.ON_BLE_SYNC_SUCCESS, ZoovBLE.bleConnexionEvent!!.value)
        assertTrue("key asked for the bike's IV", "POST /bikes/4242/crypt_key" in BackendServer.received)
        // Both channels were opened after authorize, so on the encrypted link.
        assertTrue(bike.openChannels.containsAll(listOf(Ctrl.channel.SETTINGS, Ctrl.channel.INFO)))
        // What the bike reports on its info channel follows the sync.
        Bike.waitFor { ZoovBLE.bikeData.value?.bikeStateExtended != null }
        val data = ZoovBLE.bikeData.value!!
        assertEquals(4242, data.serialNumber)
        assertEquals("1.11.2", data.firmwareVersion!!.prettyPrintVersion())
        assertEquals(80, data.batteryCommunity!!.stateOfCharge)
        assertEquals(BikeState.lock_state.lock_state_locked, data.bikeStateExtended!!.bikeState.lockState)
        // The bike state meta is asked after connect; BikeReport posts the bike info on it.
        Bike.waitFor { meta != null }
        assertEquals(80, meta!!.batteryCommunity.stateOfCharge)
        Bike.waitFor { LibraryArea.bikeInfos[4242] != null }
        // The posted body holds one report, whose version_minor 11 matches the 1.11.2 firmware.
        assertTrue(LibraryArea.bikeInfos[4242]!!.single().contains("\"version_minor\":11"))
    }

    @Test
    fun connectWithoutIvSkipsTheKeyExchange() {
        // Without a registered secret, connect makes no crypt_key request and the bike receives no
        // authorize message.
        val bike = bike(4243, secret = null)
        assertEquals(null, connect(bike))
        assertTrue(ZoovBLE.isConnectedAndReady())
        assertFalse(BackendServer.received.any { "crypt_key" in it })
        assertFalse(bike.received.any { it.ctrlMsg.hasAuthorize() })
    }

    @Test
    fun connectErrors() {
        // A second connect while the first runs is refused at once.
        val bike = bike(4244)
        var first: Throwable? = null
        var firstDone = false
        // The first connect is left running without waiting, so the second call below overlaps it.
        ZoovBLE.connect(app, bike.serial, { firstDone = true }, { first = it; firstDone = true })
        // The refusal comes through onError at once, and the first connect still completes without
        // error.
        val second = call<Unit> { ok, err -> ZoovBLE.connect(app, bike.serial, { ok(Unit) }, err) }
        assertEquals("Already connecting", second.exceptionOrNull()!!.message)
        Bike.waitFor { firstDone }
        assertEquals(null, first)
        ZoovBLE.disconnect()
        Bike.waitFor { !ZoovBLE.isConnected() }

        // No bike with that serial in range: the scan ends after 15 s, the connect after 20 s.
        val rx = TestScheduler()
        // Computation timers now run only when rx is advanced, so the 15 s scan timeout happens at
        // advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler { rx }
        var error: Throwable? = null
        // No bike advertises serial 999; the success callback is null because only the error is
        // expected.
        ZoovBLE.connect(app, 999, null) { error = it }
        Bike.waitFor { ZoovBLE.bleConnexionEvent?.value == BleConnectionEvent.ON_BLE_SCAN }
        rx.advanceTimeBy(15, TimeUnit.SECONDS)
        Bike.waitFor { ZoovBLE.bleConnexionEvent?.value == BleConnectionEvent.ON_BLE_SCAN_ERROR }
        // The scan error alone does not end the connect; only once the 20 s are given does onError
        // get a TimeoutException.
        Bike.pass(20_000)
        assertTrue(error is TimeoutException)
        assertFalse(ZoovBLE.isConnected())

        // The key is still on its way when the 20 s are over: the link is torn down, and the key
        // that comes later gives no success after the timeout error.
        RxJavaPlugins.setIoSchedulerHandler { rx }
        val late = bike(4257)
        var succeeded = false
        error = null
        val events = mutableListOf<BleConnectionEvent?>()
        ZoovBLE.connect(app, late.serial, { succeeded = true }) { error = it }
        // The observer is added after connect, so events collects only what follows.
        ZoovBLE.bleConnexionEvent!!.observeForever { events += it }
        // The connect has reached the handshake, so the timeout falls during the key exchange.
        Bike.waitFor { late.received.any { it.ctrlMsg.hasHandshake() } }
        Bike.pass(20_000)
        assertTrue(error is TimeoutException)
        Bike.waitFor { BleConnectionEvent.ON_DEVICE_DISCONNECTED in events }
        // Releases the held io work, and the following 1 s lets it finish; succeeded must stay
        // false.
        rx.triggerActions()
        Bike.pass(1_000)
        assertFalse(succeeded)
        assertFalse(ZoovBLE.isConnected())
    }

    @Test
    fun retryWhileTheBikeIsNotFoundYetKeepsTheScanAndConnectsWhenItAppears() {
        // Any error event forgets the bike, so a retry is of use only while the attempt still scans.
        var done = false
        var error: Throwable? = null
        // No bike with serial 4255 advertises yet, so the attempt stays in the scan.
        ZoovBLE.connect(app, 4255, { done = true }, { error = it; done = true })
        val events = mutableListOf<BleConnectionEvent?>()
        ZoovBLE.bleConnexionEvent!!.observeForever { events += it }
        Bike.waitFor { ZoovBLE.bleConnexionEvent!!.value == BleConnectionEvent.ON_BLE_SCAN }
        ZoovBLE.retryConnection(app)
        Bike.pass(1_000)
        // The retry clears the last event and leaves the running scan alone: no second scan.
        assertEquals(null, ZoovBLE.bleConnexionEvent!!.value)
        // The bike appears only after the retry, and the first scan finds it.
        bike(4255)
        Bike.waitFor { done }
        assertEquals(null, error)
        assertTrue(ZoovBLE.isConnectedAndReady())
        // One ON_BLE_SCAN shows that the retry started no second scan.
        assertEquals(1, events.count { it == BleConnectionEvent.ON_BLE_SCAN })
    }

    @Test
    fun stateWritesAreTakenByTheBike() {
        val bike = bike(4245)
        assertEquals(null, connect(bike))
        // Each entry holds a name, the write and the expected lock and trip numbers. The steps run
        // in order, each from the state the previous one left. The same pair is checked against
        // the bike and the state ZoovBLE reports, so both agree after each step.
        val steps = listOf<Triple<String, (((() -> Unit)?, ((Throwable) -> Unit)?) -> Unit), Pair<Int, Int>>>(
            Triple("unlock", { ok, err -> ZoovBLE.unlockBike(1234, ok, err) }, 2 to 1),
            Triple("start", { ok, err -> ZoovBLE.startTrip(ok, err) }, 2 to 3),
            Triple("pause", { ok, err -> ZoovBLE.pauseTrip(ok, err) }, 1 to 4),
            Triple("resume", { ok, err -> ZoovBLE.resumeTrip(ok, err) }, 2 to 3),
            Triple("end", { ok, err -> ZoovBLE.endTrip(ok, err) }, 1 to 1),
            Triple("soft unlock", { ok, err -> ZoovBLE.softUnlockBike(1234, ok, err) }, 3 to 3),
            Triple("lock", { ok, err -> ZoovBLE.lockBike(ok, err) }, 1 to 3),
        )
        for ((name, write, expected) in steps) {
            assertEquals(name, null, state(write))
            // The unlock code is carried in the state message the bike receives.
            val sent = bike.received.last { it.paramMsg.hasStateOperation() }.paramMsg.stateOperation.bikeStateExtended
            // Only the two unlock writes carry the code 1234; every other write sends 0.
            assertEquals(name, if ("unlock" in name) 1234 else 0, sent.digicode)
            assertEquals(name, expected, bike.lock.number to bike.trip.number)
            val reported = ZoovBLE.bikeData.value!!.bikeState!!
            assertEquals(name, expected, reported.lockStateValue to reported.tripStateValue)
        }
    }

    @Test
    fun stateErrors() {
        // Numbers outside the proto enums are refused before anything is sent.
        val invalid = state { ok, err -> ZoovBLE.writeBikeState(WriteBikeStateRequest(9, 0, 0), ok, err) }
        assertEquals("bike state invalid", invalid!!.message)

        val bike = bike(4246)
        assertEquals(null, connect(bike))
        // The bike now refuses any write asking for a started trip, and its trip stays ended.
        bike.refused += BikeState.trip_state.trip_state_started
        val refused = state { ok, err -> ZoovBLE.startTrip(ok, err) }
        assertTrue(refused is BikeError)
        assertEquals(BikeState.trip_state.trip_state_ended, bike.trip)
        // A refusal that carries the bike's error code gives that error.
        bike.refusalError = BikeState.bike_state_error.ERROR_TO_FAST_TO_LOCK
        val tooFast = state { ok, err -> ZoovBLE.startTrip(ok, err) }
        assertEquals(BikeErrorCode.BIKE_TOO_FAST_TO_LOCK, (tooFast as? BikeError)?.code)
        // The refusals do not break the next request.
        assertEquals(null, state { ok, err -> ZoovBLE.unlockBike(1, ok, err) })
        assertEquals(BikeState.lock_state.lock_state_unlocked, bike.lock)
    }

    @Test
    fun unlockBattery() {
        val bike = bike(4247)
        assertEquals(null, connect(bike))
        assertEquals(null, state { ok, err -> ZoovBLE.unlockBattery(ok, err) })
        assertFalse(bike.batteryLocked)

        bike.batteryLocked = true
        // The battery is locked again and set to refuse, so unlockBattery gets
        // IMPOSSIBLE_TO_UNLOCK.
        bike.batteryRefusesUnlock = true
        val error = state { ok, err -> ZoovBLE.unlockBattery(ok, err) }
        assertEquals(BikeErrorCode.IMPOSSIBLE_TO_UNLOCK, (error as BikeError).code)
    }

    @Test
    fun locationAndStack() {
        val bike = bike(4248)
        assertEquals(null, connect(bike))
        // Coordinates are compared with a tolerance of 1e-9.
        val location = call<Info.location> { ok, err -> ZoovBLE.getLocation(ok, err) }.getOrThrow()
        assertEquals(bike.latitude, location.latitude, 1e-9)
        assertEquals(bike.longitude, location.longitude, 1e-9)
        // The bike's default stack answer gives true, NOT_IN_STACK gives false and
        // UNKNOWN_IN_STACK gives an error.
        assertEquals(true, call<Boolean> { ok, err -> ZoovBLE.bikeIsStacked(ok, err) }.getOrThrow())
        bike.inStack = Info.in_stack.NOT_IN_STACK
        assertEquals(false, call<Boolean> { ok, err -> ZoovBLE.bikeIsStacked(ok, err) }.getOrThrow())

        bike.inStack = Info.in_stack.UNKNOWN_IN_STACK
        val error = call<Boolean> { ok, err -> ZoovBLE.bikeIsStacked(ok, err) }.exceptionOrNull()
        assertEquals(BikeErrorCode.UNKNOWN_IN_STACK, (error as BikeError).code)
    }

    @Test
    fun wakeUpDisconnectAndLostLink() {
        val bike = bike(4249)
        assertEquals(null, connect(bike))
        ZoovBLE.sendWakeUpMessage()
        // Exactly one wake-up reaches the bike.
        Bike.waitFor { bike.wakeUps == 1 }
        ZoovBLE.disconnect()
        Bike.waitFor { !ZoovBLE.isConnected() }
        assertFalse(ZoovBLE.isConnectedAndReady())

        // The same bike can be connected again after a deliberate disconnect.
        assertEquals(null, connect(bike))
        val events = ZoovBLE.bleConnexionEvent!!
        bike.goAway()
        // When the bike goes away the event is ON_DEVICE_LOST, and the link then drops without any
        // disconnect call.
        Bike.waitFor { events.value == BleConnectionEvent.ON_DEVICE_LOST }
        Bike.waitFor { !ZoovBLE.isConnected() }
        assertFalse(ZoovBLE.isConnectedAndReady())
    }

    @Test
    fun sendBikeInfo() = runBlocking {
        // Without a connection sendBikeInfo answers false.
        assertFalse("not connected", ZoovBLE.sendBikeInfo().first())
        val bike = bike(4250)
        assertEquals(null, connect(bike))
        // The state meta report after connect took the autodiagnostics; the bike reports again.
        Bike.waitFor { LibraryArea.bikeInfos[4250] != null }
        // The post made after connect is cleared, so the body read below comes from this send.
        LibraryArea.bikeInfos.clear()
        assertEquals(true, reportThenSendBikeInfo(bike))
        val body = LibraryArea.bikeInfos[4250]!!.last()
        assertTrue(body, "\"state_of_charge\":80" in body && "\"version_minor\":11" in body)
    }

    @Test
    fun locationReportPostsThePhoneLocation() {
        var callback: LocationCallback? = null
        // The proxy stores the LocationCallback passed as the second argument of
        // requestLocationUpdates and clears it on removeLocationUpdates. Every method returns a
        // completed Task.
        val gps = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, m, args ->
            if (m.name == "requestLocationUpdates") callback = args[1] as LocationCallback
            if (m.name == "removeLocationUpdates") callback = null
            Tasks.forResult(null)
        } as FusedLocationProviderClient
        val report = LocationReport(gps, 4251)
        report.start()
        val fix = Location("gps").apply { latitude = 48.85661234; longitude = 2.35221234; time = 1_700_000_000_123 }
        callback!!.onLocationResult(LocationResult.create(listOf(fix)))
        Bike.waitFor { LibraryArea.locations[4251] != null }
        val body = LibraryArea.locations[4251]!!.single()
        // Longitude comes first and both coordinates are cut to six decimals: 2.35221234 gives
        // 2.352212 and 48.85661234 gives 48.856612. The time 1_700_000_000_123 ms gives 1700000000
        // seconds.
        assertTrue(body, "[2.352212,48.856612]" in body && "\"seconds\":1700000000" in body)
        report.stop()
        // stop removed the updates, so the stored callback is cleared.
        assertEquals(null, callback)
    }

    @Test
    fun firmwareUpdateSendsTheFileInItsChunksAndRunsToDoneOnce() {
        // 1400 bytes with a chunk size of 200 make exactly 7 chunks.
        val binary = ByteArray(1400) { (it * 7).toByte() }
        // Version 1.12.0 is newer than the bike's 1.11.2, and the bike reports it after the
        // update.
        LibraryArea.firmwares[4252] = LibraryArea.Firmware(1, 12, 0, binary)
        val bike = bike(4252).apply { chunkSize = 200 }
        assertEquals(null, connect(bike))
        val statuses = mutableListOf<OtaStatus?>()
        ZoovBLE.bikeData.observeForever { statuses += it?.otaStatus }
        // The OTA manager opened with the channels found the newer firmware on the backend.
        Bike.waitFor { ZoovBLE.bikeData.value?.otaStatus == OtaStatus.Init }
        ZoovBLE.startFirmwareUpdate(force = true)
        Bike.waitFor { ZoovBLE.bikeData.value?.otaStatus is OtaStatus.Done && bike.received.any { it.updateMsg.hasEof() } }
        val settled = System.currentTimeMillis() + 500
        // Another 500 ms of wall time lets any late status arrive in statuses before they are
        // counted.
        Bike.waitFor { System.currentTimeMillis() > settled }
        assertArrayEquals(binary, bike.firmwareReceived)
        assertEquals(listOf(1, 12, 0), bike.version.toList())
        // The crc announced to the bike is the firmware entry's crc as an Int.
        assertTrue(bike.received.any { it.updateMsg.hasFwAvailable() && it.updateMsg.fwAvailable.crc == LibraryArea.firmwares[4252]!!.crc.toInt() })
        // A file of whole chunks goes out as those chunks: Done once, progress never above 100.
        assertEquals(7, bike.received.count { it.updateMsg.hasChunk() })
        assertEquals(1, statuses.count { it is OtaStatus.Done })
        assertTrue(statuses.toString(), statuses.filterIsInstance<OtaStatus.Uploading>().all { it.otaUploadProgress <= 100 })
        assertTrue(ZoovBLE.bikeData.value?.otaStatus is OtaStatus.Done)
    }

    @Test
    fun firmwareThatCannotBeDownloadedEndsTheUpdateWithAnError() {
        // The entry exists while connecting, so the update reaches Init before the binary is
        // removed.
        LibraryArea.firmwares[4258] = LibraryArea.Firmware(1, 12, 0, ByteArray(10))
        val bike = bike(4258)
        assertEquals(null, connect(bike))
        Bike.waitFor { ZoovBLE.bikeData.value?.otaStatus == OtaStatus.Init }
        // The binary is gone from the backend: the download and its retry fail.
        LibraryArea.firmwares.remove(4258)
        ZoovBLE.startFirmwareUpdate(force = true)
        Bike.waitFor { Ctrl.channel.UPDATE in bike.openChannels }
        // The error ends the update and closes the UPDATE channel it had opened.
        Bike.waitFor { ZoovBLE.bikeData.value?.otaStatus is OtaStatus.Error && Ctrl.channel.UPDATE !in bike.openChannels }
    }

    @Test
    fun bikeFilesAreSavedZippedAndUploaded() {
        val bike = bike(4253)
        assertEquals(null, connect(bike))
        // Files can be sent only once both channels are open.
        Bike.waitFor { bike.openChannels.containsAll(listOf(Ctrl.channel.LOGS, Ctrl.channel.RAW_DATA)) }
        val logs = ByteArray(450) { it.toByte() }
        val raw = ByteArray(230) { (it * 3).toByte() }
        bike.sendLogsFile(logs)
        bike.sendRawDataFile(raw)
        for ((type, content) in listOf(ZoovBikeFileType.LOGS to logs, ZoovBikeFileType.RAW_DATA to raw)) {
            // Waits until a saved file has the full size, since the file may still be growing.
            Bike.waitFor { type.filesDirectory.listFiles()!!.any { it.length() == content.size.toLong() } }
            // single() requires one file per type directory.
            val saved = type.filesDirectory.listFiles()!!.single()
            assertArrayEquals(content, saved.readBytes())
            // The upload loop takes files left alone for 5 s; this one is made older.
            saved.setLastModified(System.currentTimeMillis() - 60_000)
        }
        // Starts the upload pass by hand instead of waiting for the loop.
        BikeFileManager.uploadFilesBatchGlobal()
        Bike.waitFor { LibraryArea.uploads.size == 2 }
        // The upload path's bucket number tells the types apart: 2 for logs, 0 for raw data. Each
        // zip entry's name holds the serial and the firmware version.
        for ((bucket, content) in listOf(2 to logs, 0 to raw)) {
            val (path, zip) = LibraryArea.uploads.entries.single { it.key.startsWith("/storage/$bucket/compressed/") }
            ZipInputStream(ByteArrayInputStream(zip)).use {
                val entry = it.nextEntry!!
                assertTrue(entry.name, "/4253/1.11.2/" in entry.name && entry.name.startsWith(if (bucket == 2) "bike_logs_zip/" else "raw_data_zip/"))
                assertArrayEquals(path, content, it.readBytes())
            }
        }
        // Both zip files are deleted once their uploads are done.
        Bike.waitFor { !ZoovBikeFileType.LOGS.zipFile.exists() && !ZoovBikeFileType.RAW_DATA.zipFile.exists() }
    }

    @Test
    fun expiredTokenIsRefreshedOn401() {
        // A thread-safe list, since log runs on whatever thread logs.
        val logged = CopyOnWriteArrayList<String>()
        val log = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged += message }
        }
        Timber.plant(log)
        // Starts with an access token the backend rejects, so the first call gets a 401 and goes
        // through refresh.
        ZoovBLE.setUp(url, null, "Bearer expired", LibraryArea.refreshToken)
        val bike = bike(4254)
        assertEquals(null, connect(bike))
        assertTrue("POST /auth/refresh_token" in BackendServer.received)
        // The refresh answered token-2, which the library now holds and sends.
        assertEquals("token-2", ZoovBLE.token)
        assertEquals("Bearer token-2", LibraryArea.lastHeaders["authorization"])
        assertTrue(LibraryArea.lastHeaders["user-agent"]!!.startsWith("ZoovBLE/"))
        assertTrue(LibraryArea.lastHeaders.containsKey("accept-language"))
        // Two expiries in a row are both refreshed, and the call succeeds both times.
        for (expiry in 1..2) {
            // Each round changes the backend's current access token, so the token the library
            // holds no longer matches.
            LibraryArea.accessToken = "token-expired-$expiry"
            assertEquals("expiry $expiry", true, reportThenSendBikeInfo(bike))
            assertEquals("Bearer ${ZoovBLE.token}", LibraryArea.lastHeaders["authorization"])
        }

        // With an API key, the key is sent instead of a token.
        LibraryArea.apiKeys += "key-1"
        // With an API key, the token argument is "none".
        ZoovBLE.setUp(url, "key-1", "none")
        // Waits for a post made under the new setUp before sending.
        Bike.waitFor { LibraryArea.bikeInfos[4254] != null }
        assertEquals(true, reportThenSendBikeInfo(bike))
        assertEquals("key-1", LibraryArea.lastHeaders["x-zoov-apikey"])
        assertFalse(LibraryArea.lastHeaders.containsKey("authorization"))
        // Neither the tokens nor the key reach the log.
        assertTrue(logged.any { "/auth/refresh_token" in it })
        // None of the token, refresh or key values appear in any logged message, though the
        // refresh path itself was logged.
        assertEquals(listOf<String>(), logged.filter { "token-" in it || "refresh-1" in it || "key-1" in it })
        Timber.uproot(log)
    }
}
