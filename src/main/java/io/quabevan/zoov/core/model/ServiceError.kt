/*
 * Typed errors of the user, trip and auth services, read from an HTTP error body. from asks the
 * shared Gson for the requested subclass, and the subclass's @JsonAdapter routes Gson to its
 * Reader. The Reader picks code and message out by hand and calls the constructor it holds. The
 * result replaces the original error only when its code is one the app knows.
 */
package io.quabevan.zoov.core.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import io.quabevan.zoov.core.api.RetrofitClientFactory
import java.lang.reflect.Type
import retrofit2.HttpException

/**
 * An error body of a backend service, `{"code": <int>, "message": <text>}`, thrown as the error of
 * the call. Read by hand so Gson never reflects on Throwable's own fields.
 */
sealed class ServiceError(
    val code: ErrorCode.ZoovErrorCode?,
    override val message: String?,
) : Throwable(message) {

    /**
     * Points Gson at the Reader, so fromJson never builds this class by reflection.
     */
    @JsonAdapter(UserServiceError.Adapter::class)
    class UserServiceError(code: ErrorCode.ZoovErrorCode?, message: String?) : ServiceError(code, message) {
        class Adapter : Reader<UserServiceError>(::UserServiceError)
    }

    @JsonAdapter(TripServiceError.Adapter::class)
    class TripServiceError(code: ErrorCode.ZoovErrorCode?, message: String?) : ServiceError(code, message) {
        class Adapter : Reader<TripServiceError>(::TripServiceError)
    }

    @JsonAdapter(AuthServiceError.Adapter::class)
    class AuthServiceError(code: ErrorCode.ZoovErrorCode?, message: String?) : ServiceError(code, message) {
        class Adapter : Reader<AuthServiceError>(::AuthServiceError)
    }

    companion object {
        /**
         * The error of an HTTP call read as `type` when its body carries a code; any other error
         * is given back unchanged.
         */
        fun <E : ServiceError> from(error: Throwable, type: Class<E>): Throwable = try {
            (error as? HttpException)?.response()?.errorBody()?.string()
                ?.let { RetrofitClientFactory.gson.fromJson(it, type) }
                ?.takeIf { it.code != null } ?: error
        } catch (e: Exception) {
            // Invalid JSON or an unreadable body also leaves the original error.
            error
        }
    }

    /** A body that is not an object, or has no code, gives an error without code. */
    abstract class Reader<E : ServiceError>(
        private val create: (ErrorCode.ZoovErrorCode?, String?) -> E
    ) : JsonDeserializer<E> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): E {
            val obj = json.takeIf { it.isJsonObject }?.asJsonObject
            // Only a JSON number counts. {"code": 2002} gives PHONE_ALREADY_USED, while {"code":
            // "2002"} and {"code": 9999} give no code, so from returns the original error.
            val code = obj?.get("code")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt
            // A number or boolean message is taken as its text.
            val message = obj?.get("message")?.takeIf { it.isJsonPrimitive }?.asString
            return create(code?.let { ErrorCode.ZoovErrorCode.fromValue(it) }, message)
        }
    }
}
