/*
 * Runs the last step of a problem report. The rider's State and the ReportForm live in a
 * SavedStateHandle, and the screen is told what to do next through one-shot events. sendReport
 * branches on whether the rider is in a trip. Outside a trip it sends the support ticket and ends
 * at once. In a trip it first records the bike's maintenance state with the backend, and only when
 * that succeeds does it send the ticket and post an issue. Any failure goes through onError, which
 * posts an Error event and clears the loading flag.
 */
package io.quabevan.zoov.view.support.report

import android.app.Application
import android.content.Context

import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle

import io.quabevan.zoov.R
import io.quabevan.zoov.api.bike.BikeRepository
import io.quabevan.zoov.app.SharingUserSession
import io.quabevan.zoov.core.session.Session
import io.quabevan.zoov.core.utils.RemoteConfigHelper
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.model.support.ReportForm
import io.quabevan.zoov.network.api.issues.model.Issue
import io.quabevan.zoov.service.report.ZendeskRequestFactory
import io.quabevan.zoov.utils.SingleLiveEvent
import io.quabevan.zoov.utils.report.ReportType
import io.quabevan.zoov.utils.report.ZendeskRepository
import io.reactivex.rxkotlin.subscribeBy

import java.io.Serializable
import java.util.Calendar
import java.util.Date

import zendesk.support.Support

