/*
 * Manages one BLE link to a bike and the B2PP protocol on top of it, as a single shared object.
 * init must run first: it stores the bike id and the event LiveData and builds the BikeBleManager.
 * connectToBike then builds fresh B2PP objects and either connects to a remembered device or scans
 * for one; a successful connect starts the reports, and deviceInitialised runs the channel sync.
 * Connection callbacks are turned into events on bleConnexionEvent, and bleConnexionEventObserver
 * reacts to them, tearing everything down on any error. Incoming bytes are parsed into protobuf
 * messages in onReceiveData and dispatched, while outgoing bytes go through sendData to the BLE
 * manager.
 */
package io.quabevan.zoovble.service.ble

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import b2pp.B2Pp
import b2pp.info.Info

import bikestate.BikeState

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.protobuf.InvalidProtocolBufferException

import io.quabevan.zoovble.model.GattVersion
import io.quabevan.zoovble.service.b2pp.B2ppChannelManager
import io.quabevan.zoovble.service.b2pp.B2ppHelper
import io.quabevan.zoovble.service.b2pp.B2ppReceiver
import io.quabevan.zoovble.service.b2pp.B2ppSender
import io.quabevan.zoovble.service.b2pp.B2ppTransportCallback
import io.quabevan.zoovble.service.bike.BikeReport
import io.quabevan.zoovble.service.bike.LocationReport
import io.quabevan.zoovble.util.ParserUtils
import io.quabevan.zoovble.util.extension.prettyPrint
import io.quabevan.zoovble.util.log.ZoovLog
import io.reactivex.Observable
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow

import no.nordicsemi.android.ble.observer.BondingObserver
import no.nordicsemi.android.ble.observer.ConnectionObserver

/*
 Workflow :
 - init service
 - connect → scan or direct connect to device
 - after connected → startReport to send locations &  status
 */

@SuppressLint("MissingPermission")
object BleService : B2ppTransportCallback, ConnectionObserver, BondingObserver {


    const val QUABEVAN_MANUFACTURER_ID = 0x7FE // 2046

    // Manufacturer id used by older bikes
    const val QUABEVAN_MANUFACTURER_ID_OLD = 0x9876 // 39 030

    /**
     * Pause in milliseconds between attempts of the reconnect loop: 120_000 ms is two minutes.
     */
    private const val TRY_TO_RECONNECT_DELAY = 120_000L


    //region === Objects Fields ===
    /**
     * Basically the serviceUUID in the ScanRecord
     * It must match the UUID string of the GATT sever of the peripheral device
     **/
    const val QUABEVAN_SERVICE_STRING_UUID: String = "00000000-4269-726F-7461-000000000000"

    private val TAG = BleService::class.java.simpleName

    /**
     * Zero means not initialised. init refuses to run while this is non-zero, and
     * disconnectInternally sets it back to 0, so init can run again only after a disconnect.
     */
    private var bikeId = 0

    /**
     * This event stream is shared with the caller, and the values posted here also drive
     * bleConnexionEventObserver. It is lateinit, so touching it before init throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var bleConnexionEvent: MutableLiveData<BleConnectionEvent>

    /**
     * Created once in init. The !! in connect and deviceInitialised assumes init has already run.
     */
    private var bikeBleManager: BikeBleManager? = null

    /**
     * Remembered after a successful connection so the next connectToBike can skip the scan;
     * disconnectInternally clears it.
     */
    private var bluetoothDevice: BluetoothDevice? = null

    /**
     * shouldBeConnected is set by a successful sync and read when mapping reason -1 and in
     * reconnect. connecting and connected are cleared on every failure path.
     */
    internal var shouldBeConnected = false
    private var connecting = false
    private var connected = false
    /**
     * Guards scanBike against a second concurrent scan. It is set in onSubscribe and cleared on
     * success, on error and in stopScan.
     */
    private var scanning = false

