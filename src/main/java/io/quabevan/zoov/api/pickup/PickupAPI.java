/*
 * Retrofit declarations for two trip queries. Each returns an RxJava Single that emits one
 * BaseApiResponse holding a list of Pickup. Coordinates are sent as one preformatted string query
 * value.
 */
package io.quabevan.zoov.api.pickup;

import io.quabevan.zoov.core.api._base.BaseApiResponse;
import io.quabevan.zoov.network.model.recovery.Pickup;
import io.reactivex.Single;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PickupAPI {
    /**
     * Retrofit leaves the range parameter out of the URL when range is null.
     */
    @GET("trips/pickups")
    @NotNull Single<BaseApiResponse<List<Pickup>>> getPickups(
        @Query("coordinates") @NotNull String coordinates,
        @Query("range") @Nullable Integer range
    );

    @GET("trips/deposits")
    @NotNull Single<BaseApiResponse<List<Pickup>>> getDeposits(
        @Query("coordinates") @NotNull String coordinates,
        @Query("availabilities") @NotNull String availabilities,
        @Query("trip_id") @NotNull String tripId
    );
}
