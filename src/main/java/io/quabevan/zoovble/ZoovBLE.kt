/*
 * A singleton facade that apps use to set up credentials and logging, connect to a bike over BLE
 * and send it commands. A connect attempt hands BleService a fresh LiveData and watches it for a
 * sync event, with a 20-second coroutine as the timeout. The shared isConnecting flag rejects
 * overlapping attempts and keeps disconnect() from reaching BleService while an attempt is
 * running. Command methods wrap BleService Rx streams: they subscribe on the io scheduler, observe
 * on the main thread, take the first emission and pass the result to optional callbacks.
 */
package io.quabevan.zoovble

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import b2pp.info.Info
import io.quabevan.zoovble.model.WriteBikeStateRequest
import io.quabevan.zoovble.model.bike.BikeData
import io.quabevan.zoovble.service.b2pp.B2ppChannelManager
import io.quabevan.zoovble.service.bike_file_receiver.BikeFileManager
import io.quabevan.zoovble.service.ble.BleConnectionEvent
import io.quabevan.zoovble.service.ble.BleService
import io.quabevan.zoovble.util.log.LogTree
import io.quabevan.zoovble.util.log.ZoovLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber

object ZoovBLE {

    /**
     * Read through on each access, so it returns whatever BleService holds at that moment and is
     * never a copy captured here.
     */
    val bleConnexionEvent: LiveData<BleConnectionEvent>?
        get() = BleService.bleConnexionEventNullable

    val bikeData: LiveData<BikeData>
        get() = B2ppChannelManager.bikeData

    val bikeStateMeta: SharedFlow<Info.bike_state_meta>
        get() = B2ppChannelManager.bikeStateMeta

    internal var enableBikeLog = true
    internal var enableRawDataLog = true
    /**
     * Set for the length of a connect attempt. It is cleared on sync, on timeout and on the
     * already-connected shortcut. While it is true, connect() fails at once and disconnect() does
     * nothing.
     */
    internal var isConnecting = false

    init {
        // Object initialisation runs once per process, on first access, so the LogTree is planted
        // a single time.
        Timber.plant(LogTree())
    }

    var enableAutoFirmwareUpdate = true

    var url: String? = null

    var token: String? = null
        set(value) {
            // Only a leading prefix is removed: "Bearer abc" becomes "abc". "xBearer abc" passes
            // the contains check, but removePrefix leaves it unchanged.
            field =
                if (value != null && value.contains("Bearer ")) value.removePrefix("Bearer ") else value
        }

    var refreshToken: String? = null
    var apiKey: String? = null

    var logLevel: LogLevel = LogLevel.RELEASE

    fun setUp(
        url: String,
        apiKey: String?,
        token: String?,
        refreshToken: String? = null,
        enableBikeLog: Boolean = true,
        enableRawDataLog: Boolean = true,
    ) {
        this.url = url
        this.apiKey = apiKey
        this.token = token
        this.refreshToken = refreshToken
        this.enableBikeLog = enableBikeLog
        this.enableRawDataLog = enableRawDataLog
        // The upload loop starts only when at least one log flag is on.
        if (enableBikeLog || enableRawDataLog) {
            startUploadLoop()
        }
    }

    fun isConnected(): Boolean {
        // A missing bikeData value counts as not connected.
        return bikeData.value?.isConnected == true
    }

    fun isConnectedAndReady(): Boolean {
        // Both conditions must hold: BleService expects a connection, and the last event seen was
        // a successful sync.
        return if (BleService.shouldBeConnected) {
            bleConnexionEvent?.value == BleConnectionEvent.ON_BLE_SYNC_SUCCESS
        } else {
            false
        }
    }

