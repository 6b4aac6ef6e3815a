/*
 * Runs the b2pp session with one bike: it sends control, parameter and info requests through a
 * B2ppSender, and dispatch() routes each incoming message by channel and message type to a
 * handler. Sync is a fixed exchange: SYNC, INFO, HANDSHAKE, optional AUTHORIZE with a key fetched
 * from BikeRepository, then opening the SETTINGS and INFO channels, after which the sync
 * observable emits true. Request methods share one pattern: they return a PublishSubject wrapped
 * so that subscribing sends the request, the matching handler later emits the reply, and a timeout
 * bounds the wait. Incoming telemetry is merged into a LiveData in the companion object, which
 * every instance shares.
 */
package io.quabevan.zoovble.service.b2pp

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.MutableLiveData

import b2pp.B2Pp
import b2pp.ctrl.Ctrl
import b2pp.info.Info
import b2pp.logs.Logs
import b2pp.parameter.Parameter
import b2pp.raw_data.RawData
import b2pp.update.Update

import bikestate.BikeState

import com.google.protobuf.ByteString

import io.quabevan.zoovble.ZoovBLE
import io.quabevan.zoovble.model.BikeError
import io.quabevan.zoovble.model.BikeErrorCode
import io.quabevan.zoovble.model.Firmware
import io.quabevan.zoovble.model.GattVersion
import io.quabevan.zoovble.model.bike.BikeData
import io.quabevan.zoovble.service.api.bike.BikeRepository
import io.quabevan.zoovble.service.bike_file_receiver.BikeLogsManager
import io.quabevan.zoovble.service.bike_file_receiver.RawDataManager
import io.quabevan.zoovble.service.ota.OTAManager
import io.quabevan.zoovble.util.ParserUtils
import io.quabevan.zoovble.util.log.ZoovLog
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/*
* Manager for the bidirectional b2pp channel
*/
class B2ppChannelManager internal constructor(
    private val b2ppSender: B2ppSender,
    private val b2ppReceiver: B2ppReceiver,
    private val bikeId: Int
) : CoroutineScope {

    /**
     * Timeouts and shared streams live here, so all instances of the class use one bikeData
     * LiveData and one bikeStateMeta flow.
     */
    companion object {
        /**
         * Upper bound between items for requestBikeState and writeBikeState; RxJava's timeout
         * window restarts after every item.
         */
        private const val TIMEOUT_TRIP_STATE_MS = 7000L

        /**
         * Wait limit for unlockBattery; a locked_error reply other than LOCKED_NO_ERROR never
         * reaches the subject, so only this timeout ends such a request.
         */
        private const val TIMEOUT_LOCK_STATUS_MS = 10000L

        /**
         * Shared by bikeIsStacked() and getLocation(), which both send the same stacked-info
         * request.
         */
        private const val TIMEOUT_STACK_INFO_MS = 10000L

        /**
         * Covers the whole multi-step handshake, including the BikeRepository key lookup, before
         * the INFO channel op emits true.
         */
        private const val TIMEOUT_SYNC_MS = 15000L

        /**
         * Only one BikeData is held at a time, so a new manager replaces whatever an earlier bike
         * left here.
         */
        private val mBikeData = MutableLiveData<BikeData>()
        internal val bikeData: MutableLiveData<BikeData> = mBikeData

        /**
         * Built with no replay or buffer, so emit suspends until current collectors take the
         * value, and a value emitted with no collectors is dropped.
         */
        private val mBikeStateMeta = MutableSharedFlow<Info.bike_state_meta>()
        internal val bikeStateMeta: SharedFlow<Info.bike_state_meta> = mBikeStateMeta.asSharedFlow()
    }

    /* ----------------- Context ----------------- */

    /**
     * CoroutineScope context
     */
    private val job = Job()

    /**
     *  Context getter
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    /**
     * BLE gatt version
     */
    private var gattVersion: GattVersion = GattVersion.UNKNOWN

    /* ----------------- Ctrl ----------------- */

    /**
     * Subject for sync
     */
    private var sync: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Subject for the stack information
     */
    private var bikeIsStacked: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Subject for the bike location
     */
    private var location: PublishSubject<Info.location> = PublishSubject.create()

    /**
     * Subject for the backup battery lock status
     */
    private var bikeLockStatus: PublishSubject<Parameter.locked_status> = PublishSubject.create()

    /**
     * Subject for the trip state
     */
    private var bikeTripState: PublishSubject<Parameter.trip_state> = PublishSubject.create()

    /**
     * Subject for the bike state
     */
    private var bikeState: PublishSubject<BikeState.bike_state> = PublishSubject.create()

    /**
     * Subject for the backup battery lock status after unlock
     */
    private var batteryLockStatus: PublishSubject<Parameter.locked_status> = PublishSubject.create()

    /**
     * Synced
     */
    private var synced: Boolean = false

    /* ----------------- B2pp Other ----------------- */

    /**
     * Manage OTA update
     */
    private var otaManager: OTAManager? = null

    /**
     * Manage raw data
     */
    private var rawDataManager: RawDataManager? = null

    /**
     * Manage bike logs
     */
    private var bikeLogsManager: BikeLogsManager? = null

    /* ----------------- Others ----------------- */

    /**
     * Delay timer
     */
    private var openChanWithDelay: Job? = null

    /**
     * postValue may be called from any thread but applies the value later on the main thread, so
     * reading bikeData.value right after construction can still show the previous value.
     */
    init {
        // Reset the shared bike data for this bike
        mBikeData.postValue(BikeData(bikeId))
    }


    /* ----------------- Public ----------------- */

    /**
     * Initiate the B2pp synchronisation
     * @param gattVersion the BLE gatt version of the bike
     */
    internal fun sync(gattVersion: GattVersion): Observable<Boolean> {
        // Kept so that initOtaManager, run after the INFO channel opens, can check for GATT V2.
        this.gattVersion = gattVersion
        // The subject is read when sync() is called, so replacing it in doOnError only affects
        // later calls. The request goes out in doOnSubscribe, after the observer is attached,
        // because a PublishSubject does not replay a reply that arrives earlier. Once synced is
        // true, later INFO channel ops do not emit again, so a second sync() on the same manager
        // gets nothing before the timeout.
        return sync
            .doOnSubscribe { sendSyncCtrlMessage() }
            .doOnError { sync = PublishSubject.create() }
            .timeout(TIMEOUT_SYNC_MS, TimeUnit.MILLISECONDS)
    }

    /**
     * Open update channel
     */
    internal fun openUpdateChannel(noDelay: Boolean = false) {

        // Without noDelay the request waits 1 * 60 * 1000 = 60000 ms.
        val delayMs = if (noDelay) {
            0L
        } else {
            1 * 60 * 1000L
        }

        ZoovLog.B2PP_OTA.i("Request open update channel with $delayMs ms delay")

        // The Handler posts to the main looper and keeps no reference, so close() does not cancel
        // a pending open request.
        Handler(Looper.getMainLooper()).postDelayed({
            ZoovLog.B2PP.i("Request open channel: UPDATE")
            val openChannel = B2ppMessageBuilder.buildOpenUpdateChannelCtrlMessage()
            send(openChannel)
        }, delayMs)
    }

    /**
     * Allow to close a channel
     */
    internal fun closeChannel(channel: Ctrl.channel) {
        ZoovLog.B2PP.i("Request close channel: UPDATE")
        val closeChannel = B2ppMessageBuilder.buildCloseChannelCtrlMessage(channel)
        send(closeChannel)
    }


    /* ----------------- Ctrl Messages ----------------- */

    /**
     * Treat the ctrl messages
     * @param ctrlMessage the ctrl message
     */
    private fun receiveCtrlMsg(ctrlMessage: Ctrl.ctrl_message) = when (ctrlMessage.msgCase) {
        // In the normal order SYNC, INFO and HANDSHAKE arrive as replies to this manager's own
        // requests, and AUTHORIZE arrives only after auth() has sent credentials.
        Ctrl.ctrl_message.MsgCase.SYNC -> handleCtrlSyncMessage(ctrlMessage.sync)
        Ctrl.ctrl_message.MsgCase.AUTHORIZE -> handleCtrlAuthoriseMessage(ctrlMessage.authorize)
        Ctrl.ctrl_message.MsgCase.HANDSHAKE -> handleCtrlHandshakeMessage(ctrlMessage.handshake)
        Ctrl.ctrl_message.MsgCase.INFO -> handleCtrlInfoMessage(ctrlMessage.info)
        Ctrl.ctrl_message.MsgCase.CHANNEL_OP -> handleCtrlChannelOpMessage(ctrlMessage.channelOp)
        Ctrl.ctrl_message.MsgCase.MSG_NOT_SET -> ZoovLog.B2PP.i("MSG_NOT_SET")
        else -> {}
    }

    private fun handleCtrlSyncMessage(sync: Ctrl.sync) {
        // Any other value stops the sequence right here, and the sync observable then only ends by
        // its timeout.
        if (sync.value != 0x55AA55AA) { // expected sync magic value
            ZoovLog.B2PP.e("Unable to continue sync process, wrong message received")
            return
        }
        // Step two: the bike's INFO reply is handled in handleCtrlInfoMessage.
        sendInfoCtrlMessage()
    }

    private fun handleCtrlAuthoriseMessage(authorize: Ctrl.authorize) {
        // On any error other than SUCCESS, only a log line follows and sync waits for its timeout.
        if (authorize.error == Ctrl.authorize_error.SUCCESS) {
            val keyHash = authorize.keyHash.toByteArray()
            // The receiver is keyed from the key hash in the bike's reply, while the sender was
            // already keyed in auth() with the full key bytes.
            b2ppReceiver.setEncryption(encryptionKey = keyHash)
            openSettingsChannel()
        } else {
            ZoovLog.B2PP.e("Unable to continue sync process, wrong message received")
        }
    }

    private fun handleCtrlHandshakeMessage(handshake: Ctrl.handshake) {
        // With no IV the authorize step is skipped and the channels are opened directly, so no key
        // is set on the sender or the receiver.
        if (handshake.iv == null || handshake.iv.isEmpty()) {
            openSettingsChannel()
        } else {
            val iv = handshake.iv.toByteArray()
            // The IV goes to BikeRepository as a hex string, together with bikeId, to get the
            // matching key.
            val ivStr = ParserUtils.byteArrayToHexString(iv)
            // The returned Disposable is not kept, so close() has no way to stop this lookup.
            BikeRepository.getCurrentCryptBleKey(bikeId, ivStr)
                .subscribeBy(
                    onError = {
                        ZoovLog.B2PP.e(it, "Error while getting encryption")
                        // The sync caller gets the cause at once instead of its timeout.
                        sync.onError(it)
                    },
                    onSuccess = {
                        this.auth(handshake.iv, it.cipher)
                    }
                )
        }
    }

    private fun handleCtrlInfoMessage(info: Ctrl.info) {
        // The handshake request is sent first, and then the firmware, os, project and product
        // fields are merged into the shared BikeData.
        sendHandshakeCtrlMessage()
        // The firmwareVersion set here is what later lets initOtaManager create the OTA manager.
        mBikeData.value = mBikeData.value?.copy(
            firmwareVersion = Firmware(info.versionMajor, info.versionMinor, info.versionBugfix),
            os = info.os,
            project = info.projectList,
            product = info.product
        )
    }

    private fun handleCtrlChannelOpMessage(channelOp: Ctrl.channel_op) {
        ZoovLog.B2PP.i("Channel event: ${channelOp.op} ; ${channelOp.chan.name}")
        // SETTINGS and INFO react to every operation without checking channelOp.op; UPDATE and
        // LOGS forward the op to their manager.
        when (channelOp.chan) {
            Ctrl.channel.SETTINGS -> openInfoChannel()
            Ctrl.channel.INFO -> {
                // The flag makes sync emit true only once per manager, even though the INFO
                // channel op can arrive again.
                if (!synced) {
                    synced = true
                    sync.onNext(true)
                    ZoovLog.B2PP.i("SYNC done")
                }
                // Runs on every INFO channel op, and each call cancels the job left pending by the
                // last one.
                openChanWithDelay()
            }
            Ctrl.channel.UPDATE -> {
                // The op is forwarded before the reference is cleared, so the manager still sees
                // its own CLOSE; later update messages are dropped by the safe call.
                otaManager?.receiveChannelOpMessage(channelOp)
                if (channelOp.op == Ctrl.operation.CLOSE) {
                    otaManager = null
                }
            }
            Ctrl.channel.LOGS -> {
                bikeLogsManager?.receiveChannelOpMessage(channelOp)
                if (channelOp.op == Ctrl.operation.CLOSE) {
                    bikeLogsManager = null
                }
            }
            else -> {}
        }
    }

    private fun openChanWithDelay() {
        // Launched in GlobalScope rather than this scope, so only the stored Job lets close()
        // cancel it. Each INFO channel op cancels the earlier job and replaces the stored
        // reference. It runs on Main, so the managers it creates and their send calls run on the
        // main thread.
        openChanWithDelay?.cancel()
        openChanWithDelay = GlobalScope.launch(Dispatchers.Main) {
            // The 10000 ms wait applies only when the enableAutoFirmwareUpdate flag is on;
            // otherwise the channels open at once.
            if (ZoovBLE.enableAutoFirmwareUpdate) {
                delay(10000L)
            }
            ZoovLog.BIKE_FILE.d("Open chan for raw_data, logs and ota")
            // Raw data and logs are each opened only if their enable flag is on, and OTA init
            // happens last.
            openRawDataChannel()
            openBikeLogsChannel()
            initOtaManager()
        }
    }

    /* ----------------- Info Messages ----------------- */

    /**
     * Treat the info messages
     * @param infoMessage the info message
     */
    private fun receiveInfoMessage(infoMessage: Info.info_message) =
        when (infoMessage.msgCase) {
            // Each branch copies the current BikeData with one field replaced; if no value is set,
            // the result stays null.
            Info.info_message.MsgCase.BATTERY_BACKUP -> {
                mBikeData.value = mBikeData.value?.copy(batteryBackup = infoMessage.batteryBackup)
            }
            Info.info_message.MsgCase.AUTODIAGNOSTIC -> {
                // Diagnostics build up instead of being replaced: a stored list of 2 plus 1 new
                // entry gives 3, and a null list counts as empty.
                val autoDiagnostics = mBikeData.value?.autodiagnostic.orEmpty() + infoMessage.autodiagnostic
                mBikeData.value = mBikeData.value?.copy(autodiagnostic = autoDiagnostics)
            }
            Info.info_message.MsgCase.BATTERY_USER -> {
                mBikeData.value = mBikeData.value?.copy(batteryUser = infoMessage.batteryUser)
            }
            Info.info_message.MsgCase.BATTERY_COMMUNITY -> {
                mBikeData.value = mBikeData.value?.copy(batteryCommunity = infoMessage.batteryCommunity)
            }
            Info.info_message.MsgCase.ASSIST_CUTOFF_SOC -> {
                mBikeData.value = mBikeData.value?.copy(assistCutoffSoc = infoMessage.assistCutoffSoc.assistCutoffSoc)
            }
            Info.info_message.MsgCase.SPEED -> {
                mBikeData.value = mBikeData.value?.copy(speed = infoMessage.speed.speed)
            }
            Info.info_message.MsgCase.LOCATION -> handleLocationInfoMessage(infoMessage.location)
            Info.info_message.MsgCase.BIKE_STATE_EXTENDED -> {
                mBikeData.value = mBikeData.value?.copy(bikeStateExtended = infoMessage.bikeStateExtended)
            }
            Info.info_message.MsgCase.BIKE_STATE_META -> {
                ZoovLog.B2PP.i("B2PP new bike state meta received %s", infoMessage.bikeStateMeta.toString())
                // Launched in this scope on Dispatchers.IO because emit can suspend while
                // collectors are busy, and dispatch itself does not suspend.
                launch {
                    mBikeStateMeta.emit(infoMessage.bikeStateMeta)
                }
                // This update happens straight away, without waiting for the launched emit to
                // finish.
                mBikeData.value = mBikeData.value?.copy(bikeStateMeta = infoMessage.bikeStateMeta)
            }
            Info.info_message.MsgCase.MSG_NOT_SET -> {}
            null -> {
                ZoovLog.B2PP.w("B2PP INFO message received - Uncovered case: ${infoMessage.msgCase}")
            }
            else -> {}
        }

    private fun handleLocationInfoMessage(locationInfo: Info.location) {

        // The whole location message is stored before the stack part, if any, is handled.
        mBikeData.value = mBikeData.value?.copy(location = locationInfo)

        // A PublishSubject drops the value when nothing is subscribed, so this only reaches a
        // pending getLocation() call.
        location.onNext(locationInfo)

        // A location without a stack field leaves both the stored stack and bikeIsStacked
        // unchanged.
        if (locationInfo.hasStack()) {
            mBikeData.value = mBikeData.value?.copy(stack = locationInfo.stack.inStack)

            when (locationInfo.stack.inStack) {
                Info.in_stack.IN_STACK -> {
                    bikeIsStacked.onNext(true)
                }
                Info.in_stack.NOT_IN_STACK -> {
                    bikeIsStacked.onNext(false)
                }
                Info.in_stack.UNKNOWN_IN_STACK -> {
                    // onError ends the subject. If no one is subscribed at that moment, the next
                    // bikeIsStacked() call gets this error at once, and its doOnError then puts in
                    // a fresh subject.
                    bikeIsStacked.onError(
                        BikeError(
                            "Stack information is unknown",
                            BikeErrorCode.UNKNOWN_IN_STACK
                        )
                    )
                }
                Info.in_stack.UNRECOGNIZED -> {
                    bikeIsStacked.onError(
                        BikeError(
                            "Stack information unrecognized",
                            BikeErrorCode.UNRECOGNIZED_IN_STACK
                        )
                    )
                }
                null -> {}
            }
        }
    }

    /* ----------------- Public ----------------- */

    /**
     * Bike is stacked
     */
    fun bikeIsStacked(): Observable<Boolean> {
        // Same send-on-subscribe pattern as sync(). Unknown or unrecognized stack values reach the
        // caller as a BikeError through onError.
        return bikeIsStacked
            .doOnSubscribe { sendStackInfoRequestMessage() }
            .doOnError { bikeIsStacked = PublishSubject.create() }
            .timeout(TIMEOUT_STACK_INFO_MS, TimeUnit.MILLISECONDS)
    }

    /**
     * Get location info
     */
    fun getLocation(): Observable<Info.location> {
        // Uses the stacked-info request because the bike's answer is a location message, which
        // feeds both this subject and bikeIsStacked.
        return location
            .doOnSubscribe { sendStackInfoRequestMessage() }
            .doOnError { location = PublishSubject.create() }
            .timeout(TIMEOUT_STACK_INFO_MS, TimeUnit.MILLISECONDS)
    }


    /* ----------------- Param Messages ----------------- */

    /**
     * Treat the param messages
     * @param paramMessage the param message
     */
    private fun receiveParamMsg(paramMessage: Parameter.param_message) =
        when (paramMessage.msgCase) {
            // Any other parameter message case is ignored.
            Parameter.param_message.MsgCase.STATE_OPERATION -> handleParamState(paramMessage.stateOperation)
            Parameter.param_message.MsgCase.BATTERY_LOCK -> handleBatteryLockMessage(paramMessage.batteryLock)
            else -> {}
        }

    private fun handleParamState(stateOperation: Parameter.state_operation) {
        // Error cases terminate the bikeState subject, so requestBikeState replaces it in its own
        // doOnError.
        val error = stateOperation.bikeStateExtended.error

        // Error cases terminate bikeState with a BikeError. Only NO_ERROR, or an unset error, updates bikeData
        // and emits on bikeState.
        when (error) {
            BikeState.bike_state_error.ERROR_NO_TIMEOUT_OUTSIDE_OF_TRIP -> {
                bikeState.onError(BikeError("No timeout outside of trip", BikeErrorCode.IMPOSSIBLE_TO_UNLOCK))
            }
            BikeState.bike_state_error.ERROR_TO_FAST_TO_LOCK -> {
                bikeState.onError(
                    BikeError(
                        "Trip already in this state",
                        BikeErrorCode.BIKE_TOO_FAST_TO_LOCK
                    )
                )
            }
            BikeState.bike_state_error.ERROR_MODE_FAIL_SAFE -> {
                bikeState.onError(BikeError("Trip already in this state", BikeErrorCode.TRIP_MODE_FAIL_SAFE))
            }
            // Both the bike_state and the full extended state are stored, as two separate LiveData
            // updates, before the state is emitted.
            null, BikeState.bike_state_error.NO_ERROR -> {
                mBikeData.value = mBikeData.value?.copy(bikeState = stateOperation.bikeStateExtended.bikeState)
                mBikeData.value = mBikeData.value?.copy(bikeStateExtended = stateOperation.bikeStateExtended)
                bikeState.onNext(stateOperation.bikeStateExtended.bikeState)
            }
            BikeState.bike_state_error.UNRECOGNIZED -> {
                bikeState.onError(BikeError("Unrecognized", BikeErrorCode.UNRECOGNIZED))
            }
        }
    }

    private fun handleBatteryLockMessage(batteryLock: Parameter.battery_lock) {
        // Replies with any locked_error other than LOCKED_NO_ERROR are ignored, so a waiting
        // unlockBattery() caller only ends by its timeout.
        if (batteryLock.error == Parameter.locked_error.LOCKED_NO_ERROR) {
            batteryLockStatus.onNext(batteryLock.lockedStatus)
        }
    }

    /**
     * Unlock the battery
     */
    fun unlockBattery(): Observable<Any> {
        // A status other than UNLOCKED makes map throw a BikeError. Because doOnError comes after
        // map, that thrown error also puts in a new subject, even though the old one was never
        // terminated.
        return batteryLockStatus
            .doOnSubscribe { sendUnlockBatteryMessage() }
            .map {
                ZoovLog.B2PP.i("unlockBattery() - map - status: $it")

                if (it != Parameter.locked_status.UNLOCKED) {
                    throw BikeError("Impossible to unlock battery", BikeErrorCode.IMPOSSIBLE_TO_UNLOCK)
                }
                it
            }
            .doOnError { batteryLockStatus = PublishSubject.create() }
            .timeout(TIMEOUT_LOCK_STATUS_MS, TimeUnit.MILLISECONDS)
            .cast(Any::class.java)
    }

    /* ----------------- Raw Data Messages ----------------- */

    /**
     * Treat the raw data messages
     * @param rawDataMessage the raw data message
     */
    private fun receiveRawDataMessage(rawDataMessage: RawData.raw_data_message) {

        // Runs in GlobalScope on Dispatchers.IO rather than in this scope, so cancelling this
        // manager's job does not stop it. Messages are dropped while rawDataManager is null.
        GlobalScope.launch(Dispatchers.IO) {
            rawDataManager?.receiveRawMessage(rawDataMessage)
        }
    }

    /* ----------------- Others B2pp Messages ----------------- */

    /**
     * Treat the update messages
     * @param updateMessage the update message
     */
    private fun receiveUpdateMessage(updateMessage: Update.update_message) {
        // Update messages that arrive with no OTA manager, before init or after an UPDATE CLOSE,
        // are dropped.
        otaManager?.receiveUpdateMessage(updateMessage)
    }

    /**
     * Treat the log messages
     * @param logsMessage the log message
     */
    private fun receiveLogsMessage(logsMessage: Logs.logs_message) {
        bikeLogsManager?.receiveLogMessage(logsMessage)
    }

    /* ----------------- Functions ----------------- */

    /**
     * Initialize the OTA manager
     */
    private fun initOtaManager() {
        // gattVersion is the value last passed to sync().
        if (gattVersion != GattVersion.V2) {
            ZoovLog.B2PP_OTA.i("Unable to init OTA manager: GATT version is not 2")
            return
        }

        // A firmware version exists only after the INFO ctrl reply has been merged into the shared
        // BikeData.
        bikeData.value?.firmwareVersion?.let {
            ZoovLog.B2PP_OTA.i("Init OTA manager")
            otaManager = OTAManager(
                channelManager = this@B2ppChannelManager,
                sender = b2ppSender,
                bikeSerialNumber = bikeId,
                bikeData = mBikeData
            )
        } ?: run {
            ZoovLog.B2PP_OTA.i("Unable to init OTA manager: no bike data")
        }
    }

    /**
     * Open the bike logs channel
     */
    private fun openBikeLogsChannel() {
        // The manager is created before the open request is sent, so LOGS channel ops and log
        // messages that follow find a receiver.
        if (ZoovBLE.enableBikeLog) {
            bikeLogsManager = BikeLogsManager(bikeId)
            val openChannel = B2ppMessageBuilder.buildOpenBikeLogsChannelCtrlMessage()
            send(openChannel)
        }
    }

    /**
     * Open the settings channel
     */
    private fun openSettingsChannel() {
        val openChannel = B2ppMessageBuilder.buildOpenSettingsChannelCtrlMessage()
        send(openChannel)
    }

    /**
     * Open the information channel
     */
    private fun openInfoChannel() {
        val openChannel = B2ppMessageBuilder.buildOpenInfoChannelCtrlMessage()
        send(openChannel)
    }

    /**
     * Open the raw data channel
     */
    private fun openRawDataChannel() {
        // As with logs, the manager exists before the open request is sent.
        if (ZoovBLE.enableRawDataLog) {
            rawDataManager = RawDataManager(bikeId)
            val openChannel = B2ppMessageBuilder.buildOpenRawDataChannelCtrlMessage()
            send(openChannel)
        }
    }

    // ----------------- Send msg to bike -------------------

    private fun send(b2ppMessage: B2Pp.B2pp_message) {
        // All outgoing traffic goes through here, so encryption set on b2ppSender in auth()
        // applies to every later message.
        b2ppSender.dispatch(b2ppMessage)
    }

    private fun auth(initializationVector: ByteString, key: String) {
        // The key comes as a hex string; its bytes are copied into a ByteString for the authorize
        // message.
        ParserUtils.hexStringToByteArray(key).let { keyBytes ->
            val keyByteString = ByteString.copyFrom(keyBytes)
            sendAuthorizeMessage(initializationVector, keyByteString)
            // The authorize message is dispatched before the sender gets the key, and the sender
            // receives its own copy of the byte array.
            b2ppSender.setEncryption(encryptionKey = keyBytes.copyOf())
        }
    }

    /**
     * Send sync info message
     */
    private fun sendSyncCtrlMessage() {
        // Sent from sync()'s doOnSubscribe; this starts the whole handshake.
        val syncMessage = B2ppMessageBuilder.buildSyncCtrlMessage()
        send(syncMessage)
    }

    private fun sendInfoCtrlMessage() {
        val infoMessage = B2ppMessageBuilder.buildInfoCtrlMessage()
        send(infoMessage)
    }

    private fun sendHandshakeCtrlMessage() {
        val handshakeMessage = B2ppMessageBuilder.buildHandshakeCtrlMessage()
        send(handshakeMessage)
    }

    private fun sendAuthorizeMessage(initializationVector: ByteString, key: ByteString) {
        val authorizeMessage = B2ppMessageBuilder.buildAuthorizeCtrlMessage(key, initializationVector)
        send(authorizeMessage)

    }

    /**
     * Change the bike state
     *
     * @param lockState the lock state
     * @param tripState the trip state
     * @param maintenanceState the maintenance state
     * @param lockTimeout the lock timeout
     *
     * @return bikeState
     */
    private fun requestBikeState(
        lockState: BikeState.lock_state? = null,
        tripState: BikeState.trip_state? = null,
        maintenanceState: BikeState.maintenance_state? = null,
        lockTimeout: Int? = null,
        sentAtTimestamp: Long? = null,
        digicode: Int? = null
    ): Observable<BikeState.bike_state> {
        // Same send-on-subscribe pattern. Error replies from handleParamState terminate the
        // subject, and the doOnError below then puts in a new one for the next request.
        return bikeState
            .doOnSubscribe {
                sendBikeState(
                    lockState, tripState, maintenanceState, lockTimeout, sentAtTimestamp, digicode
                )
            }
            .doOnNext {
                ZoovLog.B2PP.i("request bike state - doOnNext: $it")
            }
            .doOnError {
                ZoovLog.B2PP.w(it, "request bike state - doOnError")
                // This doOnError sits before map, so a mismatch thrown in map skips it, and the
                // subject, which is still active, is kept.
                bikeState = PublishSubject.create()
            }
            .map { state: BikeState.bike_state ->
                ZoovLog.B2PP.i("startTrip - map - state : $state")

                (lockState != null && lockState != BikeState.lock_state.lock_state_unchanged && state.lockState != lockState ||
                        tripState != null && tripState != BikeState.trip_state.trip_state_unchanged && state.tripState != tripState ||
                        maintenanceState != null && maintenanceState != BikeState.maintenance_state.maintenance_state_unchanged && state.maintenanceState != maintenanceState)
                    .let { hasFailed ->
                        if (hasFailed) {
                            // The check fails when a requested field is not null, not its
                            // *_unchanged value, and differs from the reply. For example, asking
                            // for tripState A with lockState null gives a BikeError if the reply
                            // reports trip state B, whatever its lock state.
                            throw BikeError("Impossible to change bike state", BikeErrorCode.UNKNOWN)
                        }
                    }
                state
            }
            .timeout(TIMEOUT_TRIP_STATE_MS, TimeUnit.MILLISECONDS)
    }

    fun writeBikeState(bikeStateExtended: BikeState.bike_state_extended): Observable<BikeState.bike_state> {
        // Fields are taken from the proto as they are, so a lock, trip or maintenance field left
        // as *_unchanged is neither changed on the bike nor checked in the reply.
        return requestBikeState(
            bikeStateExtended.bikeState.lockState,
            bikeStateExtended.bikeState.tripState,
            bikeStateExtended.bikeState.maintenanceState,
            bikeStateExtended.lockTimeout,
            bikeStateExtended.sentAtTimestamp,
            bikeStateExtended.digicode
        )
    }

    internal fun sendBikeStateMetaInfoRequestMessage() {
        // The reply comes back as a BIKE_STATE_META info message, which updates bikeStateMeta and
        // bikeData.
        val bikeStateMetaInfoRequestMessage = B2ppMessageBuilder.buildGetBikeStateMetaInfoParamMessage()
        send(bikeStateMetaInfoRequestMessage)
    }

    fun sendWakeUpMessage() {
        val wakeUpMessage = B2ppMessageBuilder.buildWakeUpMessage()
        send(wakeUpMessage)
    }

    private fun sendUnlockBatteryMessage() {
        val unlockBatteryMessage = B2ppMessageBuilder.buildUnlockBatteryParamMessage()
        send(unlockBatteryMessage)
    }

    private fun sendStackInfoRequestMessage() {
        val stackInfoRequestMessage = B2ppMessageBuilder.buildGetStackedInfoParamMessage()
        send(stackInfoRequestMessage)
    }


    private fun sendBatteryInfoRequestMessage() {
        val batteryInfoRequestMessage = B2ppMessageBuilder.buildGetBatteryInfoParamMessage()
        send(batteryInfoRequestMessage)
    }

    private fun sendBikeState(
        lockState: BikeState.lock_state? = null,
        tripState: BikeState.trip_state? = null,
        maintenanceState: BikeState.maintenance_state? = null,
        lockTimeout: Int? = null,
        sentAtTimestamp: Long? = null,
        digicode: Int? = null
    ) {
        // Null arguments become the *_unchanged values, so the bike keeps those fields.
        // lockTimeout, sentAtTimestamp and digicode pass through as given, null included.
        val bikeStateMessage = B2ppMessageBuilder.buildBikeStateParamMessage(
            lockState ?: BikeState.lock_state.lock_state_unchanged,
            tripState ?: BikeState.trip_state.trip_state_unchanged,
            maintenanceState ?: BikeState.maintenance_state.maintenance_state_unchanged,
            lockTimeout,
            sentAtTimestamp,
            digicode
        )
        // The reply is a STATE_OPERATION parameter message, handled by handleParamState.
        send(bikeStateMessage)
    }

    private fun receiveUnSetMessage(message: B2Pp.B2pp_message) {
    }

    /**
     * Single entry point for incoming messages: each channel case goes to its handler, and NO_PDU
     * and unknown cases are only logged.
     */
    fun dispatch(message: B2Pp.B2pp_message) {
        when (message.channelMsgCase) {
            B2Pp.B2pp_message.ChannelMsgCase.CTRL_MSG -> receiveCtrlMsg(message.ctrlMsg)
            B2Pp.B2pp_message.ChannelMsgCase.INFO_MSG -> receiveInfoMessage(message.infoMsg)
            B2Pp.B2pp_message.ChannelMsgCase.PARAM_MSG -> receiveParamMsg(message.paramMsg)
            B2Pp.B2pp_message.ChannelMsgCase.RAW_DATA_MSG -> receiveRawDataMessage(message.rawDataMsg)
            B2Pp.B2pp_message.ChannelMsgCase.LOGS_MSG -> receiveLogsMessage(message.logsMsg)
            B2Pp.B2pp_message.ChannelMsgCase.UPDATE_MSG -> receiveUpdateMessage(message.updateMsg)
            B2Pp.B2pp_message.ChannelMsgCase.NO_PDU -> ZoovLog.B2PP.i("B2PP NO PDU message received: ${message.noPdu}")
            // A message with no channel set goes to receiveUnSetMessage, whose body does nothing.
            B2Pp.B2pp_message.ChannelMsgCase.CHANNELMSG_NOT_SET -> receiveUnSetMessage(message)
            else -> ZoovLog.B2PP.w("Unhandled ${message.channelMsgCase} message received")
        }
    }

    fun close() {
        // Closes the raw data and logs managers and cancels the delayed channel opening; the OTA
        // manager and this scope's job are not touched here.
        rawDataManager?.close()
        bikeLogsManager?.close()
        // Cancelling stops the job during its delay, so no channels open after close.
        openChanWithDelay?.cancel(CancellationException("BLE is closed"))
    }
}
