/*
 * Retrofit declarations for user endpoints, where the user id fills the {id} path segment of each
 * URL. The two GETs emit one parsed response through a Single. The two POSTs send a request body
 * and return a Completable that signals only success or error.
 */
package io.quabevan.zoov.api.user;

import io.quabevan.zoov.api.user.model.UserResponse;
import io.quabevan.zoov.core.api._base.BaseApiResponse;
import io.quabevan.zoov.model.user.ReferralInfo;
import io.quabevan.zoov.network.model.place.FavoritePlacePayload;
import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserAPI {
    @GET("users/{id}")
    @NotNull Single<UserResponse> getUser(
        @Path("id") @NotNull String uid
    );

    @GET("users/{id}/referral_info")
    @NotNull Single<BaseApiResponse<ReferralInfo>> getReferralInfo(
        @Path("id") @NotNull String userId
    );

    @POST("users/{id}/add_favorite_place")
    @NotNull Completable addFavoritePlace(
        @Path("id") @NotNull String userId,
        @Body @NotNull FavoritePlacePayload favoritePlacePayload
    );

    /**
     * The map's entries become the request body, so every key and value type it holds must be
     * serialisable by the converter configured on Retrofit.
     */
    @POST("users/{id}/set_firebase_informations")
    @NotNull Completable setFirebaseInformations(
        @Path("id") @NotNull String userId,
        @Body @NotNull HashMap<String, Object> informations
    );
}