class ReportLastStepViewModel(
    private val application: Application,
    private val savedState: SavedStateHandle
) : AndroidViewModel(application) {

    /**
     * Outcomes posted once to the screen; FinishAndFindPickup carries the time at which the
     * maintenance state was confirmed.
     */
    sealed class Event {
        class Success(val message: String) : Event()
        class Error(val message: String) : Event()
        object FinishAndComeBackToMap : Event()
        class StartTripSoftUnlock(val bikeId: Int) : Event()
        class FinishAndFindPickup(val date: Date) : Event()
    }

    /**
     * A tag is appended to the form's tags only during a trip; ANOTHER_BIKE has none, so choosing
     * it adds nothing.
     */
    enum class ReportChoice(val tag: String?) {
        ANOTHER_BIKE(null),
        KEEP_BIKE("keep_bike"),
        RESTITUTION_MAINTENANCE("restitution_maintenance")
    }

    /**
     * Serializable so that SavedStateHandle can keep it in the saved-state bundle. selected stays
     * RESTITUTION_MAINTENANCE until setInTrip or updateReportChoice changes it.
     */
    data class State(
        val isInTrip: Boolean,
        val isLoading: Boolean,
        val selected: ReportChoice = ReportChoice.RESTITUTION_MAINTENANCE
    ) : Serializable

    /**
     * Also the value currentState returns while the LiveData holds no value.
     */
    private val initialState = State(isInTrip = false, isLoading = false)
    val liveDataState: LiveData<State> = savedState.getLiveData(SAVED_STATE_KEY, initialState)

    /**
     * Setting the trip status resets the choice: true gives KEEP_BIKE and false gives
     * ANOTHER_BIKE, which discards any earlier pick.
     */
    fun setInTrip(value: Boolean) {
        val selected = if (value) ReportChoice.KEEP_BIKE else ReportChoice.ANOTHER_BIKE
        savedState.set(SAVED_STATE_KEY, currentState().copy(isInTrip = value, selected = selected))
    }

    fun updateReportChoice(choice: ReportChoice) {
        savedState.set(SAVED_STATE_KEY, currentState().copy(selected = choice))
    }

    /**
     * Must be declared before liveDataEvent, because property initializers run in order and
     * eventChannel reads this delegate; the lazy then hands the same SingleLiveEvent to every
     * caller.
     */
    private val events: Lazy<SingleLiveEvent<Event>> = lazy { SingleLiveEvent<Event>() }

    val liveDataEvent: LiveData<Event> = eventChannel()

    fun sendReport(
        type: ReportType
    ) {
        // If there is no form or no bikeId, nothing is sent and the loading flag is left as it
        // was.
        val bikeId = form.value?.bikeId ?: return
        savedState.set(SAVED_STATE_KEY, currentState().copy(isLoading = true))
        // During a trip the bike's maintenance state is updated before the ticket is sent
        if (!currentState().isInTrip) {
            finishReport(bikeId, currentState().selected, type)
        } else {
            sendMaintenanceState(bikeId, currentState().selected, type)
        }
    }

    /**
     * Works on a copy of the tag list and writes the whole form back, so observers of form see the
     * change; if no form is stored, it writes null.
     */
    private fun addTag(tag: String) {
        val oldForm = form.value
        val tags = oldForm?.tags?.toMutableList() ?: mutableListOf()
        tags.add(tag)
        savedState.set(
            SAVED_STATE_KEY_FORM,
            oldForm?.copy(tags = tags)
        )
    }

    fun onError(message: String) {
        eventChannel().postValue(
            Event.Error(message)
        )
        savedState.set(SAVED_STATE_KEY, currentState().copy(isLoading = false))
    }

    /**
     * The Boolean passed is true only for RESTITUTION_MAINTENANCE. The navigation event is posted
     * before the ticket and the issue are sent, and if the backend call fails, neither is sent.
     */
    private fun sendMaintenanceState(
        bikeId: Int,
        selected: ReportChoice,
        reportType: ReportType
    ) {
        BikeRepository.setMaintenanceState(
            bikeId,
            selected == ReportChoice.RESTITUTION_MAINTENANCE
        ).subscribeBy(
            onError = {
                onError(loadString(application, R.string.error_report_issue_send))
            },
            onComplete = {
                if (selected != ReportChoice.RESTITUTION_MAINTENANCE) {
                    // KEEP_BIKE and ANOTHER_BIKE return to the map.
                    eventChannel().postValue(
                        Event.FinishAndComeBackToMap
                    )
                } else if (selected == ReportChoice.RESTITUTION_MAINTENANCE) {
                    eventChannel().postValue(
                        Event.FinishAndFindPickup(Calendar.getInstance().time)
                    )
                }

                sendSupportRequest(selected, reportType, application)
                submitIssue(bikeId, application)
            }
        )
    }

    /**
     * Used outside a trip, where no tag is added. Here RESTITUTION_MAINTENANCE asks the screen to
     * start a trip with a soft unlock of the reported bike.
     */
    private fun finishReport(bikeId: Int, selected: ReportChoice, reportType: ReportType) {
        if (selected == ReportChoice.RESTITUTION_MAINTENANCE) {
            sendSupportRequest(selected, reportType, application)
            eventChannel().postValue(
                Event.StartTripSoftUnlock(bikeId)
            )
        } else {
            sendSupportRequest(selected, reportType, application)
            eventChannel().postValue(
                Event.FinishAndComeBackToMap
            )
        }
    }

    /**
     * Example: a config label "Bike: " with items named "Brakes" and "Light" gives the subject
     * "Bike: Brakes, Light". Only the first item's reportType becomes a tag, or an empty string
     * when there are no items. A successful post is ignored; only an error is reported.
     */
    private fun submitIssue(bikeId: Int, context: Context) {
        val reportConfig = RemoteConfigHelper.reportConfig
        val form = form.value ?: return
        val label = reportConfig?.label.orEmpty()
        val labelReportIssue = label + form.items.map {
            context.getString(it.nameId)
        }.joinToString(", ")

        val comment = reportConfig?.comment.orEmpty() + form.comment
        val lastReportType = form.items.getOrNull(0)?.reportType ?: ""
        BikeRepository.postIssue(
            Issue(
                reporterUserId = Session.userIdFromToken,
                subject = labelReportIssue,
                tags = listOf(lastReportType),
                severity = Issue.Severity.LOW.value,
                bikeId = bikeId.toString(),
                status = 1,
                metadata = Issue.Metadata("end-user-app"),
                comments = listOf(Issue.Comment(comment, Session.userIdFromToken))
            )
        ).subscribeBy(
            onError = { onError(loadString(context, R.string.error_report_issue_send)) },
            onSuccess = { }
        )
    }

    fun sendSupportRequest(
        selected: ReportChoice,
        reportType: ReportType,
        context: Context
    ) {
        // The tag is written into the saved form before form.value is read below, so the ticket
        // carries it.
        if (currentState().isInTrip) {
            selected.tag?.let { tag -> addTag(tag) }
        }
        val requestProvider = Support.INSTANCE.provider()?.requestProvider()
        val uploadProvider = Support.INSTANCE.provider()?.uploadProvider()
        // The when is used as an expression and has no else branch, so any new ReportType must be
        // mapped here before the code compiles.
        val reportTypeFactory = when (reportType) {
            ReportType.PARKING -> ZendeskRequestFactory.Type.REPORT_PARKING
            ReportType.APPLICATION -> ZendeskRequestFactory.Type.REPORT_APPLICATION
            ReportType.MECHANICAL -> ZendeskRequestFactory.Type.REPORT_DAMAGE
            ReportType.ASSIST -> ZendeskRequestFactory.Type.REPORT_ASSIST
        }
        // If either Zendesk provider is null, no ticket is sent and the report fails through
        // onError. When a ticket is sent, both callbacks ignore the result.
        if (requestProvider != null && uploadProvider != null) {
            ZendeskRepository.sendZendeskRequest(
                context,
                requestProvider,
                uploadProvider,
                form.value!!,
                reportTypeFactory,
                SharingUserSession.user?.firstName,
                SharingUserSession.user?.email,
                { },
                { }
            )
        } else {
            ZoovLog.SUPPORT.e("Zendesk providers are empty, unable send tickets")
            onError(loadString(context, R.string.error_report_issue_send))
        }
    }

    fun setForm(form: ReportForm) {
        savedState.set(SAVED_STATE_KEY_FORM, form)
    }

    /**
     * Defaults to an empty ReportForm when nothing is saved under SAVED_STATE_KEY_FORM.
     */
    var form: LiveData<ReportForm> = savedState.getLiveData(SAVED_STATE_KEY_FORM, ReportForm())

    private fun currentState() = liveDataState.value ?: initialState
    private fun eventChannel() = events.value

    private fun loadString(context: Context, @StringRes id: Int) =
        context.getString(id)

    companion object {
        // These are the keys under which State and the ReportForm are kept in the
        // SavedStateHandle.
        const val SAVED_STATE_KEY = "state"
        const val SAVED_STATE_KEY_FORM = "form"
    }
}
