/*
 * Builds the protobuf B2pp_message values that the transport sends, one factory method per
 * command. Each method nests a parameter, control or update sub-message inside a fresh top-level
 * message and returns it built, so calls share no state. Parameter messages query info, set bike
 * or battery state, or wake the battery. Control messages cover handshake, info, authorization,
 * sync and opening or closing channels. Update messages carry the firmware flow of announcement,
 * ack frequency, chunks and end of file. B2ppSender.dispatch accepts these messages, then
 * serializes, frames and optionally encrypts them.
 */
package io.quabevan.zoovble.service.b2pp

import b2pp.B2Pp
import b2pp.ctrl.Ctrl
import b2pp.parameter.Parameter
import b2pp.update.Update
import bikestate.BikeState
import com.google.protobuf.ByteString

/**
 * Holds no fields, so each call depends only on its arguments and always returns a new message.
 */
internal object B2ppMessageBuilder {

    /**
     * Asks for battery info through a request_info parameter. The three request builders differ
     * only in the e_info_message value: BATTERY, BIKE_STATE and LOCATION.
     */
    fun buildGetBatteryInfoParamMessage(): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setParamMsg(
            Parameter.param_message.newBuilder().setRequestInfo(
                Parameter.request_info.newBuilder()
                    .setMsg(Parameter.e_info_message.BATTERY)
            )
        ).build()
    }

    /**
     * Writes the battery lock rather than reading it: operation SET with status UNLOCKED.
     */
    fun buildUnlockBatteryParamMessage(): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setParamMsg(
            Parameter.param_message.newBuilder().setBatteryLock(
                Parameter.battery_lock.newBuilder().setOp(Parameter.operation.SET)
                    .setLockedStatus(Parameter.locked_status.UNLOCKED)
            )
        ).build()
    }

    fun buildGetBikeStateMetaInfoParamMessage(): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setParamMsg(
            Parameter.param_message.newBuilder().setRequestInfo(
                Parameter.request_info.newBuilder()
                    .setMsg(Parameter.e_info_message.BIKE_STATE)
            )
        ).build()
    }

    /**
     * Requests LOCATION info through the same request_info path as the two builders above.
     */
    fun buildGetStackedInfoParamMessage(): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setParamMsg(
            Parameter.param_message.newBuilder().setRequestInfo(
                Parameter.request_info.newBuilder()
                    .setMsg(Parameter.e_info_message.LOCATION)
            )
        ).build()
    }

    /**
     * Sends a SET state_operation holding a bike_state_extended. The three required states go into
     * the nested bike_state, and each nullable extra is written only when it is non-null. For
     * example, lockTimeout = 30 with timestamp and digicode left null sets only lockTimeout; the
     * other two setters never run.
     */
    fun buildBikeStateParamMessage(
        lockState: BikeState.lock_state,
        tripState: BikeState.trip_state,
        maintenanceState: BikeState.maintenance_state,
        lockTimeout: Int? = null,
        timestamp: Long? = null,
        digicode: Int? = null,
    ): B2Pp.B2pp_message {
        val builder = B2Pp.B2pp_message.newBuilder()
        val bikeStateBuilder = BikeState.bike_state_extended.newBuilder().setBikeState(
            BikeState.bike_state.newBuilder()
                .setLockState(lockState)
                .setTripState(tripState)
                .setMaintenanceState(maintenanceState)
        )
        // Property assignment calls the builder's generated setter, and let skips it entirely for
        // a null argument.
        lockTimeout?.let { bikeStateBuilder.lockTimeout = it }
        timestamp?.let { bikeStateBuilder.sentAtTimestamp = it }
        digicode?.let { bikeStateBuilder.digicode = it }
        // The optional fields must be set before this step. Protobuf's builder-taking setters
        // build their argument when called, so later edits to bikeStateBuilder would not reach the
        // message.
        val paramMsgBuilder = Parameter.param_message.newBuilder()
            .setStateOperation(
                Parameter.state_operation.newBuilder()
                    .setOp(Parameter.operation.SET)
                    .setBikeStateExtended(bikeStateBuilder)
            )
        builder.setParamMsg(paramMsgBuilder)
        return builder.build()
    }

    /**
     * Starts the control exchange with a handshake whose mtuMax is hard-coded to 23 rather than
     * passed in.
     */
    fun buildHandshakeCtrlMessage(): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setCtrlMsg(
            Ctrl.ctrl_message.newBuilder().setHandshake(
                Ctrl.handshake.newBuilder().setMtuMax(23)
            )
        ).build()
    }

    /**
     * Reports fixed info values: OS value 2, set through the raw enum setter setOsValue, and
     * version 1.11.2. None of them come from arguments.
     */
    fun buildInfoCtrlMessage(): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setCtrlMsg(
            Ctrl.ctrl_message.newBuilder().setInfo(
                Ctrl.info.newBuilder().setOsValue(2)
                    .setVersionMajor(1)
                    .setVersionMinor(11)
                    .setVersionBugfix(2)
            )
        ).build()
    }

    /**
     * Puts key into the keyHash field and iv into the iv field exactly as given; no hashing or
     * length check happens here.
     */
    fun buildAuthorizeCtrlMessage(key: ByteString, iv: ByteString): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setCtrlMsg(
            Ctrl.ctrl_message.newBuilder().setAuthorize(
                Ctrl.authorize.newBuilder().setKeyHash(key).setIv(iv)
            )
        ).build()
    }

    /**
     * Opens the RAW_DATA channel. This builder, the three openers below and the settings opener at
     * the end differ only in the channel constant, and all send UNKNOWN_PRIO.
     */
    fun buildOpenRawDataChannelCtrlMessage(): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setCtrlMsg(
            Ctrl.ctrl_message.newBuilder().setChannelOp(
                Ctrl.channel_op.newBuilder()
                    .setChan(Ctrl.channel.RAW_DATA)
                    .setOp(Ctrl.operation.OPEN)
                    .setPrio(Ctrl.priority.UNKNOWN_PRIO)
            )
        ).build()
    }

    fun buildOpenInfoChannelCtrlMessage(): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setCtrlMsg(
            Ctrl.ctrl_message.newBuilder().setChannelOp(
                Ctrl.channel_op.newBuilder()
                    .setChan(Ctrl.channel.INFO)
                    .setOp(Ctrl.operation.OPEN)
                    .setPrio(Ctrl.priority.UNKNOWN_PRIO)
            )
        ).build()
    }

    fun buildOpenBikeLogsChannelCtrlMessage(): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setCtrlMsg(
            Ctrl.ctrl_message.newBuilder().setChannelOp(
                Ctrl.channel_op.newBuilder()
                    .setChan(Ctrl.channel.LOGS)
                    .setOp(Ctrl.operation.OPEN)
                    .setPrio(Ctrl.priority.UNKNOWN_PRIO)
            )
        ).build()
    }

    fun buildOpenUpdateChannelCtrlMessage(): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setCtrlMsg(
            Ctrl.ctrl_message.newBuilder().setChannelOp(
                Ctrl.channel_op.newBuilder()
                    .setChan(Ctrl.channel.UPDATE)
                    .setOp(Ctrl.operation.OPEN)
                    .setPrio(Ctrl.priority.UNKNOWN_PRIO)
            )
        ).build()
    }

    /**
     * Wraps ackNumber as the ackFrequency of a get_max_ack_frequency update message.
     */
    fun buildOtaGetAckNumber(ackNumber: Int): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setUpdateMsg(
            Update.update_message.newBuilder()
                .setMaxAckFrequency(Update.get_max_ack_frequency.newBuilder().setAckFrequency(ackNumber))
        ).build()
    }

    /**
     * Announces a firmware image. Major, minor and bugFix form the nested version, and crc, size
     * and ackNumber are copied unchanged, with no range checks.
     */
    fun buildFWAvailableMessage(major: Int, minor: Int, bugFix: Int, crc: Int, size: Int, ackNumber: Int): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setUpdateMsg(
            Update.update_message.newBuilder()
                .setFwAvailable(
                    Update.fw_available.newBuilder()
                        .setVersion(Update.version.newBuilder().setMajor(major).setMinor(minor).setBugfix(bugFix))
                        .setCrc(crc)
                        .setSize(size)
                        .setAckFrequency(ackNumber)))
            .build()
    }

    /**
     * The sync value is a constant, identical on every call.
     */
    fun buildSyncCtrlMessage(): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setCtrlMsg(
            Ctrl.ctrl_message.newBuilder().setSync(
                Ctrl.sync.newBuilder().setValue(0x55AA55AA)
            )
        ).build()
    }

    /**
     * Wraps one slice of firmware data in an update chunk. The ByteString is used as is, so
     * splitting the image into pieces is left to the caller.
     */
    fun buildChunkMessage(data: ByteString): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setUpdateMsg(
            Update.update_message.newBuilder()
                .setChunk(Update.chunk.newBuilder().setData(data))
        ).build()
    }

    /**
     * Requests a battery WAKE_UP through battery_control, a separate parameter from the
     * battery_lock used for unlocking.
     */
    fun buildWakeUpMessage(): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setParamMsg(
            Parameter.param_message.newBuilder().setBatteryControl(
                Parameter.battery_control.newBuilder()
                    .setOp(Parameter.battery_operation.WAKE_UP)
            )
        ).build()
    }

    /**
     * Closes whichever channel is passed, mirroring the open builders with operation CLOSE and
     * UNKNOWN_PRIO.
     */
    fun buildCloseChannelCtrlMessage(channel: Ctrl.channel): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setCtrlMsg(
            Ctrl.ctrl_message.newBuilder().setChannelOp(
                Ctrl.channel_op.newBuilder()
                    .setChan(channel)
                    .setOp(Ctrl.operation.CLOSE)
                    .setPrio(Ctrl.priority.UNKNOWN_PRIO)
            )
        ).build()
    }

    /**
     * Ends the update stream with an eof carrying error code 0; no other code can be sent from
     * this builder.
     */
    fun buildEOFMessage(): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setUpdateMsg(
            Update.update_message.newBuilder().setEof(
                Update.eof.newBuilder()
                    .setErrCode(0)
            )
        ).build()
    }

    /**
     * Opens the SETTINGS channel with the same shape as the other open-channel builders.
     */
    fun buildOpenSettingsChannelCtrlMessage(): B2Pp.B2pp_message {
        return B2Pp.B2pp_message.newBuilder().setCtrlMsg(
            Ctrl.ctrl_message.newBuilder().setChannelOp(
                Ctrl.channel_op.newBuilder()
                    .setChan(Ctrl.channel.SETTINGS)
                    .setOp(Ctrl.operation.OPEN)
                    .setPrio(Ctrl.priority.UNKNOWN_PRIO)
            )
        ).build()
    }
}
