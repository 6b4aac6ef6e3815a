/*
 * Builds a support report form step by step and sends it to Zendesk. Each add or change method
 * reads the current ReportForm, copies it with one field changed and writes the copy back through
 * the SavedStateHandle under KEY_FORM, so observers of form see every update. The in-trip and
 * loading flags are kept the same way under KEY_STATE. sendReportToZendesk sets loading, picks the
 * Zendesk type and hands the form to ZendeskRepository, then posts the result as a one-shot Event.
 * hasReportLastStep uses trip age and remote config to decide whether a final step is shown, and
 * sends the report at once when it is not.
 */
package io.quabevan.zoov.view.support.report

import android.app.Application
import android.content.Context
import android.location.Location
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import io.quabevan.zoov.R
import io.quabevan.zoov.app.SharingUserSession
import io.quabevan.zoov.core.utils.RemoteConfigHelper
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.map.utils.toPoint
import io.quabevan.zoov.model.support.ReportForm
import io.quabevan.zoov.model.support.ReportItem
import io.quabevan.zoov.network.model.recovery.Trip
import io.quabevan.zoov.service.report.ZendeskRequestFactory
import io.quabevan.zoov.utils.SingleLiveEvent
import io.quabevan.zoov.utils.report.ReportType
import io.quabevan.zoov.utils.report.ZendeskRepository
import java.io.Serializable
import pl.aprilapps.easyphotopicker.MediaFile
import zendesk.support.Support