    /**
     * Rebuilt by initB2pp on every connectToBike. The isInitialized checks in close,
     * openUpdateChannel and onReceiveData cover calls made before a first connection; the other
     * channel delegates would throw there.
     */
    private lateinit var sender: B2ppSender
    private lateinit var receiver: B2ppReceiver
    private lateinit var channelManager: B2ppChannelManager

    private lateinit var scanner: BLEScanner

    /**
     * Created in startReport after a connection; stopReport stops them and resets them to null.
     */
    private var locationReport: LocationReport? = null
    private var bikeReport: BikeReport? = null
    //endregion === Objects Fields === //

    //region === Functions ===
    internal fun init(bikeId: Int, bleEvents: MutableLiveData<BleConnectionEvent>) {
        ZoovLog.BLE.i("Initialising BLE Service with bike id : <$bikeId>")
        // A second init with any id throws until disconnect has reset bikeId to 0.
        if (this.bikeId != 0)
            throw RuntimeException("Try to init BleService with bike id: <$bikeId> but already initialized with : <${this.bikeId}>")
        this.bikeId = bikeId
        bleConnexionEvent = bleEvents

        // observeForever has no lifecycle owner, so the observer stays attached to the stream;
        // nothing in this object removes it.
        bleEvents.observeForever(bleConnexionEventObserver)

        bleEvents.observeForever {
            ZoovLog.BLE.i("Connexion status changed : ${it?.name}")
        }

        // This object is handed to the manager, and connection and bonding callbacks come back to
        // the overrides below.
        bikeBleManager = BikeBleManager(this).also {
            it.setConnectionObserver(this)
            it.setBondingObserver(this)
        }
    }

    internal fun connectToBike(context: Context) {
        ZoovLog.BLE.i("Request a connection to the bike")

        // This uses setValue, so it must run on the main thread. Clearing the previous event means
        // onDeviceDisconnectedInternal compares only against events from this attempt.
        bleConnexionEvent.value = null
        // fresh b2pp instances for each connection request
        initB2pp(bikeId)

        // A remembered device is connected directly. Otherwise a scan runs and connects to the
        // device it emits.
        bluetoothDevice?.let { device ->
            connect(context, device, ConnectionType.DIRECT_CONNECT)
        } ?: scanBike(context)
    }

    //region === BikeBleManager ===
    /**
     * This method should be called once the device is successfully connected.
     * Here we start the B2PP sync.
     */
    internal fun deviceInitialised(device: BluetoothDevice?) {
        // Uses the GATT version found by the manager. It relies on channelManager already existing
        // from connectToBike.
        sync(bikeBleManager!!.gattVersion)
    }
    //endregion === BikeBleManager === //

    //region === Useful Methods ===
    internal fun disconnect() {
        // The link and flags are dropped first, then the scan, channel and manager are torn down.
        // Finally the shared bike data is cleared and the reports that read from the channel are
        // stopped.
        disconnectInternally()
        close()
        // bikeData lives on B2ppChannelManager's class rather than on an instance, so it outlives
        // channelManager and is cleared explicitly. Assigning value needs the main thread.
        B2ppChannelManager.bikeData.value = null

        stopReport()
    }

    private fun close() {
        stopScan()
        // channelManager exists only after a first connectToBike, so this check avoids an
        // UninitializedPropertyAccessException when disconnecting early.
        if (::channelManager.isInitialized) {
            channelManager.close()
        }
        bikeBleManager?.close()
    }

    private fun stopScan() {
        // scanner is only created by scanBike, so it is checked the same way as channelManager.
        if (::scanner.isInitialized) {
            scanner.stop()
            scanning = false
        }
    }
    //endregion === Useful Methods === //

