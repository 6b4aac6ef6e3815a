/*
 * Drives the create-favorite screen through a single LiveData of `CreateFavoriteState`. `init`
 * must run before `addToFavorite`, because it sets the lateinit `baseArgs` and posts
 * `SearchState`. `addToFavorite` posts a loading state and sends the favorite place. On completion
 * it fetches the user and then posts success. A failure in either request posts
 * `AddFavoriteError`.
 */
package io.quabevan.zoov.view.create_favorite

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.quabevan.zoov.api.user.UserService
import io.quabevan.zoov.core.session.Session
import io.quabevan.zoov.core.utils.log.ZoovLog
import io.quabevan.zoov.network.model.place.FavoritePlace
import io.quabevan.zoov.network.model.place.Place
import io.reactivex.rxkotlin.subscribeBy

class CreateFavoriteViewModel : ViewModel() {

    val liveDataState: LiveData<CreateFavoriteState>
        get() = getStateLiveData()

    lateinit var baseArgs: CreateFavoriteFragmentArgs

    /**
     * The lazy MutableLiveData is forced in `init`, so the instance exists before any observer
     * reads `liveDataState`.
     */
    private val stateLazy = lazy { MutableLiveData<CreateFavoriteState>() }
    fun getStateLiveData()= stateLazy.value

    init {
        getStateLiveData()
    }

    fun addToFavorite(context:Context, place: Place, customLabel: String, isPreferred: Boolean) {
        getStateLiveData().postValue(CreateFavoriteState.LoadingAddFavorite)
        // A blank or whitespace-only label, such as "  ", falls back to the label of `openMode`.
        val label = customLabel.trim().ifBlank { baseArgs.openMode.getLabel(context) }

        UserService.addFavoritePlace(
            FavoritePlace(
                place = place,
                label = label,
                type = baseArgs.openMode.type
            )
        ).subscribeBy(onError={
            ZoovLog.TRIP.e(it, "Unable to add favorite")
            getStateLiveData().postValue(CreateFavoriteState.AddFavoriteError(it))
        }, onComplete = {
            fetchUserForFavorite(isPreferred, place)

        })
    }

    fun fetchUserForFavorite(isPreferred: Boolean, place: Place){
        // `Session.userIdFromToken` must be non-null here, or `!!` throws. The fetched user is not
        // read, and success only reports `isPreferred` and `place`.
        UserService.getUser(Session.userIdFromToken!!).subscribeBy(
            onError={ getStateLiveData().postValue(CreateFavoriteState.AddFavoriteError(it)) }, onSuccess = {
                getStateLiveData().postValue(CreateFavoriteState.AddFavoriteSuccess(isPreferred, place))

            })
    }

    fun init(args : CreateFavoriteFragmentArgs){
        this.baseArgs = args
        reset()
    }
    /**
     * `postValue` delivers the state later on the main thread, so a rapid following post can
     * replace it before observers see it.
     */
    fun reset(){
        getStateLiveData().postValue(CreateFavoriteState.SearchState)

    }
}