    fun connect(
        context: Context,
        bikeId: Int,
        onSuccess: (() -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null,
    ) {
        // The rejected caller gets onError, while the running attempt keeps the flag set.
        if (isConnecting) {
            onError?.invoke(RuntimeException("Already connecting"))
            ZoovLog.BLE.d("Already connecting")
            return
        }
        isConnecting = true
        // The catch covers reading the event before BleService has initialised it, so a log line
        // cannot abort the connect.
        try {
            ZoovLog.BLE.d("${BleService.bleConnexionEvent.value}")
        } catch (e: UninitializedPropertyAccessException) {
        }

        // This shortcut reports success and requests state meta info without creating a LiveData
        // or a timeout.
        if (bikeData.value?.isConnected == true) {
            ZoovLog.BLE.d("Connect request: already connected")
            onSuccess?.invoke()
            BleService.sendBikeStateMetaInfoRequestMessage()
            isConnecting = false
            return
        }

        ZoovLog.BLE.d("Connect request: bike not connect")
        // A new LiveData per attempt means the observer below sees only this attempt's events.
        val bleEventLiveData = MutableLiveData<BleConnectionEvent>()
        BleService.init(bikeId, bleEventLiveData)
        BleService.connectToBike(context)

        // GlobalScope is not tied to any lifecycle, so the timeout fires even if the caller's
        // screen has gone.
        val disconnectJob = GlobalScope.launch(Dispatchers.Main) {
            delay(20000L) // delay request until a timeout has been reached
            // Cleared first, so that disconnect() tears the pending connection down.
            isConnecting = false
            disconnect()
            onError?.invoke(TimeoutException("Unable to connect on time"))
        }

        // Only ON_BLE_SYNC_SUCCESS ends the attempt early; other events leave the timeout running.
        // Once the attempt has ended, by sync or by timeout, the observer removes itself, so a
        // later sync does not report success after the timeout error.
        bleEventLiveData.observeForever(object : Observer<BleConnectionEvent> {
            override fun onChanged(event: BleConnectionEvent?) {
                if (!disconnectJob.isActive) {
                    bleEventLiveData.removeObserver(this)
                } else if (event == BleConnectionEvent.ON_BLE_SYNC_SUCCESS) {
                    bleEventLiveData.removeObserver(this)
                    disconnectJob.cancel()
                    onSuccess?.invoke()
                    BleService.sendBikeStateMetaInfoRequestMessage()
                    // The flag is cleared after the callbacks run. If onSuccess calls connect()
                    // again, that call is rejected as already connecting.
                    isConnecting = false
                }
            }
        })
    }

    fun disconnect() {
        ZoovLog.BLE.d("Disconnection launched")
        // A disconnect requested during an attempt is ignored. Only the timeout path clears the
        // flag before it calls here.
        if (!isConnecting) {
            BleService.disconnect()
        }
    }

    @SuppressLint("CheckResult")
    fun bikeIsStacked(onSuccess: ((Boolean) -> Unit)? = null,
                      onError: ((Throwable) -> Unit)? = null) {
        // take(1) ends the stream after the first value. The returned Disposable is dropped, so
        // the caller cannot cancel the request.
        val request = BleService.bikeIsStacked()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .take(1)
        request.subscribeBy(
            onError = { onError?.invoke(it) },
            onNext = { onSuccess?.invoke(it) })
    }

    @SuppressLint("CheckResult") // lock bike
    fun lockBike(onSuccess: (() -> Unit)? = null, onError: ((Throwable) -> Unit)? = null) =
        writeBikeState(WriteBikeStateRequest(1, 0, 0), onSuccess, onError)

    @SuppressLint("CheckResult") // unlock with code
    fun unlockBike(
        digicode: Int,
        onSuccess: (() -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null,
    ) =
        writeBikeState(WriteBikeStateRequest(2, 0, 0, digicode = digicode), onSuccess, onError)

    @SuppressLint("CheckResult") // soft unlock
    fun softUnlockBike(
        digicode: Int,
        onSuccess: (() -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null,
    ) =
        writeBikeState(WriteBikeStateRequest(3, 3, 0, digicode = digicode), onSuccess, onError)

    @SuppressLint("CheckResult") // start trip
    fun startTrip(onSuccess: (() -> Unit)? = null, onError: ((Throwable) -> Unit)? = null) =
        writeBikeState(WriteBikeStateRequest(2, 3, 0), onSuccess, onError)

    @SuppressLint("CheckResult") // pause trip
    fun pauseTrip(onSuccess: (() -> Unit)? = null, onError: ((Throwable) -> Unit)? = null) =
        writeBikeState(WriteBikeStateRequest(1, 4, 0), onSuccess, onError)

    @SuppressLint("CheckResult") // resume trip
    fun resumeTrip(onSuccess: (() -> Unit)? = null, onError: ((Throwable) -> Unit)? = null) =
        startTrip(onSuccess, onError)

    @SuppressLint("CheckResult") // end trip
    fun endTrip(onSuccess: (() -> Unit)? = null, onError: ((Throwable) -> Unit)? = null) =
        writeBikeState(WriteBikeStateRequest(1, 1, 0), onSuccess, onError)

    @SuppressLint("CheckResult") // unlock battery
    fun unlockBattery(
        onSuccess: (() -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null,
    ) {
        // The emitted value is discarded; onSuccess only signals that one emission arrived.
        val request = BleService.unlockBattery()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .take(1)
        request.subscribeBy(
            onError = { onError?.invoke(it) },
            onNext = { onSuccess?.invoke() })
    }

    @SuppressLint("CheckResult")
    fun writeBikeState(
        writeBikeStateRequest: WriteBikeStateRequest,
        onSuccess: (() -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null,
    ) {
        // A null result means the request could not be turned into a bike state. No BLE write is
        // made in that case.
        val mayBikeState = writeBikeStateRequest.toBikeStateExtended()
        val disposable = mayBikeState?.let { bikeState ->
            val request = BleService.writeBikeState(bikeState)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .take(1)
            request.subscribeBy(
                onError = { onError?.invoke(it) },
                onNext = { onSuccess?.invoke() })
        }
        // subscribeBy always returns a Disposable, so null here happens only when the conversion
        // failed. The error is then reported on the calling thread, not the main thread.
        if (disposable == null) {
            ZoovLog.B2PP.e("bike state invalid")
            onError?.invoke(IllegalArgumentException("bike state invalid"))
        }
    }

    @SuppressLint("CheckResult")
    fun getLocation(onSuccess: ((Info.location) -> Unit)? = null,
                    onError: ((Throwable) -> Unit)? = null) {
        // This uses the same io/main-thread/first-value pattern as the other commands; only the
        // location reaches onSuccess.
        val request = BleService.getLocation()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .take(1)
        request.subscribeBy(
            onError = { onError?.invoke(it) },
            onNext = { onSuccess?.invoke(it) })
    }

    fun retryConnection(context: Context) {
        // This repeats only the BLE connect, using whatever BleService.init set last. It has no
        // timeout, callbacks or isConnecting handling.
        BleService.connectToBike(context)
    }

    fun sendWakeUpMessage() {
        BleService.sendWakeUpMessage()
    }

    suspend fun sendBikeInfo(): Flow<Boolean> {
        // When the bike is not connected, or when setBikeInfo returns null, the caller gets a
        // StateFlow that holds false.
        val updateSuccessFlow = MutableStateFlow(false)
        if (!isConnected()) {
            ZoovLog.BLE.i("Bike is not connected")
            return updateSuccessFlow
        }
        return BleService.setBikeInfo() ?: updateSuccessFlow
    }

    fun startFirmwareUpdate(force: Boolean = false) {
        // force skips the delay before the update channel opens.
        BleService.openUpdateChannel(noDelay = force)
    }

    fun startUploadLoop() {
        BikeFileManager.startLoop()
    }

    /**
     * The property declared above defaults to RELEASE.
     */
    enum class LogLevel {
        NONE,
        RELEASE,
        DEBUG,
    }
}