    //region === Scanner.Callback ===
    private fun scanBike(context: Context) {
        ZoovLog.BLE.i("Function Scan Bike")
        if (scanning) {
            ZoovLog.BLE.i("Unable to start scan, another scan is running")
            return
        }

        ZoovLog.BLE.i("Creating BLE Scanner")
        // A new scanner is built with the bike id on every scan. ON_BLE_SCAN is posted before
        // subscribing.
        scanner = BLEScanner(bikeId)
        bleConnexionEvent.postValue(BleConnectionEvent.ON_BLE_SCAN)

        // Being a Single, the scan ends with one callback. onSuccess hands the first device to
        // connect. onError posts ON_BLE_SCAN_ERROR, which the observer turns into a full
        // disconnect.
        scanner.start().subscribe(object : SingleObserver<BluetoothDevice> {
            override fun onSubscribe(d: Disposable) {
                ZoovLog.BLE.i("BLE Scanner - onSubscribe")
                scanning = true
            }

            override fun onError(e: Throwable) {
                ZoovLog.BLE.e(e, "BLE Scanner - onError")
                scanning = false
                bleConnexionEvent.postValue(BleConnectionEvent.ON_BLE_SCAN_ERROR)
            }

            // The parameter shadows the field; the field is only set later, in connect's done
            // block.
            override fun onSuccess(bluetoothDevice: BluetoothDevice) {
                ZoovLog.BLE.i("BLE Scanner - onSuccess")
                scanning = false
                connect(context, bluetoothDevice, ConnectionType.AFTER_SCAN)
            }
        })
    }
    //endregion === Scanner.Callback === //

    //region === BikeBleManager.Callback ===
    private fun connect(
        context: Context,
        bluetoothDevice: BluetoothDevice,
        type: ConnectionType
    ) {
        // Auto-connect is off and a 10_000 ms timeout applies, so the request fails after 10 s
        // instead of waiting for the device to appear. On fail the flags reset and
        // ON_BLE_CONNECTION_ERROR is posted, which the observer answers with disconnect().
        ZoovLog.BLE.i("Function connect to Bike")
        // Connect to the device found by the scan or already known
        bikeBleManager!!.connect(bluetoothDevice)
            .useAutoConnect(false)
            .before {
                ZoovLog.BLE.i("Trying to connect to BLE device <$it> $bikeId")
            }
            .done {
                ZoovLog.BLE.i("Successful connection on BLE device <$it> $bikeId")
                this.bluetoothDevice = it
                // channelManager already exists here, because connect is only reached through
                // connectToBike, which calls initB2pp first.
                startReport(context)
            }
            .fail { _, status ->
                ZoovLog.BLE.e("Connection request failed - Error status: $status")
                connected = false
                connecting = false
                bleConnexionEvent.postValue(BleConnectionEvent.ON_BLE_CONNECTION_ERROR)
            }
            .timeout(10_000)
            .enqueue()
    }

    private fun disconnectInternally() {
        // With this cleared, a later reason -1 is reported as ON_DEVICE_DISCONNECTED rather than
        // lost, and reconnect refuses to start.
        shouldBeConnected = false
        bikeId = 0
        bluetoothDevice = null
        bikeBleManager?.disconnect()
            ?.before { ZoovLog.BLE.i("Trying to disconnect from BLE device $it") }
            ?.done { ZoovLog.BLE.i("Successful disconnection from device $it") }
            ?.fail { _, status ->
                ZoovLog.BLE.e("Disconnection request failed - Error status: $status")
            }
            ?.enqueue()
    }
    //endregion === BikeBleManager.Callback === //

