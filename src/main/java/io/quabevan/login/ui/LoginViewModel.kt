/*
 * Holds the login flow's state: the flow config, read once when the ViewModel is created, along
 * with the current screen type and a progress value derived from it. setScreen is the only writer
 * of screen and progress, and getNextScreen reads them to find the step that follows. register
 * passes straight through to LoginService.
 */
package io.quabevan.login.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.quabevan.login.api.LoginService
import io.quabevan.login.model.LoginFlowConfig
import io.quabevan.login.model.LoginScreen
import io.quabevan.zoov.api.socket.model.AuthenticationResponse
import io.quabevan.zoov.core.utils.log.Progress
import io.reactivex.Single

class LoginViewModel : ViewModel() {

    /**
     * screen is the type of the screen shown, null until a screen sets it; progress follows it.
     */
    data class State(
        val flowConfig: LoginFlowConfig,
        val screen: Class<out LoginScreen>? = null,
        val progress: Progress? = null
    )

    private val mutableStateLiveData = MutableLiveData(State(LoginFlowConfigProvider.loginConfig))

    val stateLiveData: LiveData<State>
        get() = mutableStateLiveData

    val state: State
        get() = mutableStateLiveData.value!!

    /**
     * Marks the screen as shown. Its position in the flow config gives the progress, 0 when the
     * config does not list it.
     */
    fun setScreen(screen: Class<out LoginScreen>) {
        val screens = state.flowConfig.screens
        mutableStateLiveData.value = state.copy(
            screen = screen,
            progress = Progress(
                length = screens.size,
                currentScreen = screens.indexOfFirst { screen.isInstance(it) } + 1
            )
        )
    }

    fun register(mobilePhone: String?, email: String?): Single<AuthenticationResponse> =
        LoginService.register(mobilePhone, email)
}

/**
 * The screen that follows the current one in the flow config, null after the last one or when the
 * current screen is not listed.
 */
fun LoginViewModel.State.getNextScreen(): LoginScreen? {
    // Matching is by class, so when two PersonalDetails entries are listed, the first one always
    // counts as current.
    val index = flowConfig.screens.indexOfFirst { screen?.isInstance(it) == true }
    return if (index < 0) null else flowConfig.screens.getOrNull(index + 1)
}
