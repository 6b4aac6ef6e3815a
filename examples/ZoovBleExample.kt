/*
 * Runs the Bluetooth library through a whole session against the Bike and BackendServer classes,
 * and prints each result. Setup comes first, in this order: app context, scan and connect
 * permissions, backend, bike radio and advertising, then library setup with the backend's tokens.
 * All of this is in place before connect runs. Every library call goes through run or state, which
 * turn its success and error callbacks into one string and hold on Bike.waitFor until it arrives,
 * so the calls happen strictly one after another. The last step sends bike info, and only once
 * both the backend and bikeData hold what that step reads.
 */
package examples

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import io.quabevan.zoovble.ZoovBLE
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import splitties.init.injectAsAppCtx
import stubs.backend.BackendServer
import stubs.backend.LibraryArea
import stubs.bike.Bike

/**
 * The library's short example, run under Robolectric against the bike and backend stand-ins:
 * `mvn -B test -Dtest=ZoovBleExample` (library-alone flags). It prints what each call returned.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ZoovBleExample {

    @Test
    fun run() {
        val app: Application = ApplicationProvider.getApplicationContext()
        // Makes this Application the context that splitties' appCtx returns, for any code that
        // reads it.
        app.injectAsAppCtx()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val url = BackendServer.start()
        Bike.radioOn()
        val bike = Bike(17407, secret = "example-secret".toByteArray())
        // The backend's table gets the bike's own secret under the bike's serial before connect
        // runs.
        LibraryArea.bikeSecrets[bike.serial] = bike.secret!!
        bike.advertise()

        // Set before setUp, so the connect below runs with firmware updating turned off.
        ZoovBLE.enableAutoFirmwareUpdate = false
        ZoovBLE.setUp(url, apiKey = null, token = LibraryArea.accessToken, refreshToken = LibraryArea.refreshToken)

        run("connect(${bike.serial})") { ok, err -> ZoovBLE.connect(app, bike.serial, { ok("connected") }, err) }
        // The printout below reads bikeData at once, so this waits until the community battery is
        // filled in; otherwise the battery part of the line would print null.
        Bike.waitFor { ZoovBLE.bikeData.value?.batteryCommunity != null }
        val data = ZoovBLE.bikeData.value
        println("  isConnectedAndReady=${ZoovBLE.isConnectedAndReady()} firmware=${data?.firmwareVersion?.prettyPrintVersion()}" +
            " battery=${data?.batteryCommunity?.stateOfCharge}%")

        // Each state line is built inside the success callback, so it shows the lock and trip
        // state the bike holds right after that step.
        state("unlockBike(1234)") { ok, err -> ZoovBLE.unlockBike(1234, ok, err) }
        state("startTrip()") { ok, err -> ZoovBLE.startTrip(ok, err) }
        state("pauseTrip()") { ok, err -> ZoovBLE.pauseTrip(ok, err) }
        state("endTrip()") { ok, err -> ZoovBLE.endTrip(ok, err) }
        state("lockBike()") { ok, err -> ZoovBLE.lockBike(ok, err) }
        run("unlockBattery()") { ok, err -> ZoovBLE.unlockBattery({ ok("battery unlocked") }, err) }
        run("getLocation()") { ok, err ->
            ZoovBLE.getLocation({ ok("lat=${it.latitude} lon=${it.longitude} in stack=${it.stack.inStack}") }, err)
        }

        // reportInfo waits for a backend entry under the serial, and sendBikeInfo waits for the
        // autodiagnostic to reach bikeData.
        Bike.waitFor { LibraryArea.bikeInfos[bike.serial] != null }
        bike.reportInfo()
        Bike.waitFor { ZoovBLE.bikeData.value?.autodiagnostic != null }
        var sent: Boolean? = null
        // first() suspends, so it runs under runBlocking on its own thread while this thread waits
        // on sent; a false answer also ends the wait because only null counts as not done.
        Thread { sent = runBlocking { ZoovBLE.sendBikeInfo().first() } }.start()
        Bike.waitFor { sent != null }
        println("sendBikeInfo() -> $sent (backend has ${LibraryArea.bikeInfos[bike.serial]?.size} bike info posts)")

        ZoovBLE.disconnect()
        Bike.waitFor { !ZoovBLE.isConnected() }
        println("disconnect() -> isConnected=${ZoovBLE.isConnected()}")
    }

    /**
     * The error callback also fills result, with "error: " plus the throwable, so a failed call
     * still ends the wait and prints its error in place of a success text.
     */
    private fun run(name: String, call: ((String) -> Unit, (Throwable) -> Unit) -> Unit) {
        var result: String? = null
        call({ result = it }, { result = "error: $it" })
        Bike.waitFor { result != null }
        println("$name -> $result")
    }

    /**
     * Adapts calls whose callbacks carry no value: on success it reads the bike state at that
     * moment and hands a text to run's ok callback.
     */
    private fun state(name: String, call: ((() -> Unit)?, ((Throwable) -> Unit)?) -> Unit) = run(name) { ok, err ->
        call({
            val s = ZoovBLE.bikeData.value?.bikeState
            ok("bike state lock=${s?.lockState} trip=${s?.tripState}")
        }, err)
    }
}