    //region === B2PP ===
    private fun sync(version: GattVersion) {

        // take(1) handles only the first sync result. onNext marks the link connected and wanted
        // whatever the Boolean is, since the value is only logged.
        channelManager.sync(version)
            .take(1)
            .subscribe(object : io.reactivex.Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {}
                override fun onError(e: Throwable) {
                    ZoovLog.BLE.e(e, "BLE Sync error")
                    bleConnexionEvent.postValue(BleConnectionEvent.ON_BLE_SYNC_ERROR)
                    connected = false
                    connecting = false
                }

                override fun onNext(bool: Boolean) {
                    ZoovLog.BLE.i("BLE Sync done : $bool")
                    connected = true
                    connecting = false
                    shouldBeConnected = true
                    bleConnexionEvent.postValue(BleConnectionEvent.ON_BLE_SYNC_SUCCESS)
                }

                override fun onComplete() {}
            })
    }

    /**
     * This and the delegates below need connectToBike to have run; without channelManager they
     * throw, unlike the guarded openUpdateChannel.
     */
    internal fun bikeIsStacked(): Observable<Boolean> {
        return channelManager.bikeIsStacked()
    }

    /**
     * Returns null instead of throwing when init has not yet set the event stream.
     */
    internal val bleConnexionEventNullable: LiveData<BleConnectionEvent>?
        get() = if (::bleConnexionEvent.isInitialized) {
            bleConnexionEvent
        } else {
            null
        }

    internal fun getLocation(): Observable<Info.location> {
        return channelManager.getLocation()
    }

    internal fun onDataReceived(device: BluetoothDevice, data: ByteArray?) {
        // The device argument is ignored. The raw bytes go to the receiver built by the latest
        // initB2pp.
        receiver.onDataReceived(data)
    }

    internal fun sendBikeStateMetaInfoRequestMessage() {
        channelManager.sendBikeStateMetaInfoRequestMessage()
    }

    internal fun sendWakeUpMessage() {
        channelManager.sendWakeUpMessage()
    }

    internal fun unlockBattery(): Observable<Any> {
        return channelManager.unlockBattery()
    }

    /**
     * Does nothing when called before any connection.
     */
    internal fun openUpdateChannel(noDelay: Boolean = false) {
        if (::channelManager.isInitialized) {
            channelManager.openUpdateChannel(noDelay)
        }
    }

    internal fun writeBikeState(bikeStateExtended: BikeState.bike_state_extended): Observable<BikeState.bike_state> {
        return channelManager.writeBikeState(bikeStateExtended)
    }

    //endregion === B2PP === //

    //endregion === Functions === //

    //region === BikeBleManager.Callback ===
    /**
     * While the [bikeBleManager] is initialised we get some connection status callbacks,
     * we send a new event regarding the connection status type
     */
    override fun onDeviceConnecting(device: BluetoothDevice) {
        ZoovLog.BLE.i("Connecting to device $device")
        connecting = true
    }

    override fun onDeviceConnected(device: BluetoothDevice) {
        ZoovLog.BLE.i("Connected to device $device")
        // The scan is stopped once the link is up. ON_BLE_CONNECTION_READY makes the observer
        // cancel any reconnect loop.
        stopScan()
        bleConnexionEvent.postValue(BleConnectionEvent.ON_BLE_CONNECTION_READY)
    }

    override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) {
        ZoovLog.BLE.i("Failed To Connect from device: reason $reason - $device")
        // A failed connect goes through the same reason mapping as a disconnection.
        handleDeviceDisconnected(reason)
    }

    override fun onDeviceReady(device: BluetoothDevice) {
        ZoovLog.BLE.i("Device Ready : $device")
    }

    override fun onDeviceDisconnecting(device: BluetoothDevice) {
        ZoovLog.BLE.i("Disconnecting from device $device")
    }

    override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
        ZoovLog.BLE.i("Disconnected from device: reason $reason - $device")
        handleDeviceDisconnected(reason)
    }

    /**
     * Maps the disconnection reason to a lost or disconnected event,
     * then resets the connection flags
     */
    private fun handleDeviceDisconnected(reason: Int) {
        // Reasons 10 and 1 to 4 post lost and 0 posts disconnected; any other value posts nothing
        // but still clears the flags. Example: reason -1 after disconnect() cleared
        // shouldBeConnected, with connecting false, posts ON_DEVICE_DISCONNECTED.
        // getConnectErrorType names -1 REASON_DEVICE_DISCONNECTED.
        when (reason) {
            10 -> onDeviceLostInternal()
            0 -> onDeviceDisconnectedInternal()
            -1 -> if (shouldBeConnected || connecting) {
                // The connection was still wanted
                onDeviceLostInternal()
            } else {
                onDeviceDisconnectedInternal()
            }

            1, 2, 3, 4 -> onDeviceLostInternal()
        }
        // postValue delivers later on the main thread, so observers run after these flags are
        // already cleared.
        connecting = false
        connected = false
    }

    override fun onBondingRequired(device: BluetoothDevice) {
        ZoovLog.BLE.i("onBondingRequired on $device")
    }

    override fun onBonded(device: BluetoothDevice) {
        ZoovLog.BLE.i("onBonded")
    }

    override fun onBondingFailed(device: BluetoothDevice) {
        ZoovLog.BLE.i("onBondingFailed")
    }
    //endregion === BikeBleManager.Callback === //

    //region === B2ppHelperListener ===
    override fun onReceiveData(data: ByteArray) {
        try {
            // Each incoming byte array is parsed as one B2pp_message. It is dispatched only if a
            // channel manager exists.
            val b2ppMessage = B2Pp.B2pp_message.parseFrom(data)
            ZoovLog.B2PP.v("<-- ${b2ppMessage.prettyPrint()}")

            if (::channelManager.isInitialized) {
                channelManager.dispatch(b2ppMessage)
            }
        } catch (e: InvalidProtocolBufferException) {
            // On a parse failure the bytes are logged in two formats and then dropped, with
            // nothing dispatched or rethrown.
            val dataString = ParserUtils.byteArrayToPrettyString(data)
            ZoovLog.B2PP.v("<-- ${B2ppHelper.prettyPrintB2ppByte(data, null)}")
            ZoovLog.B2PP.e(e, "Unable to parse B2PP message: $dataString")
        }
    }

    override fun sendData(data: ByteArray) {
        // Before init the manager is null, so the bytes are only logged as an error.
        bikeBleManager?.send(data) ?: ZoovLog.BLE.e("Send data but BikeBleManager is null !")
    }
    //endregion === B2ppHelperListener === //

    //region === Private methods ===
    private fun initB2pp(bikeId: Int) {
        ZoovLog.BLE.i("Initialise b2pp and message parser with fresh instances")
        // The sender and the receiver both get this object as their transport callback, and the
        // new channelManager takes the bike id.
        sender = B2ppSender(this)
        receiver = B2ppReceiver(this)
        channelManager = B2ppChannelManager(sender, receiver, bikeId)
    }

    private fun onDeviceDisconnectedInternal() {
        // Skips the disconnected event when the current value is a connection error, so a failed
        // connect is reported once.
        if (bleConnexionEvent.value != BleConnectionEvent.ON_BLE_CONNECTION_ERROR) {
            bleConnexionEvent.postValue(BleConnectionEvent.ON_DEVICE_DISCONNECTED)
        }
    }

    private fun onDeviceLostInternal() {
        bleConnexionEvent.postValue(BleConnectionEvent.ON_DEVICE_LOST)
    }

    /**
     * Start a loop that tries to reconnect every [TRY_TO_RECONNECT_DELAY]
     */
    private fun reconnect(context: Context) {
        // The loop starts only when a connection is wanted and none is up or in progress,
        // Bluetooth is on, and no loop exists yet. For example, after disconnect()
        // shouldBeConnected is false, so it returns here.
        if (connecting || connected || !shouldBeConnected) {
            ZoovLog.BLE.i("Unable to reconnect: <$connecting> ; connected: <$connected> ; shouldBeConnected: <$shouldBeConnected>")
            return
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled) {
            ZoovLog.BLE.i("Unable to reconnect: BLE disabled")
            return
        } else if (reconnectJob != null) {
            ZoovLog.BLE.i("Unable to reconnect: Reconnect loop with delay already started")
            return
        }

        reconnectJob?.cancel()
        // Runs on the main dispatcher, which satisfies the setValue in connectToBike. It connects
        // at once, then every 120_000 ms, until ON_BLE_CONNECTION_READY cancels the job and clears
        // reconnectJob.
        reconnectJob = GlobalScope.launch(Dispatchers.Main) {
            while (isActive) {
                ZoovLog.BLE.i("Start reconnection with a delay of $TRY_TO_RECONNECT_DELAY millis")
                connectToBike(context)
                delay(TRY_TO_RECONNECT_DELAY)
            }
        }
    }
    //endregion === Private methods === //

    //region === LocationService ===
    private fun startReport(context: Context) {
        val fusedLocationClient: FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(context)

        // Location reporting starts if either fine or coarse permission is granted. With neither,
        // only a warning is logged.
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ZoovLog.LOCATION.w("Permission ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION not granted")
        } else {
            locationReport = LocationReport(fusedLocationClient, bikeId).also {
                it.start()
            }
        }

        // The bike report starts whatever the permission outcome, using the current
        // channelManager.
        bikeReport = BikeReport(channelManager).also { it.start() }
    }

    private fun stopReport() {
        locationReport?.stop()
        locationReport = null
        bikeReport?.stop()
        bikeReport = null
    }

    /**
     * Returns null when no bike report is running, that is before a connection or after
     * disconnect.
     */
    suspend fun setBikeInfo(): Flow<Boolean>? {
        return bikeReport?.sendBikeInfoReturnFlow()
    }
    //endregion === LocationService === //

    //region === Stuff ===
    private fun getConnectErrorType(errorCode: Int): String {
        // Maps a negative reason code to its name; any unlisted code gives "UNKNOWN".
        return when (errorCode) {
            -6 -> "REASON_VALIDATION"
            -5 -> "REASON_TIMEOUT"
            -4 -> "REASON_REQUEST_FAILED"
            -3 -> "REASON_NULL_ATTRIBUTE"
            -2 -> "REASON_DEVICE_NOT_SUPPORTED"
            -1 -> "REASON_DEVICE_DISCONNECTED"
            -100 -> "REASON_BLUETOOTH_DISABLED"
            else -> "UNKNOWN"
        }
    }
    //endregion === Stuff === //

    private var reconnectJob: Job? = null
    /**
     * Every error event marks the shared bike data as disconnected and runs a full disconnect(),
     * which also resets bikeId and the remembered device. READY cancels the reconnect loop, and
     * SYNC_SUCCESS marks the bike data as connected.
     */
    private val bleConnexionEventObserver = Observer<BleConnectionEvent> {
        when (it) {
            BleConnectionEvent.ON_DEVICE_LOST, BleConnectionEvent.ON_BLE_CONNECTION_ERROR,
            BleConnectionEvent.ON_DEVICE_DISCONNECTED, BleConnectionEvent.ON_BLE_SYNC_ERROR,
            BleConnectionEvent.ON_BLE_SCAN_ERROR -> {
                // The current object is changed in place and the same instance is re-posted so
                // bikeData observers are notified. If the value is null, null is posted again.
                B2ppChannelManager.bikeData.value?.isConnected = false
                B2ppChannelManager.bikeData.postValue(B2ppChannelManager.bikeData.value)
                disconnect()
            }

            BleConnectionEvent.ON_BLE_CONNECTION_READY -> {
                reconnectJob?.cancel()
                reconnectJob = null
            }


            BleConnectionEvent.ON_BLE_SYNC_SUCCESS -> {
                B2ppChannelManager.bikeData.value?.isConnected = true
                B2ppChannelManager.bikeData.postValue(B2ppChannelManager.bikeData.value)
            }
            else -> {}
        }
    }

    enum class ConnectionType {
        AFTER_SCAN,
        DIRECT_CONNECT,
    }
}