class ReportViewModel(
    private val application: Application,
    private val stateHandle: SavedStateHandle
) : AndroidViewModel(application) {

    private val initialState = State(isInTrip = false, isLoading = false)
    /**
     * Backed by the handle's own LiveData, which starts as an empty ReportForm, so every write to
     * stateHandle[KEY_FORM] appears here and in form.
     */
    private var formLiveData: MutableLiveData<ReportForm> = stateHandle.getLiveData(KEY_FORM, ReportForm())
    /**
     * Must stay declared above liveDataEvent, because property initializers run in order and
     * getEvents() reads this lazy while liveDataEvent is being built.
     */
    private val event: Lazy<SingleLiveEvent<Event>> = lazy { SingleLiveEvent<Event>() }

    val liveDataEvent: LiveData<Event> = getEvents()
    val liveDataState: LiveData<State> = stateHandle.getLiveData(KEY_STATE, initialState)
    val form: LiveData<ReportForm> = formLiveData

    fun addTag(tag: String) {
        val form = formLiveData.value
        // The tags are copied into a new mutable list, so the stored form's list is never changed
        // in place.
        val tags = form?.tags?.toMutableList() ?: mutableListOf()

        tags.add(tag)

        stateHandle[KEY_FORM] = form?.copy(tags = tags)
    }

    fun addBikeId(bikeId: Int) {
        val form = formLiveData.value

        stateHandle[KEY_FORM] = form?.copy(bikeId = bikeId)
    }

    fun addComment(comment: String) {
        val form = formLiveData.value

        stateHandle[KEY_FORM] = form?.copy(comment = comment)
    }

    fun addLocation(location: Location) {
        val form = formLiveData.value

        stateHandle[KEY_FORM] = form?.copy(point = location.toPoint())
    }

    fun addPictures(imageFiles: Array<MediaFile>) {
        val form = formLiveData.value
        val images = form?.images?.toMutableList() ?: mutableListOf()

        // New files are appended to the images already in the form, so repeated picks add up.
        imageFiles.forEach { mediaFile ->
            images.add(mediaFile.file)
        }

        stateHandle[KEY_FORM] = form?.copy(images = images)
    }

    fun addTripId(tripId: String) {
        // Marks the session as in-trip before the trip id is stored in the form.
        stateHandle[KEY_STATE] = currentState().copy(isInTrip = true)
        val form = formLiveData.value
        stateHandle[KEY_FORM] = form?.copy(tripId = tripId)
    }

    fun currentState(): State {
        // Falls back to initialState when nothing is stored under KEY_STATE yet.
        return liveDataState.value ?: initialState
    }

    fun getEvents() = event.value

    fun changeReportItems(data: List<ReportItem>) {
        // Tags are rebuilt from the selected items only, replacing any tags set before. For
        // example, items A (selected) and B (not selected) give tags ["A"].
        val tags = mutableListOf<String>()
        data.forEach { reportItem ->
            if (reportItem.isSelected) {
                tags.add(reportItem.tag)
            }
        }

        val form = formLiveData.value
        stateHandle[KEY_FORM] = form?.copy(reportItems = data, tags = tags)
    }

    fun onError(msg: String) {
        stateHandle[KEY_STATE] = currentState().copy(isLoading = false)
        // Uses postValue, so it can be called from a callback running off the main thread.
        getEvents().postValue(Event.Error(msg))
    }

    fun sendReportToZendesk(context: Context, reportType: ReportType) {
        stateHandle[KEY_STATE] = currentState().copy(isLoading = true)
        // Adds the KEEP_BIKE tag, when it is non-null, before the form is read below, so the sent
        // form carries it.
        ReportLastStepViewModel.ReportChoice.KEEP_BIKE.tag?.let { addTag(it) }

        val requestProvider = Support.INSTANCE.provider()?.requestProvider()
        val uploadProvider = Support.INSTANCE.provider()?.uploadProvider()
        val zendeskType = when (reportType) {
            ReportType.PARKING -> ZendeskRequestFactory.Type.REPORT_PARKING
            ReportType.APPLICATION -> ZendeskRequestFactory.Type.REPORT_APPLICATION
            ReportType.MECHANICAL -> ZendeskRequestFactory.Type.REPORT_DAMAGE
            ReportType.ASSIST -> ZendeskRequestFactory.Type.REPORT_ASSIST
        }

        Log.d("sendReportToZendesk", "requestProvider : $requestProvider , uploadProvider : $uploadProvider")
        // Both providers are needed; if either is missing, no request is made and the error path
        // runs.
        if (requestProvider != null && uploadProvider != null) {
            val reportForm = form.value!!
            ZendeskRepository.sendZendeskRequest(
                context,
                requestProvider,
                uploadProvider,
                reportForm,
                zendeskType,
                SharingUserSession.user?.firstName,
                SharingUserSession.user?.email,
                onSuccess = {
                    stateHandle[KEY_STATE] = currentState().copy(isLoading = false)
                    Log.d("sendReportToZendesk", "SUCCESS")
                    getEvents().postValue(Event.Success)
                },
                onError = {
                    Log.e("sendReportToZendesk", "ERROR")
                    onError(context.getString(R.string.error_report_issue_send))
                }
            )
        } else {
            ZoovLog.SUPPORT.e("sendReportToZendesk Zendesk providers are empty, unable send tickets")
            onError(context.getString(R.string.error_report_issue_send))
        }
    }

    fun hasReportLastStep(trip: Trip?, reportType: ReportType, reportItems: ReportItemList): Boolean {
        // With no trip, the last step is always shown.
        if (trip == null) return true

        val config = RemoteConfigHelper.allowInTripMaintenanceRestitutionConfig

        // Checks every item, selected or not; true only when no item has the tag "brake".
        val noBrakeItem = reportItems.reportItems.find { it.tag == "brake" } == null
        var hasReportLastStep = true
        // Example: activeTrip2min is on and the trip started 180000 ms ago, which is over 120000.
        // If brakeCondition is off, or no brake item exists, the result is false. If startedAt is
        // null, only a warning is logged and the result stays true.
        if (config?.activeTrip2min == true) {
            trip.startedAt?.let {
                val currentMillis = System.currentTimeMillis()
                val tripMillis = it.time
                val diffInMillis = currentMillis - tripMillis
                // Trips older than two minutes skip the last step
                if (diffInMillis > 120000L && (config?.brakeCondition != true || noBrakeItem)) {
                    hasReportLastStep = false
                }
            } ?: run {
                ZoovLog.TRIP_AUTO_REPORT.w("trip started time is null")
            }
        } else if (config?.brakeCondition == true && noBrakeItem) {
            hasReportLastStep = false
        }

        // Without a last step the report is sent right away
        if (!hasReportLastStep) {
            // The application is passed as the context here, since no Activity context is
            // available.
            sendReportToZendesk(application, reportType)
        }

        return hasReportLastStep
    }

    fun setPictureMandatory(pictureMandatory: Boolean) {
        val form = formLiveData.value
        stateHandle[KEY_FORM] = form?.copy(pictureMandatory = pictureMandatory)
    }

    /**
     * Serializable so it can be stored in the SavedStateHandle.
     */
    data class State(
        val isInTrip: Boolean,
        val isLoading: Boolean
    ) : Serializable

    /**
     * Delivered through SingleLiveEvent, so each Error or Success reaches observers as a one-time
     * event.
     */
    sealed class Event {
        class Error(val message: String) : Event()

        object Success : Event()
    }

    companion object {
        private const val KEY_FORM = "form"
        private const val KEY_STATE = "state"
    }
}
