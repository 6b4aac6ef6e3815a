/*
 * Sends bike commands through BikeAPI and issue reports through IssuesAPI. Both are created from
 * the shared RetrofitClientFactory.base instance. Each method returns a cold Rx source that runs
 * its request on the IO scheduler and emits on the Android main thread, and none of them maps
 * errors.
 */
package io.quabevan.zoov.api.bike

import io.quabevan.zoov.core.api.RetrofitClientFactory
import io.quabevan.zoov.network.api.issues.IssuesAPI
import io.quabevan.zoov.network.api.issues.model.Issue
import io.quabevan.zoov.network.model.bike.MaintenanceState
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object BikeRepository {

    private var bikeAPI: BikeAPI = RetrofitClientFactory.base.create(BikeAPI::class.java)
    private var issuesAPI: IssuesAPI = RetrofitClientFactory.base.create(IssuesAPI::class.java)

    /**
     * Sends a one-entry map under the key "values" as the command body.
     */
    fun execBatteryUnlock(bikeId: Int): Completable =
            bikeAPI.execBatteryUnlock(bikeId, hashMapOf("values" to ""))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    fun postIssue(issue: Issue): Single<Issue> =
            issuesAPI.postIssue(issue)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * maintenance_state is always NEED_FIELD_MAINTENANCE whatever outOfOrder is; only the
     * out_of_order flag varies. The map is typed HashMap<String, Any> so it can hold both the
     * string value and the Boolean.
     */
    fun setMaintenanceState(bikeId: Int, outOfOrder: Boolean): Completable {
        val map = HashMap<String, Any>()
        map["maintenance_state"] = MaintenanceState.NEED_FIELD_MAINTENANCE.value
        map["out_of_order"] = outOfOrder

        return bikeAPI.setMaintenanceState(bikeId, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
