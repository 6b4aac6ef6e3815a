// Stand-in for a bike (a device, not part of this code): it advertises the library's service with
// its serial number in the manufacturer data, serves the GATT V2 write/notify characteristics
// through Robolectric's Bluetooth shadows, and answers the B2PP messages it is sent (sync, info,
// handshake with or without an IV, authorize, channel ops, states, battery lock, location and
// stack, state meta, firmware update) and sends a logs or raw-data file when asked.
package stubs.bike

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import b2pp.B2Pp.B2pp_message
import b2pp.ctrl.Ctrl
import b2pp.info.Info
import b2pp.logs.Logs
import b2pp.parameter.Parameter
import b2pp.raw_data.RawData
import b2pp.update.Update
import bikestate.BikeState
import com.google.protobuf.ByteString
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.CRC32
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner
import org.robolectric.shadows.ShadowLooper

/**
 * Plays a bike over Robolectric's Bluetooth shadows. advertise() sets onGatt as the connection
 * interceptor and gives scanners a scan result; onGatt resets the session state and wraps the
 * app's GATT callback so every answer is posted to the main looper. Writes reach onWrite, which
 * joins full-MTU encrypted pieces, decrypts them once a key is set, splits frames by their 2-byte
 * big-endian size and dispatches each message by channel. send frames, encrypts and queues
 * notifications at least 20 ms apart, dropping them while notifications are off. The key is set
 * only after an authorize whose hash and IV match sessionKey(secret, iv).
 */
class Bike(val serial: Int, val secret: ByteArray? = null, val address: String = addressOf(serial)) {
    var version = intArrayOf(1, 11, 2)
    var lock: BikeState.lock_state = BikeState.lock_state.lock_state_locked
    var trip: BikeState.trip_state = BikeState.trip_state.trip_state_ended
    /** Lock or trip states this bike refuses to take: it answers with its state unchanged, and
     *  with [refusalError] when one is set. */
    val refused = mutableSetOf<Any>()
    var refusalError = BikeState.bike_state_error.NO_ERROR
    var batteryLocked = true
    var batteryRefusesUnlock = false
    var inStack = Info.in_stack.IN_STACK
    var longitude = 2.3522
    var latitude = 48.8566
    var socCommunity = 80
    var maxAckFrequency = 8
    var chunkSize = 128

