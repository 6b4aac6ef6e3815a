package io.quabevan.zoovble.service.bike

import android.annotation.SuppressLint
import io.quabevan.zoovble.ZoovBLE
import io.quabevan.zoovble.model.bike.BikeData
import io.quabevan.zoovble.service.api.bike.BikeRepository
import io.quabevan.zoovble.service.b2pp.B2ppChannelManager
import io.quabevan.zoovble.util.extension.hasBikeInfoComplete
import io.quabevan.zoovble.util.extension.toBikeInfo
import io.quabevan.zoovble.util.log.ZoovLog.BIKE_AUTO_REPORT
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.retry
import kotlin.coroutines.CoroutineContext

/**
 * This will report the Bike Data to Server.
 *
 * @property channelManager Pass the instance of B2ppChannelManager.
 */
class BikeReport(
    private val channelManager: B2ppChannelManager
) : CoroutineScope {

    private val job: CompletableJob = Job()
    /**
     * A plain Job, so a child that fails with an exception cancels the other jobs in this scope
     * too.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.IO

    private var bikeStateMetaRequestJob: Job
    private var bikeStateMetaSenderJob: Job

    init {
        // Launched lazily, so reporting begins in start() and not at construction.
        bikeStateMetaRequestJob = launch(start = CoroutineStart.LAZY) {
            while (isActive) {
                // Waits before each request, so the first request goes out 30 s after start().
                delay(SEND_BIKE_UPDATE_DELAY)
                channelManager.sendBikeStateMetaInfoRequestMessage()
            }
        }

        bikeStateMetaSenderJob = launch(start = CoroutineStart.LAZY) {
            B2ppChannelManager.bikeStateMeta
                .collectLatest {
                    // Skips this update when no bike data is known yet; the data is read at the
                    // moment the meta value arrives.
                    val bikeData = B2ppChannelManager.bikeData.value ?: return@collectLatest
                    val serialNumber = bikeData.serialNumber
                    val bikeInfo = bikeData.toBikeInfo(serialNumber = serialNumber)
                    // Launched in the collecting coroutine's scope, so a newer bikeStateMeta value
                    // does not cancel an upload already under way, but stop() does.
                    launch {
                        val res = BikeRepository.setBikeInfo(
                            bikeId = serialNumber,
                            bikeInfo = bikeInfo
                        )
                        if (res)
                            BIKE_AUTO_REPORT.i("send bike info: Success")
                        else
                            BIKE_AUTO_REPORT.i("send bike info failed")
                    }
                }
        }
    }

    /**
     * Send a bike info to backend.
     *
     * @return boolean A value that represents whether API request was successful or not.
     */
    @SuppressLint("CheckResult")
    private suspend fun sendBikeInfo(): Boolean {
        val bikeData: BikeData? = ZoovBLE.bikeData.value
        BIKE_AUTO_REPORT.i("sendBikeInfo()")
        if (bikeData == null || !bikeData.hasBikeInfoComplete()) {
            // Thrown rather than returning false so that sendBikeInfoReturnFlow() can tell this
            // case apart and retry it.
            throw BikeInfoNotCompleteException()
        }
        val serialNumber = bikeData.serialNumber
        val bikeInfo =
            bikeData.toBikeInfo(serialNumber = serialNumber)
        val res = BikeRepository.setBikeInfo(
            bikeId = serialNumber,
            bikeInfo = bikeInfo
        )
        if (res)
            BIKE_AUTO_REPORT.i("send bike data: Success")
        else
            BIKE_AUTO_REPORT.i("send bike info failed")
        return res
    }

    /**
     * Return flow version of sendBikeInfo()
     *
     * @return [Flow]<[Boolean]>
     */
    suspend fun sendBikeInfoReturnFlow(): Flow<Boolean> {
        return flow {
            emit(sendBikeInfo())
        }.flowOn(Dispatchers.IO)
            .retry(3 + 1) { cause ->
                cause is BikeInfoNotCompleteException && true.also { delay(1_500) }
            }.catch { emit(false) }
    }

    /**
     * Call this function to start reporting.
     */
    fun start() {
        if (!bikeStateMetaRequestJob.isActive)
            bikeStateMetaRequestJob.start()
        if (!bikeStateMetaSenderJob.isActive)
            bikeStateMetaSenderJob.start()
    }

    /**
     * Call this function to stop reporting. A stopped report does not start again, so BleService
     * builds a new one for each connection.
     */
    fun stop() {
        bikeStateMetaRequestJob.cancel()
        bikeStateMetaSenderJob.cancel()
    }

    companion object {
        private const val SEND_BIKE_UPDATE_DELAY = 30_000L
    }
}