    /** Every message the bike got, oldest first. */
    val received = CopyOnWriteArrayList<B2pp_message>()
    val openChannels = mutableSetOf<Ctrl.channel>()
    var wakeUps = 0
    var firmwareReceived = ByteArray(0)

    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)

    private val main = Handler(Looper.getMainLooper())
    private val writeChar = BluetoothGattCharacteristic(WRITE_UUID,
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
        BluetoothGattCharacteristic.PERMISSION_WRITE)
    private val notifyChar = BluetoothGattCharacteristic(NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0).apply {
        addDescriptor(BluetoothGattDescriptor(CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE or BluetoothGattDescriptor.PERMISSION_READ))
    }
    private val service = BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(writeChar)
        addCharacteristic(notifyChar)
    }

    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private var notifying = false
    private var mtu = 23
    private var key: ByteArray? = null
    private var iv = ByteArray(0)
    private var pending = ByteArray(0)
    private var frame = ByteArray(0)
    private var fw: Update.fw_available? = null
    private var ackFrequency = 1
    private var chunks = 0
    private var nextNotifyAt = 0L

    /** Starts advertising: scans already running and scans started later see the bike. */
    fun advertise() {
        Shadow.extract<ShadowBluetoothDevice>(device).setGattConnectionInterceptor { onGatt(it) }
        val uuid = ByteBuffer.allocate(16).putLong(SERVICE_UUID.mostSignificantBits)
            .putLong(SERVICE_UUID.leastSignificantBits).array().reversedArray()
        val adv = byteArrayOf(2, 0x01, 0x06, 17, 0x07) + uuid +
            byteArrayOf(7, 0xFF.toByte(), 0xFE.toByte(), 0x07) + ByteBuffer.allocate(4).putInt(serial).array()
        val result = ScanResult(device, ScanRecord.parseFromBytes(adv), -60, SystemClock.elapsedRealtimeNanos())
        val scanner = Shadow.extract<ShadowBluetoothLeScanner>(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        scanner.addScanResult(result)
        scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    /** The link drops as when the bike goes out of range (GATT status 8, connection timeout). */
    fun goAway() {
        val g = gatt ?: return
        post { app?.onConnectionStateChange(g, 8, BluetoothProfile.STATE_DISCONNECTED) }
        gatt = null
    }

    private fun onGatt(g: BluetoothGatt) {
        val shadow = Shadow.extract<ShadowBluetoothGatt>(g)
        val appCallback = shadow.gattCallback
        gatt = g
        app = appCallback
        notifying = false
        key = null
        pending = ByteArray(0)
        frame = ByteArray(0)
        openChannels.clear()
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notifyChar)
        // The shadow answers the phone's calls at once, inside the call; a real stack answers later
        // on its own thread, so every answer is posted to the main looper.
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && this@Bike.gatt === gatt) this@Bike.gatt = null
                post { appCallback.onConnectionStateChange(gatt, status, newState) }
            }
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = post { appCallback.onServicesDiscovered(gatt, status) }
            override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
                this@Bike.mtu = mtu
                post { appCallback.onMtuChanged(gatt, mtu, status) }
            }
            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                notifying = descriptor.value?.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == true
                post { appCallback.onDescriptorWrite(gatt, descriptor, status) }
            }
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                val value = characteristic.value.copyOf()
                post { appCallback.onCharacteristicWrite(gatt, characteristic, status) }
                post { onWrite(value) }
            }
        })
        post { g.connect() }
    }

    private fun post(block: () -> Unit) {
        main.post(block)
    }

    // ---- B2PP transport: 2-byte size header, AES once authorized ----

    private fun onWrite(bytes: ByteArray) {
        var data = bytes
        val k = key
        if (k != null) {
            // An encrypted packet longer than one write comes in full-MTU pieces.
            pending += bytes
            if (bytes.size == mtu - 3) return
            data = aes(Cipher.DECRYPT_MODE, k, pending)
            pending = ByteArray(0)
        }
        frame += data
        while (frame.size >= 2) {
            val size = ((frame[0].toInt() and 0xFF) shl 8) or (frame[1].toInt() and 0xFF)
            if (frame.size < size + 2) return
            val message = B2pp_message.parseFrom(frame.copyOfRange(2, size + 2))
            frame = frame.copyOfRange(size + 2, frame.size)
            received += message
            handle(message)
        }
    }

    /** Notifications go out one per BLE connection interval (20 ms), never within the same instant. */
    private fun send(message: B2pp_message) {
        val body = message.toByteArray()
        var packet = byteArrayOf((body.size shr 8).toByte(), body.size.toByte()) + body
        key?.let { packet = aes(Cipher.ENCRYPT_MODE, it, packet) }
        val g = gatt ?: return
        val callback = app ?: return
        if (!notifying) return
        packet.toList().chunked(mtu - 3).forEach { part ->
            val at = maxOf(SystemClock.uptimeMillis(), nextNotifyAt) + 20
            nextNotifyAt = at
            main.postAtTime({ if (gatt === g) callback.onCharacteristicChanged(g, notifyChar, part.toByteArray()) }, at)
        }
    }

    private fun ctrl(b: Ctrl.ctrl_message.Builder) = send(B2pp_message.newBuilder().setCtrlMsg(b).build())
    private fun info(b: Info.info_message.Builder) = send(B2pp_message.newBuilder().setInfoMsg(b).build())
    private fun param(b: Parameter.param_message.Builder) = send(B2pp_message.newBuilder().setParamMsg(b).build())
    private fun update(b: Update.update_message.Builder) = send(B2pp_message.newBuilder().setUpdateMsg(b).build())

    private fun handle(m: B2pp_message) = when (m.channelMsgCase) {
        B2pp_message.ChannelMsgCase.CTRL_MSG -> onCtrl(m.ctrlMsg)
        B2pp_message.ChannelMsgCase.PARAM_MSG -> onParam(m.paramMsg)
        B2pp_message.ChannelMsgCase.UPDATE_MSG -> onUpdate(m.updateMsg)
        else -> {}
    }

    private fun onCtrl(c: Ctrl.ctrl_message) {
        when (c.msgCase) {
            Ctrl.ctrl_message.MsgCase.SYNC -> ctrl(Ctrl.ctrl_message.newBuilder().setSync(Ctrl.sync.newBuilder().setValue(c.sync.value)))
            Ctrl.ctrl_message.MsgCase.INFO -> ctrl(Ctrl.ctrl_message.newBuilder().setInfo(
                Ctrl.info.newBuilder().setVersionMajor(version[0]).setVersionMinor(version[1])
                    .setVersionBugfix(version[2]).addProject(
                        Ctrl.project.newBuilder().setBuildMajor(version[0]).setBuildMinor(version[1])
                            .setBuildBugfix(version[2]).addBoards(Ctrl.board.newBuilder().setHwRevId(3).setSerialId(serial)))))
            Ctrl.ctrl_message.MsgCase.HANDSHAKE -> {
                iv = if (secret != null) ByteArray(16).also { SecureRandom().nextBytes(it) } else ByteArray(0)
                ctrl(Ctrl.ctrl_message.newBuilder().setHandshake(
                    Ctrl.handshake.newBuilder().setMtuMax(mtu).setIv(ByteString.copyFrom(iv))))
            }
            Ctrl.ctrl_message.MsgCase.AUTHORIZE -> {
                val expected = secret?.let { sessionKey(it, iv) }
                val ok = expected != null && c.authorize.keyHash.toByteArray().contentEquals(expected) &&
                    c.authorize.iv.toByteArray().contentEquals(iv)
                val answer = Ctrl.authorize.newBuilder().setIv(ByteString.copyFrom(iv))
                if (ok) answer.setKeyHash(ByteString.copyFrom(expected)) else answer.setErrorValue(1)
                ctrl(Ctrl.ctrl_message.newBuilder().setAuthorize(answer))
                if (ok) key = expected
            }
            Ctrl.ctrl_message.MsgCase.CHANNEL_OP -> {
                val op = c.channelOp
                if (op.op == Ctrl.operation.OPEN) openChannels += op.chan else openChannels -= op.chan
                ctrl(Ctrl.ctrl_message.newBuilder().setChannelOp(Ctrl.channel_op.newBuilder().setChan(op.chan).setOp(op.op)))
                if (op.chan == Ctrl.channel.INFO && op.op == Ctrl.operation.OPEN) reportInfo()
                if (op.chan == Ctrl.channel.UPDATE && op.op == Ctrl.operation.OPEN) { fw = null; firmwareReceived = ByteArray(0) }
            }
            else -> {}
        }
    }

    /** What the bike reports on its info channel: once it is opened, then as things change. */
    fun reportInfo() {
        sendBatteries()
        info(Info.info_message.newBuilder().setAutodiagnostic(Info.autodiagnostic.newBuilder().setId(4).setFlagLow(1)))
        info(Info.info_message.newBuilder().setAssistCutoffSoc(Info.assist_cutoff_soc.newBuilder().setAssistCutoffSoc(10)))
        info(Info.info_message.newBuilder().setSpeed(Info.speed.newBuilder().setSpeed(0)))
        info(Info.info_message.newBuilder().setBikeStateExtended(stateExtended()))
    }

    private fun sendBatteries() {
        info(Info.info_message.newBuilder().setBatteryBackup(battery(95, 11)))
        info(Info.info_message.newBuilder().setBatteryUser(battery(70, 12)))
        info(Info.info_message.newBuilder().setBatteryCommunity(battery(socCommunity, 13)))
    }

    private fun battery(soc: Int, sn: Int) = Info.battery.newBuilder().setStateOfCharge(soc).setStateOfChargeEstimated(soc)
        .setStateOfChargeFromBattery(soc * 1024 / 100).setSerialNumber(serial * 100 + sn).setStateOfHealth(98)
        .setFirmwareMajor(2).setFirmwareMinor(1).setManufacturingDate(20230101).setHardwareRevision(2).setCategory(1)

    private fun stateExtended(error: BikeState.bike_state_error = BikeState.bike_state_error.NO_ERROR) =
        BikeState.bike_state_extended.newBuilder()
            .setBikeState(BikeState.bike_state.newBuilder().setLockState(lock).setTripState(trip))
            .setError(error).setLastChangeTimestamp(System.currentTimeMillis() / 1000)

    private fun location() = Info.location.newBuilder().setLongitude(longitude).setLatitude(latitude)
        .setGpsTimestamp(System.currentTimeMillis() / 1000)
        .setStack(Info.stack.newBuilder().setInStack(inStack).setStackNextBike(Info.in_stack.NOT_IN_STACK)
            .setRankInStack(if (inStack == Info.in_stack.IN_STACK) 1 else 0))
        .setDock(Info.dock.newBuilder().setDockUid(ByteString.copyFrom(byteArrayOf(1, 2, 3))))

    private fun onParam(p: Parameter.param_message) {
        when (p.msgCase) {
            Parameter.param_message.MsgCase.REQUEST_INFO -> when (p.requestInfo.msg) {
                Parameter.e_info_message.BIKE_STATE -> info(Info.info_message.newBuilder().setBikeStateMeta(
                    Info.bike_state_meta.newBuilder().setBatteryCommunity(battery(socCommunity, 13))
                        .setBikeStateExtended(stateExtended()).setLocation(location())))
                Parameter.e_info_message.LOCATION -> info(Info.info_message.newBuilder().setLocation(location()))
                Parameter.e_info_message.BATTERY -> sendBatteries()
                else -> {}
            }
            Parameter.param_message.MsgCase.STATE_OPERATION -> {
                val want = p.stateOperation.bikeStateExtended.bikeState
                val refuse = want.lockState in refused || want.tripState in refused
                if (!refuse) {
                    if (want.lockState != BikeState.lock_state.lock_state_unchanged) lock = want.lockState
                    if (want.tripState != BikeState.trip_state.trip_state_unchanged) trip = want.tripState
                }
                param(Parameter.param_message.newBuilder().setStateOperation(Parameter.state_operation.newBuilder()
                    .setBikeStateExtended(stateExtended(if (refuse) refusalError else BikeState.bike_state_error.NO_ERROR))))
            }
            Parameter.param_message.MsgCase.BATTERY_LOCK -> {
                if (p.batteryLock.lockedStatus == Parameter.locked_status.UNLOCKED && !batteryRefusesUnlock) batteryLocked = false
                // locked_status 1: locked
                param(Parameter.param_message.newBuilder().setBatteryLock(
                    Parameter.battery_lock.newBuilder().setLockedStatusValue(if (batteryLocked) 1 else 0)))
            }
            Parameter.param_message.MsgCase.BATTERY_CONTROL -> if (p.batteryControl.op == Parameter.battery_operation.WAKE_UP) wakeUps++
            else -> {}
        }
    }

    private fun onUpdate(u: Update.update_message) {
        when (u.msgCase) {
            Update.update_message.MsgCase.MAX_ACK_FREQUENCY -> update(Update.update_message.newBuilder()
                .setMaxAckFrequency(Update.get_max_ack_frequency.newBuilder().setAckFrequency(maxAckFrequency)))
            Update.update_message.MsgCase.FW_AVAILABLE -> {
                fw = u.fwAvailable
                firmwareReceived = ByteArray(0)
                chunks = 0
                ackFrequency = u.fwAvailable.ackFrequency.coerceIn(1, maxAckFrequency)
                update(Update.update_message.newBuilder().setGoForUpdate(
                    Update.go_for_update.newBuilder().setChunkSize(chunkSize).setAckFrequency(ackFrequency)))
            }
            Update.update_message.MsgCase.CHUNK -> {
                val f = fw ?: return
                firmwareReceived += u.chunk.data.toByteArray()
                chunks++
                if (chunks % ackFrequency == 0 || firmwareReceived.size >= f.size) ack(true)
            }
            Update.update_message.MsgCase.EOF -> {
                val f = fw ?: return
                val crc = CRC32().apply { update(firmwareReceived) }.value.toInt()
                val ok = firmwareReceived.size == f.size && crc == f.crc
                if (ok) version = intArrayOf(f.version.major, f.version.minor, f.version.bugfix)
                fw = null
                ack(ok)
            }
            else -> {}
        }
    }

    private fun ack(ok: Boolean) = update(Update.update_message.newBuilder().setAck(Update.ack.newBuilder().setOk(ok)))

    /** Sends a logs file (NEW_FILE, DATA pieces, EOF) on the logs channel, once the phone opened it. */
    fun sendLogsFile(content: ByteArray, timestamp: Int = 1_700_000_000) {
        check(Ctrl.channel.LOGS in openChannels) { "logs channel not open" }
        fun logs(b: Logs.logs_message.Builder) = send(B2pp_message.newBuilder().setLogsMsg(b).build())
        logs(Logs.logs_message.newBuilder().setNewFile(Logs.new_file.newBuilder().setTimestamp(timestamp)
            .setFirmwareMajor(version[0]).setFirmwareMinor(version[1]).setFirmwareBugfix(version[2]).setBoardId(1)))
        content.toList().chunked(100).forEach { piece ->
            logs(Logs.logs_message.newBuilder().setData(Logs.data_table.newBuilder()
                .setData(ByteString.copyFrom(piece.toByteArray())).setDataLen(piece.size)))
        }
        logs(Logs.logs_message.newBuilder().setEof(Logs.eof.getDefaultInstance()))
    }

    /** Sends a raw-data file on the raw data channel, once the phone opened it. */
    fun sendRawDataFile(content: ByteArray, timestamp: Int = 1_700_000_000) {
        check(Ctrl.channel.RAW_DATA in openChannels) { "raw data channel not open" }
        fun raw(b: RawData.raw_data_message.Builder) = send(B2pp_message.newBuilder().setRawDataMsg(b).build())
        raw(RawData.raw_data_message.newBuilder().setNewFile(RawData.new_file.newBuilder().setTimestamp(timestamp)
            .setFirmwareMajor(version[0]).setFirmwareMinor(version[1]).setFirmwareBugfix(version[2]).setBoardId(1)))
        content.toList().chunked(100).forEach { piece ->
            raw(RawData.raw_data_message.newBuilder().setData(RawData.data_table.newBuilder()
                .setData(ByteString.copyFrom(piece.toByteArray())).setDataLen(piece.size)))
        }
        raw(RawData.raw_data_message.newBuilder().setEof(RawData.end_of_file.getDefaultInstance()))
    }

    companion object {
        val SERVICE_UUID: UUID = UUID.fromString("00000000-4269-726F-7461-000000000000")
        val WRITE_UUID: UUID = UUID.fromString("00000002-4269-726F-7461-000000000000")
        val NOTIFY_UUID: UUID = UUID.fromString("00000003-4269-726F-7461-000000000000")
        val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        fun addressOf(serial: Int) = "C0:FF:EE:%02X:%02X:%02X".format((serial shr 16) and 0xFF, (serial shr 8) and 0xFF, serial and 0xFF)

        /** Session key for an IV, known to the bike and to the backend that holds its secret. */
        fun sessionKey(secret: ByteArray, iv: ByteArray): ByteArray =
            Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(iv).copyOf(16)

        private fun aes(mode: Int, key: ByteArray, data: ByteArray): ByteArray =
            Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(mode, SecretKeySpec(key, "AES")) }.doFinal(data)

        /** Bluetooth on, as on a phone where the app may scan. */
        fun radioOn() {
            Shadow.extract<ShadowBluetoothAdapter>(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        }

        /**
         * Runs the main looper until [done], with its clock following real time so that the work of
         * background threads (HTTP, Rx io) meets the delays posted on the main thread as on a phone.
         */
        fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            var last = System.currentTimeMillis()
            val looper = Shadow.extract<ShadowLooper>(Looper.getMainLooper())
            while (true) {
                looper.idle()
                if (done()) return
                check(System.currentTimeMillis() < end) { "bike: condition not met in $timeoutMs ms" }
                Thread.sleep(2)
                val now = System.currentTimeMillis()
                looper.idleFor(Duration.ofMillis(now - last))
                last = now
            }
        }

        /** Lets [ms] of main-looper time pass at once (delays, timeouts). */
        fun pass(ms: Long) {
            Shadow.extract<ShadowLooper>(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        }
    }
}
